/*
 * Groups trusted CA certificates by subject name for OkHttp's TrustRootIndex lookup. A lookup
 * takes a certificate's issuer name, finds the CAs with that subject and returns the first whose
 * public key verifies the certificate's signature.
 */
package unnamed

import okhttp3.internal.tls.TrustRootIndex
import java.security.cert.X509Certificate
import javax.security.auth.x500.X500Principal

internal class CaCertificateIndex(vararg caCerts: X509Certificate) : TrustRootIndex {
    private val trustedCertsByIssuer: MutableMap<X500Principal, MutableSet<X509Certificate>> =
        LinkedHashMap()

    init {
        // CAs that share a subject go into one set, kept in insertion order; an equal duplicate is
        // stored once.
        for (ca in caCerts) {
            val key = ca.subjectX500Principal
            var knownCerts = trustedCertsByIssuer[key]
            if (knownCerts == null) {
                knownCerts = LinkedHashSet()
                trustedCertsByIssuer[key] = knownCerts
            }
            knownCerts.add(ca)
        }
    }

    override fun findByIssuerAndSignature(cert: X509Certificate): X509Certificate? {
        val issuer = cert.issuerX500Principal
        val knownCerts = trustedCertsByIssuer[issuer] ?: return null
        // Any verify failure is swallowed and the next candidate is tried. The result is null when
        // the issuer is unknown or no key verifies.
        for (ca in knownCerts) {
            try {
                cert.verify(ca.publicKey)
                return ca // Match found!
            } catch (e: Exception) {
            }
        }
        return null // No match.
    }

    override fun equals(other: Any?): Boolean {
        // Two indexes are equal when their subject-to-certificate maps are equal.
        return other === this || other is CaCertificateIndex &&
                other.trustedCertsByIssuer == this.trustedCertsByIssuer
    }

    override fun hashCode(): Int {
        return trustedCertsByIssuer.hashCode()
    }
}
