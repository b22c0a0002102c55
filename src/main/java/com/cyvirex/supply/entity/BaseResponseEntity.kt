/*
 * Wraps a response's code, data and msg; success() checks 1000 and authorized() checks 1050.
 */
package com.cyvirex.supply.entity

open class BaseResponseEntity<T> {
    var code = 0
        private set
    var data: T? = null
        private set
    var msg: String? = null
        private set

    fun authorized(): Boolean = code == 1050

    fun success(): Boolean = code == 1000
}
