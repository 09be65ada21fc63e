package eu.zalsatro.digit.ecas.client.resolver.hostname;

import javax.servlet.http.HttpServletRequest;

/**
 * {@inheritDoc} This default implementation will return the servername by virtue of the
 * <bold> Servlet 2.5+ API </bold>. Use {@link DefaultServerNameResolver} or make your own
 * implementation if you are not running on a Servlet 2.5+ environment.
 *
 */
public final class Servlet25ServerNameResolver implements ServerNameResolver {
	/**
	 * {@inheritDoc} This particular implementation <b>requires the ServletAPI 2.5+ </b>
	 *
	 * @param request {@inheritDoc}
	 * @return {@inheritDoc}
	 */
	@Override
	public String getConfiguredServerName(final HttpServletRequest request) {
		// *** NOTE *** requires servlet 2.5 API
		return request.getLocalName();
	} //end getConfiguredServerName()
} //end class Servlet25ServerNameResolver
