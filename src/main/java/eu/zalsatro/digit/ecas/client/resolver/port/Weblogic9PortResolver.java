/*
 * Takes the frontend port configured on the WebLogic server that owns the request's web
 * application, choosing the HTTPS or HTTP setting by request.isSecure. When that setting is not
 * positive it uses the container's local port instead. canResolve runs the same steps and only
 * reports whether they finished.
 */
package eu.zalsatro.digit.ecas.client.resolver.port;

import eu.zalsatro.digit.ecas.client.resolver.context.WeblogicServletContextResolver;

import javax.servlet.http.HttpServletRequest;

import weblogic.servlet.internal.HttpServer;
import weblogic.servlet.internal.WebAppServletContext;

/**
 * This class is only suitable for WebLogic 9 in F5 environment.<br> It uses the frontend HTTP(S)
 * port configured on the server and falls back to request.getLocalPort() when none is set.
 *
 */
public final class Weblogic9PortResolver implements ServerPortResolver {

    public int getRealServerPort(final HttpServletRequest request) {
        final WebAppServletContext webAppServletContext = (WebAppServletContext) WeblogicServletContextResolver.getInstance()
                .getServletContext(request);
        final HttpServer httpServer = webAppServletContext.getServer();

        int port;
        if (request.isSecure()) {
            port = httpServer.getFrontendHTTPSPort();
        } else {
            port = httpServer.getFrontendHTTPPort();
        }

        // Zero or negative means no frontend port is set. For example, a secure request with
        // frontend HTTPS port 0 returns getLocalPort, say 7002, while 443 is returned as is.
        if (port <= 0) {
            port = request.getLocalPort();
        }

        return port;
    }

    public boolean canResolve(final HttpServletRequest request) {
        try {
            final WebAppServletContext webAppServletContext = (WebAppServletContext) WeblogicServletContextResolver
                    .getInstance().getServletContext(request);
            final HttpServer httpServer = webAppServletContext.getServer();

            int port;
            if (request.isSecure()) {
                port = httpServer.getFrontendHTTPSPort();
            } else {
                port = httpServer.getFrontendHTTPPort();
            }

            if (port <= 0) {
                // The result is discarded; the call only proves that getLocalPort exists for the
                // fallback path.
                request.getLocalPort();
            }
        } catch (final Throwable th) {
            // Throwable is caught so that errors from missing WebLogic classes or a failed cast
            // also yield false.
            return false;
        }
        return true;
    }
}
