/*
 * Sets the layout from getLayoutRes before any hook runs, so every hook can find its views. Back
 * presses go to the newest visible BaseFragment when there is one.
 */
package com.cyvirex.supply.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import unnamed.BaseFragment

/**
 * Calls its hooks in one order from onCreate; the launch extras are handed to initFragment.
 */
abstract class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutRes())
        // Runs before every other hook, so any value it sets is ready for them.
        injectRouteParams()
        initTopBar()
        initData(savedInstanceState)
        initFragment(intent.extras)
        onSetupViews()
        initNavigation()
        setHomeTitle()
        setListeners()
    }

    abstract fun getLayoutRes(): Int

    open fun injectRouteParams() {}

    open fun initTopBar() {}

    open fun initData(savedInstanceState: Bundle?) {}

    open fun initFragment(extras: Bundle?) {}

    open fun onSetupViews() {}

    open fun initNavigation() {}

    open fun setHomeTitle() {}

    open fun setListeners() {}

    /**
     * Finishes only this screen, while App.goBack can close several.
     */
    fun goBack() {
        finish()
    }

    /**
     * The shown page decides what back does.
     */
    override fun onBackPressed() {
        // Skips hidden fragments and picks the last visible one in the manager's list.
        val shown = supportFragmentManager.fragments.lastOrNull { it.isVisible }
        if (shown is BaseFragment<*>) {
            // super is not called here, so the fragment alone decides; BaseFragment's default
            // finishes this activity.
            shown.onBackPressed()
        } else {
            super.onBackPressed()
        }
    }
}
