package eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle;

import eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils;

import java.security.cert.X509Certificate;

import org.jetbrains.annotations.NotNull;

/**
 * Adapts a {@link ClientTrustManager} to the {@link ExtendedClientTrustManager} interface.
 *
 * @see ClientTrustManager
 * @see ExtendedClientTrustManager
 */
public final class ExtendedClientTrustManagerAdapter extends AbstractExtendedClientTrustManager {

    @NotNull
    private final ClientTrustManager adaptee;

    /**
     * Create a {@link ExtendedClientTrustManagerAdapter} that adapts another {@link ClientTrustManager}.
     *
     * @param adaptee basic {@link ClientTrustManager} to delegate this implementation to. Must not be {@code null}.
     */
    public ExtendedClientTrustManagerAdapter(@NotNull ClientTrustManager adaptee) {
        // Checked at construction, so checkServerTrusted never has to deal with a null adaptee.
        CommonUtils.checkNotNull(adaptee, "adaptee");
        this.adaptee = adaptee;
    }

    /**
     * Delegates to the adapted {@link #adaptee} and ignores the argument {@code serverPort}.
     *
     * @param serverCertificateChain  the server certificate chain
     * @param serverHostname          server hostname
     * @param serverPort              ignored
     * @return
     * true only if the {@code serverCertificateChain} is trusted, as decided by the wrapped {@link #adaptee}.
     */
    @Override
    public boolean checkServerTrusted(@NotNull X509Certificate[] serverCertificateChain, @NotNull String serverHostname, final int serverPort) {
        // serverPort is dropped. The adaptee decides from the chain and hostname alone, so two
        // ports on one host are treated alike.
        return adaptee.checkServerTrusted(serverCertificateChain, serverHostname);
    }

    @Override
    public String toString() {
        return "ExtendedClientTrustManagerAdapter{" +
                                                   "adaptee=" + adaptee +
                                                   '}';
    }
}
