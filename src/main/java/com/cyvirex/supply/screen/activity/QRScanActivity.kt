/*
 * Hosts QrScanFragment under a top bar with a back button and hands a scanned code back by posting
 * it on the event bus.
 */
package com.cyvirex.supply.screen.activity

import android.os.Bundle

import com.alibaba.android.arouter.facade.annotation.Route
import com.cyvirex.supply.R
import com.cyvirex.supply.base.BaseActivity
import com.cyvirex.supply.entity.message.ExtraEventMessage

import kotlinx.android.synthetic.main.activity_scan.*

import org.greenrobot.eventbus.EventBus

import unnamed.QrScanFragment

@Route(path = "/activity/qrscan")
class QRScanActivity : BaseActivity() {
    override fun getLayoutRes(): Int {
        return R.layout.activity_scan
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun initTopBar() {
        tabBarLayout.addLeftBackImageButton().setOnClickListener { goBack() }
        tabBarLayout.setTitle("扫一扫")
    }

    override fun setListeners() {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.container, QrScanFragment())
        transaction.commit()
    }

    /**
     * Posts an EVENT_CDKEY message carrying the code, which may be null, then finishes;
     * MainActivity's onEvent has no case for that kind and ignores it.
     */
    fun postScanResult(code: String?) {
        EventBus.getDefault().post(ExtraEventMessage("EVENT_CDKEY", code))
        finish()
    }
}
