/*
 * Sends a request again when its response is unsuccessful.
 */
package unnamed

import okhttp3.Interceptor
import okhttp3.Response

/**
 * @description 失败重新请求拦截器
 */
class RetryInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var index = 2
        val request = chain.request()
        var response = chain.proceed(request)
        // 重连
        while (!response.isSuccessful && index++ < 3) {
            response.close()
            response = chain.proceed(request)
        }
        return response
    }
}
