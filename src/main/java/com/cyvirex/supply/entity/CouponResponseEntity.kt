/*
 * Carries one nullable WXPay_info entity, which is its only field.
 */
package com.cyvirex.supply.entity

class CouponResponseEntity(val WXPay_info: WXPayInfoEntity?)
