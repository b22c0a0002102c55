package unnamed

enum class ApiEndpoint {
    LOGIN, INDEX;

    fun module(): String = TODO()
    fun method(): String = TODO()

    companion object {
        fun loginData(name: String, password: String): String = TODO()
    }
}
