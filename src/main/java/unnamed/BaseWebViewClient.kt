package unnamed

import android.graphics.Bitmap
import com.cyvirex.supply.bridge.BridgeWebView
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

/**
 * Carries the page's bridge messages (navigations to BridgeWebView.MESSAGE_URL) to [webView]
 * instead of loading them, and puts the bridge script into each page once it has loaded.
 */
open class BaseWebViewClient(private val webView: BridgeWebView?) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        // Returning true stops the navigation, so the page stays loaded.
        if (url != null && url.startsWith(BridgeWebView.MESSAGE_URL)) {
            webView?.handleMessages(url)
            return true
        }
        return super.shouldOverrideUrlLoading(view, url)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // Held from the start of the page, so scripts sent before injection wait for the bridge.
        webView?.holdMessages()
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // With a null webView, nothing is injected.
        webView?.injectBridgeScript()
    }
}
