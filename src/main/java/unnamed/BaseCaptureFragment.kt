package unnamed

import androidx.fragment.app.Fragment

abstract class BaseCaptureFragment : Fragment() {
    abstract val layoutId: Int
    val captureConfig = CaptureConfig()
    abstract fun onScanResult(result: String?): Boolean
}

class CaptureConfig {
    fun setPlayBeep(value: Boolean) {}
    fun setVibrate(value: Boolean) {}
    fun setContinuous(value: Boolean) {}
    fun setFeature(value: CaptureFeature) {}
    fun setBeepVolume(value: Float) {}
    fun setOffsetX(value: Int) {}
    fun setOffsetY(value: Int) {}
    fun setScreenOrientation(value: ScreenOrientation) {}
    fun setFrameAngle(value: Float) {}
    fun setCornerRadius(value: Float) {}
    fun setStatusBarDark(value: Boolean) {}
    fun setAutoFocus(value: Boolean) {}
    fun setTorchEnabled(value: Boolean) {}
}

enum class CaptureFeature { DEFAULT }

enum class ScreenOrientation { AUTO }
