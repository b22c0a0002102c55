/*
 * Carries one terminal identifier, which may be null.
 */
package com.cyvirex.supply.entity

data class TerminalInfoEntity(
    // 终端编号
    val id: String?
)
