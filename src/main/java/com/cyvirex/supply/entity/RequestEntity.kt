/*
 * Fills module and method from an ApiEndpoint and records the creation time.
 */
package com.cyvirex.supply.entity

import unnamed.ApiEndpoint

/**
 * 基础类型请求模型实体
 */
class RequestEntity<T>(source: ApiEndpoint?) : BaseRequestEntity<T>() {
    init {
        // A null source leaves both module and method null.
        this.module = source?.module()
        this.method = source?.method()
        // Milliseconds since the epoch at the moment of construction.
        this.rtime = System.currentTimeMillis()
    }
}
