/*
 * Implements a two-pass gateway check for AJAX requests. A boolean marker is kept in the HTTP
 * session to track the passes. On the first pass the marker is set and the request is redirected
 * with the gateway login parameter forced to true. On a later pass, if the marker is present and
 * no IGNORE_GATEWAY request parameter or attribute is set, the peek is taken as failed. The login
 * request transaction is then removed and handleFailedGatewayAjaxRequest produces the response.
 * Normal, non-AJAX requests never reach this logic, because the base class redirects them plainly.
 */
package eu.zalsatro.digit.ecas.client.http.ajax;

import eu.zalsatro.digit.ecas.client.constants.RequestConstant;
import eu.zalsatro.digit.ecas.client.constants.SessionConstant;
import eu.zalsatro.digit.ecas.client.http.HttpRedirector;
import eu.zalsatro.digit.ecas.client.http.LoginParameter;
import eu.zalsatro.digit.ecas.client.http.LoginParameters;
import eu.zalsatro.digit.ecas.client.http.LoginRequestTransaction;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;
import eu.zalsatro.digit.ecas.client.resolver.session.HttpSessionHandlerStrategy;

import java.io.IOException;
import java.io.Serializable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This class implements a strategy for gateway login in case of AJAX requests.
 * 
 * <p>The first AJAX request is redirected to ECAS with the gateway parameter to peek whether
 * an SSO session is available; a marker is stored in the HTTP session. When the same request
 * comes back and the marker is already present, the peek has failed and
 * <code>handleFailedGatewayAjaxRequest</code> is called instead.
 */
public abstract class AbstractGatewayAjaxHttpRedirector extends AbstractAjaxHttpRedirector 
        implements HttpRedirector, Serializable {

    /**
     * Separate logger from the base class, so gateway decisions can be logged at their own level.
     */
    private static final Logger LOG = 
        ClientFactory.getInstance().getLogger(AbstractGatewayAjaxHttpRedirector.class);

    /**
     * Final so the marker protocol cannot be altered; subclasses customize only the failure
     * response.
     */
    @Override
    protected final void handleAjaxRequest(final HttpServletRequest request,
            final HttpServletResponse response, final LoginParameters loginParameters) 
                    throws IOException, ServletException {
        
        // A session is required because the marker must survive between the redirect and the
        // returning request.
        final HttpSession session = 
            HttpSessionHandlerStrategy.getInstance().getOrCreateSession(request);
        
        // Check if we already peeked the SSO session.
        // The response can be a 302, and the browser could follow the redirect automatically.
        // If the user is not logged in, then this would loop ad infinitum.
        
        if (request.getParameter(RequestConstant.IGNORE_GATEWAY.toString()) == null
                && request.getAttribute(RequestConstant.IGNORE_GATEWAY.toString()) == null
                && session.getAttribute(SessionConstant.GATEWAY_PEEK_ATTRIBUTE.toString()) != null) {
            
            // The IGNORE_GATEWAY parameter or attribute makes every request take the redirect
            // branch, even when the marker is already set.
            if (LOG.isDebugEnabled()) {
                LOG.debug("Gateway AJAX: peek already performed (SSO not available): " 
                        + request.getRequestURI());
            }
            
            // Done before the failure handler runs, so the transaction for this request is cleared
            // whatever the handler writes.
            LoginRequestTransaction.remove(request);
            // Example: a first AJAX call sets the marker and redirects. If that redirect comes
            // back to the same session with no SSO session, the second call lands here.
            handleFailedGatewayAjaxRequest(request, response, loginParameters);
            
        } else {

            // Mark request, in order to handle at the next call the return from ECAS.
            session.setAttribute(SessionConstant.GATEWAY_PEEK_ATTRIBUTE.toString(), Boolean.TRUE);
            
            // Force gateway parameters
            final LoginParameters parametersWithGateway;
            // If gateway=true is already present, the given parameters are used as they are;
            // otherwise a Builder seeded with them adds gateway=true.
            if (loginParameters.contains(LoginParameter.Gateway.TRUE)) {
                parametersWithGateway = loginParameters;
                
            } else {
                final LoginParameters.Builder builderWithGateway = new LoginParameters.Builder(loginParameters);
                builderWithGateway.gateway(true);
                parametersWithGateway = builderWithGateway.build();
            }
            
            if (LOG.isDebugEnabled()) {
                LOG.debug("Gateway AJAX: redirecting to ECAS for peek of SSO availability: "
                        + request.getRequestURI());
            }
            
            // Uses plainSendRedirect, because calling sendRedirect would re-enter the AJAX branch
            // and this method again.
            plainSendRedirect(request, response, parametersWithGateway);
        }
    }

    /**
     * Called only when the marker was already present and no IGNORE_GATEWAY flag was given; the
     * implementation must write the complete response.
     */
    protected abstract void handleFailedGatewayAjaxRequest(
            HttpServletRequest request, HttpServletResponse response, LoginParameters loginParameters) 
                    throws IOException, ServletException;

}
