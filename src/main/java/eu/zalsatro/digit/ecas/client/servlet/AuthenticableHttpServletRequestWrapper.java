package eu.zalsatro.digit.ecas.client.servlet;

import eu.zalsatro.digit.ecas.client.Client;
import eu.zalsatro.digit.ecas.client.EcasUtil;
import eu.zalsatro.digit.ecas.client.configuration.ClassLoaderLocal;
import eu.zalsatro.digit.ecas.client.configuration.ConfigurationException;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;
import eu.zalsatro.digit.ecas.client.constants.SessionConstant;
import eu.zalsatro.digit.ecas.client.filter.EcasFilter;
import eu.zalsatro.digit.ecas.client.resolver.authentication.EcasServletAuthenticationFactory;
import eu.zalsatro.digit.ecas.client.resolver.service.InteractiveServiceResolver;
import eu.zalsatro.digit.ecas.client.resolver.service.ServiceResolver;
import eu.zalsatro.digit.ecas.client.resolver.service.StatefulServiceResolver;
import eu.zalsatro.digit.ecas.util.RFC3986PercentCodec;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * A special implementation of <em>HttpServletRequestWrapper</em> that wrapps around a <code>HttpServletRequest</code>
 * that represents a user that is not yet authenticated.
 */
public final class AuthenticableHttpServletRequestWrapper extends HttpServletRequestWrapper {

	/**
	 * Kept for logout; authenticate uses its own response parameter instead.
	 */
	private final HttpServletResponse response;

	/**
	 * Constructor.
	 * @param request the request to be wrapped
	 * @param response the response that is associated with the request
	 */
	public AuthenticableHttpServletRequestWrapper(final HttpServletRequest request, final HttpServletResponse response) {
		super(request);

		// Rejected early because logout redirects through this response.
		if (null == response) {
			throw new IllegalArgumentException("response cannot be null");
		}

		this.response = response;
	}

	/**
	 * <p>Attempts to redirect the response associated to this request to the ECAS Server for 
	 * authenticating the user.<br>
	 * This is achieved by reproducing the same behaviour that is carried out when a resource is
	 * protected using the <em>EcasFilter</em>.</p>
	 * 
	 * <p>If, as a result of this invocation, the response is still not committed, then it has not 
	 * been redirected to the ECAS Login Page and it must mean that the user has been authenticated.</p>
	 */
	public boolean authenticate(final HttpServletResponse response) throws IOException, ServletException {
		// A fresh filter is built on each call; the instance initializer sets the servlet context
		// before the configuration is applied.
		final EcasFilter ecasFilter = new EcasFilter() {
			{
			    setServletContext(AuthenticableHttpServletRequestWrapper.this.getServletContext());
			}
		};
		final EcasConfigurationIntf configuration = getEcasConfiguration();

		// With no configuration there is nowhere to redirect, so this fails instead of reporting
		// the user as authenticated.
		if (null == configuration) {
			throw new ServletException("Unable to find an ECAS Client configuration for request: \"" + this.getRequest() + "\"");
		}
		
		try {
			ecasFilter.setConfigurationResource(configuration);
		} catch (final ConfigurationException ce) {
			throw new ServletException(ce);
		}

		// This wrapper is passed as the request; a redirect to the login page commits the
		// response.
		ecasFilter.doProtect(this, response);

		// An uncommitted response means no redirect happened, so the user counts as authenticated.
		return (!response.isCommitted());
	}

	private EcasConfigurationIntf getEcasConfiguration() {
		// grab the ECAS Configuration from the ServletContext
		EcasConfigurationIntf configuration = Client.getConfigFromContext(getServletContext());
		// checks ClassLoader config if none is found in ServletContext
		if (null == configuration) {
			configuration = ClassLoaderLocal.getConfiguration();
		}
		return configuration;
	}

	/**
	 * @throws IllegalStateException if the response has been already committed
	 * @throws ServletException if an unexpected flow of events occurs
	 */
	@Override
	public void logout() throws ServletException {
		try {
			final EcasConfigurationIntf configuration = getEcasConfiguration();

			if (null != configuration) {
				final ServiceResolver serviceResolver = configuration.getServiceResolver();

				final String service;

				if (serviceResolver instanceof InteractiveServiceResolver) {
					final InteractiveServiceResolver interactiveServiceResolver = (InteractiveServiceResolver)serviceResolver;

					service = interactiveServiceResolver.getServiceForLogin(this, response);

					// If the resolver already wrote the response, stop here without ending the
					// container session.
					if (response.isCommitted()) {
						return;
					}

					// State is cleared only after the service has been obtained from it.
					interactiveServiceResolver.clearState(this, response);
				} else if (serviceResolver instanceof StatefulServiceResolver) {
					service = ((StatefulServiceResolver)serviceResolver).getService(this);
				} else {
					service = serviceResolver.getService(this, configuration, EcasServletAuthenticationFactory.getInstance().getServletAuthentication());
				}

				// The logout URL comes from the login URL with "login" replaced by "logout", plus
				// the percent-encoded service, e.g. ".../login" becomes ".../logout?url=<encoded
				// service>".
				final String ecasLogoutUrl = EcasUtil.replace(configuration.getLoginUrl(), "login", "logout", -1) + "?url=" + RFC3986PercentCodec.UTF8_PERCENT_CODEC.encode(service);

				response.sendRedirect(ecasLogoutUrl);
			}

			// Container logout runs even when no configuration was found.
			super.logout();

			// getSession(false) avoids creating a session just to clean it.
			final HttpSession session = getSession(false);
			if (null != session) {
				session.removeAttribute(SessionConstant.STRENGTHS.toString());
			}
		} catch (IOException ioe) {
			throw new ServletException(ioe);
		}
	}
}
