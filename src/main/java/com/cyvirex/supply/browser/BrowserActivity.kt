/*
 * Adds a BrowserFragment to R.id.container when routed to /activity/browser, passing the launch
 * extras on as its arguments; showActionBar, which ARouter injection fills from the intent,
 * decides whether the fragment enables go-back or refresh.
 */
package com.cyvirex.supply.browser

import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.cyvirex.supply.R
import com.cyvirex.supply.base.BaseActivity
import unnamed.BrowserFragment

@Route(path = "/activity/browser")
class BrowserActivity : BaseActivity() {

    @Autowired(name = "EXTRA_ACTION_BAR")
    @JvmField
    var showActionBar: Boolean = true

    override fun getLayoutRes(): Int {
        return R.layout.activity_browser
    }

    override fun onSetupViews() {

    }

    override fun injectRouteParams() {
        ARouter.getInstance().inject(this)
    }

    override fun initFragment(extras: Bundle?) {
        // Returns early when there are no extras, or when the container already holds a fragment,
        // so a recreated activity does not add a second copy.
        if (extras == null || supportFragmentManager.findFragmentById(R.id.container) != null) return
        val transaction = supportFragmentManager.beginTransaction()
        val fragment = BrowserFragment()
        fragment.arguments = extras
        fragment.setGoBackEnabled(!showActionBar)
        fragment.setRefreshEnabled(showActionBar)
        transaction.add(R.id.container, fragment)
        transaction.commit()
    }
}
