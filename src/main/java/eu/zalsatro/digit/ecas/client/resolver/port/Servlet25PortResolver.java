/*
 * Returns the request's local port by calling getLocalPort directly, and accepts every request.
 */
package eu.zalsatro.digit.ecas.client.resolver.port;

import javax.servlet.http.HttpServletRequest;

public final class Servlet25PortResolver implements ServerPortResolver {
    public boolean canResolve(final HttpServletRequest request) {
        return true;
    }

    public int getRealServerPort(final HttpServletRequest request) {
        return request.getLocalPort();
    }
}
