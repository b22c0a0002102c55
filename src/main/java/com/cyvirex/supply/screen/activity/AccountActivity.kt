/*
 * Hosts AccountFragment in the container under a top bar with a back button and a fixed title, and
 * can be opened through its route path.
 */
package com.cyvirex.supply.screen.activity

import android.os.Bundle

import com.alibaba.android.arouter.facade.annotation.Route
import com.cyvirex.supply.R
import com.cyvirex.supply.base.BaseActivity

import kotlinx.android.synthetic.main.activity_account.*

import unnamed.AccountFragment

@Route(path = "/activity/account")
class AccountActivity : BaseActivity() {
    override fun getLayoutRes(): Int {
        return R.layout.activity_account
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    /**
     * The back button calls goBack, and the title is set once here and not changed later in this
     * class.
     */
    override fun initTopBar() {
        tabBarLayout.addLeftBackImageButton().setOnClickListener { goBack() }
        tabBarLayout.setTitle("我的账号")
    }

    /**
     * The fragment is added here, unless a recreated activity has restored it already.
     */
    override fun setListeners() {
        if (supportFragmentManager.findFragmentById(R.id.container) != null) return
        // Add rather than replace is enough, because the guard above returns early whenever the
        // container already holds a fragment.
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.container, AccountFragment())
        transaction.commit()
    }
}
