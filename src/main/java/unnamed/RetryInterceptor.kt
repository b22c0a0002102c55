package unnamed

/**
 * @description 失败重新请求拦截器
 */
class RetryInterceptor : cs0 {
    override fun a(chain: cs0.a): js0 {
        // Starting at 2 with the test index++ < 3 allows one retry at most, so two calls in total.
        var index = 2
        val request = chain.b()
        var response = chain.a(request)
        // 重连
        while (!response.L() && index++ < 3) {
            // Each unsuccessful response is closed before the request is sent again.
            response.close()
            response = chain.a(request)
        }
        return response
    }
}
