/*
 * Runs a three-tab shell of BrowserFragments, each loading a web page, selected through the bottom
 * navigation, event-bus messages or a tab index in a new intent. Each path ends in switchTab,
 * which hides the old fragment, shows the new one, asks its page to refresh over the JS bridge and
 * retitles the top bar. The fragments list and tabTitles share one index order: 0 home, 1 order, 2
 * user. A main-looper handler animates the progress bar from messages sent through
 * sendProgressMessage.
 */
package com.cyvirex.supply.screen.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.MenuItem
import android.view.View

import androidx.core.os.bundleOf

import com.alibaba.android.arouter.facade.annotation.Route
import com.cyvirex.supply.R
import com.cyvirex.supply.base.BaseActivity
import com.cyvirex.supply.entity.message.ExtraEventMessage
import com.google.android.material.bottomnavigation.BottomNavigationView

import kotlinx.android.synthetic.main.activity_main2.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import kotlin.system.exitProcess

import unnamed.BaseFragment
import unnamed.BrowserFragment
import unnamed.JsCallback
import unnamed.JsonCodec
import unnamed.ToastHelper
import unnamed.UrlParser

@Route(path = "/activity/main")
class MainActivity : BaseActivity(), BottomNavigationView.OnNavigationItemSelectedListener {
    private var orderFragment: BrowserFragment? = null
    private var homeFragment: BrowserFragment? = null
    private var userFragment: BrowserFragment? = null

    private var progressHandler: ProgressHandler? = null
    private var progressIdle: Boolean = false
    /**
     * Message codes for ProgressHandler: start animates the bar toward arg1 over arg2 ms, and end
     * hides the bar and resets it.
     */
    private val progressStartMsg = 0
    private val progressEndMsg = 1
    /**
     * Starts at 0, so the first back press only shows the toast.
     */
    private var lastBackPressTime: Long = 0
    private var currentTabIndex = 0
    /**
     * Filled in initData; switchTab indexes it directly, so all three entries must exist before
     * any switch.
     */
    private val fragments: MutableList<BaseFragment<*>> = mutableListOf()
    private val tabTitles = listOf("首页", "订单", "我的")
    private var firstResume = true

    /**
     * Maps each menu id to a tab index; returning true keeps the item shown as selected, even for
     * an id that matches none.
     */
    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.item_mine -> {
                switchTab(2)
            }
            R.id.item_report -> {
                switchTab(1)
            }
            R.id.item_work -> {
                switchTab(0)
            }
        }
        return true
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_main2
    }

    override fun initData(savedInstanceState: Bundle?) {
        // EventBus throws if the same subscriber registers twice, so registration is guarded
        // against repeated calls.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        progressHandler = ProgressHandler()
        progressBar.setProgress(0)
        // Each tab gets its page URL and title through arguments, with refresh turned off; the
        // home URL also passes through UrlParser with version set to 1.
        homeFragment = BrowserFragment().apply {
            arguments = bundleOf("EXTRA_URL" to UrlParser.appendParam(UrlParser.normalize("https://app.portal.example/#/"), "version", "1") , "EXTRA_TITLE" to "首页")
            setRefreshEnabled(false)
        }

        orderFragment = BrowserFragment().apply {
            arguments = bundleOf("EXTRA_URL" to "https://app.portal.example/#/order", "EXTRA_TITLE" to "订单列表")
            setRefreshEnabled(false)
        }
        userFragment = BrowserFragment().apply {
            arguments = bundleOf("EXTRA_URL" to "https://app.portal.example/#/user", "EXTRA_TITLE" to "我的")
            setRefreshEnabled(false)
        }
        fragments.add(homeFragment!!)
        fragments.add(orderFragment!!)
        fragments.add(userFragment!!)
        // With currentTabIndex still 0, src and dst are both the home fragment, so it is hidden,
        // added and shown in one transaction and ends up visible.
        switchTab(0)
    }

    override fun setListeners() {
        btnNavigationView.setOnNavigationItemSelectedListener(this)
    }

    private fun switchTab(tabIndex: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        val dst: BaseFragment<*> = fragments.get(tabIndex)
        val src: BaseFragment<*> = fragments.get(currentTabIndex)
        currentTabIndex = tabIndex
        transaction.hide(src)
        // A fragment not yet added is first removed in its own transaction and then added to the
        // container in this one; a fragment already added is only shown.
        if (!dst.isAdded) {
            supportFragmentManager.beginTransaction().remove(dst).commit()
            transaction.add(R.id.container, dst)
        }
        transaction.show(dst)
        transaction.commit()
        // Refresh the page of the selected tab
        refreshCurrentPage()
        // Update top bar title
        setTopBarTitle(tabTitles[tabIndex])
    }

    override fun onBackPressed() {
        exitOnDoubleBack()
    }

    override fun initTopBar() {
        tabBarLayout.setTitle("首页")
    }

    private fun setTopBarTitle(title: String?) {
        tabBarLayout.setTitle(title)
    }

    /**
     * Example: a press at 10000 ms with the last time at 0 shows the toast and stores 10000; a
     * press at 11500 (1500 ms later) exits, while one at 12500 would show the toast again.
     */
    private fun exitOnDoubleBack() {
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            ToastHelper.show(this, "再按一次退出程序")
            lastBackPressTime = System.currentTimeMillis()
        } else {
            exitProcess(0)
        }
    }

    /**
     * Sends SendJsRefresh with the refresh payload to the fragment at currentTabIndex and ignores
     * the reply; if that web view is still null, nothing is sent.
     */
    private fun refreshCurrentPage() {
        if (fragments[currentTabIndex] == orderFragment) {
            orderFragment?.webView?.callHandler("SendJsRefresh", JsonCodec.refreshPayload(), object : JsCallback {
                override fun onResult(value: String?) {
                }
            })
        } else if (fragments[currentTabIndex] == homeFragment) {
            homeFragment?.webView?.callHandler("SendJsRefresh", JsonCodec.refreshPayload(), object : JsCallback {
                override fun onResult(value: String?) {
                }
            })
        } else {
            userFragment?.webView?.callHandler("SendJsRefresh", JsonCodec.refreshPayload(), object : JsCallback {
                override fun onResult(value: String?) {
                }
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread, where fragment transactions and view calls must run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(message: ExtraEventMessage?) {
        if (message == null) {
            return
        }
        // Order and profile events switch tabs; home only refreshes the home page without changing
        // tab; login, logout and any other kind are ignored.
        when (message.what) {
            "EVENT_ORDER" -> {
                switchTab(1)
            }
            "EVENT_HOME" -> {
                homeFragment?.webView?.callHandler("SendJsRefresh", JsonCodec.refreshPayload(), object : JsCallback {
                    override fun onResult(value: String?) {
                    }
                })
            }
            "EVENT_LOGIN" -> {

            }
            "EVENT_LOGOUT" -> {

            }
            "EVENT_PROFILE" -> {
                switchTab(2)
            }
            else -> {
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val extras = intent?.extras ?: return
        val tabIndex = extras.getInt("EXTRA_TAB_INDEX", 0)
        // Setting selectedItemId goes through onNavigationItemSelected, so the switch follows the
        // same path as a tap; the index picks the menu item at that position.
        btnNavigationView.postDelayed({
            btnNavigationView.selectedItemId = btnNavigationView.menu.getItem(tabIndex).itemId
        }, 100)
    }

    @SuppressLint("HandlerLeak")
    inner class ProgressHandler : Handler(Looper.getMainLooper()) {
        private var progress: Int = 0
        private var duration: Int = 0
        private var animator: ObjectAnimator? = null
        override fun handleMessage(msg: Message) {
            if (msg.what == progressStartMsg) {
                progressIdle = false
                progress = msg.arg1
                duration = msg.arg2
                progressBar?.visibility = View.VISIBLE
                if (animator != null && animator!!.isRunning) {
                    animator!!.cancel()
                }
                // Animates from the bar's current progress to arg1; for example, arg1 60 and arg2
                // 300 move the bar to 60 over 300 ms.
                animator = ObjectAnimator.ofInt(progressBar, "progress", progress)
                animator?.duration = duration.toLong()
                animator?.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // Only an animation that finishes at 100 schedules the end message, 500 ms
                        // later, so the full bar stays briefly visible before it is hidden.
                        if (progressBar != null && progressBar.progress == 100) {
                            sendEmptyMessageDelayed(progressEndMsg, 500)
                        }
                    }
                })
                animator?.start()
            } else if (msg.what == progressEndMsg) {
                progress = 0
                duration = 0
                progressBar?.progress = 0
                progressBar?.visibility = View.GONE
                if (animator != null && animator!!.isRunning) {
                    animator!!.cancel()
                }
                animator = ObjectAnimator.ofInt(progressBar, "progress", 0)
                animator?.duration = 0
                animator?.removeAllListeners()
                progressIdle = true
            }
        }
    }

    /**
     * Wraps the three values in a Message for ProgressHandler; the handler ignores any code other
     * than progressStartMsg or progressEndMsg, and nothing is sent before initData.
     */
    fun sendProgressMessage(what: Int, arg1: Int, arg2: Int) {
        progressHandler?.sendMessage(Message().apply {
            this.what = what
            this.arg1 = arg1
            this.arg2 = arg2
        })
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the current tab when the user comes back to the activity, but not on the first
        // resume.
        if (!firstResume) refreshCurrentPage()
        firstResume = false
    }
}
