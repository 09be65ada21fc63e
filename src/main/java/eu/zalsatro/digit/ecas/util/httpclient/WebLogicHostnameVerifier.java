package eu.zalsatro.digit.ecas.util.httpclient;

import eu.zalsatro.digit.ecas.util.httpclient.protocol.EmbeddedHostnameVerifier;

import javax.net.ssl.SSLSession;

import weblogic.security.SSL.HostnameVerifier;

/**
 * A {@link HostnameVerifier hostname verifier} for WebLogic application servers. It delegates all
 * verification to {@link EmbeddedHostnameVerifier}.
 */
public final class WebLogicHostnameVerifier implements HostnameVerifier {

    /**
     * All verification goes through this delegate; this class adds no checks of its own.
     */
    private final EmbeddedHostnameVerifier embeddedHostnameVerifier;

    /**
     * Creates a WebLogic compatible Hostname verifier.
     */
    WebLogicHostnameVerifier(final boolean verifyHostname) {
        // Package-private, so only code in this package can build an instance with hostname
        // checking turned off.
        this.embeddedHostnameVerifier = new EmbeddedHostnameVerifier(verifyHostname);
    }

    /**
     * Creates an instance of {@link WebLogicHostnameVerifier} by delegating to the constructor
     * {@link #WebLogicHostnameVerifier(boolean)} passing on <code>true</code> as the default value.
     */
    public WebLogicHostnameVerifier() {
        // The public no-arg constructor always enables hostname verification.
        this(true);
    }

    /**
     * Verifies the hostname by delegating the operation to {@link
     * EmbeddedHostnameVerifier#verify(String, SSLSession)}.
     *
     * @param thehostname the hostname the client wants to connect to
     * @param sslSession  the {@link SSLSession} of the connection
     * @return <code>true</code> if hostname is verified, otherwise <code>false</code>
     */
    @Override
    public boolean verify(final String thehostname, final SSLSession sslSession) {
        // Returns the delegate's answer unchanged.
        return this.embeddedHostnameVerifier.verify(thehostname, sslSession);
    }
}
