package com.cyvirex.supply.bridge

import android.content.Context
import com.tencent.smtt.sdk.WebView
import unnamed.JsCallback

open class BridgeWebView(context: Context) : WebView(context) {
    fun callHandler(name: String, data: String?, callback: JsCallback?) {
        TODO()
    }
}
