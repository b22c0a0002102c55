/*
 * Checks that scanning a QR code posts exactly one EVENT_CDKEY event and closes the scan screen.
 * CameraStandIn declares a back camera before each test. film feeds the QrScanFragment's camera
 * preview frames, either blank or showing a code, while running the looper. Events are collected
 * through the default EventBus, which is registered in setUp and unregistered in tearDown.
 */
package unnamed

import android.hardware.Camera
import android.os.Vibrator
import com.alibaba.android.arouter.launcher.ARouter
import com.cyvirex.supply.R
import com.cyvirex.supply.entity.message.ExtraEventMessage
import com.cyvirex.supply.screen.activity.QRScanActivity
import com.cyvirex.supply.stub.CameraStandIn
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScanTest {
    private val events = mutableListOf<ExtraEventMessage>()

    @Subscribe
    fun onEvent(message: ExtraEventMessage) {
        events.add(message)
    }

    @Before
    fun setUp() {
        CameraStandIn.install()
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
        ARouter.getInstance().destroy()
    }

    /** Films [text] like a running camera, frame after frame, until [done]. */
    private fun film(camera: Camera, text: String?, done: () -> Boolean) {
        // Shows at most 200 frames, 10 ms apart, and checks done before each frame.
        repeat(200) {
            if (done()) return
            CameraStandIn.show(camera, text)
            Thread.sleep(10)
            idle()
        }
    }

    @Test
    fun scannedCodeIsPostedOnceAndClosesTheScreen() {
        // Opening the screen through the router path and then building the activity from the
        // intent it started gives the screen the router's intent.
        ARouter.getInstance().build("/activity/qrscan").navigation()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val activity = Robolectric.buildActivity(QRScanActivity::class.java, intent).setup().get()
        val camera = (activity.supportFragmentManager.findFragmentById(R.id.container) as QrScanFragment).camera!!
        assertTrue(shadowOf(camera).isPreviewing)

        var frames = 0
        // The check first holds when frames is 20, so 20 blank frames are shown, and frames is 21
        // afterwards.
        film(camera, null) { frames++ == 20 }
        assertTrue(events.isEmpty())
        assertFalse(activity.isFinishing)

        film(camera, "满100减20:Q7") { activity.isFinishing }
        // Counting on from 21, 19 more frames of the same code are shown after the screen starts
        // closing; the single event proves that these frames post nothing more.
        film(camera, "满100减20:Q7") { frames++ == 40 }
        assertEquals(listOf(ExtraEventMessage("EVENT_CDKEY", "满100减20:Q7")), events)
        // A scan also starts the vibrator.
        assertTrue(shadowOf(activity.getSystemService(Vibrator::class.java)).isVibrating)
    }
}
