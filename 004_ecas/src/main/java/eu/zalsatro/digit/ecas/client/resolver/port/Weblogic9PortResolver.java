package eu.zalsatro.digit.ecas.client.resolver.port;

import eu.zalsatro.digit.ecas.client.resolver.context.WeblogicServletContextResolver;

import javax.servlet.http.HttpServletRequest;

import weblogic.servlet.internal.HttpServer;
import weblogic.servlet.internal.WebAppServletContext;

/**
 * Returns the server's real network port number - at which the request was received.
 * <ul>
 * <li>The frontend ports of the server instance are read from the WebLogic <code>HttpServer</code> class
 * (available in the WebLogic classpath)</li>
 * <li>For secure (https) requests, the <code>FrontendHTTPSPort</code> number of the server instance is used</li>
 * <li>For plain (http) requests, the <code>FrontendHTTPPort</code> number of the server instance is used</li>
 * <li>If no frontend port is configured, the local port at which the request was received is used.</li>
 * </ul>
 */
public final class Weblogic9PortResolver implements ServerPortResolver {

    /**
     * Resolves the physical server port number - at which the request was received.
     *
     * @param request the current HTTP request within which the Servlet is running.
     * @return the server port number.
     * @throws RuntimeException if an exception is thrown attempting to read an expected HttpServer attribute.
     */
    public int getRealServerPort(HttpServletRequest request) {

        // The cast requires the resolver to return WebLogic's own context class; any other type
        // throws ClassCastException to the caller.
        WebAppServletContext webAppServletContext = (WebAppServletContext) WeblogicServletContextResolver.
                getInstance().getServletContext(request);

        HttpServer httpServer = webAppServletContext.getServer();
        int port = 0;

        // Obtain the corresponding frontend HTTP(S) port
        if (request.isSecure()) {
            port = httpServer.getFrontendHTTPSPort();
        } else {
            port = httpServer.getFrontendHTTPPort();
        }

        // Zero or negative means no frontend port is configured. For example, an https request
        // with frontend HTTPS port 0 falls back to the connector port from getLocalPort.
        if (port <= 0) { // no frontend port configured
            // Obtain the physical server port number - at which the request was received - according to the Servlet specs.
            port = request.getLocalPort();
        }

        return port;
    }

    /**
     * Whether this strategy can resolve the server port number.
     *
     * @param request the current HTTP request within which the Servlet is running.
     * @return <code>true</code> if this strategy can try to resolve the server port number.
     */
    public boolean canResolve(HttpServletRequest request) {

        try {
            // Repeats the full lookup of getRealServerPort so that any failure it would hit shows
            // up here as false.
            WebAppServletContext webAppServletContext = (WebAppServletContext) WeblogicServletContextResolver.
                    getInstance().getServletContext(request);

            HttpServer httpServer = webAppServletContext.getServer();
            int port = 0;

            // Obtain the corresponding frontend HTTP(S) port
            if (request.isSecure()) {
                port = httpServer.getFrontendHTTPSPort();
            } else {
                port = httpServer.getFrontendHTTPPort();
            }

            if (port <= 0) { // no frontend port configured
                // Obtain the physical server port number - at which the request was received - according to the Servlet specs.
                port = request.getLocalPort();
            }

            return true;
        } catch (Throwable e) {
            // Throwable is caught so that NoClassDefFoundError or NoSuchMethodError on a runtime
            // without these WebLogic or Servlet 2.4 classes also means the strategy cannot
            // resolve.
            return false;
        }
    }
}
