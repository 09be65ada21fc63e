/*
 * Gateway-mode client: when a request carries no ticket, it sends the browser to the login server
 * at most once per session, to look for an existing single sign-on session, and otherwise lets the
 * request pass through without authentication. The first ticketless request in a session stores a
 * marker attribute and redirects. A later ticketless request finds the marker and goes on down the
 * filter chain. Invalid users are also passed on anonymously rather than rejected. Redirection
 * interceptors are consulted in list order before any of this.
 */
package eu.zalsatro.digit.ecas.client.j2ee.tomcat;

import eu.zalsatro.digit.ecas.client.configuration.CasConfiguration;
import eu.zalsatro.digit.ecas.client.constants.RequestConstant;
import eu.zalsatro.digit.ecas.client.http.RedirectionInterceptor;
import eu.zalsatro.digit.ecas.client.jaas.InvalidUserException;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.HttpServletRequestHolder;
import eu.zalsatro.digit.ecas.client.resolver.HttpServletResponseHolder;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;
import eu.zalsatro.digit.ecas.client.resolver.session.HttpSessionHandlerStrategy;
import eu.zalsatro.digit.ecas.client.resolver.session.SessionCreationRuntimeException;

import java.io.IOException;
import java.util.List;

import javax.servlet.FilterChain;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Configuration of {@link TomcatClient} for gateway mode
 *
 */
final class GatewayClient extends TomcatClient {

    /**
     * Session attribute marking that the gateway peek at ECAS has already been performed for this session.
     */
    public static final String GATEWAY_PEEK_ATTRIBUTE = "eu.zalsatro.digit.ecas.client.gatewayPeek";
    private static final Logger LOG = ClientFactory.getInstance().getLogger(GatewayClient.class);
    //	=============================================================================
    //	CONSTRUCTORS
    //	=============================================================================
    /**
     * Constructs an instance of <em>this</em> from a servlet context and parent EcasAuthenticator
     *
     * @param servletContext the servlet context containing ECAS config data
     * @param ecasAuthenticator the parent ECAS authenticator valve
     */
    GatewayClient(final ServletContext servletContext, final EcasAuthenticator ecasAuthenticator) {
        super(servletContext, ecasAuthenticator);
    }

    /**
     * Asks each interceptor, in list order, through interceptOptionalRedirection; the first one
     * that reports an interception ends the loop and makes the method return true, while an empty
     * list or no interception returns false.
     */
    @Override
    protected boolean interceptRedirection(final HttpServletRequestHolder requestHolder,
                                           final HttpServletResponseHolder responseHolder,
                                           final FilterChain fc) throws IOException, ServletException {
        boolean redirected = false;

        // Here, everything is wrapped to the container
        final List<RedirectionInterceptor> redirectionInterceptors = getRedirectionInterceptors();
        final HttpServletRequest request = requestHolder.getHttpServletRequest();
        final HttpServletResponse response = responseHolder.getHttpServletResponse();
        for (final RedirectionInterceptor redirectionInterceptor : redirectionInterceptors) {
            final boolean intercepted = redirectionInterceptor.interceptOptionalRedirection(request, response, fc);
            if (intercepted) {
                redirected = true;
                break;
            }
        }
        return redirected;
    }

    @Override
    protected void processTicketNotFound(final HttpServletRequestHolder requestHolder,
                                         final HttpServletResponseHolder responseHolder,
                                         final FilterChain fc) throws ServletException, IOException, SessionCreationRuntimeException {
        // If there is no ticket, peek at ECAS once: perform a gateway redirection to ECAS to look for an
        // existing SSO session
        final HttpServletRequest request = requestHolder.getHttpServletRequest();
        final HttpServletResponse response = responseHolder.getHttpServletResponse();
        // A session is created if missing because the peek marker must survive the round trip to
        // the login server and back.
        final HttpSession session = HttpSessionHandlerStrategy.getInstance().getOrCreateSession(request);
        // A missing marker means this is the first ticketless request of the session, so the peek
        // redirect has not happened yet.
        if (null == session.getAttribute(GATEWAY_PEEK_ATTRIBUTE)) {
            // The login URL is checked before the marker is set, so a configuration error leaves
            // the session unmarked and is reported as a ServletException.
            if (getLoginUrl() == null) {
                throw new ServletException("When EcasClient protects pages that do not receive a \"" + RequestConstant.TICKET.toString()
                        + "\" " + "parameter, it needs a \"" + CasConfiguration.LOGIN_URL_PARAM + "\" parameter");
            }
            // The marker is stored before redirecting so that when the browser returns without a
            // ticket, the else branch runs instead of redirecting again, which would otherwise
            // loop.
            session.setAttribute(GATEWAY_PEEK_ATTRIBUTE, Boolean.TRUE);
            doRedirect(requestHolder, responseHolder, isForcingRenew(), true, true);
            if (LOG.isDebugEnabled()) {
                LOG.debug("Gateway redirecting to ECAS for peek: " + request.getRequestURI());
            }
        } else {
            // Coming back from the previous redirection, but didn't get a ticket => not logged
            // Let the rest of the chain handle the request
            if (LOG.isDebugEnabled()) {
                LOG.debug("Gateway peek already performed: " + request.getRequestURI());
            }
            // With a null chain nothing more is done here, and the request gets no further
            // handling from this method.
            if (null != fc) {
                fc.doFilter(request, response);
            }
        }
    }

    /**
     * Instead of denying access, an invalid user's request is forwarded down the chain
     * unauthenticated; the exception itself is not used.
     */
    @Override
    protected boolean processInvalidUser(final HttpServletRequestHolder requestHolder,
                                         final HttpServletResponseHolder responseHolder,
                                         final FilterChain fc,
                                         final InvalidUserException iue) throws ServletException, IOException {
        final HttpServletRequest request = requestHolder.getHttpServletRequest();
        final HttpServletResponse response = responseHolder.getHttpServletResponse();
        if (LOG.isDebugEnabled()) {
            // Is this a RequestDispatcher.include() request ?
            String requestURI = (String) request.getAttribute("javax.servlet.include.request_uri");
            // A null include URI means the request is not a RequestDispatcher include, so the
            // plain request URI is logged instead.
            if (null == requestURI) {
                requestURI = request.getRequestURI();
            }
            LOG.debug("Invalid user is granted anonymous access to: " + requestURI);
        }
        if (null != fc) {
            fc.doFilter(request, response);
        }
        // Always returns false, whether or not a chain was present to forward to.
        return false;
    }
}
