/*
 * Lets only the first setter call reach the wrapped socket: a per-instance flag is raised before
 * delegating, and later calls on the same wrapper are dropped silently.
 */
package eu.zalsatro.digit.ecas.util.httpclient.protocol;

import javax.net.ssl.SSLSocket;

/**
 * A Java6SSLSocketWrapper for SSLSocket objects that applies setEnabledProtocols() and setEnabledCipherSuites() only once.
 */
final class FixedJava6SSLSocketWrapper extends Java6SSLSocketWrapper {
    /**
     * Raised before delegating, so later calls are ignored even if the first call threw.
     */
    private boolean enabledProtocols;

    private boolean enabledCipherSuites;

    FixedJava6SSLSocketWrapper(SSLSocket sslSocket) {
        super(sslSocket);

    }

    @Override
    public void setEnabledProtocols(final String strings[]) {
        if (!enabledProtocols) { // Instance based
            enabledProtocols = true;
            super.setEnabledProtocols(strings);
        }
    }

    /**
     * Example: calls with suite list A and then list B leave the socket with A.
     */
    @Override
    public void setEnabledCipherSuites(final String strings[]) {
        if (!enabledCipherSuites) { // Instance based
            enabledCipherSuites = true;
            super.setEnabledCipherSuites(strings);
        }
    }
}
