/*
 * onResume applies the config and opens the camera. The surface callbacks attach the preview
 * display, whichever of surface or camera comes first. Camera.open is called on the main thread,
 * so onPreviewFrame runs there too. It sends one frame at a time to a single worker, and
 * mainHandler posts the result back, so decoding and scanning are only touched on the main thread.
 * onPause releases the camera and tone, and onDestroy shuts the worker.
 */
package unnamed

import android.content.Context
import android.hardware.Camera
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.cyvirex.supply.R
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import java.util.concurrent.Executors

/**
 * Shows the back camera's preview in the SurfaceView `previewView` of [layoutId] while resumed,
 * decodes the codes of [CaptureConfig.setFeature] from the preview frames on a worker thread, and
 * hands each text to [onScanResult] on the main thread, after the vibration and beep the config asks for.
 */
abstract class BaseCaptureFragment : Fragment(), SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * The layout needs a SurfaceView with id previewView, or onViewCreated fails.
     */
    abstract val layoutId: Int
    /**
     * Read in onResume, so a change takes effect at the next resume.
     */
    val captureConfig = CaptureConfig()

    /** The open camera, null while paused. */
    internal var camera: Camera? = null
        private set
    /**
     * Set in openCamera from the parameters, and copied per frame in onPreviewFrame.
     */
    private var previewWidth = 0
    private var previewHeight = 0
    /**
     * The surface may be created before or after the camera opens; both paths use this holder.
     */
    private var surfaceHolder: SurfaceHolder? = null
    private var toneGenerator: ToneGenerator? = null
    /**
     * Used only by decode on the worker thread; its hints are replaced on each resume.
     */
    private val reader = MultiFormatReader()
    /**
     * A single thread, so at most one decode runs at a time.
     */
    private val decoder = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())

    /** A frame is being decoded: later frames are dropped until it is done. */
    private var decoding = false
    /**
     * Cleared by handleResult after a taken result, and set again on each resume.
     */
    private var scanning = true

    /**
     * Takes a decoded text. Returns true when the text was taken: scanning then stops unless the config is
     * continuous; false goes on scanning.
     */
    abstract fun onScanResult(result: String?): Boolean

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(layoutId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<SurfaceView>(R.id.previewView).holder.addCallback(this)
    }

    override fun onResume() {
        super.onResume()
        val activity = requireActivity()
        activity.requestedOrientation = captureConfig.screenOrientation.value
        if (captureConfig.statusBarDark) {
            QMUIStatusBarHelper.setStatusBarDarkMode(activity)
        } else {
            QMUIStatusBarHelper.setStatusBarLightMode(activity)
        }
        // POSSIBLE_FORMATS limits decoding to the feature's formats; DEFAULT gives only QR_CODE.
        reader.setHints(mapOf(DecodeHintType.POSSIBLE_FORMATS to captureConfig.feature.formats))
        if (captureConfig.playBeep) {
            // For example, beepVolume 0.5 times MAX_VOLUME 100 gives volume 50.
            toneGenerator = ToneGenerator(AudioManager.STREAM_MUSIC, (captureConfig.beepVolume * ToneGenerator.MAX_VOLUME).toInt())
        }
        scanning = true
        openCamera()
    }

    override fun onPause() {
        super.onPause()
        camera?.run {
            // The callback is cleared before release, so no frame arrives for a released camera.
            setPreviewCallback(null)
            stopPreview()
            release()
        }
        // A null camera makes handleResult drop results that finish late.
        camera = null
        toneGenerator?.release()
        toneGenerator = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // A decode still running may finish; handleResult drops its result because the camera is
        // null.
        decoder.shutdown()
    }

    private fun openCamera() {
        val info = Camera.CameraInfo()
        // The first back-facing camera. When there is none, camera stays null and nothing is
        // scanned.
        val id = (0 until Camera.getNumberOfCameras()).firstOrNull {
            Camera.getCameraInfo(it, info)
            info.facing == Camera.CameraInfo.CAMERA_FACING_BACK
        } ?: return
        val camera = Camera.open(id)
        val parameters = camera.parameters
        // supportedFocusModes can be null, hence the == true check.
        if (captureConfig.autoFocus && parameters.supportedFocusModes?.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) == true) {
            parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
        }
        if (captureConfig.torchEnabled && parameters.supportedFlashModes?.contains(Camera.Parameters.FLASH_MODE_TORCH) == true) {
            parameters.flashMode = Camera.Parameters.FLASH_MODE_TORCH
        }
        camera.parameters = parameters
        previewWidth = parameters.previewSize.width
        previewHeight = parameters.previewSize.height
        // For example, a sensor at 90 with display rotation 0 gives 90, and with rotation 270
        // gives (90 - 270 + 360) % 360 = 180.
        camera.setDisplayOrientation((info.orientation - displayDegrees() + 360) % 360)
        // When the surface is not there yet, surfaceCreated attaches it later.
        surfaceHolder?.let { camera.setPreviewDisplay(it) }
        camera.setPreviewCallback(this)
        camera.startPreview()
        this.camera = camera
    }

    private fun displayDegrees(): Int = when (requireActivity().windowManager.defaultDisplay.rotation) {
        Surface.ROTATION_90 -> 90
        Surface.ROTATION_180 -> 180
        Surface.ROTATION_270 -> 270
        else -> 0
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        surfaceHolder = holder
        // camera is null while paused; openCamera attaches this holder on the next resume.
        camera?.setPreviewDisplay(holder)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // Cleared so a camera opened later never gets a destroyed surface.
        surfaceHolder = null
    }

    /**
     * An NV21 frame (the preview's default format): its first width * height bytes are the luminance
     * that the decoder reads.
     */
    override fun onPreviewFrame(data: ByteArray, camera: Camera) {
        // Frames that arrive while a decode runs are dropped, not queued.
        if (decoding || !scanning) {
            return
        }
        decoding = true
        // Copied now, so a later openCamera does not change the size this frame is read with.
        val width = previewWidth
        val height = previewHeight
        decoder.execute {
            val text = decode(data, width, height)
            mainHandler.post {
                // Cleared even when nothing was found, so the next frame can be tried.
                decoding = false
                if (text != null) {
                    handleResult(text)
                }
            }
        }
    }

    private fun decode(data: ByteArray, width: Int, height: Int): String? {
        // The whole frame, uncropped and not mirrored.
        val source = PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false)
        return try {
            reader.decodeWithState(BinaryBitmap(HybridBinarizer(source))).text
        } catch (e: ReaderException) {
            // Any ReaderException, such as no code found, just skips this frame.
            null
        } finally {
            // Runs in finally, so each frame starts with a fresh reader state.
            reader.reset()
        }
    }

    /**
     * A text that comes back after the camera closed, or while the screen is closing, is dropped.
     */
    private fun handleResult(text: String) {
        val activity = activity
        if (camera == null || activity == null || activity.isFinishing || !scanning) {
            return
        }
        if (captureConfig.vibrate) {
            (activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(200L)
        }
        // Beeps for 150 ms, only when playBeep created a tone in onResume.
        toneGenerator?.startTone(ToneGenerator.TONE_PROP_BEEP, 150)
        val taken = onScanResult(text)
        // For example, with continuous false, a taken result stops scanning and an untaken one
        // keeps it going. With continuous true, scanning goes on unless onScanResult started
        // closing the screen.
        scanning = !activity.isFinishing && (captureConfig.continuous || !taken)
    }
}
