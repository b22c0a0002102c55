// Stand-in for the app's server (POST /index.php, one form field `data` holding a request's JSON,
// in a body gzipped when its Content-Encoding says so), which can't be had here: a small working
// server on this machine for the tests and for runs.
// It knows the users it is given, hands out sessions at login and answers the index of a session.
// As the app's re-login expects, a user keeps one session id: a later login re-activates it.
package com.cyvirex.supply.stub

import com.cyvirex.supply.entity.IndexResponseEntity
import com.cyvirex.supply.entity.LoginResponseEntity
import com.cyvirex.supply.entity.TerminalInfoEntity
import com.google.gson.Gson
import com.google.gson.JsonObject
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.GzipSource
import okio.Okio
import unnamed.PasswordEncryptor
import java.net.URLDecoder
import java.security.SecureRandom
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

/**
 * The server for [users] (login name to plain password). Every answer is {code, data, msg}:
 * 1000 success, 1001 an unknown call, 1002 a wrong name or password, 1040 an unknown or lapsed session.
 */
class StubServer(private val users: Map<String, String>) {
    private val server = MockWebServer()
    private val gson = Gson()
    private val random = SecureRandom()

    /** Login name to the user's session id, made at the user's first login. */
    private val sessionIds = ConcurrentHashMap<String, String>()

    /** Active session id to the user's id; isRefresh is 1 until the session's index was first answered. */
    private val sessions = ConcurrentHashMap<String, Long>()
    private val indexed = ConcurrentHashMap.newKeySet<String>()

    /** The calls answered so far, as module.method, in order. */
    val calls: MutableList<String> = Collections.synchronizedList(mutableListOf())

    /** Starts listening on this machine and returns the base address, e.g. http://localhost:port/. */
    fun start(): String {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = answer(request)
        }
        server.start()
        return server.url("/").toString()
    }

    fun close() = server.shutdown()

    /** Plays the server's session timeout: every session lapses until its user logs in again. */
    fun lapseSessions() = sessions.clear()

    private fun answer(request: RecordedRequest): MockResponse {
        if (request.method != "POST" || request.path != "/index.php") return MockResponse().setResponseCode(404)
        val body = if (request.getHeader("Content-Encoding") == "gzip") Okio.buffer(GzipSource(request.body)) else request.body
        val form = body.readUtf8().split("&").map { it.split("=", limit = 2) }
            .filter { it.size == 2 }.associate { it[0] to URLDecoder.decode(it[1], "UTF-8") }
        val entity = form["data"]?.let { gson.fromJson(it, JsonObject::class.java) } ?: return reply(1001, null, "缺少参数")
        val data = entity.getAsJsonObject("data") ?: JsonObject()
        val call = entity.get("module")?.asString + "." + entity.get("method")?.asString
        calls.add(call)
        return when (call) {
            "user.login" -> login(data.get("username")?.asString, data.get("password")?.asString)
            "user.index" -> index(data.get("sid")?.asString)
            else -> reply(1001, null, "未知接口")
        }
    }

    private fun login(name: String?, password: String?): MockResponse {
        val plain = users[name] ?: return reply(1002, null, "账号或密码错误")
        if (PasswordEncryptor.encrypt(plain) != password) return reply(1002, null, "账号或密码错误")
        val uid = users.keys.indexOf(name) + 1L
        val sid = sessionIds.getOrPut(name!!) { ByteArray(16).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) } }
        sessions[sid] = uid
        return reply(1000, LoginResponseEntity(null, name, uid, sid, null, TerminalInfoEntity("T%04d".format(uid))), "登录成功")
    }

    private fun index(sid: String?): MockResponse {
        val uid = sessions[sid ?: ""] ?: return reply(1040, null, "登录已过期")
        return reply(1000, IndexResponseEntity(uid, sid!!, if (indexed.add(sid)) 1 else 0), "")
    }

    private fun reply(code: Int, data: Any?, msg: String) = MockResponse()
        .setHeader("Content-Type", "application/json; charset=utf-8")
        .setBody(gson.toJson(mapOf("code" to code, "data" to data, "msg" to msg)))
}
