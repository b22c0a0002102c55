/*
 * Creates IWXAPI with WeChatPayClient.appId and hands it each launch intent, so WeChat's answer
 * arrives in onResp. onNewIntent does the same when WeChat reuses a running instance.
 */
package com.cyvirex.supply.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.cyvirex.supply.entity.message.ExtraEventMessage
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus
import unnamed.WeChatPayClient

/**
 * Started by WeChat with its answer to a pay request: posts the event named in
 * WeChatPayClient.pay with WeChat's errCode (0 paid, -1 failed, -2 cancelled), then closes.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    /**
     * Created in onCreate, which always runs before onNewIntent.
     */
    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, WeChatPayClient.appId)
        api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Makes getIntent return the newest launch as well.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    /**
     * WeChat's requests are ignored; only pay answers matter here.
     */
    override fun onReq(request: BaseReq) {
    }

    override fun onResp(response: BaseResp) {
        // With no eventName, nothing is posted, but the screen still closes.
        WeChatPayClient.eventName?.let {
            // errCode is sent as text, for example "-2" when the user cancelled.
            EventBus.getDefault().post(ExtraEventMessage(it, response.errCode.toString()))
        }
        finish()
    }
}
