package eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle;

import java.security.cert.X509Certificate;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Extended version of the {@link CertificateTrustSelector} interface that also receives the server
 * hostname and the server port.
 *
 * @see AbstractExtendedCertificateTrustSelector
 * @see ExtendedCertificateTrustSelectorAdapter
 */
public interface ExtendedCertificateTrustSelector extends CertificateTrustSelector {

    /**
     * Provides the client with the set of trusted certificates.<br>
     * These certificates are later compared to the server chain during TLS connections.
     *
     * @param serverHostname  tls server hostname (without port)
     * @param serverPort      tls server port
     * @return
     * Returns the non-null collection of trusted certificates.
     */
    @NotNull Set<X509Certificate> selectTrustedCertificates(@NotNull String serverHostname, int serverPort);
}
