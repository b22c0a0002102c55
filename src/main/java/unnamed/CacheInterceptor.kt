/*
 * When no network is reported, rewrites the request so it is answered only from the HTTP cache,
 * accepting stale entries.
 */
package unnamed

import com.cyvirex.supply.base.App
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response
import java.util.concurrent.TimeUnit

/**
 * @description 缓存拦截器
 */
class CacheInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        if (!NetworkUtil.isNetworkAvailable(App.instance())) {
            val cacheControl = CacheControl.Builder().run {
                onlyIfCached()
                // 40320 seconds is 11.2 hours of allowed staleness; a cache miss fails instead of
                // using the network.
                maxStale(40320, TimeUnit.SECONDS)
                build()
            }
            request = request.newBuilder().run {
                cacheControl(cacheControl)
                build()
            }
        }
        return chain.proceed(request)
    }
}
