/*
 * Hosts a bridge web view that turns named JS messages into native actions: routing, going back,
 * payment, QR scanning and app-update downloads. Bridge messages reach bridgeHandler, which
 * dispatches on the message name. Payment and scan results come back as ExtraEventMessage values,
 * either through EventBus or straight from payHandler, and onEvent forwards them to the page with
 * callHandler. EventBus registration happens in bindWebClients and is undone in onDestroy.
 * jsCallback keeps the scan requester's callback until a scan code arrives.
 */
package unnamed

import android.Manifest
import android.annotation.SuppressLint
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import com.alibaba.android.arouter.launcher.ARouter
import com.cyvirex.supply.R
import com.cyvirex.supply.base.App
import com.cyvirex.supply.bridge.BridgeWebView
import com.cyvirex.supply.entity.AliPayResultEntity
import com.cyvirex.supply.entity.PayInfoEntity
import com.cyvirex.supply.entity.message.ExtraEventMessage
import com.cyvirex.supply.utils.DownloadUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * *****************************************************************
 *
 * 客户端和js通信协议
 *
 * JS 端给 Android 端发消息
 *
 *
 * Android 端跳转页面：SendNativeToRouter
 * H5界面和扫码界面通信 SendNativeGoScan
 * 统一支付接口 SendNativeToPay
 * 微信支付接口 SendNativeToWeChatPay
 * 阿里支付接口 SendNativeToAliPay
 * app更新 SendAppUpdate
 *
 * Android 端返回上一页面：SendNativeGoBack
 *
 * Android 端给 JS 发消息
 * H5界面刷新通知：SendJsRefresh
 * 支付结果：SendNativeToPay
 *
 * 内部事件
 * H5界面刷新：EVENT_REFRESH
 * 扫码结果：EVENT_CDKEY
 * 支付结果：EVENT_PAY
 *
 */
class BrowserFragment : WebExplorerFragment<PayPresenter>(), GoBackRefreshConfig {

    /**
     * Set by each SendNativeGoScan call and never cleared, so every later non-empty EVENT_CDKEY
     * goes to the most recent scan requester.
     */
    private var jsCallback: JsCallback? = null
    /**
     * Only read by isFullScreen; changed through setGoBackEnabled.
     */
    private var goBackEnabled = false
    /**
     * Only read by hasTopBar; starts as true, so the top bar shows unless setRefreshEnabled(false)
     * is called.
     */
    private var refreshEnabled = true

    override fun initPresenter() {
        // The presenter gets this fragment as its view right after it is created.
        presenter = PayPresenter()
        presenter?.attachView(this)
    }


    override fun onConfigChanged(config: Any) {

    }

    fun setGoBackEnabled(enabled: Boolean) {
        this.goBackEnabled = enabled
    }

    fun setRefreshEnabled(enabled: Boolean) {
        this.refreshEnabled = enabled
    }

    override fun bindWebClients(webView: BridgeWebView?) {
        super.bindWebClients(webView)

        // EventBus throws if a subscriber registers twice, so the check lets bindWebClients run
        // again without failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // All seven names share one bridgeHandler, which tells them apart by the ident it
        // receives, so a new name needs both a register call and a branch there.
        JsBridge.register(webView, "SendNativeToRouter", bridgeHandler)//native跳转页面
        JsBridge.register(webView, "SendNativeGoBack", bridgeHandler)//native返回页面
        JsBridge.register(webView, "SendNativeToPay", bridgeHandler)//统一支付
        JsBridge.register(
            webView,
            "SendNativeToWeChatPay",
            bridgeHandler
        )//唤起微信支付
        JsBridge.register(
            webView,
            "SendNativeToAliPay",
            bridgeHandler
        )//唤起支付宝支付
        JsBridge.register(webView, "SendNativeGoScan", bridgeHandler)//唤起扫码界面
        JsBridge.register(webView, "SendAppUpdate", bridgeHandler)//唤起更新当前app
    }

    override fun hasTopBar(): Boolean {
        return refreshEnabled
    }

    override fun isFullScreen(): Boolean {
        return goBackEnabled
    }

    /**
     * 结果显示加载失败，或者将回调返回给浏览器
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(message: ExtraEventMessage?) {
        if (message == null) {
            return
        }
        when (message.what) {
            "EVENT_REFRESH" -> {
                // The page's reply is passed to RefreshJsCallback, which ignores it.
                webView?.callHandler(
                    "SendJsRefresh",
                    JsonCodec.refreshPayload(),
                    RefreshJsCallback()
                )
            }
            "EVENT_CDKEY" -> {
                // An empty scan code only shows a toast; jsCallback is kept for the next result.
                if (TextUtils.isEmpty(message.data)) {
                    ToastHelper.show(context, "优惠券码不能为空")
                } else {
                    if (jsCallback != null) {
                        jsCallback!!.onResult(message.data)
                    }
                }

            }
            "EVENT_PAY" -> {
                // data carries a decimal code. 0 gives no toast, -2 gives the cancel toast and any
                // other value gives the failure toast. For example, Alipay status "6001" becomes
                // "-2" in payHandler, shows the cancel toast, and -2 is then encoded and sent to
                // the page. The page gets the code in every case, not only on success.
                val code = message.data?.toInt()
                if (code != 0) {
                    ToastHelper.show(requireContext(), if (code != -2) "支付失败" else "支付取消")
                }
                webView?.callHandler(
                    "SendNativeToPay",
                    JsonCodec.encodeResult(code!!),
                    PayJsCallback()
                )
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Pairs with the registration in bindWebClients.
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()

        // Each resume sends the page a SendJsRefresh call through the EVENT_REFRESH branch of
        // onEvent.
        EventBus.getDefault().post(ExtraEventMessage("EVENT_REFRESH", null))
    }

    private fun checkStoragePermissionAndDownload(apkUrl: String, fileName: String) {
        val permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
        // With the permission already held, the download starts at once. Otherwise it starts only
        // in onGranted, and a denial only shows a toast.
        if (PermissionUtil.hasPermission(requireActivity(), permission)) {
            ToastHelper.show(requireContext(), "正在后台下载")
            DownloadUtil(requireActivity(), apkUrl, fileName)
        } else {
            val request = PermissionUtil.request(requireActivity())
                .action()
                .permission(permission)
            request.onGranted {
                ToastHelper.show(requireContext(), "正在后台下载")
                DownloadUtil(requireActivity(), apkUrl, fileName)
            }
            request.onDenied {
                ToastHelper.show(context, getString(R.string.permission_msg, "文件操作"))
            }
            request.start()
        }
    }

    @SuppressLint("HandlerLeak")
    private val payHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            // Alipay results arrive as what == 1, with the result map in obj and, in arg1, the
            // value PayManager.eventName turns into the event name. The three known statuses are
            // mapped to the codes that onEvent understands and passed to it directly on the main
            // looper. Any other status only shows a toast, and the page is never told.
            if (msg.what == 1) {
                val result =
                    AliPayResultEntity(msg.obj as Map<String?, String>)
                when (result.resultStatus) {
                    "9000" -> {
                        onEvent(ExtraEventMessage(PayManager.eventName(msg.arg1), "0"))
                    }
                    "4000" -> {
                        onEvent(ExtraEventMessage(PayManager.eventName(msg.arg1), "-1"))
                    }
                    "6001" -> {
                        onEvent(ExtraEventMessage(PayManager.eventName(msg.arg1), "-2"))
                    }
                    else -> {
                        ToastHelper.show(requireContext(), "支付错误：$result")
                    }
                }
            }
        }
    }

    private val bridgeHandler: JsBridge.JsBridgeHandler = object : JsBridge.JsBridgeHandler {
        // The jsCallback parameter is kept only for SendNativeGoScan; every other branch ignores
        // it. The payment branches do nothing when data is empty.
        override fun handle(ident: String?, data: String?, jsCallback: JsCallback?) {
            when (ident) {
                "SendNativeToRouter" -> navigateByUrl(data)
                "SendNativeGoBack" -> handleRefreshMessage(data)
                "SendNativeToPay" -> {
                    if (TextUtils.isEmpty(data)) {
                        return
                    }
                    val payInfoEntity = JsonCodec.decodePayInfo(data!!)
                    processPayInfo(payInfoEntity)
                }
                "SendNativeToWeChatPay" -> {
                    if (TextUtils.isEmpty(data)) {
                        return
                    }
                    payByWeChat(data!!)
                }
                "SendNativeToAliPay" -> {
                    if (TextUtils.isEmpty(data)) {
                        return
                    }
                    payByAlipay(data!!)
                }
                "SendNativeGoScan" -> {
                    this@BrowserFragment.jsCallback = jsCallback
                    openScanner()
                }
                "SendAppUpdate" -> if (!TextUtils.isEmpty(data) && data!!.startsWith("https://") && data.endsWith(
                        ".apk"
                    )
                ) {
                    checkStoragePermissionAndDownload(data, "fileName")
                }
            }
        }
    }

    // 处理支付信息
    private fun processPayInfo(payInfoEntity: PayInfoEntity) {
        // pay_type 6 goes to the WeChat client with the EVENT_PAY event name, and 7 goes to
        // PayManager with payHandler. Any other type, or an empty pay_info, does nothing.
        when (payInfoEntity.pay_type) {
            6 -> {
                if (TextUtils.isEmpty(payInfoEntity.pay_info)) {
                    return
                }
                WeChatPayClientFactory.create(requireContext()).pay(
                    JsonCodec.toWeChatRequest(payInfoEntity.pay_info!!),
                    "EVENT_PAY"
                )
            }
            7 -> {
                if (TextUtils.isEmpty(payInfoEntity.pay_info)) {
                    return
                }
                PayManager.getOrCreate(requireActivity())
                    .pay(payInfoEntity.pay_info, 5000, payHandler)
            }
        }
    }

    /**
     * RefreshJsCallback and PayJsCallback receive the page's replies and discard them.
     */
    class RefreshJsCallback : JsCallback {
        override fun onResult(msg: String?) {

        }
    }

    class PayJsCallback : JsCallback {
        override fun onResult(msg: String?) {

        }
    }

    // h5刷新回调
    private fun handleRefreshMessage(data: String?) {
        // Once data passes isNumeric, its absolute value is the number of pages to go back. For
        // example, "3" posts a refresh and then goes back three pages, while "0" does nothing.
        if (!TextUtils.isEmpty(data) && UrlParser.isNumeric(data!!)) {
            if (Math.abs(data.toInt()) > 0) {
                EventBus.getDefault().post(ExtraEventMessage("EVENT_REFRESH", null))
                App.goBack(Math.abs(data.toInt()))
            }
        }
    }

    // 跳转H5页面,url是h5界面设置的url
    private fun navigateByUrl(url: String?) {
        if (TextUtils.isEmpty(url)) {
            return
        }

        // When the URL has tab_index, this opens the main activity on a fixed URL at that tab,
        // using 0 when tab_index is not numeric. Otherwise it opens a browser activity on the
        // cleaned URL with the decoded title. The action bar flag is true only when show_title_bar
        // is missing or empty.
        val cleanUrl = UrlParser.normalize(url!!)
        val showTitle = UrlParser.getQueryParams(cleanUrl)?.get("show_title_bar")
        val tabIndex = UrlParser.getQueryParams(cleanUrl)?.get("tab_index")
        if (!TextUtils.isEmpty(tabIndex)) {
            var position = 0
            if (UrlParser.isNumeric(tabIndex!!)) {
                position = tabIndex.toInt()
            }
            ARouter.getInstance().build("/activity/main")
                .withString(
                    "EXTRA_URL",
                    "http://h5.pf.example/#/"
                )
                .withInt("EXTRA_TAB_INDEX", position)
                .navigation()
        } else {
            ARouter.getInstance().build("/activity/browser")
                .withString(
                    "EXTRA_TITLE",
                    Uri.decode(UrlParser.getQueryParams(cleanUrl)?.get("title"))
                )
                .withBoolean(
                    "EXTRA_ACTION_BAR",
                    TextUtils.isEmpty(showTitle)
                )
                .withString("EXTRA_URL", cleanUrl)
                .withBoolean("EXTRA_NEED_DECODE", true)
                .navigation()
        }
    }

    /**
     * 打开扫码界面，没有相机权限时先申请
     */
    private fun openScanner() {
        val permission = Manifest.permission.CAMERA
        // Same pattern as checkStoragePermissionAndDownload. On grant, QrScanPermissionCallback
        // opens the scan route; a denial only shows a toast.
        if (PermissionUtil.hasPermission(activity, permission)) {
            ARouter.getInstance().build("/activity/qrscan").navigation()
        } else {
            val request = PermissionUtil.request(activity)
                .action()
                .permission(permission)
            request.onGranted(QrScanPermissionCallback)
            request.onDenied {
                ToastHelper.show(context, getString(R.string.permission_msg, "摄像头"))
            }
            request.start()
        }
    }

    /**
     * Holds no state, so one shared instance serves every permission request.
     */
    private object QrScanPermissionCallback : PermissionAction<List<String>> {
        override fun onAction(permissions: List<String>) {
            ARouter.getInstance().build("/activity/qrscan").navigation()
        }
    }

    private fun payByWeChat(payInfo: String) {
        // Takes the raw JSON string directly and ends in the same WeChat path as pay_type 6.
        WeChatPayClientFactory.create(requireContext()).pay(JsonCodec.toWeChatRequest(payInfo), "EVENT_PAY")
    }

    private fun payByAlipay(payInfo: String) {
        // Ends in the same Alipay path as pay_type 7, with the result coming back through
        // payHandler.
        PayManager.getOrCreate(requireActivity()).pay(payInfo, 5000, payHandler)
    }
}
