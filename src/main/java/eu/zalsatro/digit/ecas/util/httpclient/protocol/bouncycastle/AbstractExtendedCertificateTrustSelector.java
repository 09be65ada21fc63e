package eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle;

import java.security.cert.X509Certificate;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * A basic implementation fulfilling most requirements for the
 * {@link ExtendedCertificateTrustSelector}.
 */
public abstract class AbstractExtendedCertificateTrustSelector implements ExtendedCertificateTrustSelector {

    /**
     * Not to be implemented anymore in subclasses.
     *
     * @param serverHostname
     *            The hostname of the server to connect with.
     * @return Never returns.
     * @throws UnsupportedOperationException
     *             always.
     * @deprecated Not to be implemented anymore in subclasses.
     */
    @Override
    @Deprecated
    @NotNull
    public final Set<X509Certificate> selectTrustedCertificates(@NotNull final String serverHostname) {
        // The method is final and always throws, so callers must use the hostname-and-port
        // overload of ExtendedCertificateTrustSelector, and subclasses cannot bring back the
        // hostname-only variant.
        throw new UnsupportedOperationException();
    }
}
