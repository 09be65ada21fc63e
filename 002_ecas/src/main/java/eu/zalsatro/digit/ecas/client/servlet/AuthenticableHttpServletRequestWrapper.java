/*
 * Adds container login and logout to a servlet request by handing both to the ECAS client. Each
 * operation first finds an ECAS configuration, looking in the servlet context and then in
 * ClassLoaderLocal. authenticate builds a throwaway EcasFilter bound to this request's servlet
 * context, applies that configuration and lets the filter protect the request. logout redirects
 * the browser to the ECAS logout address, then does the container logout and drops the strengths
 * attribute from any existing session. The response given at construction is kept for logout,
 * since that method receives none.
 */
package eu.zalsatro.digit.ecas.client.servlet;

import eu.zalsatro.digit.ecas.client.Client;
import eu.zalsatro.digit.ecas.client.EcasUtil;
import eu.zalsatro.digit.ecas.client.configuration.ClassLoaderLocal;
import eu.zalsatro.digit.ecas.client.configuration.ConfigurationException;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;
import eu.zalsatro.digit.ecas.client.constants.SessionConstant;
import eu.zalsatro.digit.ecas.client.filter.EcasFilter;
import eu.zalsatro.digit.ecas.client.resolver.service.InteractiveServiceResolver;
import eu.zalsatro.digit.ecas.client.resolver.service.StatefulServiceResolver;
import eu.zalsatro.digit.ecas.util.RFC3986PercentCodec;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This class wraps an HTTP Servlet request, adding authentication capabilities.
 */
public final class AuthenticableHttpServletRequestWrapper extends HttpServletRequestWrapper {
    /**
     * The HTTP Response object.
     */
    private final HttpServletResponse response;

    /**
     * Constructor.
     *
     * @param request The HttpServlerRequest.
     * @param response the HttpServlerResponse.
     */
    public AuthenticableHttpServletRequestWrapper(final HttpServletRequest request,
                                                  final HttpServletResponse response) {
        super(request);
        // logout writes its redirect to this stored response, so a missing one is refused here
        // rather than when logout runs.
        if (null == response)
            throw new IllegalArgumentException("response cannot be null");

        this.response = response;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean authenticate(final HttpServletResponse response) throws IOException, ServletException {
        final EcasFilter ecasFilter = new EcasFilter() {
            {
                // The instance initializer runs when the anonymous filter is created, so the
                // servlet context is set before the configuration is applied below.
                setServletContext(AuthenticableHttpServletRequestWrapper.this.getServletContext());
            }
        };
        final EcasConfigurationIntf configuration = getEcasConfiguration();
        if (null == configuration) {
            throw new ServletException("Unable to find an ECAS Client configuration for request: \"" + getRequest()
                    + "\"");
        }
        try {
            ecasFilter.setConfigurationResource(configuration);
        } catch (final ConfigurationException ce) {
            throw new ServletException(ce);
        }
        ecasFilter.doProtect(this, response);
        // Returns true only when doProtect left the response uncommitted, so the request may go
        // on; a committed response, such as a redirect, yields false.
        return !response.isCommitted();
    }

    /**
     * Gets the ECAS Configuration.
     *
     * @return the ECAS configuration, first looked up in the ServletContext.  If not found in the ServletContext, then
     * it is retrieved via the ClassLoaderLocal.
     */
    private EcasConfigurationIntf getEcasConfiguration() {
        // A configuration in the servlet context wins. ClassLoaderLocal is asked only when the
        // context has none, and null comes back when neither has one.
        EcasConfigurationIntf configuration = Client.getConfigFromContext(getServletContext());
        if (null == configuration)
            configuration = ClassLoaderLocal.getConfiguration();

        return configuration;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void logout() throws ServletException {
        try {
            final EcasConfigurationIntf configuration = getEcasConfiguration();
            if (null != configuration) {
                // The cast expects the configured resolver to be a StatefulServiceResolver; any
                // other type fails here with ClassCastException.
                final StatefulServiceResolver serviceResolver = (StatefulServiceResolver) configuration
                        .getServiceResolver();
                final String service;

                if (serviceResolver instanceof InteractiveServiceResolver) {
                    final InteractiveServiceResolver interactiveServiceResolver =
                            (InteractiveServiceResolver) serviceResolver;
                    service = interactiveServiceResolver.getServiceForLogin(this, response);
                    // If the interactive resolver has already committed the response, logout
                    // returns at once and skips the redirect, the container logout and the session
                    // cleanup.
                    if (response.isCommitted()) {
                        return;
                    }
                    // The state is cleared only after the service has been read, so the logout URL
                    // uses the value resolved before clearing.
                    interactiveServiceResolver.clearState(this, response);
                } else {
                    service = serviceResolver.getService(this);
                }

                // The configured login URL has "login" replaced by "logout", and the service is
                // appended as a url parameter. The service is percent-encoded as UTF-8 per RFC
                // 3986, so its own query characters survive; a URL ending in /cas/login becomes
                // /cas/logout?url= plus the encoded service.
                final String ecasLogoutUrl = EcasUtil
                        .replace(configuration.getLoginUrl(), "login", "logout", -1) + "?url="
                        + RFC3986PercentCodec.UTF8_PERCENT_CODEC.encode(service);

                response.sendRedirect(ecasLogoutUrl);
            }
            // Also runs when no configuration was found, so the container logout happens unless
            // the resolver returned early above.
            super.logout();
            // getSession(false) keeps a session from being created just to remove an attribute
            // from it.
            final HttpSession session = getSession(false);
            if (null != session) {
                session.removeAttribute(SessionConstant.STRENGTHS.toString());
            }
        } catch (final IOException ioe) {
            // Servlet logout may throw only ServletException, so an IOException from sendRedirect
            // or the resolver is wrapped.
            throw new ServletException(ioe);
        }
    }
}
