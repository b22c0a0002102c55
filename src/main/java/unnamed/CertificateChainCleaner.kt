package unnamed

import java.security.cert.Certificate
import javax.net.ssl.X509TrustManager

/**
 * Turns the certificate chain presented for a hostname into the list returned by clean.
 */
abstract class CertificateChainCleaner {
    /**
     * Returns a cleaned version of `chain`.
     */
    abstract fun clean(chain: List<Certificate>,
                       hostname: String): List<Certificate>

    companion object {
        /**
         * Returns a certificate chain cleaner for `trustManager`.
         */
        fun a(trustManager: X509TrustManager): CertificateChainCleaner {
            // Building the cleaner for the given trust manager is left to xu0.c.g().
            return xu0.c.g().c(trustManager)
        }
    }
}
