package unnamed

import com.cyvirex.supply.entity.RequestEntity

/**
 * The server's calls: each names the module and the method that a RequestEntity carries.
 */
enum class ApiEndpoint(private val moduleName: String, private val methodName: String) {
    /**
     * Module first, method second: LOGIN names module "user" and method "login".
     */
    LOGIN("user", "login"), INDEX("user", "index");

    fun module(): String = moduleName
    fun method(): String = methodName

    /**
     * The map keys become the JSON keys of the request's data, e.g. {"username":..,"password":..}
     * for login.
     */
    companion object {
        /**
         * The login form's data field: the JSON of a login request with the user name and the
         * encrypted password.
         */
        fun loginData(name: String, password: String): String =
            JsonCodec.toJsonString(RequestEntity<Map<String, String>>(LOGIN).apply { data = mapOf("username" to name, "password" to password) })

        /**
         * The index form's data field: the JSON of an index request for the session [sid].
         */
        fun indexData(sid: String): String =
            JsonCodec.toJsonString(RequestEntity<Map<String, String>>(INDEX).apply { data = mapOf("sid" to sid) })
    }
}
