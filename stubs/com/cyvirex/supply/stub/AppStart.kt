// The app's host for the README's start command: Robolectric plays the phone. It starts the
// stand-in server, creates the App from the manifest, starts the launcher activity the way a phone's
// launcher does, taps each tab and prints what the screen shows. Run by `mvn test -Dtest=AppStart`
// (the normal test run leaves it out).
package com.cyvirex.supply.stub

import android.app.Activity
import android.os.Looper
import com.alibaba.android.arouter.launcher.ARouter
import com.cyvirex.supply.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.BrowserFragment

@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun run() {
        val server = StubServer(mapOf("demo" to "demo123"))
        System.setProperty("supply.api.url", server.start())
        println("App server (stand-in): ${System.getProperty("supply.api.url")}  user demo / demo123")
        val app = RuntimeEnvironment.getApplication()
        println("Application: ${app.javaClass.name}")
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(launch.component!!.className) as Class<Activity>
        val controller = Robolectric.buildActivity(type, launch).setup()
        val screen = controller.get()
        shadowOf(Looper.getMainLooper()).idle()
        println("Launcher activity: ${type.name}")
        val navigation = screen.findViewById<BottomNavigationView>(R.id.btnNavigationView)
        for (index in 0 until navigation.menu.size()) {
            navigation.selectedItemId = navigation.menu.getItem(index).itemId
            shadowOf(Looper.getMainLooper()).idle()
            val title = screen.findViewById<QMUITopBarLayout>(R.id.tabBarLayout).topBar.title
            val page = (screen as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments
                .single { it.isVisible } as BrowserFragment
            println("Tab ${navigation.menu.getItem(index).title}: top bar \"$title\", page ${page.webView?.url}")
        }
        controller.pause().stop().destroy()
        ARouter.getInstance().destroy()
        server.close()
    }
}
