package unnamed

import java.net.URLDecoder

/**
 * 日志记录
 */
class LogMessageSink : qv0.b {
    override fun a(message: String) {
        val result = try {
            // A message that fails to decode is kept as it was.
            val decode = URLDecoder.decode(message, "utf-8")
            "LogInterceptor---------: $decode"
        } catch (e: Exception) {
            "LogInterceptor---------: $message"
        }
    }
}
