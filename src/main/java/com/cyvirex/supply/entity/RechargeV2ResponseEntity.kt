/*
 * Same shape as PayV2ResponseEntity: a single nullable pay_info string.
 */
package com.cyvirex.supply.entity

data class RechargeV2ResponseEntity(
    val pay_info: String?
)
