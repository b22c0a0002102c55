/*
 * Mirrors WXPayInfoEntity but names packagevalue as `package`, backquoted since it is a Kotlin
 * keyword.
 */
package com.cyvirex.supply.entity

data class WXPayResponseEntity(
    val appid: String,
    val noncestr: String,
    val `package`: String,
    val partnerid: String,
    val prepayid: String,
    val sign: String,
    val timestamp: String
)
