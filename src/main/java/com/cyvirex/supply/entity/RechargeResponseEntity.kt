/*
 * Wraps an optional WXPayInfoEntity, so readers must handle a null WXPay_info.
 */
package com.cyvirex.supply.entity

data class RechargeResponseEntity(
    val WXPay_info: WXPayInfoEntity?
)
