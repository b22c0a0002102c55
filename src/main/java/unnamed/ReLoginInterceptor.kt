/*
 * Sends the request a second time after a new login when the response carries the expired-session
 * code.
 */
package unnamed

import okhttp3.Interceptor
import okhttp3.Response

/**
 * @description 再次登录拦截器
 */
class ReLoginInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        return if (SessionManager.hasExpiredCode(response)) {
            // The returned session id is not used here; the retry is an unchanged copy, sent after
            // closing the first response.
            SessionManager.fetchSessionId()
            val newRequest = request.newBuilder().build()
            response.close()
            chain.proceed(newRequest)
        } else {
            response
        }
    }
}
