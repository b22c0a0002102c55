package com.cyvirex.supply.entity

open class BaseRequestEntity<T> {
    var module: String? = null//模块名
    var method: String? = null//接口
    var data: T? = null//参数
    /**
     * Starts at 0 until set, and is nullable so it can be cleared.
     */
    var rtime: Long? = 0L//时间戳
}
