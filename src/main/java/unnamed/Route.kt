package unnamed

import okhttp3.Address
import java.net.InetSocketAddress
import java.net.Proxy

/**
 * Route to a server
 */
class Route(
    /** Returns the address to connect to. */
    val address: Address,
    /** Returns the [Proxy] of this route. */
    val proxy: Proxy,
    /** Returns the IP address and port to connect to. */
    val socketAddress: InetSocketAddress
) {
    /**
     * Returns true if the address has a proxy set and this route's proxy is an HTTP proxy.
     */
    val usesHttpProxy: Boolean
        get() = address.proxy() != null && proxy.type() == Proxy.Type.HTTP

    /**
     * Two routes are equal only when address, proxy and resolved socket address all match, so the
     * same host reached through different proxies stays distinct.
     */
    override fun equals(other: Any?): Boolean {
        if (other is Route) {
            // InetSocketAddress equality includes the resolved IP and port, so two IPs of one host
            // are distinct routes.
            return other.address == address && other.proxy == proxy && other.socketAddress == socketAddress
        }
        return false
    }

    /**
     * Uses the same three fields as equals, so equal routes always hash alike.
     */
    override fun hashCode(): Int {
        val result = 17
        // With hashes 1, 2, 3: ((17*31+1)*31+2)*31+3 = 507473. Larger values wrap around Int,
        // which does no harm to a hash.
        return ((result * 31 + address.hashCode()) * 31 +
                proxy.hashCode()) * 31 + socketAddress.hashCode()
    }

    /**
     * Only the socket address is printed; the proxy and address are left out.
     */
    override fun toString(): String {
        return "Route{$socketAddress}"
    }

}
