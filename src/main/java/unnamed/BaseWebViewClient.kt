package unnamed

import com.cyvirex.supply.bridge.BridgeWebView
import com.tencent.smtt.sdk.WebViewClient

open class BaseWebViewClient(private val webView: BridgeWebView?) : WebViewClient()
