/*
 * Shows a web page inside a fragment. initData reads EXTRA_URL, EXTRA_TITLE and EXTRA_NEED_DECODE
 * from the arguments, wires both back buttons to goBackOrExit, creates ProgressHandler, and then
 * calls initWebView, which builds the view, attaches DownloadStarter and the two clients, and
 * loads url. Page events flow from WebClient and ChromeClient through postProgress to either
 * MainActivity or ProgressHandler, which animates progressBar. The clients read
 * ProgressHandler.progress to decide whether to post, and read title to decide whether to take the
 * page's own title. Subclasses adjust this through hasTopBar, isFullScreen and the client factory
 * methods.
 */
package unnamed

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import com.cyvirex.supply.R
import com.cyvirex.supply.bridge.BridgeWebView
import com.cyvirex.supply.screen.activity.MainActivity
import com.qmuiteam.qmui.util.QMUILangHelper
import com.qmuiteam.qmui.util.QMUIResHelper
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import kotlinx.android.synthetic.main.fragment_web_explorer.*
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

/**
 * Hosts a BridgeWebView in `container` and loads the URL read from its arguments.
 * ProgressHandler drives the progress bar, and WebClient swaps in an error view.
 */
abstract class WebExplorerFragment<P : BasePresenter<*, *>> : BaseFragment<P>() {
    /**
     * Message what codes that ProgressHandler.handleMessage compares against: 0 animates the bar
     * toward a target, and 1 resets and hides it.
     */
    private val progressMessage = 0
    private val stopMessage = 1
    private var url: String? = null
    private var title: String? = null
    private var progressHandler: ProgressHandler? = null
    private var progressComplete = false
    /**
     * Set from EXTRA_NEED_DECODE in initData, and makes setUrl URL-decode the argument before
     * storing it.
     */
    private var needDecode = false
    open var webView: BridgeWebView? = null
    private var initialized = false

    override fun onDestroyView() {
        super.onDestroyView()
        // Destroying and dropping the view here turns later safe calls on webView into no-ops.
        webView?.destroy()
        webView = null
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Steps back through the page history first. The page is closed through finishPage only when there is
     * no history left.
     */
    private fun goBackOrExit() {
        if (null != webView && webView!!.canGoBack()) {
            webView?.goBack()
        } else {
            finishPage()
        }
    }

    // Gives the download dialog listeners access to finishPage().
    fun closePage() {
        finishPage()
    }

    /**
     * Called by initWebView after webView is assigned. Subclasses can override createWebViewClient
     * or createChromeClient instead to swap one client.
     */
    open fun bindWebClients(webView: BridgeWebView?) {
        webView?.webViewClient = createWebViewClient()
        webView?.webChromeClient = createChromeClient()
    }

    open fun createChromeClient(): WebChromeClient {
        return ChromeClient(this)
    }

    open fun createWebViewClient(): BaseWebViewClient {
        return WebClient()
    }

    private fun setUrl(url: String) {
        var url = url
        if (needDecode) {
            try {
                // A malformed escape or unsupported charset is ignored and the undecoded string is
                // stored. For example, with needDecode set, "a%20b" becomes "a b".
                url = URLDecoder.decode(url, "utf-8")
            } catch (ignore: UnsupportedEncodingException) {
            } catch (ignore: IllegalArgumentException) {
            }

        }
        this.url = url
    }

    open fun initWebView() {
        // Order matters here. webView is assigned before bindWebClients so WebClient's constructor
        // receives this view, and loadUrl runs last so both clients are in place for the first
        // page events. url must already have been set by initData.
        webView = BridgeWebView(requireContext())
        val fullScreen = isFullScreen()
        container.addView(webView)
        container.let {
            val params = it.layoutParams as FrameLayout.LayoutParams
            it.fitsSystemWindows = !fullScreen
            // Outside full screen, the container sits below the top bar by the theme's
            // qmui_topbar_height and respects system window insets. Full screen uses a zero
            // margin.
            params.topMargin = if (fullScreen) 0 else QMUIResHelper.getAttrDimen(context, R.attr.qmui_topbar_height)
            it.layoutParams = params
        }
        // Downloads started by the page go to DownloadStarter, which may ask for confirmation
        // first.
        webView?.setDownloadListener(DownloadStarter(this))
        webView?.requestFocus(View.FOCUS_DOWN)
        bindWebClients(webView)
        webView?.loadUrl(this.url!!)
    }

    fun postProgress(what: Int, progress: Int, duration: Int) {
        // Inside MainActivity, progress goes through its sendProgressMessage and this fragment's
        // ProgressHandler gets nothing. Elsewhere the message carries what, progress in arg1 and
        // duration in arg2, and it is dropped if the handler does not exist yet.
        if (activity is MainActivity) {
            (activity as MainActivity).sendProgressMessage(what, progress, duration)
        } else {
            val msg = Message()
            msg.what = what
            msg.arg1 = progress
            msg.arg2 = duration
            if (progressHandler != null) {
                progressHandler?.sendMessage(msg)
            }
        }
    }

    private fun updateTitle(newTitle: String?) {
        // Null or empty titles are ignored, so the existing title stays on the tab bar.
        if (newTitle != null && newTitle != "") {
            this.title = newTitle
            tabBarLayout.setTitle(this.title)
        }
    }

    override fun onBackPressed() {
        // Unlike goBackOrExit, an empty history falls back to the base class back handling rather
        // than finishPage.
        if (webView != null && webView?.canGoBack()!!) {
            webView?.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun initView() {
        // With no top bar in full screen, btnCircle stands in for the hidden tab bar's back
        // button; both call goBackOrExit.
        if (!hasTopBar() && isFullScreen()) {
            tabBarLayout.visibility = View.GONE
            btnCircle.visibility = View.VISIBLE
        }
    }

    override fun initData(arguments: Bundle?) {
        if (null != arguments && !initialized) {
            val url = arguments.getString("EXTRA_URL")
            title = arguments.getString("EXTRA_TITLE")
            arguments.getBoolean("EXTRA_LOGIN")
            needDecode = arguments.getBoolean("EXTRA_NEED_DECODE", false)
            // A missing or empty EXTRA_URL leaves url unset.
            if (!TextUtils.isEmpty(url)) {
                setUrl(url!!)
            }
            tabBarLayout.setTitle(title)
            tabBarLayout.addLeftBackImageButton().setOnClickListener { goBackOrExit() }
            btnCircle.setOnClickListener { goBackOrExit() }
            // Created before initWebView, so progress posted by the first page load has a handler
            // to reach.
            progressHandler = ProgressHandler()
            initWebView()
        }
    }

    open fun hasTopBar(): Boolean {
        return true
    }

    open fun isFullScreen(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_web_explorer
    }

    @SuppressLint("HandlerLeak")
    private inner class ProgressHandler : Handler(Looper.getMainLooper()) {
        /**
         * Target of the last progress message. ChromeClient and WebClient read it to decide
         * whether to post, and the stop message resets it to 0.
         */
        var progress = 0
            private set
        private var duration = 0
        private var animator: ObjectAnimator? = null

        override fun handleMessage(msg: Message) {
            if (msg.what == progressMessage) {
                progressComplete = false
                progress = msg.arg1
                duration = msg.arg2
                if (null != progressBar) {
                    progressBar.visibility = View.VISIBLE
                }
                // A running animation is cancelled, so the new one animates from the bar's current
                // value toward the new target.
                if (animator != null) {
                    if (animator!!.isRunning) {
                        animator?.cancel()
                    }
                }
                // For example, (30, 500) from onPageStarted moves the bar from its current value
                // to 30 over 500 ms, and a later (65, 100) from ChromeClient moves it on to 65 in
                // 100 ms.
                animator = ObjectAnimator.ofInt(progressBar, "progress", progress)
                animator?.duration = duration.toLong()
                animator?.addListener(object : AnimatorListenerAdapter() {
                    // Only an animation that ends with the bar at 100 schedules the stop message,
                    // 500 ms later, so a full bar stays visible briefly before it hides.
                    override fun onAnimationEnd(animation: Animator) {
                        if (null != progressBar) {
                            if (progressBar.progress == 100) {
                                sendEmptyMessageDelayed(stopMessage, 500)
                            }
                        }
                    }
                })
                animator?.start()
            } else if (msg.what == stopMessage) {
                // Resetting progress to 0 is what lets the next onPageStarted post its 30%
                // starting step again.
                progress = 0
                duration = 0
                if (null != progressBar) {
                    progressBar.progress = 0
                    progressBar.visibility = View.GONE
                }
                if (animator != null) {
                    if (animator!!.isRunning) {
                        animator?.cancel()
                    }
                }
                animator = ObjectAnimator.ofInt(progressBar, "progress", 0)
                animator?.duration = 0
                animator?.removeAllListeners()
                progressComplete = true
            }
        }
    }

    open inner class ChromeClient(val fragment: WebExplorerFragment<*>) : WebChromeClient() {

        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            // Posts only increases past the last target, each with a 100 ms animation. For
            // example, with progress at 30, a report of 20 is dropped and a report of 65 is
            // posted.
            if (newProgress > fragment.progressHandler?.progress!!) {
                fragment.postProgress(progressMessage, newProgress, 100)
            }
        }

        override fun onReceivedTitle(view: WebView, newTitle: String?) {
            super.onReceivedTitle(view, newTitle)
        }

        /**
         * Any custom view is declined at once by reporting it hidden, so the page stays as it is.
         */
        override fun onShowCustomView(view: View?, callback: IX5WebChromeClient.CustomViewCallback) {
            callback.onCustomViewHidden()
        }

        override fun onHideCustomView() {
        }
    }

    /**
     * Treats the container's child 0 as the web view. The error view is inserted at index 1, and
     * child 0 is hidden while the error view shows.
     */
    private inner class WebClient : BaseWebViewClient(webView) {
        private var errorShown = false
        private fun hideErrorView() {
            // Acts only when a second child is present, and clears errorShown either way.
            if (container.childCount > 1) {
                container.getChildAt(0).visibility = View.VISIBLE
                container.removeViewAt(1)
            }
            errorShown = false
        }

        private fun createErrorView(): View {
            val view = View.inflate(context, R.layout.layout_load_error, null)
            view.findViewById<Button>(R.id.btn_reload).setOnClickListener {
                // The reload runs through the web view, and its onPageStarted then removes this
                // error view.
                webView?.reload()
            }
            return view
        }

        private fun showErrorView() {
            if (container.childCount > 0) {
                container.getChildAt(0).visibility = View.GONE
            }
            container.addView(createErrorView(), 1)
            errorShown = true
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // The stop branch cancels any running animation and hides the bar at once, so no
            // animation to 100 plays when a page finishes.
            postProgress(stopMessage, 100, 0)
            // The page's own title replaces `title` only when QMUILangHelper.isNullOrEmpty(title) accepts the current one.
            if (QMUILangHelper.isNullOrEmpty(title)) {
                updateTitle(view?.title)
            }
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // An empty title is filled from the view here and again in onPageFinished. The first
            // non-empty page title wins, because later calls see title already set.
            if (QMUILangHelper.isNullOrEmpty(title)) {
                updateTitle(view?.title)
            }
            // Seeds the bar at 30 over 500 ms only when no progress is pending, that is, on the
            // first load or after a stop.
            if (progressHandler?.progress == 0) {
                postProgress(progressMessage, 30, 500)
            }
            // A new load, such as the error view's reload, removes a visible error view.
            if (errorShown) {
                hideErrorView()
            }
        }

        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            // On M and later this overload returns without showing anything, which leaves
            // main-frame errors to the request-based overload below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return
            }
            showErrorView()
        }

        @TargetApi(value = Build.VERSION_CODES.M)
        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            // Errors from sub-resources leave the page visible; only a main-frame failure swaps in
            // the error view.
            if (request!!.isForMainFrame()) {
                showErrorView()
            }
        }
    }
}
