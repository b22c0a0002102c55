/*
 * Carries an event kind in what and an optional data string.
 */
package com.cyvirex.supply.entity.message

data class ExtraEventMessage(val what: String, val data: String?)
