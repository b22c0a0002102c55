package unnamed

/**
 * Stores cookies per URL and supplies them again.
 */
interface CookieStore {

    /** Saves [cookies] received for [url]. */
    fun saveFromResponse(url: bs0, cookies: List<qr0>)

    /** Returns the cookies to be sent for a request to [url]. */
    fun loadForRequest(url: bs0): List<qr0>

    /**
     * DEFAULT is created once, when the companion is first loaded, and shared by all callers.
     */
    companion object {
        /** The default cookie store. */
        @JvmField
        val DEFAULT: CookieStore = rr0()
    }
}
