package unnamed

import com.cyvirex.supply.base.App
import java.util.concurrent.TimeUnit

/**
 * @description 缓存拦截器
 */
class CacheInterceptor : cs0 {
    override fun a(chain: cs0.a): js0 {
        var request = chain.b()
        // Headers are rewritten only when this check on the app context is false.
        if (!tv.a.a(App.e.c())) {
            val cacheControl = hr0.a().run {
                e()
                // 40320 seconds is 11.2 hours.
                c(40320, TimeUnit.SECONDS)
                a()
            }
            request = request.i().run {
                c(cacheControl)
                b()
            }
        }
        return chain.a(request)
    }
}
