package unnamed

import com.cyvirex.supply.bridge.BridgeWebView

/**
 * Registers the app's handlers that the page calls through NativeBridge.callHandler.
 */
object JsBridge {
    interface JsBridgeHandler {
        /**
         * [ident] is the handler name the page called, [jsCallback] (null when the page wants no
         * answer) sends the answer back to it.
         */
        fun handle(ident: String?, data: String?, jsCallback: JsCallback?)
    }

    fun register(view: BridgeWebView?, name: String, handler: JsBridgeHandler) {
        // A null view registers nothing; registering a name again replaces the earlier handler.
        view?.registerHandler(name, handler)
    }
}
