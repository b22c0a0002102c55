package unnamed

/**
 * Reads and extends the addresses of the app's pages, whose route sits after `#`
 * (https://host/#/goods?id=1).
 */
object UrlParser {
    /**
     * Whether [text] is a whole number that fits an Int, with an optional sign.
     */
    fun isNumeric(text: String): Boolean = text.toIntOrNull() != null

    fun normalize(url: String): String = url.trim()

    /**
     * The raw (still encoded) query values of the route, or of the address when it has no `#`;
     * null when there is no query.
     */
    fun getQueryParams(url: String): Map<String, String>? {
        // Without '#', substringAfter returns the whole url, so the address's own query is read.
        val route = url.substringAfter('#')
        if (!route.contains('?')) {
            return null
        }
        // Empty pieces from && or a trailing & are dropped. A key without '=' gets "". A repeated
        // key keeps its last value.
        return route.substringAfter('?').split('&').filter { it.isNotEmpty() }
            .associate { it.substringBefore('=') to it.substringAfter('=', "") }
    }

    /**
     * Adds key=value to the route's query.
     */
    fun appendParam(url: String, key: String, value: String): String {
        // Only the part after '#' is checked: in a?x=1#/p the route has no query, so ? is used.
        val separator = if (url.substringAfter('#').contains('?')) "&" else "?"
        return "$url$separator$key=$value"
    }
}
