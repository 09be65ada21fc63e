package eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle;

import eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils;

import java.security.cert.X509Certificate;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Adapts a {@link CertificateTrustSelector} to the {@link ExtendedCertificateTrustSelector} interface.
 *
 * @see CertificateTrustSelector
 * @see ExtendedCertificateTrustSelector
 */
public final class ExtendedCertificateTrustSelectorAdapter extends AbstractExtendedCertificateTrustSelector {

    @NotNull
    private final CertificateTrustSelector adaptee;

    /**
     * Create a {@link ExtendedCertificateTrustSelectorAdapter} that adapts another {@link CertificateTrustSelector}.
     *
     * @param adaptee basic {@link CertificateTrustSelector} to delegate this implementation to. Must not be {@code null}.
     */
    public ExtendedCertificateTrustSelectorAdapter(@NotNull final CertificateTrustSelector adaptee) {
        // Checked up front, so a null adaptee fails at construction rather than on the first TLS
        // handshake.
        CommonUtils.checkNotNull(adaptee, "adaptee");
        this.adaptee = adaptee;
    }

    /**
     * Delegates to the adapted {@link #adaptee} and ignores the argument {@code serverPort}.
     *
     * @param serverHostname  server hostname
     * @param serverPort      ignored
     * @return                result of the delegated call
     */
    @Override
    public @NotNull Set<X509Certificate> selectTrustedCertificates(@NotNull String serverHostname, final int serverPort) {
        // serverPort is dropped. Trust for a host is the same on every port, so per-port decisions
        // need a direct ExtendedCertificateTrustSelector.
        return adaptee.selectTrustedCertificates(serverHostname);
    }

    @Override
    public String toString() {
        return "ExtendedCertificateTrustSelectorAdapter{" +
                                                       "adaptee=" + adaptee +
                                                       '}';
    }
}
