package unnamed

import okhttp3.Interceptor
import okhttp3.RequestBody
import okhttp3.Response
import okio.Buffer
import okio.GzipSink
import okio.Okio

/**
 * Adds common headers to requests that have a body, and gzips that body.
 */
class HeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = chain.let {
        it.request().run {
            // Requests with no body are passed on unchanged.
            val body = body() ?: return@run it.proceed(this)
            newBuilder().run {
                header("Content-Encoding", "gzip")
                // The body is sent gzipped, as that header says.
                val gzipped = Buffer().also { sink -> Okio.buffer(GzipSink(sink)).use { body.writeTo(it) } }
                method(method(), RequestBody.create(body.contentType(), gzipped.readByteString()))
                header("User-Agent", "OkHttp Headers.java")
                // Accept uses add, so both values are sent; the other headers replace any earlier
                // value.
                addHeader("Accept", "application/json; q=0.9")
                addHeader("Accept", "application/vnd.github.v3+json")
                addHeader("Accept-Encoding", "identity")
                it.proceed(build())
            }
        }
    }
}
