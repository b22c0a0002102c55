/*
 * Checks that PermissionUtil asks Android for a permission and calls back with the answer. The
 * request shows up as an activity started for result, and the test replies with the system's
 * extras, first denied and then granted. It then grants CAMERA at the application level, so the
 * third ask is answered without any request. The answers list collects each callback in order.
 */
package unnamed

import android.Manifest.permission.CAMERA
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import com.alibaba.android.arouter.launcher.ARouter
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

@RunWith(RobolectricTestRunner::class)
class PermissionTest {
    /** The extras of the system's answer (PackageManager's hidden EXTRA_REQUEST_PERMISSIONS_*). */
    private val NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"
    /**
     * Parallel to NAMES: it holds one result for each named permission, in the same order.
     */
    private val RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS"

    @After
    fun tearDown() {
        ARouter.getInstance().destroy()
    }

    @Test
    fun asksAndroidAndCallsBackOnTheAnswer() {
        val activity = Robolectric.buildActivity(BrowserActivity::class.java).setup().get()
        val answers = mutableListOf<String>()
        fun ask() = PermissionUtil.request(activity).action().permission(CAMERA)
            .onGranted { answers.add("granted $it") }.onDenied { answers.add("denied $it") }.start()
        fun answer(result: Int) {
            // The next activity that the util started for result is the permission request.
            val request = shadowOf(activity).nextStartedActivityForResult.intent
            assertEquals(listOf(CAMERA), request.getStringArrayExtra(NAMES)!!.toList())
            val answer = Intent().putExtra(NAMES, arrayOf(CAMERA)).putExtra(RESULTS, intArrayOf(result))
            // Delivers the answer as the system would: RESULT_OK with the names and the results.
            shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer)
        }

        assertFalse(PermissionUtil.hasPermission(activity, CAMERA))
        ask()
        answer(PERMISSION_DENIED)
        ask()
        answer(PERMISSION_GRANTED)
        // Granting at the application level makes hasPermission true before the third ask.
        shadowOf(activity.application).grantPermissions(CAMERA)
        assertTrue(PermissionUtil.hasPermission(activity, CAMERA))
        ask()
        idle()
        // With CAMERA held, no request is started and onGranted runs directly, which gives the
        // third entry.
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        assertEquals(listOf("denied [$CAMERA]", "granted [$CAMERA]", "granted [$CAMERA]"), answers)
    }
}
