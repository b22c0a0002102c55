/*
 * Scanner screen that sets up capture options once its view exists. It passes each non-empty scan
 * result to its host activity, which must be a QRScanActivity.
 */
package unnamed

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.annotation.LayoutRes
import com.cyvirex.supply.R
import com.cyvirex.supply.screen.activity.QRScanActivity

class QrScanFragment : BaseCaptureFragment() {

    /**
     * Nothing here changes this field, so setStatusBarDark always receives false.
     */
    private var darkStatusBar = false

    @get:LayoutRes
    override val layoutId: Int
        get() = R.layout.fragment_scan_capture

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Applied after super.onViewCreated, on the config object that captureConfig returns.
        val config = captureConfig
        config.setPlayBeep(false) //声音
        config.setVibrate(true) //振动
        config.setContinuous(true)
        config.setFeature(CaptureFeature.DEFAULT)
        config.setBeepVolume(0.9f)
        config.setOffsetX(0)
        config.setOffsetY(0)
        config.setScreenOrientation(ScreenOrientation.AUTO)
        config.setFrameAngle(45f)
        config.setCornerRadius(100f)
        config.setStatusBarDark(darkStatusBar)
        config.setAutoFocus(false) //自动聚焦
        config.setTorchEnabled(true)


    }

    /**
     * Returns true for every result, empty ones included; only non-empty results are posted to the
     * activity.
     */
    override fun onScanResult(result: String?): Boolean {
        if (!TextUtils.isEmpty(result)) {
            (activity as QRScanActivity).postScanResult(result!!)
        }
        return true
    }
}
