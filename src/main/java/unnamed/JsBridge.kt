package unnamed

import com.cyvirex.supply.bridge.BridgeWebView

object JsBridge {
    interface JsBridgeHandler {
        fun handle(ident: String?, data: String?, jsCallback: JsCallback?)
    }

    fun register(view: BridgeWebView?, name: String, handler: JsBridgeHandler) {
        TODO()
    }
}
