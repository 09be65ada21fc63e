package eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle;

import java.security.cert.X509Certificate;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * <p>
 * User implemented interface of the callback class that lets the system ask custom code
 * which certificate authorities (CAs) shall be trusted and that lets it provide these as
 * {@link X509Certificate}s, given the hostname of the server the client wants to connect
 * to.
 * </p>
 *
 * @deprecated Please use {@link ExtendedCertificateTrustSelector} instead.
 */
@Deprecated
public interface CertificateTrustSelector {

    /**
     * Retrieves all certificate authority certificates that are trusted for authenticating
     * the server with the given {@code serverHostname}.
     *
     * @param serverHostname
     *            The hostname of the server to connect with.
     * @return Which certificates the user has chosen to trust for this server hostname of
     *         this connection to be established. Never {@code null}, but can be empty.
     * @deprecated Please use
     *             {@link ExtendedCertificateTrustSelector#selectTrustedCertificates(String, int)}
     *             instead.
     */
    @Deprecated
    @NotNull
    Set<X509Certificate> selectTrustedCertificates(@NotNull String serverHostname);

}
