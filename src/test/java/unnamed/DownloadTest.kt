/*
 * Drives a browser page's APK download end to end under Robolectric. A concrete page fragment is
 * added to a BrowserActivity, its system web view's download listener is fired, and the dialog
 * that follows is tapped. The shadow DownloadManager records every enqueued request, so the
 * request count and request 0 show what was started. The first test confirms over an earlier saved
 * file; the second covers an address that skips the dialog and one that is cancelled.
 */
package unnamed

import android.app.DownloadManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.cyvirex.supply.R
import com.cyvirex.supply.browser.BrowserActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DownloadTest {
    /**
     * A concrete subclass, so the test can instantiate the page fragment.
     */
    class Page : WebExplorerFragment<BasePresenter<*, *>>()

    /**
     * Built once per test, since JUnit makes a new instance for each test; setup takes the
     * activity through to resumed.
     */
    private val activity = Robolectric.buildActivity(BrowserActivity::class.java).setup().get()
    private val downloads = shadowOf(activity.getSystemService(DownloadManager::class.java))

    @After
    fun tearDown() {
        ARouter.getInstance().destroy()
    }

    /** The page's web view is asked to download [url]. */
    private fun pageDownloads(url: String) {
        val page = Page()
        page.arguments = Bundle().apply { putString("EXTRA_URL", "http://localhost/page") }
        activity.supportFragmentManager.beginTransaction().add(R.id.container, page).commitNow()
        val systemView = page.webView!!.view as android.webkit.WebView
        // Fires the listener as the web view would for an APK: user agent and content disposition
        // are empty and the length is 0.
        shadowOf(systemView).downloadListener.onDownloadStart(url, "", "", "application/vnd.android.package-archive", 0)
    }

    private fun tap(text: String) {
        // Searches depth-first for the first TextView whose text equals [text] exactly.
        fun find(view: View): View? = if (view is TextView && view.text == text) view
        else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        // The !! operators fail the test when there is no dialog or no matching button.
        find(ShadowDialog.getLatestDialog().window!!.decorView)!!.performClick()
        idle()
    }

    @Test
    fun confirmedDownloadReplacesTheEarlierFileAndClosesThePage() {
        val file = File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "supply.apk")
        file.writeText("earlier")
        ApkDownloadStore.setSavedPath(activity, file.absolutePath)

        pageDownloads("http://localhost/update/supply.apk")
        // Nothing is enqueued until the dialog is confirmed.
        assertEquals(0, downloads.requestCount)
        tap("确定")

        val request = shadowOf(downloads.getRequest(0))
        assertEquals(Uri.parse("http://localhost/update/supply.apk"), request.uri)
        // The download goes to the earlier file's path, and that file is deleted first, while the
        // stored path still names it.
        assertEquals(Uri.fromFile(file), request.destination)
        assertFalse(file.exists())
        assertTrue(ApkDownloadStore.isSavedPath(activity, file.absolutePath))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun cancelClosesThePageAndQmuiAddressesSkipTheDialog() {
        pageDownloads("https://qmuiteam.com/app.apk")
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(Uri.parse("https://qmuiteam.com/app.apk"), shadowOf(downloads.getRequest(0)).uri)
        assertFalse(activity.isFinishing)

        pageDownloads("http://localhost/other.apk")
        tap("取消")
        // Cancelling enqueues nothing, so the count stays at the first address's single request.
        assertEquals(1, downloads.requestCount)
        assertTrue(activity.isFinishing)
    }
}
