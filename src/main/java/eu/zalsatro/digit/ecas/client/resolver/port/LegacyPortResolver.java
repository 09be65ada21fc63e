/*
 * Port resolver that reports whatever port the servlet container put in the request, with no
 * load-balancer correction. It accepts every request, so it is the last-resort fallback in the
 * factory's list.
 */
package eu.zalsatro.digit.ecas.client.resolver.port;

import javax.servlet.http.HttpServletRequest;

/**
 * Fallback resolver for the real port of the server. <br> It simply returns the port reported by
 * the request.
 *
 */
public final class LegacyPortResolver implements ServerPortResolver {

    /**
     * Returns the server port of the HTTP request.
     *
     * @param request the HTTP request
     * @return the port of the server
     * @see eu.zalsatro.digit.ecas.client.resolver.port.ServerPortResolver#getRealServerPort(javax.servlet.http.HttpServletRequest)
     */
    public int getRealServerPort(final HttpServletRequest request) {
        return request.getServerPort();
    }

    public boolean canResolve(final HttpServletRequest request) {
        return true;
    }
}
