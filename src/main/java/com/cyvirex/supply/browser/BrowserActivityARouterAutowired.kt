/*
 * Copies the EXTRA_ACTION_BAR boolean from the activity's intent into showActionBar, keeping its
 * current value when the extra is absent.
 */
package com.cyvirex.supply.browser

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `BrowserActivity$$ARouter$$Autowired`: ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // The cast throws ClassCastException unless target is a BrowserActivity.
        val substitute = target as BrowserActivity
        substitute.showActionBar = substitute.intent.getBooleanExtra("EXTRA_ACTION_BAR", substitute.showActionBar)
    }

}
