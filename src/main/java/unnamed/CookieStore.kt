package unnamed

import okhttp3.Cookie
import okhttp3.HttpUrl

/**
 * Stores cookies per URL and supplies them again.
 */
interface CookieStore {

    /** Saves [cookies] received for [url]. */
    fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>)

    /** Returns the cookies to be sent for a request to [url]. */
    fun loadForRequest(url: HttpUrl): List<Cookie>

    /**
     * DEFAULT is created once, when the companion is first loaded, and shared by all callers.
     */
    companion object {
        /** The default cookie store. */
        @JvmField
        val DEFAULT: CookieStore = rr0()
    }
}
