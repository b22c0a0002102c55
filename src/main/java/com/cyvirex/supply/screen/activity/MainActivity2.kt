/*
 * Hosts a three-tab screen in which a bottom navigation bar picks one of two web-page fragments or
 * an account fragment. selectTab swaps which of them is shown inside a single container, then
 * updates the checked menu item and the top bar title. Event-bus messages can switch tabs, push
 * the stored user info into the home page's JavaScript, or mark the user as logged in or out. On
 * each tab change, and on every resume after the first, the current web tab either receives the
 * user info through a JavaScript bridge handler or, for the order page after logout, reloads. A
 * main-thread handler animates and hides a progress bar in response to show and hide messages.
 */
package com.cyvirex.supply.screen.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar

import androidx.core.os.bundleOf

import com.alibaba.android.arouter.facade.annotation.Route
import com.cyvirex.supply.R
import com.cyvirex.supply.base.BaseActivity
import com.cyvirex.supply.entity.message.ExtraEventMessage
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import kotlin.system.exitProcess

import unnamed.AccountFragment
import unnamed.BaseFragment
import unnamed.BrowserFragment
import unnamed.JsCallback
import unnamed.JsonCodec
import unnamed.PreferenceDelegate
import unnamed.ToastHelper

@Route(path = "/activity/main")
class MainActivity2 : BaseActivity(), BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * Kept apart from the fragments list so sendDataToCurrentTab can tell which web tab is current
     * by identity and reach its web view.
     */
    private var homeFragment: BrowserFragment? = null
    private var orderFragment: BrowserFragment? = null
    private var mineFragment: AccountFragment? = null


    /**
     * Created in initData; until then sendProgressMessage does nothing because of the safe call.
     */
    private var progressHandler: ProgressHandler? = null
    private var progressIdle = false
    /**
     * Message codes read by ProgressHandler, where arg1 carries the target progress and arg2 the
     * animation duration in milliseconds.
     */
    private val showWhat = 0
    private val hideWhat = 1

    /**
     * Time of the last back press that showed the exit hint; starting at 0 means the first press
     * always shows it.
     */
    private var lastBackPressTime: Long = 0

    /**
     * Order must match tabTitles and the indexes used by onNavigationItemSelected and the events:
     * 0 home, 1 order, 2 account.
     */
    private val fragments = arrayListOf<BaseFragment<*>>()
    private var currentTab = 0
    private val tabTitles = listOf("首页", "订单", "我的")

    /**
     * Lets the first onResume skip the push, since selectTab(0) in initData has already sent data
     * to the home tab.
     */
    private var firstResume = true
    /**
     * Set by EVENT_LOGOUT and cleared by EVENT_LOGIN; while true, the order tab reloads instead of
     * receiving user info.
     */
    private var loggedOut = false

    override fun getLayoutRes() = R.layout.activity_main2

    override fun initNavigation() {
        findViewById<BottomNavigationView>(R.id.btnNavigationView).setOnNavigationItemSelectedListener(this)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Guarded because EventBus treats registering the same subscriber twice as an error.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        progressHandler = ProgressHandler()
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        progressBar.progress = 0
        homeFragment = BrowserFragment().apply {
            arguments = bundleOf(
                    "EXTRA_URL" to "https://h5.shop.example/#/",
                    "EXTRA_TITLE" to "首页"
            )
            setRefreshEnabled(false)
        }
        orderFragment = BrowserFragment().apply {
            arguments = bundleOf(
                    "EXTRA_URL" to "https://h5.shop.example/#/order",
                    "EXTRA_TITLE" to "订单列表",
                    "EXTRA_LOGIN" to true
            )
            setRefreshEnabled(false)
        }
        mineFragment = AccountFragment()
        fragments.add(homeFragment!!)
        fragments.add(orderFragment!!)
        fragments.add(mineFragment!!)
        // currentTab is already 0 here, so this hides and then shows the same fragment, adding it
        // to the container on first use.
        selectTab(0)
    }

    override fun setHomeTitle() {
        setTopBarTitle(tabTitles[0])
    }

    /**
     * An unmatched item id still returns true, so the bar marks that item selected without the tab
     * changing.
     */
    override fun onNavigationItemSelected(menuItem: MenuItem) = when (menuItem.itemId) {
        R.id.item_work -> {
            selectTab(0)
            true
        }
        R.id.item_report -> {
            selectTab(1)
            true
        }
        R.id.item_mine -> {
            selectTab(2)
            true
        }
        else -> true
    }

    /**
     * 主页连按两次返回键退出应用
     */
    override fun onBackPressed() {
        confirmExit()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in initData.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(message: ExtraEventMessage?) {
        if (message == null) {
            return
        }

        // Unknown values are ignored, and EVENT_HOME pushes to the home page whichever tab is
        // currently shown.
        when (message.what) {
            "EVENT_ORDER" -> selectTab(1)
            "EVENT_PROFILE" -> selectTab(2)
            "EVENT_HOME" -> homeFragment?.webView?.callHandler(
                "SendDataToJS",
                    PreferenceDelegate.UserInfo.run {
                        JsonCodec.buildUserMessage(uid, loginName, sid)
                    }, EventHomeCallback()
            )
            "EVENT_LOGIN" -> {
                // Only the flag changes here; nothing is sent until the next tab change or resume.
                loggedOut = false
            }
            "EVENT_LOGOUT" -> {
                loggedOut = true
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (!firstResume) {
            sendDataToCurrentTab()
        }
        firstResume = false
    }

    private fun setTopBarTitle(title: String) {
        findViewById<QMUITopBarLayout>(R.id.tabBarLayout).setTitle(title)
    }

    private fun confirmExit() {
        // Exiting needs a second press within 2000 ms of the first; presses at t=0 and t=1500
        // exit, while presses at t=0 and t=2500 show the hint again and restart the window.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            ToastHelper.show(this, "再按一次退出程序")
            lastBackPressTime = System.currentTimeMillis()
        } else {
            // Ends the whole process rather than only finishing this activity.
            exitProcess(0)
        }
    }

    private fun sendDataToCurrentTab() {
        // Compared by identity against the fields, so the account tab receives nothing.
        if (fragments[currentTab] == orderFragment) {
            // When there is neither a stored session id nor a logout, the order page is left as it
            // is.
            if (PreferenceDelegate.UserInfo.sid.isNotEmpty() || loggedOut) {
                // Logout takes priority even if a session id is still stored.
                if (loggedOut) {
                    orderFragment?.webView?.reload()
                } else {
                    PreferenceDelegate.UserInfo.run {
                        orderFragment?.webView?.callHandler(
                                "SendDataToJS",
                                JsonCodec.buildUserMessage(uid, loginName, sid), OrderCallback()
                        )
                    }
                }
            }
        } else if (fragments[currentTab] == homeFragment) {
            // The home tab always receives the user info, even when the session id is empty.
            PreferenceDelegate.UserInfo.run {
                homeFragment?.webView?.callHandler(
                        "SendDataToJS",
                        JsonCodec.buildUserMessage(uid, loginName, sid), HomeCallback()
                )
            }
        }
    }

    private fun sendProgressMessage(what: Int, progress: Int, duration: Int) {
        val message = Message()
        message.what = what
        message.arg1 = progress
        message.arg2 = duration
        progressHandler?.sendMessage(message)
    }

    /**
     * The fragment shown before the switch is read before currentTab is updated, so it can be
     * hidden.
     */
    private fun selectTab(tab: Int) {
        val trans = supportFragmentManager.beginTransaction()
        val from = fragments[currentTab]
        val to = fragments[tab]
        currentTab = tab
        trans.hide(from)
        if (!to.isAdded) {
            supportFragmentManager.beginTransaction().remove(to).commit()
            trans.add(R.id.container, to)
        }
        trans.show(to)
        // Lets the switch go through even after the activity state has been saved, such as when an
        // event arrives in the background.
        trans.commitAllowingStateLoss()
        // Keeps the menu in step when the tab changes from an event rather than from a tap.
        findViewById<BottomNavigationView>(R.id.btnNavigationView).menu.getItem(tab).isChecked = true
        // Runs after currentTab is updated, so the newly shown tab is the one that receives the
        // data.
        sendDataToCurrentTab()
        setTopBarTitle(tabTitles[tab])
    }

    @SuppressLint("HandlerLeak")
    internal inner class ProgressHandler : Handler(Looper.getMainLooper()) {
        var progress = 0
        var duration = 0
        var animator: ObjectAnimator? = null

        override fun handleMessage(msg: Message) {
            if (msg.what == showWhat) {
                progressIdle = false
                progress = msg.arg1
                duration = msg.arg2
                findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
                // Cancels any running animation so that the new one starts from wherever the bar
                // currently is.
                if (animator != null && animator!!.isRunning) {
                    animator!!.cancel()
                }
                animator = ObjectAnimator.ofInt(findViewById<ProgressBar>(R.id.progressBar), "progress", progress)
                animator?.duration = duration.toLong()
                animator?.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // Hiding is scheduled only when the bar actually ends at 100; for example,
                        // show(60) followed by show(100) hides the bar 500 ms after the second
                        // animation ends.
                        if (findViewById<ProgressBar>(R.id.progressBar)?.progress == 100) {
                            sendEmptyMessageDelayed(hideWhat, 500)
                        }
                    }
                })
                animator?.start()
            } else if (msg.what == hideWhat) {
                progress = 0
                duration = 0
                findViewById<ProgressBar>(R.id.progressBar)?.progress = 0
                findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                if (animator != null && animator!!.isRunning) {
                    animator!!.cancel()
                }
                // This zero-length animator is not started; it only replaces the previous one
                // until the next show message.
                animator = ObjectAnimator.ofInt(findViewById<ProgressBar>(R.id.progressBar), "progress", 0)
                animator?.duration = 0
                animator?.removeAllListeners()
                progressIdle = true
            }
        }
    }

    /**
     * Passed with the order tab's push from sendDataToCurrentTab.
     */
    internal class OrderCallback : JsCallback {

        override fun onResult(result: String?) {
            // The response from JS is not used.
        }
    }

    /**
     * Passed with the home tab's push from sendDataToCurrentTab.
     */
    internal class HomeCallback : JsCallback {

        override fun onResult(result: String?) {
            // The response from JS is not used.
        }
    }

    /**
     * Passed with the home page push triggered by EVENT_HOME.
     */
    internal class EventHomeCallback : JsCallback {

        override fun onResult(result: String?) {
            // The response from JS is not used.
        }
    }
}
