/*
 * Keeps one App instance in a companion field and a list of live activities in creation order,
 * filled by lifecycle callbacks that are registered before ARouter starts. The companion's
 * instance() and goBack read that state, so both need onCreate to have run, because app is
 * lateinit.
 */
package com.cyvirex.supply.base

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.routes.`ARouter$$Group$$activity`
import com.alibaba.android.arouter.routes.`ARouter$$Group$$arouter`

/**
 * Starts ARouter and keeps the open screens in order, so a page can close the top ones.
 */
class App : Application() {
    /**
     * Activities in creation order, with destroyed ones removed, so the last entries are the
     * newest screens still alive.
     */
    private val screens = mutableListOf<Activity>()

    override fun onCreate() {
        super.onCreate()
        // Set first, so companion calls made from any later step of onCreate already see this
        // instance.
        app = this
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                screens.add(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                screens.remove(activity)
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
        // arouter-api's own services, then the app's routes: found without scanning a dex
        LogisticsCenter.addRouteGroupDynamic("arouter", `ARouter$$Group$$arouter`())
        ARouter.init(this)
        // Comes after init because ARouter.getInstance needs ARouter to be initialized.
        ARouter.getInstance().addRouteGroup(`ARouter$$Group$$activity`())
    }

    companion object {
        private lateinit var app: App

        fun instance(): App = app

        /**
         * Closes the top [count] screens.
         */
        fun goBack(count: Int) {
            // takeLast builds a new list. For example, with screens [A, B, C], goBack(2) finishes
            // B and C, and a count above the size finishes every screen. A negative count throws
            // IllegalArgumentException.
            app.screens.takeLast(count).forEach { it.finish() }
        }
    }
}
