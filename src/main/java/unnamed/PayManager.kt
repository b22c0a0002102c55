package unnamed

import android.os.Handler
import android.os.Message
import androidx.activity.ComponentActivity
import com.alipay.sdk.app.PayTask

/**
 * Process-wide singleton that keeps the last activity passed to getOrCreate.
 */
class PayManager private constructor(private val activity: ComponentActivity) {

    fun pay(orderInfo: String?, eventId: Int, handler: Handler) {
        // payV2 blocks until payment ends, so it runs on a fresh thread. The result map reaches
        // `handler` with what = 1, arg1 = eventId and obj = the map.
        Thread(Runnable {
            val alipay = PayTask(activity)
            val result: Map<String, String> = alipay.payV2(orderInfo, true)
            result.toString()
            val msg = Message()
            msg.what = 1
            msg.obj = result
            msg.arg1 = eventId
            handler.sendMessage(msg)
        }).start()
    }

    companion object {
        @Volatile
        private var instance: PayManager? = null

        fun getOrCreate(activity: ComponentActivity): PayManager {
            // Double-checked locking on the volatile field; a call from another activity replaces
            // the instance, so a payment runs in the activity that asks for it.
            return instance?.takeIf { it.activity === activity } ?: synchronized(this) {
                instance?.takeIf { it.activity === activity } ?: PayManager(activity).also { instance = it }
            }
        }

        /**
         * Codes other than 5000–5002 map to "".
         */
        fun eventName(code: Int) : String {
            return when(code){
                5000-> "EVENT_PAY"
                5001-> "EVENT_RECHARGE"
                5002-> "EVENT_BUY"
                else -> ""
            }
        }
    }
}
