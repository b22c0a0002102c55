/*
 * Helpers that drive a BrowserFragment's page by hand, plus the bridge tests that use them. A page
 * is opened in BrowserActivity, then loaded with loadPage, which calls the web view client the way
 * the system web view does. Messages from the page are fed in as jsbridge frame navigations
 * through fromPage or call, and what the app sent back is read with lastJs. closePages must run
 * after each test so opened screens are destroyed and ARouter is reset.
 */
package unnamed

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.WebView
import com.alibaba.android.arouter.launcher.ARouter
import com.cyvirex.supply.bridge.BridgeWebView
import com.cyvirex.supply.browser.BrowserActivity
import com.cyvirex.supply.entity.message.ExtraEventMessage
import com.cyvirex.supply.screen.activity.MainActivity
import com.cyvirex.supply.screen.activity.QRScanActivity
import com.google.gson.Gson
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/**
 * Shared by every test that uses openPage; closePages empties it.
 */
private val opened = mutableListOf<ActivityController<*>>()

/** Opens [url] in BrowserActivity and lets the page load, which puts the bridge script into it. */
internal fun openPage(url: String = "https://h/#/goods"): BrowserFragment {
    val intent = Intent(RuntimeEnvironment.getApplication(), BrowserActivity::class.java)
        .putExtra("EXTRA_URL", url).putExtra("EXTRA_TITLE", "t")
    val activity = Robolectric.buildActivity(BrowserActivity::class.java, intent).also { opened.add(it) }.setup().get()
    val fragment = activity.supportFragmentManager.fragments[0] as BrowserFragment
    // The load finishes here so the bridge's calls to the page are evaluated at once.
    fragment.loadPage(url)
    return fragment
}

/** The web view's calls to its client for a page load, as the system web view makes them. */
internal fun BrowserFragment.loadPage(url: String) {
    page().webViewClient.onPageStarted(webView!!.view as WebView, url, null)
    page().webViewClient.onPageFinished(webView!!.view as WebView, url)
}

internal fun BrowserFragment.page() = shadowOf(webView!!.view as WebView)

/** The page's messages as bridge.js sends them: a frame navigating to jsbridge://message/<JSON list>. */
internal fun BrowserFragment.fromPage(vararg messages: Map<String, String>) {
    // The messages go as a JSON array, URI-encoded after the message prefix.
    val url = BridgeWebView.MESSAGE_URL + Uri.encode(Gson().toJson(messages))
    page().webViewClient.shouldOverrideUrlLoading(webView!!.view as WebView, url)
}

/**
 * Adds callbackId only when given, so a call without one expects no answer.
 */
internal fun BrowserFragment.call(name: String, data: String, callbackId: String? = null) =
    fromPage(mapOf("handlerName" to name, "data" to data) + (callbackId?.let { mapOf("callbackId" to it) } ?: mapOf()))

/**
 * The last script the web view evaluated, as recorded by its Robolectric shadow.
 */
internal fun BrowserFragment.lastJs(): String = page().lastEvaluatedJavascript

internal fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Destroys the opened screens, whose pages leave EventBus then. */
internal fun closePages() {
    opened.forEach { it.pause().stop().destroy() }
    // Cleared so the next test does not destroy the same controllers again.
    opened.clear()
    ARouter.getInstance().destroy()
}

@RunWith(RobolectricTestRunner::class)
class BridgeTest {
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    @After
    fun tearDown() = closePages()

    @Test
    fun loadedPageGetsTheRefreshPostedOnResume() {
        val js = openPage().lastJs()
        assertTrue(js, js.startsWith("NativeBridge._handleMessageFromNative({\"handlerName\":\"SendJsRefresh\""))
        // The refresh's data is the JSON of JsonCodec.refreshPayload.
        assertTrue(js, js.contains(Gson().toJson(JsonCodec.refreshPayload())))
    }

    @Test
    fun routerOpensBrowserOrMainTab() {
        val fragment = openPage()
        val url = "https://h/#/goods?id=1&title=%E5%95%86%E5%93%81&show_title_bar=0"
        // The leading space is trimmed, the title query is percent-decoded into EXTRA_TITLE, and
        // show_title_bar=0 turns the action bar off.
        fragment.call("SendNativeToRouter", " $url")
        val browser = app.nextStartedActivity
        assertEquals(BrowserActivity::class.java.name, browser.component!!.className)
        assertEquals(url, browser.getStringExtra("EXTRA_URL"))
        assertEquals("商品", browser.getStringExtra("EXTRA_TITLE"))
        assertFalse(browser.getBooleanExtra("EXTRA_ACTION_BAR", true))
        assertTrue(browser.getBooleanExtra("EXTRA_NEED_DECODE", false))

        // A tab_index query opens the main screen on that tab instead.
        fragment.call("SendNativeToRouter", "https://h/#/?tab_index=2")
        val main = app.nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals(2, main.getIntExtra("EXTRA_TAB_INDEX", -1))

        // An empty address starts nothing.
        fragment.call("SendNativeToRouter", "")
        assertNull(app.nextStartedActivity)
    }

    @Test
    fun goBackRefreshesAndClosesScreens() {
        val fragment = openPage()
        // Neither a non-number nor 0 closes the screen; -1 does, after sending the page a call
        // with callback id native_2.
        fragment.call("SendNativeGoBack", "x")
        fragment.call("SendNativeGoBack", "0")
        assertFalse(fragment.requireActivity().isFinishing)
        fragment.call("SendNativeGoBack", "-1")
        assertTrue(fragment.lastJs(), fragment.lastJs().contains("\"callbackId\":\"native_2\""))
        assertTrue(fragment.requireActivity().isFinishing)
    }

    @Test
    fun scannedCodeAnswersThePage() {
        // Granted in advance, the camera permission is not asked for, so the scan screen starts at
        // once.
        app.grantPermissions(Manifest.permission.CAMERA)
        val fragment = openPage()
        fragment.call("SendNativeGoScan", "", "page_1")
        assertEquals(QRScanActivity::class.java.name, app.nextStartedActivity.component!!.className)
        // The scanned code goes back as the answer to the page's call page_1; an empty one only
        // shows a toast.
        EventBus.getDefault().post(ExtraEventMessage("EVENT_CDKEY", "CODE1"))
        assertEquals(
            "NativeBridge._handleMessageFromNative({\"responseId\":\"page_1\",\"responseData\":\"CODE1\"});",
            fragment.lastJs()
        )
        EventBus.getDefault().post(ExtraEventMessage("EVENT_CDKEY", ""))
        assertEquals("优惠券码不能为空", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun updateDownloadsOnlyApkOverHttps() {
        app.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val fragment = openPage()
        // Neither a non-apk file nor plain http starts a download, as the absence of any toast
        // shows.
        fragment.call("SendAppUpdate", "https://h/app.zip")
        fragment.call("SendAppUpdate", "http://h/app.apk")
        assertNull(ShadowToast.getLatestToast())
        fragment.call("SendAppUpdate", "https://h/app.apk")
        assertEquals("正在后台下载", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun pageAnswersAppCallAndHeldCallsWaitForNextPage() {
        val fragment = openPage()
        val view = fragment.webView!!
        var answer: String? = null
        // The app's call gets callback id native_2, and the page's answer with that responseId
        // reaches the callback at once.
        view.callHandler("SendDataToJS", "{}", object : JsCallback {
            override fun onResult(value: String?) {
                answer = value
            }
        })
        fragment.fromPage(mapOf("responseId" to "native_2", "responseData" to "ok"))
        assertEquals("ok", answer)

        // A started but unfinished page holds the app's calls: nothing is evaluated until loadPage
        // finishes the next page, and then the held refresh is sent.
        fragment.page().webViewClient.onPageStarted(view.view as WebView, "https://h/#/next", null)
        val before = fragment.lastJs()
        view.callHandler("SendJsRefresh", "", null)
        assertEquals(before, fragment.lastJs())
        fragment.loadPage("https://h/#/next")
        assertEquals("NativeBridge._handleMessageFromNative({\"handlerName\":\"SendJsRefresh\",\"data\":\"\"});", fragment.lastJs())
    }
}
