package unnamed

/**
 * @description 再次登录拦截器
 */
class ReLoginInterceptor : cs0 {
    override fun a(chain: cs0.a): js0 {
        val request = chain.b()
        val response = chain.a(request)
        return if (SessionManager.isSessionExpired(SessionManager, response)) {
            // Its result is discarded; the rebuilt request is then sent once.
            SessionManager.sessionIdOf(SessionManager)
            // Rebuilt from the original request, so its headers and body are the same.
            val newRequest = request.i().b()
            chain.a(newRequest)
        } else {
            response
        }
    }
}
