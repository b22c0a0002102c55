package unnamed

import android.content.Context
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

object WeChatPayClientFactory {
    /**
     * Only the application context is kept, so a client never holds an activity.
     */
    fun create(context: Context): WeChatPayClient = WeChatPayClient(context.applicationContext)
}

/**
 * Sends pay requests through the WeChat SDK. WeChat answers by starting wxapi.WXPayEntryActivity,
 * which reads [appId] and [eventName] of the last request here.
 */
class WeChatPayClient(private val context: Context) {

    /**
     * Registers the app under the request's appid and sends [request]; WeChat's answer is posted
     * as [eventName] with its errCode.
     */
    fun pay(request: PayReq, eventName: String) {
        // Stored before sending, because the answer activity reads them. Each pay call overwrites
        // the last one's values.
        appId = request.appId
        WeChatPayClient.eventName = eventName
        val api = WXAPIFactory.createWXAPI(context, request.appId)
        api.registerApp(request.appId)
        api.sendReq(request)
    }

    companion object {
        /**
         * Shared by every client; only pay can set them.
         */
        var appId: String? = null
            private set
        var eventName: String? = null
            private set
    }
}
