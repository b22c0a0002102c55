/*
 * Tests of RetrofitClient's interceptor chain against local servers whose address goes through the
 * supply.api.url property, read on each apiService call. tearDown clears the property so the next
 * call falls back to the resource address and rebuilds the service.
 */
package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.widget.Button
import com.alibaba.android.arouter.launcher.ARouter
import com.cyvirex.supply.R
import com.cyvirex.supply.base.App
import com.cyvirex.supply.stub.StubServer
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ApiTest {
    private val server = MockWebServer()

    @After
    fun tearDown() {
        server.shutdown()
        System.clearProperty("supply.api.url")
        ARouter.getInstance().destroy()
    }

    /**
     * Queues the status and body pairs in order, one per request, then points the client at the
     * server.
     */
    private fun useServer(vararg bodies: Pair<Int, String>) {
        bodies.forEach { server.enqueue(MockResponse().setResponseCode(it.first).setBody(it.second)) }
        System.setProperty("supply.api.url", server.url("/").toString())
    }

    /**
     * Runs the call synchronously, so every retry has finished when it returns.
     */
    private fun fetchIndex(sid: String = "s1") = RetrofitClient.apiService()!!.fetchIndex(ApiEndpoint.indexData(sid)).execute()

    @Test
    fun lapsedSessionLogsInAgainWithStoredUserAndResends() {
        val stub = StubServer(mapOf("bob" to "pw"))
        System.setProperty("supply.api.url", stub.start())
        try {
            // Logging in through the screen stores the user that the re-login after a lapse
            // reuses.
            val loginScreen = openLogin("bob", "pw")
            loginScreen.findViewById<Button>(R.id.btn_confirm).performClick()
            waitUntil { loginScreen.isFinishing }
            val sid = PreferenceDelegate.UserInfo.sid
            stub.lapseSessions()

            val index = fetchIndex(sid).body()!!
            assertEquals(1000, index.code)
            assertEquals(Triple(1L, sid, 1), index.data!!.run { Triple(uid, sid, isRefresh) })
            // The first index call is answered with code 1040, which gets logged; the client logs
            // in and sends it once more.
            assertEquals(listOf("user.login", "user.index", "user.login", "user.index"), stub.calls)
            assertTrue(ShadowLog.getLogsForTag("LogInterceptor").any { it.msg.contains("\"code\":1040") })

            // A refused re-login leaves the lapse as the answer.
            PreferenceDelegate.UserInfo.userPassword = PasswordEncryptor.encrypt("changed")
            stub.lapseSessions()
            assertEquals(1040, fetchIndex(sid).body()!!.code)
        } finally {
            stub.close()
        }
    }

    @Test
    fun unsuccessfulResponseIsRetriedOnce() {
        // The first call gets 500 then 200; the second gets two 502s and gives up, for 4 requests
        // in all.
        useServer(500 to "", 200 to """{"code":1000}""", 502 to "<html>Bad Gateway</html>", 502 to "<html>Bad Gateway</html>")
        assertEquals(200, fetchIndex().code())
        // Accept carries both values, in this order.
        assertEquals(listOf("application/json; q=0.9", "application/vnd.github.v3+json"), server.takeRequest().headers.values("Accept"))
        assertEquals(502, fetchIndex().code())
        assertEquals(4, server.requestCount)
    }

    @Test
    fun offlineRequestIsForcedToCache() {
        useServer(200 to """{"code":1000}""")
        val manager = App.instance().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the cache interceptor demands a cached answer; none is stored, so
        // OkHttp answers 504 itself and the server is never asked.
        shadowOf(manager).setActiveNetworkInfo(null)
        assertEquals(504, fetchIndex().code())
        assertEquals(0, server.requestCount)
    }
}
