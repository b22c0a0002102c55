package unnamed

import android.content.pm.ActivityInfo
import com.google.zxing.BarcodeFormat

/**
 * How BaseCaptureFragment scans. Set it in onViewCreated, after super: the camera opens in onResume
 * and reads it then. The offsets, frame angle and corner radius describe a viewfinder frame, which
 * the capture layout does not draw.
 */
class CaptureConfig {
    internal var playBeep = false
    internal var vibrate = false
    internal var continuous = false
    /**
     * DEFAULT decodes QR codes only.
     */
    internal var feature = CaptureFeature.DEFAULT
    /**
     * Not clamped here; the value is scaled as given.
     */
    internal var beepVolume = 0.5f
    internal var offsetX = 0
    internal var offsetY = 0
    /**
     * AUTO follows the device's sensor.
     */
    internal var screenOrientation = ScreenOrientation.AUTO
    internal var frameAngle = 0f
    internal var cornerRadius = 0f
    internal var statusBarDark = false
    /**
     * These two are read only when the camera opens, so a change takes effect at the next resume.
     */
    internal var autoFocus = false
    internal var torchEnabled = false

    /** Beeps at [setBeepVolume] on each result. */
    fun setPlayBeep(value: Boolean) {
        playBeep = value
    }

    /** Vibrates on each result. */
    fun setVibrate(value: Boolean) {
        vibrate = value
    }

    /** Keeps decoding after a result that onScanResult took. */
    fun setContinuous(value: Boolean) {
        continuous = value
    }

    /**
     * The formats become the reader's POSSIBLE_FORMATS hint on the next resume.
     */
    fun setFeature(value: CaptureFeature) {
        feature = value
    }

    /** From 0 to 1. */
    fun setBeepVolume(value: Float) {
        beepVolume = value
    }

    fun setOffsetX(value: Int) {
        offsetX = value
    }

    fun setOffsetY(value: Int) {
        offsetY = value
    }

    fun setScreenOrientation(value: ScreenOrientation) {
        screenOrientation = value
    }

    fun setFrameAngle(value: Float) {
        frameAngle = value
    }

    fun setCornerRadius(value: Float) {
        cornerRadius = value
    }

    /** A dark status bar gets light icons. */
    fun setStatusBarDark(value: Boolean) {
        statusBarDark = value
    }

    /** Focuses continuously where the camera can. */
    fun setAutoFocus(value: Boolean) {
        autoFocus = value
    }

    /** Lights the torch while scanning where the camera has one. */
    fun setTorchEnabled(value: Boolean) {
        torchEnabled = value
    }
}

/**
 * The codes a capture decodes.
 */
enum class CaptureFeature(val formats: List<BarcodeFormat>) {
    DEFAULT(listOf(BarcodeFormat.QR_CODE))
}

/**
 * The screen orientation while capturing, as an ActivityInfo value.
 */
enum class ScreenOrientation(val value: Int) {
    AUTO(ActivityInfo.SCREEN_ORIENTATION_SENSOR)
}
