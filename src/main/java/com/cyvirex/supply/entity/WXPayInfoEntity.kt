/*
 * Seven non-null strings for a WXPay payment, nested in RechargeResponseEntity.
 */
package com.cyvirex.supply.entity

data class WXPayInfoEntity(
    val appid: String,
    val partnerid: String,
    val prepayid: String,
    val noncestr: String,
    val timestamp: String,
    val packagevalue: String,
    val sign: String
)
