package unnamed

object UrlParser {
    fun isNumeric(text: String): Boolean = TODO()
    fun normalize(url: String): String = TODO()
    fun getQueryParams(url: String): Map<String, String>? = TODO()
    fun appendParam(url: String, key: String, value: String): String = TODO()
}
