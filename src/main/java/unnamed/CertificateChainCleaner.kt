package unnamed

import okhttp3.internal.platform.Platform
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
        fun get(trustManager: X509TrustManager): CertificateChainCleaner {
            // Building the cleaner for the given trust manager is left to Platform.get().
            return Platform.get().buildCertificateChainCleaner(trustManager)
        }
    }
}
