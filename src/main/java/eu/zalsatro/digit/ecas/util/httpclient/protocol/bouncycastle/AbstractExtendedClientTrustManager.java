package eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle;

import java.security.cert.X509Certificate;

import org.jetbrains.annotations.NotNull;

/**
 * A basic implementation fulfilling most requirements for the
 * {@link ExtendedClientTrustManager}.
 */
public abstract class AbstractExtendedClientTrustManager implements ExtendedClientTrustManager {

    /**
     * Not to be implemented anymore in subclasses.
     *
     * @param serverCertificateChain
     *            The server certificate chain to validate.
     * @param serverHostname
     *            The server host name the protocol wants to connect to.
     * @return Never returns.
     * @throws UnsupportedOperationException
     *             always.
     * @deprecated Not to be implemented anymore in subclasses.
     */
    @Deprecated
    @Override
    public final boolean checkServerTrusted(@NotNull final X509Certificate[] serverCertificateChain, @NotNull final String serverHostname) {
        // The method is final and always throws, so subclasses cannot override the hostname-only
        // check. Trust decisions must go through the overload that also takes the server port, as
        // CertificateSelectorTrustManager does.
        throw new UnsupportedOperationException();
    }

}
