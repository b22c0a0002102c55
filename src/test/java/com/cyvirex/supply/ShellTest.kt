/*
 * Robolectric tests of the app's screens: the tabbed main screens, the browser screen, and a web
 * page's progress, load error and back handling. start runs each activity to resumed and drains
 * the main looper before the test looks. tearDown destroys every started screen and resets ARouter
 * so nothing carries over into the next test. loadPage, lastJs and idle are the page helpers from
 * BridgeTest.
 */
package com.cyvirex.supply

import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import androidx.core.os.bundleOf
import com.alibaba.android.arouter.launcher.ARouter
import com.cyvirex.supply.browser.BrowserActivity
import com.cyvirex.supply.entity.message.ExtraEventMessage
import com.cyvirex.supply.screen.activity.MainActivity
import com.cyvirex.supply.screen.activity.MainActivity2
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import unnamed.AccountFragment
import unnamed.BrowserFragment
import unnamed.idle
import unnamed.lastJs
import unnamed.loadPage
import unnamed.page
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ShellTest {
    /**
     * Each started screen's controller, kept so tearDown can take it through pause, stop and
     * destroy.
     */
    private val started = mutableListOf<ActivityController<*>>()

    @After
    fun tearDown() {
        started.forEach { it.pause().stop().destroy() }
        ARouter.getInstance().destroy()
    }

    /**
     * Uses an explicit intent with the given extras, runs setup (create, start, resume, visible),
     * then idles so work posted during startup has run.
     */
    private fun <T : android.app.Activity> start(type: Class<T>, extras: android.os.Bundle? = null): T {
        val intent = android.content.Intent(RuntimeEnvironment.getApplication(), type)
        extras?.let { intent.putExtras(it) }
        val controller = Robolectric.buildActivity(type, intent).setup()
        started.add(controller)
        idle()
        return controller.get()
    }

    private fun title(activity: android.app.Activity) =
        activity.findViewById<QMUITopBarLayout>(R.id.tabBarLayout).topBar.title.toString()

    /**
     * The one visible fragment, cast to BrowserFragment; single fails when none or several are
     * visible, so each call also checks that hidden tabs stay hidden.
     */
    private fun shownPage(activity: androidx.fragment.app.FragmentActivity) =
        activity.supportFragmentManager.fragments.single { it.isVisible } as BrowserFragment

    @Test
    fun launcherShowsHomeTabAndTabsSwitch() {
        val main = start(MainActivity::class.java)
        assertEquals("首页", title(main))
        val navigation = main.findViewById<BottomNavigationView>(R.id.btnNavigationView)
        assertEquals(listOf("首页", "订单", "我的"), (0..2).map { navigation.menu.getItem(it).title.toString() })
        assertEquals("https://app.portal.example/#/?version=1", shownPage(main).webView!!.url)
        val home = shownPage(main)
        // Hosted on the main screen, the page's progress drives the screen's bar.
        home.page().webViewClient.onPageStarted(home.webView!!.view as android.webkit.WebView, home.webView!!.url, null)
        idle()
        assertEquals(View.VISIBLE, main.findViewById<ProgressBar>(R.id.progressBar).visibility)
        // Finishing the load makes the page's later bridge calls run at once instead of waiting
        // for a page finish.
        home.loadPage(home.webView!!.url)

        navigation.selectedItemId = R.id.item_report
        idle()
        assertEquals("订单", title(main))
        assertEquals("https://app.portal.example/#/order", shownPage(main).webView!!.url)
        // Switching hides the previous tab rather than showing both.
        assertEquals(1, main.supportFragmentManager.fragments.count { it.isVisible })

        // A dummy script resets lastJs, so the check below sees only what the switch sent.
        home.webView!!.evaluateJavascript("0", null)
        navigation.selectedItemId = R.id.item_work
        // Selecting item_work sends SendJsRefresh to the home page within the selection call
        // itself, with no idle in between.
        assertTrue(home.lastJs().contains("SendJsRefresh"))
    }

    @Test
    fun firstBackOnMainScreenAsksForASecond() {
        val main = start(MainActivity::class.java)
        // The first back press only shows a hint toast; the screen stays open.
        main.onBackPressed()
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
    }

    @Test
    fun eventsSelectTabs() {
        val main = start(MainActivity::class.java)
        // EventBus messages name tabs: EVENT_PROFILE selects the third tab and EVENT_ORDER the
        // second, checked by their titles.
        EventBus.getDefault().post(ExtraEventMessage("EVENT_PROFILE", null))
        idle()
        assertEquals("我的", title(main))
        EventBus.getDefault().post(ExtraEventMessage("EVENT_ORDER", null))
        idle()
        assertEquals("订单", title(main))

        // The first fragment in the manager is the hidden home page; loading it lets its refresh
        // run at once.
        val home = (main.supportFragmentManager.fragments.first() as BrowserFragment).apply { loadPage(webView!!.url) }
        home.webView!!.evaluateJavascript("0", null)
        EventBus.getDefault().post(ExtraEventMessage("EVENT_HOME", null))
        idle()
        assertTrue(home.lastJs().contains("SendJsRefresh"))
    }

    @Test
    fun mainRouteSelectsTheTabItNames() {
        val main = start(MainActivity::class.java)
        // The route resolves to a MainActivity intent, which is handed to the running screen with
        // newIntent instead of starting a second one.
        ARouter.getInstance().build("/activity/main").withInt("EXTRA_TAB_INDEX", 2).navigation()
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        started.single().newIntent(next)
        // idleFor moves the paused main looper's clock ahead 100 ms, so work posted with a delay
        // up to that runs as well; idle alone runs only what is due now.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // Index 2 is the third tab.
        assertEquals("我的", title(main))
    }

    @Test
    fun browserScreenShowsTheDecodedPageWithItsTopBar() {
        // EXTRA_NEED_DECODE makes the screen percent-decode its address, so %20 reaches the web
        // view as a space.
        val page = start(BrowserActivity::class.java, bundleOf("EXTRA_URL" to "https://h/#/a%20b",
            "EXTRA_TITLE" to "详情", "EXTRA_NEED_DECODE" to true))
        val fragment = page.supportFragmentManager.fragments.single() as BrowserFragment
        assertEquals("https://h/#/a b", fragment.webView!!.url)
        assertEquals("详情", title(page))
        // With a title and the default action bar, the top bar shows and the round back button
        // stays hidden.
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.tabBarLayout).visibility)
        assertEquals(View.GONE, page.findViewById<Button>(R.id.btnCircle).visibility)

        // A stray percent sign can't be decoded: the address is kept as given.
        val raw = start(BrowserActivity::class.java, bundleOf("EXTRA_URL" to "https://h/#/100%", "EXTRA_NEED_DECODE" to true))
        assertEquals("https://h/#/100%", shownPage(raw).webView!!.url)
    }

    @Test
    fun browserScreenWithoutActionBarShowsTheRoundBackButton() {
        // EXTRA_ACTION_BAR false swaps the top bar for a round back button that closes the screen.
        val page = start(BrowserActivity::class.java, bundleOf("EXTRA_URL" to "https://h/#/", "EXTRA_ACTION_BAR" to false))
        assertEquals(View.GONE, page.findViewById<View>(R.id.tabBarLayout).visibility)
        assertEquals(View.VISIBLE, page.findViewById<Button>(R.id.btnCircle).visibility)
        page.findViewById<Button>(R.id.btnCircle).performClick()
        assertTrue(page.isFinishing)
    }

    @Test
    fun mainScreen2ShowsItsTabsWithTheAccountView() {
        // MainActivity2 starts on its own home page and answers the same tab events as
        // MainActivity.
        val main = start(MainActivity2::class.java)
        assertEquals("首页", title(main))
        assertEquals("https://h5.shop.example/#/", shownPage(main).webView!!.url)
        EventBus.getDefault().post(ExtraEventMessage("EVENT_ORDER", null))
        idle()
        assertEquals("订单", title(main))
        // An event-driven switch also moves the bottom bar's selection, not just the shown
        // content.
        assertEquals(R.id.item_report, main.findViewById<BottomNavigationView>(R.id.btnNavigationView).selectedItemId)
        main.findViewById<BottomNavigationView>(R.id.btnNavigationView).selectedItemId = R.id.item_mine
        idle()
        assertEquals("我的", title(main))
        // Its third tab is the native AccountFragment, not a web page.
        assertTrue(main.supportFragmentManager.fragments.single { it.isVisible } is AccountFragment)
    }

    @Test
    fun webPageShowsProgressLoadErrorAndStepsBackThroughHistory() {
        val page = start(BrowserActivity::class.java, bundleOf("EXTRA_URL" to "https://h/#/"))
        val fragment = page.supportFragmentManager.fragments.single() as BrowserFragment
        val system = fragment.webView!!.view as android.webkit.WebView
        val client = shadowOf(system).webViewClient
        client.onPageStarted(system, "https://h/#/", null)
        idle()
        assertEquals(View.VISIBLE, page.findViewById<ProgressBar>(R.id.progressBar).visibility)
        // No title was given: the page's own replaces it.
        assertTrue(fragment.webView!!.title.isNotEmpty())
        assertEquals(fragment.webView!!.title, title(page))

        // A main-frame host lookup failure replaces the page with the error view.
        client.onReceivedError(system, object : android.webkit.WebResourceRequest {
            override fun getUrl() = android.net.Uri.parse("https://h/#/")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }, object : android.webkit.WebResourceError() {
            override fun getErrorCode() = android.webkit.WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        })
        val container = fragment.requireView().findViewById<android.view.ViewGroup>(R.id.container)
        // Child 0 is hidden by the error, while child 1, the error view, holds the reload button.
        assertEquals(View.GONE, container.getChildAt(0).visibility)
        container.getChildAt(1).findViewById<Button>(R.id.btn_reload).performClick()
        assertEquals(1, shadowOf(system).reloadInvocations)
        client.onPageStarted(system, "https://h/#/", null)
        // The next page start removes the error view again, leaving one child.
        assertEquals(1, container.childCount)

        // Back steps through the web history while there is any and closes the screen only when
        // there is none.
        shadowOf(system).setCanGoBack(true)
        page.onBackPressed()
        assertEquals(1, shadowOf(system).goBackInvocations)
        assertFalse(page.isFinishing)
        shadowOf(system).setCanGoBack(false)
        page.onBackPressed()
        assertTrue(page.isFinishing)
    }
}
