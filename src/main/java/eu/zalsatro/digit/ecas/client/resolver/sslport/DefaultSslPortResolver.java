package eu.zalsatro.digit.ecas.client.resolver.sslport;

import eu.zalsatro.digit.ecas.client.resolver.port.ServerPortResolverFactory;

import javax.servlet.http.HttpServletRequest;

/**
 * Default SSL port resolver strategy implementation.
 *
 */
public final class DefaultSslPortResolver implements SslPortResolver {

	/**
	 * {@inheritDoc}
	 * <br>
	 * <br>
	 * Implementation: <code>getRealServerPort(request)</code> of the server port resolver in case the provided request is HTTPS.
	 * 
	 * @throws UnsupportedOperationException
	 *             if the provided request is not HTTPS
	 */
	@Override
	public int getConfiguredSslPort(final HttpServletRequest request) {
		// Only an HTTPS request carries the SSL port, so the real server port of that request is
		// used. Any other request throws.
		if (request.isSecure()) {
			return ServerPortResolverFactory
					.getServerPortResolver(request).getRealServerPort(request);
		}
		throw new UnsupportedOperationException(
				"Unable to determine SSL/TLS port from non-HTTPS request");
	}
}
