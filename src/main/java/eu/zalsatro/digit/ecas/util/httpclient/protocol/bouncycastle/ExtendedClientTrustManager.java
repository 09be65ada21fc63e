package eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle;

import java.security.cert.X509Certificate;

import org.jetbrains.annotations.NotNull;

/**
 * Extended version of the {@link ClientTrustManager} interface that also receives the server hostname
 * and the server port.
 *
 * @see AbstractExtendedClientTrustManager
 * @see ClientTrustManager
 * @see ExtendedClientTrustManagerAdapter
 */
public interface ExtendedClientTrustManager extends ClientTrustManager {

    /**
     * Given the partial or complete certificate chain provided by the server, decide whether the server
     * is trusted.
     *
     * @param serverCertificateChain  the certificate chain provided by the server
     * @param serverHostname          tls server hostname (without port) (client initiated connections only)
     * @param serverPort              tls server port
     * @return
     * Returns {@code true} if the server should be trusted, or {@code false} otherwise.
     */
    boolean checkServerTrusted(@NotNull X509Certificate[] serverCertificateChain, @NotNull String serverHostname, int serverPort);

}
