package eu.zalsatro.digit.ecas.client.resolver.port;

import eu.zalsatro.digit.ecas.util.ArraysUtil;

import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;

/**
 * Returns the server's real network port number - at which the request was received. For Servlet specifications
 * from version 2.4 on, the connector's real port number is returned. The connector's port number of an incoming
 * request can differ from the server's port number as specified in the request's <code>serverPort</code>
 * attribute if a proxy server forwarded the request (the latter number is the proxy's port at which it received
 * the request - and different from the server's port in theory, but often mistaken to be the server's real
 * port).
 * <p>
 * <strong>No attempt is made to compute the proxy-server-relative port number.</strong>
 */
public final class Servlet24PortResolver implements ServerPortResolver {

    /**
     * Cached after the first successful lookup. Access is unsynchronized, so concurrent first
     * calls may each look it up and store an equivalent Method.
     */
    private Method getLocalPort;

    /**
     * Resolves the physical server port number - at which the request was received.
     *
     * @param request the current HTTP request within which the Servlet is running.
     * @return the server port number.
     */
    public int getRealServerPort(HttpServletRequest request) {

        try {
            init();

            // Called by reflection so this class compiles and loads against Servlet APIs older
            // than 2.4 that lack getLocalPort.
            Integer result = (Integer) getLocalPort.invoke(request, ArraysUtil.EMPTY_OBJECT_ARRAY);
            return result.intValue();

        } catch (Exception ex) { // NoSuchMethodException, IllegalAccessException, InvocationTargetException...
            // Every failure, including a missing method, becomes IllegalStateException; callers
            // are expected to check canResolve first.
            throw new IllegalStateException("Servlet 2.4 request.getLocalPort() failed: " + ex);
        }
    }

    /**
     * Whether this strategy can resolve the server port number.
     *
     * @param request the current HTTP request within which the Servlet is running.
     * @return <code>true</code> if this strategy can try to resolve the server port number.
     */
    public boolean canResolve(HttpServletRequest request) {

        try {
            // This only confirms the method exists; it does not invoke it on the request.
            init();
            return true;

        } catch (Exception e) {
            return false;
        }
    }

    private void init() throws NoSuchMethodException {
        if (null == getLocalPort) {
            getLocalPort = HttpServletRequest.class.
                    getMethod("getLocalPort", ArraysUtil.EMPTY_CLASS_ARRAY);
        }
    }
}
