/*
 * Reads the port from a request attribute: the SSL port attribute for secure requests, the plain
 * one otherwise. canResolve checks that this same attribute is present, so getRealServerPort is
 * meant to be called only after it returned true.
 */
package eu.zalsatro.digit.ecas.client.resolver.port;

import javax.servlet.http.HttpServletRequest;

/**
 * This class is only suitable for WebLogic 7.0 in F5 environment.
 *
 *
 */
public final class Weblogic7PortResolver implements ServerPortResolver {

    /** Request attribute holding the SSL port of the network channel. */
    public static final String WEBLOGIC_SSL_PORT_PARAM = "weblogic.servlet.network_channel.sslport";

    /** Request attribute holding the port of the network channel. */
    public static final String WEBLOGIC_PORT_PARAM = "weblogic.servlet.network_channel.port";

    /**
     * This class is only suitable for WebLogic 7.0 in F5 environment.
     *
     * @param request The HTTP request
     * @return The real server port
     * @see eu.zalsatro.digit.ecas.client.resolver.port.ServerPortResolver#getRealServerPort(javax.servlet.http.HttpServletRequest)
     */
    public int getRealServerPort(final HttpServletRequest request) {
        String param = null;
        try {
            if (request.isSecure()) {
                param = WEBLOGIC_SSL_PORT_PARAM;
            } else {
                param = WEBLOGIC_PORT_PARAM;
            }
            // The attribute must hold an Integer. When it is missing, unboxing null throws the
            // NullPointerException mapped below.
            return ((Integer) request.getAttribute(param)).intValue();
        } catch (final NullPointerException npe) {
            throw new IllegalStateException("request.getAttribute(" + param + ") failed");
        }
    }

    public boolean canResolve(final HttpServletRequest request) {
        String param = null;
        if (request.isSecure()) {
            param = WEBLOGIC_SSL_PORT_PARAM;
        } else {
            param = WEBLOGIC_PORT_PARAM;
        }
        // Makes the same secure/plain choice as getRealServerPort, so both methods look at one
        // attribute.
        return (null != request.getAttribute(param));
    }
}
