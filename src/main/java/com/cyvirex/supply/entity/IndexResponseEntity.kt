/*
 * Holds a uid, an sid and an isRefresh integer, all non-null.
 */
package com.cyvirex.supply.entity

data class IndexResponseEntity(
        val uid: Long,
        val sid: String,
        val isRefresh: Int
)
