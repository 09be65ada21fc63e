package eu.zalsatro.digit.ecas.client.resolver.hostname;

import eu.zalsatro.digit.ecas.client.resolver.context.WeblogicServletContextResolver;

import javax.servlet.http.HttpServletRequest;

import weblogic.servlet.internal.HttpServer;
import weblogic.servlet.internal.WebAppServletContext;

/**
 * Backend server hostname resolver for WebLogic. Not to be used on other containers.
 *
 * Checks the frontend host and then the listen address of WebLogic's HTTP server, and falls back to the
 * request's local name.
 *
 */
public final class Weblogic9ServerNameResolver implements ServerNameResolver {
    /**
     * @inheritDoc
     */
    public String getConfiguredServerName(final HttpServletRequest request) {
        // Uses the WebLogic resolver directly rather than the strategy, so this only works on
        // WebLogic.
        final WebAppServletContext webAppServletContext = (WebAppServletContext) WeblogicServletContextResolver.getInstance().getServletContext(request);
        final HttpServer httpServer = webAppServletContext.getServer();

        final String frontendHost = httpServer.getFrontendHost();
        if ((null != frontendHost) && (frontendHost.trim().length() != 0)) {
            return frontendHost;
        }
        // Same blank check as the frontend host; the value is returned untrimmed.
        final String listenAddress = httpServer.getListenAddress();
        if ((null != listenAddress) && (listenAddress.trim().length() != 0)) {
            return listenAddress;
        }

        // try other straws, maybe we'll find some hay
        return request.getLocalName();
    }
}
