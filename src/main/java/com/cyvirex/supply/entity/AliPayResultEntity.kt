/*
 * Copies the resultStatus, result and memo entries of a string map into read-only properties and
 * ignores every other key.
 */
package com.cyvirex.supply.entity

class AliPayResultEntity(map: Map<String?, String>?) {
    /**
     * 获取订单状态码
     */
    var resultStatus: String? = null
        private set
    /**
     * 获取结果字符串
     */
    var result: String? = null
        private set
    /**
     * 获取交易信息描述。
     */
    var memo: String? = null
        private set

    init {
        // A null map leaves all three properties null, and a key missing from the map leaves its
        // property null too.
        if (map != null) {
            val iterator = map.keys.iterator()
            while (iterator.hasNext()) {
                val key = iterator.next()
                if (key == "resultStatus") {
                    resultStatus = map[key]
                } else if (key == "result") {
                    result = map[key]
                } else if (key == "memo") {
                    memo = map[key]
                }
            }
        }
    }
}
