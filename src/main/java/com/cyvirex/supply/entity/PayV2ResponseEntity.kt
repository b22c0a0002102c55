/*
 * Data holder for a response carrying one nullable pay_info string.
 */
package com.cyvirex.supply.entity

data class PayV2ResponseEntity(
    val pay_info: String?
)
