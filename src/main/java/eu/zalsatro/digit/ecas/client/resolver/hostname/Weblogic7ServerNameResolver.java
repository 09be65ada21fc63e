package eu.zalsatro.digit.ecas.client.resolver.hostname;

import eu.zalsatro.digit.ecas.client.resolver.context.ServletContextStrategy;

import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import weblogic.servlet.internal.HttpServer;
import weblogic.servlet.internal.WebAppServletContext;

/**
 * Backend server hostname resolver for WebLogic. Uses the configured frontend host of WebLogic's HTTP server and
 * falls back to the local host name.
 *
 */
public final class Weblogic7ServerNameResolver implements ServerNameResolver {

    /**
     * @inheritDoc
     */
    public String getConfiguredServerName(final HttpServletRequest request) {
        // The cast requires the strategy to return WebLogic's own context, otherwise it throws
        // ClassCastException.
        final ServletContext servletContext = ServletContextStrategy.getInstance().getServletContext(request);
        final WebAppServletContext webAppServletContext = (WebAppServletContext) servletContext;

        final HttpServer httpServer = webAppServletContext.getServer();
        final String frontendHost = httpServer.getFrontendHost();
        // A whitespace-only frontend host counts as unset; a usable one is returned untrimmed.
        if ((null != frontendHost) && (frontendHost.trim().length() != 0)) {
            return frontendHost;
        }

        String serverName; // local host name(current host name) is probably better than nothing...
        try {
            // Falls back to the literal "localhost" when the local name cannot be resolved, so the
            // result is never null.
            serverName = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException uhe) {
            serverName = "localhost";
        }
        return serverName;
    }
}
