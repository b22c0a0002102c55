// Stand-in for the phone's back camera (a device, which Robolectric does not have): it declares a back
// camera to Robolectric's ShadowCamera and shows it a real QR code image made with zxing's QRCodeWriter
// (its text in UTF-8), as an NV21 preview frame handed through the app's preview callback. The decoding
// is the app's own.
package com.cyvirex.supply.stub

import android.hardware.Camera
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera

object CameraStandIn {
    /**
     * Declares camera 0: facing back and mounted turned by 90 degrees, as on phones.
     */
    fun install() {
        val info = Camera.CameraInfo()
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK
        info.orientation = 90
        ShadowCamera.addCameraInfo(0, info)
    }

    /**
     * Points [camera] at [text] as a QR code (at a white wall when null): one preview frame.
     */
    fun show(camera: Camera, text: String?) {
        val size = camera.parameters.previewSize
        shadowOf(camera).invokePreviewCallback(frame(text, size.width, size.height))
    }

    /**
     * An NV21 frame: a grey image (luminance plane, then chroma at mid level), white with the code
     * black in the middle.
     */
    fun frame(text: String?, width: Int, height: Int): ByteArray {
        val frame = ByteArray(width * height * 3 / 2) { if (it < width * height) 255.toByte() else 128.toByte() }
        if (text != null) {
            val side = minOf(width, height) * 3 / 4
            val code = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side, mapOf(EncodeHintType.CHARACTER_SET to "UTF-8"))
            val left = (width - code.width) / 2
            val top = (height - code.height) / 2
            for (y in 0 until code.height) {
                for (x in 0 until code.width) {
                    if (code.get(x, y)) {
                        frame[(top + y) * width + left + x] = 0
                    }
                }
            }
        }
        return frame
    }
}
