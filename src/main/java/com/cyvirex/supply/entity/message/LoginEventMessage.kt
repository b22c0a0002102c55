/*
 * Event payload holding only an optional authentication response code.
 */
package com.cyvirex.supply.entity.message

data class LoginEventMessage(val authRespCode: String?)
