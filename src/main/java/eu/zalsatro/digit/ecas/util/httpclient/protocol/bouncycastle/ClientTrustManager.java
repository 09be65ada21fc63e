package eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle;

import java.security.cert.X509Certificate;

import org.jetbrains.annotations.NotNull;

/**
 * <p>
 * User implemented trust manager that advises the TLS implementation which server certificates should be trusted.
 * </p>
 *
 * @deprecated Please use {@link ExtendedClientTrustManager} instead.
 */
@Deprecated
public interface ClientTrustManager {

    /**
     * <p>
     * Called by the TLS library to obtain authorization for a server certificate.
     * </p>
     *
     * @param serverCertificateChain The server certificate chain to validate.
     * @param serverHostname The server host name the protocol wants to connect to.
     * @return {@code true} if trusted, {@code false} otherwise.
     * @deprecated Please use
     *             {@link ExtendedClientTrustManager#checkServerTrusted(X509Certificate[], String, int)}
     *             instead.
     */
    @Deprecated
    boolean checkServerTrusted(
            @NotNull X509Certificate[] serverCertificateChain,
            @NotNull String serverHostname);
}
