/*
 * Pairs an Int pay_type with a nullable pay_info string.
 */
package com.cyvirex.supply.entity

data class PayInfoEntity(val pay_type: Int,
                         val pay_info: String?)
