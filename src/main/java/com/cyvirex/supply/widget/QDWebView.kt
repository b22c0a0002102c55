/*
 * A web view subclass that applies the same settings from each of its three constructors:
 * JavaScript and DOM storage on, zoom off, no caching, fixed 100% text zoom, and an app-specific
 * user-agent suffix. The suffix is built from the app version, SDK level, screen size and density.
 * Subclasses can override configureSettings to change this setup, and the top inset it reports is
 * the top bar height divided by the given scale.
 */
package com.cyvirex.supply.widget

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.webkit.WebSettings

import com.cyvirex.supply.R
import com.qmuiteam.qmui.util.QMUIResHelper
import com.qmuiteam.qmui.widget.webview.QMUIWebView

import unnamed.AppUtils
import unnamed.ScreenUtils

open class QDWebView : QMUIWebView {

    constructor(context: Context) : super(context, null) {
        configureSettings(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, android.R.attr.webViewStyle) {
        configureSettings(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        configureSettings(context)
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected open fun configureSettings(context: Context) {
        settings.run {
            javaScriptEnabled = true
            useWideViewPort = true
            setSupportZoom(false)
            setGeolocationEnabled(true)
            builtInZoomControls = false
            // Used only for pages that do not declare their own encoding.
            defaultTextEncodingName = "GBK"
            useWideViewPort = true
            loadWithOverviewMode = true
            domStorageEnabled = true
            // Every load goes to the network instead of the HTTP cache.
            cacheMode = WebSettings.LOAD_NO_CACHE
            textZoom = 100
            // The mixed-content setter exists only from API 21.
            if (Build.VERSION.SDK_INT >= 21) {
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }
        }

        val prefix = "MARKETAPP"
        val version = AppUtils.getVersionName(context)
        val type = "Android"
        val sdk = Build.VERSION.SDK_INT
        val screenSize = "${ScreenUtils.getScreenWidth(context)}x${ScreenUtils.getScreenHeight(context)}"
        val scale = "${ScreenUtils.getDensity(context)}"
        // For example, version 1.2.0 on SDK 30 at 1080x2340 with density 2.75 gives
        // "MARKETAPP1.2.0 (Android; 30; Screen/1080x2340; Scale/2.75)".
        val userAgent = "$prefix$version ($type; $sdk; Screen/$screenSize; Scale/$scale)"
        val ua = settings.userAgentString
        // Appending only when the suffix is absent keeps repeated calls on the same view from
        // stacking it; a null default string would become the text "null" in the template.
        if (ua == null || !ua.contains(userAgent)) {
            settings.userAgentString = "$ua $userAgent"
        }
    }

    override fun getExtraInsetTop(scale: Float): Int {
        // Converts the top bar height by dividing it by scale and truncating; for example, 168 /
        // 3.0 gives 56.
        return (QMUIResHelper.getAttrDimen(context, R.attr.qmui_topbar_height) / scale).toInt()
    }
}
