/*
 * Two nullable strings, with pay_amount kept as text, not a number.
 */
package com.cyvirex.supply.entity

data class OrderDetailResponseEntity(
        val state_name: String?,
        val pay_amount: String?
)
