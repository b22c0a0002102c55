package unnamed

import java.net.InetAddress

/**
 * Domain name service that looks up the IP addresses of a hostname.
 */
interface HostResolver {

    /**
     * Returns the IP addresses of `host`.
     */
    fun resolve(host: String): List<InetAddress>

    /**
     * One shared instance, exposed as a static field to Java callers.
     */
    companion object {
        /** Default HostResolver implementation. */
        @JvmField
        val DEFAULT: HostResolver = SystemHostResolver()
    }
}
