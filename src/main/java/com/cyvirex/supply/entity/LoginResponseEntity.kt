/*
 * Only id is non-null, and terminal nests a TerminalInfoEntity.
 */
package com.cyvirex.supply.entity

data class LoginResponseEntity(
        val head_img: String?,
        val user_name: String?,
        val id: Long,
        val sid: String?,
        val phone: String?,
        val terminal: TerminalInfoEntity?
)
