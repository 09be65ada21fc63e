package eu.zalsatro.digit.ecas.client.resolver.sslport;

import eu.zalsatro.digit.ecas.client.resolver.context.WeblogicServletContextResolver;

import javax.servlet.http.HttpServletRequest;

import weblogic.kernel.Kernel;
import weblogic.management.configuration.KernelMBean;
import weblogic.management.configuration.SSLMBean;
import weblogic.servlet.internal.HttpServer;
import weblogic.servlet.internal.WebAppServletContext;

/**
 * WebLogic SSL port resolver strategy implementation.
 * 
 */
public final class Weblogic9SslPortResolver implements SslPortResolver {

	/**
	 * {@inheritDoc}
	 * <br>
	 * <br>
	 * Implementation: the server's frontend HTTPS port if set, otherwise the
	 * request's local port for HTTPS requests, otherwise
	 * <code>weblogic.kernel.Kernel.getConfig().getSSL().getListenPort()</code>.
	 */
	@Override
	public int getConfiguredSslPort(final HttpServletRequest request) {
		final WebAppServletContext webAppServletContext = (WebAppServletContext) WeblogicServletContextResolver
				.getInstance().getServletContext(request);

		final HttpServer httpServer = webAppServletContext.getServer();
		// A configured frontend HTTPS port, for example one behind a proxy, takes precedence over
		// any local port.
		int port = httpServer.getFrontendHTTPSPort();
		/*
		 * When no frontend HTTPS port is configured, the '<FrontendHTTPSPort>'
		 * is <= 0, so the port is taken from the request for HTTPS requests,
		 * or from the SSL configuration of the server otherwise.
		 */
		if (port <= 0) {
			if (request.isSecure()) {
				// For an HTTPS request, the local port it arrived on is the SSL port.
				port = request.getLocalPort();
			} else {
				/*
				 * Fall back to the SSL mbean to get the listening port:
				 */
				final KernelMBean kernelMBean = Kernel.getConfig();
				// Without a kernel configuration there is no SSL listen port to read, so this is
				// reported as an error rather than returning 0.
				if (null == kernelMBean) {
					throw new IllegalStateException(
							"Unable to determine the WebLogic SSL port. Ensure that SSL is enabled for this domain!");
				}
				final SSLMBean sslMBean = kernelMBean.getSSL();
				port = sslMBean.getListenPort();
			}
		}
		return port;
	}

}
