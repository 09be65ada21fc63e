package eu.zalsatro.digit.ecas.util.httpclient.protocol;

import javax.net.ssl.SSLSocket;

/**
 * A Java5SSLSocketWrapper for SSLSocket objects that applies setEnabledProtocols() and setEnabledCipherSuites() only once.<br/>
 * The enabledProtocols and enabledCipherSuites fields are instance-based
 */
final class FixedJava5SSLSocketWrapper extends Java5SSLSocketWrapper {

    /**
     * Per-wrapper flags: the first call of each setter reaches the socket, and every later call is
     * ignored, even with different values.
     */
    private boolean enabledProtocols;

    private boolean enabledCipherSuites;

    FixedJava5SSLSocketWrapper(SSLSocket sslSocket) {
        super(sslSocket);
    }

    @Override
    public void setEnabledProtocols(final String strings[]) {
        // The flag is set before delegating, so a call that throws still blocks later attempts.
        if (!enabledProtocols) { // Instance based
            enabledProtocols = true;
            super.setEnabledProtocols(strings);
        }
    }

    @Override
    public void setEnabledCipherSuites(final String strings[]) {
        if (!enabledCipherSuites) { // Instance based
            enabledCipherSuites = true;
            super.setEnabledCipherSuites(strings);
        }
    }
}
