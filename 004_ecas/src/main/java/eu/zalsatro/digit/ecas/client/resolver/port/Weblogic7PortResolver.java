package eu.zalsatro.digit.ecas.client.resolver.port;

import javax.servlet.http.HttpServletRequest;

/**
 * Returns the server's real network port number - at which the request was received.
 * <ul>
 * <li>For secure (https) requests, the following server-dependent request attribute may contain the port number:
 * weblogic.servlet.network_channel.sslport</li>
 * <li>For plain (http) requests, the following server-dependent request attribute may contain the port number:
 * weblogic.servlet.network_channel.port</li>
 * </ul>
 */
public final class Weblogic7PortResolver implements ServerPortResolver {

    public static final String WEBLOGIC_SSL_PORT_PARAM = "weblogic.servlet.network_channel.sslport";
    public static final String WEBLOGIC_PORT_PARAM = "weblogic.servlet.network_channel.port";

    /**
     * Resolves the physical server port number - at which the request was received.
     *
     * @param request the current HTTP request within which the Servlet is running.
     * @return the server port number.
     * @throws IllegalStateException if WebLogic implementation custom request attribute is not accessible.
     */
    public int getRealServerPort(HttpServletRequest request) {

        String param = null;

        try {
            // The secure flag picks the attribute: the SSL port attribute for https, the plain
            // port attribute for http.
            if (request.isSecure()) {
                param = Weblogic7PortResolver.WEBLOGIC_SSL_PORT_PARAM;
            } else {
                param = Weblogic7PortResolver.WEBLOGIC_PORT_PARAM;
            }

            // A missing attribute gives null and the unboxing throws NullPointerException, turned
            // below into IllegalStateException naming the attribute. A non-Integer value throws
            // ClassCastException, which is not caught.
            Integer result = (Integer) request.getAttribute(param);
            return result.intValue();

        } catch (NullPointerException npe) { // the attribute is not set
            throw new IllegalStateException("request.getAttribute(" + param + ") failed");
        }
    }

    /**
     * Whether this strategy can resolve the server port number.
     *
     * @param request the current HTTP request within which the Servlet is running.
     * @return <code>true</code> if this strategy can try to resolve the server port number.
     */
    public boolean canResolve(HttpServletRequest request) {

        String param = null;

        if (request.isSecure()) {
            param = Weblogic7PortResolver.WEBLOGIC_SSL_PORT_PARAM;
        } else {
            param = Weblogic7PortResolver.WEBLOGIC_PORT_PARAM;
        }

        // Checks presence only; a value of another type still passes here.
        return null != request.getAttribute(param);
    }
}
