package eu.zalsatro.digit.ecas.client.filter;

import eu.zalsatro.digit.ecas.client.configuration.CasConfiguration;
import eu.zalsatro.digit.ecas.client.constants.RequestConstant;
import eu.zalsatro.digit.ecas.client.constants.SessionConstant;
import eu.zalsatro.digit.ecas.client.http.LoginRequestTransaction;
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
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This servlet filter implements "gateway" functionality. The initial portion of
 * this functionality is implemented in the
 * {@link #processTicketNotFound(HttpServletRequestHolder, HttpServletResponseHolder, FilterChain)} method. This
 * method redirects incoming requests to ECAS once per session for a "peek", and the second part of the gateway
 * functionality is implemented in the
 * {@link #processInvalidUser(HttpServletRequestHolder, HttpServletResponseHolder, FilterChain, InvalidUserException)
 * } method. This method contains the code that allows an Anonymous user to gain access to the resource if an
 * InvalidUserException is thrown.
 */
public class GatewayFilter extends EcasFilter {

    /** Logger instance. */
    static final private  Logger LOG =
            ClientFactory.getInstance().getLogger(GatewayFilter.class);

    /**
     * Returns true and denotes that the gateway is turned on for all
     * protected resources.
     * @throws ServletException
     */
    protected boolean isGatewayEnabled() throws ServletException {
        // Always true here. Subclasses can override it to switch the gateway off.
        return true;
    }
    
    protected boolean interceptRedirection(HttpServletRequestHolder requestHolder, HttpServletResponseHolder responseHolder, FilterChain fc) throws IOException, ServletException {
        final List redirectionInterceptors = getRedirectionInterceptors();
        final HttpServletRequest req = requestHolder.getHttpServletRequest();
        final HttpServletResponse resp = responseHolder.getHttpServletResponse();
        
        // Interceptors are asked in list order, and the first one that returns true stops the
        // loop, so later ones are not consulted. An empty list yields false.
        for (int i = 0, n = redirectionInterceptors.size() ; i < n ; i++) {
            final RedirectionInterceptor redirectionInterceptor = (RedirectionInterceptor) redirectionInterceptors.get(i);
            final boolean intercepted = redirectionInterceptor.interceptOptionalRedirection(req, resp, fc);
            if (intercepted)
                return true;
        }
        
        return false;
    }

    /**
     * Handles the filter processing for the case when no ticket is found in the current
     * request. When this happens, the code first checks if the caller has already contacted
     * the ECAS server and if not it sets a session attribute signaling that the ECAS gateway
     * has already been performed and then sends the user off to be "peeked" by ECAS.
     * @see EcasFilter#processTicketNotFound(HttpServletRequestHolder, HttpServletResponseHolder, FilterChain)
     */
    protected void processTicketNotFound(HttpServletRequestHolder requestHolder, HttpServletResponseHolder responseHolder, FilterChain fc) throws ServletException, IOException, SessionCreationRuntimeException {
        
        final HttpServletRequest request = requestHolder.getHttpServletRequest();
        final HttpServletResponse response = responseHolder.getHttpServletResponse();
        // The session is created if absent so that the peek marker set below survives to the next
        // request.
        final HttpSession session = HttpSessionHandlerStrategy.getInstance().getOrCreateSession(request);

        // unless the peek was already performed (and no IGNORE_GATEWAY marker is present),
        // redirect the user to the ecas portal for the gateway peek
        if ((null != request.getParameter(RequestConstant.IGNORE_GATEWAY.toString()))
                || (null != request.getAttribute(RequestConstant.IGNORE_GATEWAY.toString()))
                || (null == session.getAttribute(SessionConstant.GATEWAY_PEEK_ATTRIBUTE.toString()))) {
            
            // This is checked before the session is marked as peeked. A missing login URL
            // therefore fails without recording a peek that never happened.
            if (getLoginUrl() == null) {
                throw new ServletException("When EcasClient protects pages that do not receive a \"" + 
                        RequestConstant.TICKET.toString() + "\" parameter, it needs a \"" + CasConfiguration.LOGIN_URL_PARAM +
                "\" parameter");
            }
            
            // mark the session as peeked
            session.setAttribute(SessionConstant.GATEWAY_PEEK_ATTRIBUTE.toString(), Boolean.TRUE);
            // send the user off to the ECAS server
            super.processTicketNotFound(requestHolder, responseHolder, fc);

            // This logs after the redirect has been issued by the superclass.
            if (LOG.isDebugEnabled())
                LOG.debug("Gateway redirecting to ECAS for peek: " + request.getRequestURI());
            // Returning here keeps the chain from running on a response that is already being
            // redirected.
            return;
        }
        
        if (LOG.isDebugEnabled())
            LOG.debug("Gateway peek already performed: " + request.getRequestURI());
        
        // The peek was already done and no ticket came back, so the request goes on without a
        // login attempt.
        LoginRequestTransaction.remove(request);
        
        // With a null chain nothing further runs and the response is left as is.
        if (null != fc)
            fc.doFilter(request, response);
        
    }

    /**
     * Handles filter processing by the gateway for the case where the user credentials were
     * bundled in the security ticket but were invalid. In this scenario, the response is
     * not redirected so that anonymous access is granted by vertue of the fact that the
     * remaining filter processing is allowed to complete.
     */
    protected boolean processInvalidUser(HttpServletRequestHolder requestHolder, HttpServletResponseHolder responseHolder, FilterChain fc, InvalidUserException iue) throws ServletException, IOException {
        final HttpServletRequest request = requestHolder.getHttpServletRequest();
        final HttpServletResponse response = responseHolder.getHttpServletResponse();
        
        if (LOG.isDebugEnabled()) {
            // During a RequestDispatcher include the container sets this attribute to the included
            // resource's URI, while getRequestURI still gives the outer request's URI.
            String where = (String) request.getAttribute("javax.servlet.include.request_uri");
            
            if (null == where)
                where = request.getRequestURI();
            
            LOG.debug("Invalid user is granted anonymous access to: " + where);
        }
        
        // Letting the chain continue without redirecting is what grants the invalid user anonymous
        // access.
        if (null != fc)
            fc.doFilter(request, response);

        return false;
    }

}
