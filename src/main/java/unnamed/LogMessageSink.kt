/*
 * Sends HTTP log lines to Logcat under the LogInterceptor tag, URL-decoded first.
 */
package unnamed

import android.util.Log
import okhttp3.logging.HttpLoggingInterceptor
import java.net.URLDecoder

/**
 * 日志记录
 */
class LogMessageSink : HttpLoggingInterceptor.Logger {
    override fun log(message: String) {
        // Decoding also turns + into spaces; if it throws, the raw message is logged.
        val result = try {
            val decode = URLDecoder.decode(message, "utf-8")
            "LogInterceptor---------: $decode"
        } catch (e: Exception) {
            "LogInterceptor---------: $message"
        }
        Log.d("LogInterceptor", result)
    }
}
