/*
 * Shows LoginFragment in the container beneath a top bar with a back button and a fixed title, and
 * can be opened by its route path.
 */
package com.cyvirex.supply.screen.activity

import android.os.Bundle

import com.alibaba.android.arouter.facade.annotation.Route
import com.cyvirex.supply.R
import com.cyvirex.supply.base.BaseActivity

import kotlinx.android.synthetic.main.activity_login.*

import unnamed.LoginFragment

@Route(path = "/activity/login")
class LoginActivity : BaseActivity() {
    override fun getLayoutRes(): Int {
        return R.layout.activity_login
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun initTopBar() {
        // Tapping the back image leaves through goBack, and the title stays the same for the life
        // of the screen.
        tabBarLayout.addLeftBackImageButton().setOnClickListener { goBack() }
        tabBarLayout.setTitle("登录")
    }

    /**
     * Adds LoginFragment to the container, unless a recreated activity has restored it already.
     */
    override fun setListeners() {
        if (supportFragmentManager.findFragmentById(R.id.container) != null) return
        // The guard above keeps the container empty at this point, so a plain add puts exactly one
        // LoginFragment in it.
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.container, LoginFragment())
        transaction.commit()
    }
}
