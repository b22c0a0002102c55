package unnamed

import com.cyvirex.supply.entity.BaseResponseEntity
import com.cyvirex.supply.entity.LoginResponseEntity
import java.io.EOFException
import java.nio.charset.Charset

object SessionManager {

    @JvmStatic
    fun sessionIdOf(manager: SessionManager): String? = manager.fetchSessionId()

    fun newCacheInterceptor(): cs0 = CacheInterceptor()

    fun newHeaderInterceptor(): cs0 = HeaderInterceptor()

    fun newLoggingInterceptor(): qv0 = qv0(LogMessageSink()).apply { d(qv0.a.BODY) }

    fun fetchSessionId(): String? {
        val authApi = xv.e.a()?.c()
        val entity: LoginResponseEntity? = authApi?.let { api ->
            val params = uv.b_3.a()
            val user = (null as vw.a?)!!.j
            api.a(params.b(user.b(), user.g()))?.a()?.a()
        }
        return entity!!.sid
    }

    fun newRetryInterceptor(): cs0 = RetryInterceptor()

    fun newReLoginInterceptor(): cs0 = ReLoginInterceptor()

    @JvmStatic
    fun isSessionExpired(manager: SessionManager, response: js0): Boolean = manager.hasExpiredCode(response)

    fun isTextBuffer(buffer: yv0): Boolean {
        var result = false
        try {
            val prefix = yv0()
            // Checks at most the first 64 bytes; a shorter buffer is checked whole.
            val byteCount = if (buffer.e0() < 64) buffer.e0() else 64L
            buffer.L(prefix, 0, byteCount)
            // Only read 16 code points
            var index = 0
            // The post-increment test passes for index 0 through 15, so at most 16 code points are
            // read.
            while (index++ <= 15) {
                if (prefix.q()) break
                val codepoint = prefix.c0()
                if (Character.isISOControl(codepoint) && !Character.isWhitespace(codepoint)) {
                    return result
                }
            }

            // Reached when no disallowed control character appears, including when the buffer is
            // empty.
            result = true
        } catch (e: EOFException) {
        }
        return result
    }

    fun hasExpiredCode(response: js0): Boolean {
        var expired = false
        val responseBody = response.a()!!
        val bufferSource = responseBody.B()
        // Requests the whole body into the buffer so it can be read here while staying in the
        // source.
        bufferSource.g(Long.MAX_VALUE)
        val buffer = bufferSource.h()
        val contentType = responseBody.e()
        if (isTextBuffer(buffer)) {
            val charset = Charset.forName("UTF-8")
            // Decodes a clone so the buffered body stays unread for the caller; UTF-8 is the
            // charset used when the content type names none.
            val content = buffer.clone().Z(contentType!!.c(charset)!!)
            val responseEntity = c20().i(content, BaseResponseEntity::class.java)
            // Only a parsed entity whose code equals 1040 counts as expired.
            expired = responseEntity?.code == 1040
        }
        return expired
    }
}
