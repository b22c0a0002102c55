/*
 * Immutable holder of twenty fields: skip_type, target_type, is_again, pay_type and noTermianl are
 * Int, and the rest are nullable strings.
 */
package com.cyvirex.supply.entity

/**
 * Data-class equality and copy() cover every one of these fields.
 */
data class DataBridgeEntity(
        val skip_type: Int,
        val provider_id: String?,
        val title: String?,
        val target: String?,
        val target_type: Int,
        val target_desc: String?,
        val profile_type: String?,
        val order_id: String?,
        val goods_id: String?,
        val cat_id: String?,
        val cat_name: String?,
        val is_again: Int,
        val pay_type: Int,
        val value: String?,
        val noTermianl: Int,
        val terminal_id: String?,
        val password: String?,
        val reach_time: String?,
        val cart_ids: String?,
        val pay_info: String?
)
