/*
 * Has the same single nullable WXPay_info field as CouponResponseEntity.
 */
package com.cyvirex.supply.entity

data class PayResponseEntity(val WXPay_info: WXPayInfoEntity?)
