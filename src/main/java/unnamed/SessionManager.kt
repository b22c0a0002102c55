/*
 * Builds the app's OkHttp interceptors and holds the helpers they call: logging in again with the
 * stored credentials, and checking a response body for the expired-session code. hasExpiredCode
 * loads the whole body into the source's buffer and parses a clone, so the body can still be read
 * afterwards. isTextBuffer samples the start of that buffer before any parse.
 */
package unnamed

import com.cyvirex.supply.entity.BaseResponseEntity
import com.cyvirex.supply.entity.LoginResponseEntity
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import okio.Buffer
import java.io.EOFException
import java.nio.charset.Charset

object SessionManager {

    fun newCacheInterceptor(): Interceptor = CacheInterceptor()

    fun newHeaderInterceptor(): Interceptor = HeaderInterceptor()

    /**
     * BODY level logs the headers and full body of each call through LogMessageSink.
     */
    fun newLoggingInterceptor(): HttpLoggingInterceptor = HttpLoggingInterceptor(LogMessageSink()).apply { setLevel(HttpLoggingInterceptor.Level.BODY) }

    fun fetchSessionId(): String? {
        val authApi = RetrofitClient.apiService()
        // execute blocks the calling thread; a null from apiService, a missing body or missing
        // data all give null.
        val entity: LoginResponseEntity? = authApi?.let { api ->
            val user = PreferenceDelegate.UserInfo
            api.login(ApiEndpoint.loginData(user.loginName, user.userPassword)).execute().body()?.data
        }
        return entity?.sid
    }

    fun newRetryInterceptor(): Interceptor = RetryInterceptor()

    fun newReLoginInterceptor(): Interceptor = ReLoginInterceptor()

    fun isTextBuffer(buffer: Buffer): Boolean {
        var result = false
        try {
            val prefix = Buffer()
            // Only up to the first 64 bytes are copied; the source buffer is not consumed.
            val byteCount = if (buffer.size() < 64) buffer.size() else 64L
            buffer.copyTo(prefix, 0, byteCount)
            // Only read 16 code points
            var index = 0
            // index++ <= 15 holds for 0 through 15, so up to 16 code points are checked.
            while (index++ <= 15) {
                if (prefix.exhausted()) break
                val codepoint = prefix.readUtf8CodePoint()
                if (Character.isISOControl(codepoint) && !Character.isWhitespace(codepoint)) {
                    return result
                }
            }

            result = true
        } catch (e: EOFException) {
        }
        return result
    }

    fun hasExpiredCode(response: Response): Boolean {
        var expired = false
        // Throws if the response has no body.
        val responseBody = response.body()!!
        val bufferSource = responseBody.source()
        // Requesting Long.MAX_VALUE makes the source buffer the entire body.
        bufferSource.request(Long.MAX_VALUE)
        val buffer = bufferSource.buffer()
        val contentType = responseBody.contentType()
        if (isTextBuffer(buffer)) {
            val charset = Charset.forName("UTF-8")
            val content = buffer.clone().readString(contentType?.charset(charset) ?: charset)
            val responseEntity = try { Gson().fromJson(content, BaseResponseEntity::class.java) } catch (e: JsonSyntaxException) { null }
            // Bodies that are not valid JSON count as not expired; only code 1040 is a match.
            expired = responseEntity?.code == 1040
        }
        return expired
    }
}
