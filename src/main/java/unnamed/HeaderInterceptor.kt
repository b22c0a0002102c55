package unnamed

/**
 * Adds common headers to requests that have a body.
 */
class HeaderInterceptor : cs0 {
    override fun a(chain: cs0.a): js0 = chain.let {
        it.b().run {
            // Requests with no body are passed on unchanged.
            a() ?: return@run it.a(this)
            i().run {
                d("Content-Encoding", "gzip")
                d("User-Agent", "OkHttp Headers.java")
                // Accept uses add, so both values are sent; the other headers replace any earlier
                // value.
                a("Accept", "application/json; q=0.9")
                a("Accept", "application/vnd.github.v3+json")
                a("Accept-Encoding", "identity")
                it.a(b())
            }
        }
    }
}
