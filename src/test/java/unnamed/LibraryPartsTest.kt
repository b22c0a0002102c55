package unnamed

import okhttp3.Address
import okhttp3.Authenticator
import okhttp3.ConnectionSpec
import okhttp3.Dns
import okhttp3.Protocol
import okhttp3.tls.HeldCertificate
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import javax.net.SocketFactory

class LibraryPartsTest {

    @Test
    fun caCertificateIndexFindsTheIssuerThatSignedAndNoOther() {
        val root = HeldCertificate.Builder().commonName("root").certificateAuthority(0).build()
        // Same subject, other key: names the issuer but did not sign.
        val impostor = HeldCertificate.Builder().commonName("root").certificateAuthority(0).build()
        val leaf = HeldCertificate.Builder().commonName("leaf").signedBy(root).build().certificate()
        val stranger = HeldCertificate.Builder().commonName("x").build().certificate()

        assertSame(root.certificate(), CaCertificateIndex(impostor.certificate(), root.certificate()).findByIssuerAndSignature(leaf))
        assertNull(CaCertificateIndex(impostor.certificate()).findByIssuerAndSignature(leaf))
        assertNull(CaCertificateIndex(root.certificate()).findByIssuerAndSignature(stranger))
    }

    @Test
    fun isProbablyUtf8TellsTextFromBinary() {
        assertTrue(Buffer().writeUtf8("{\"code\":1000}\n\t").isProbablyUtf8())
        assertTrue(Buffer().isProbablyUtf8())
        assertFalse(Buffer().write(byteArrayOf(0x7b, 0x00, 0x01)).isProbablyUtf8())
    }

    @Test
    fun routesAreEqualOnlyWithTheSameAddressProxyAndSocketAddress() {
        val address = Address("h", 80, Dns.SYSTEM, SocketFactory.getDefault(), null, null, null, Authenticator.NONE,
            null, listOf(Protocol.HTTP_1_1), listOf(ConnectionSpec.CLEARTEXT), ProxySelector.getDefault())
        val socket = InetSocketAddress.createUnresolved("h", 80)
        val route = Route2(address, Proxy.NO_PROXY, socket)
        val proxied = Route2(address, Proxy(Proxy.Type.HTTP, socket), socket)

        assertEquals(route, Route2(address, Proxy.NO_PROXY, socket))
        assertEquals(route.hashCode(), Route2(address, Proxy.NO_PROXY, socket).hashCode())
        assertNotEquals(route, proxied)
        assertNotEquals(route, Route2(address, Proxy.NO_PROXY, InetSocketAddress.createUnresolved("h", 81)))
        assertFalse(proxied.usesHttpProxy)
    }

    @Test
    fun suppressExceptionAndJavaObjectType() {
        val cause = IllegalStateException()
        val extra = RuntimeException()
        SuppressionBridge().suppressException(cause, extra)
        assertSame(extra, cause.suppressed.single())

        assertEquals(Integer::class.java, Int::class.javaObjectType)
        assertEquals(java.lang.Boolean::class.java, Boolean::class.javaObjectType)
        assertEquals(String::class.java, String::class.javaObjectType)
    }
}
