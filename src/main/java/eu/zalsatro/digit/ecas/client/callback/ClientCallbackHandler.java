/*
 * Declares the callbacks that CallbackClient forwards to: a doInit and doDestroy pair for the
 * lifecycle, and one method per request outcome. Each outcome method receives the request and
 * response holders, plus the filter chain for the two success cases or the exception that
 * classified the failure otherwise. An implementation decides whether to continue the chain,
 * redirect to login again, or turn the failure into a ServletException.
 */
package eu.zalsatro.digit.ecas.client.callback;

import eu.zalsatro.digit.ecas.client.configuration.ConfigurationException;
import eu.zalsatro.digit.ecas.client.jaas.FailedTicketValidationException;
import eu.zalsatro.digit.ecas.client.jaas.InvalidProxyException;
import eu.zalsatro.digit.ecas.client.jaas.InvalidStrengthException;
import eu.zalsatro.digit.ecas.client.jaas.InvalidTicketException;
import eu.zalsatro.digit.ecas.client.jaas.InvalidUserException;
import eu.zalsatro.digit.ecas.client.jaas.UnexpectedLoginException;
import eu.zalsatro.digit.ecas.client.resolver.HttpServletRequestHolder;
import eu.zalsatro.digit.ecas.client.resolver.HttpServletResponseHolder;
import eu.zalsatro.digit.ecas.client.resolver.session.SessionCreationRuntimeException;

import java.io.IOException;

import javax.security.auth.login.LoginException;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;

public interface ClientCallbackHandler {
    
    /**
     * resource is untyped. The default implementation passes it to the client's
     * setConfigurationResource, which may throw ConfigurationException.
     */
    void doInit(Object resource) throws ConfigurationException;
    
    void doDestroy();

    /**
     * fc may be null; the default implementation calls doFilter only when it is non-null.
     */
    void processAlreadyAuthenticatedUser(HttpServletRequestHolder requestHolder, HttpServletResponseHolder responseHolder, FilterChain fc) throws ServletException, IOException;

    void processAuthenticatedUser(HttpServletRequestHolder requestHolder, HttpServletResponseHolder responseHolder, FilterChain fc) throws ServletException, IOException;

    void processInvalidUser(HttpServletRequestHolder requestHolder, HttpServletResponseHolder responseHolder, InvalidUserException iue) throws ServletException, IOException;

    /**
     * The three callbacks declaring SessionCreationRuntimeException are the ones where the default
     * implementation redirects through the client.
     */
    void processInvalidTicket(HttpServletRequestHolder requestHolder, HttpServletResponseHolder responseHolder, InvalidTicketException ite) throws ServletException, IOException, SessionCreationRuntimeException;

    void processFailedTicketValidation(HttpServletRequestHolder requestHolder, HttpServletResponseHolder responseHolder, FailedTicketValidationException ftve) throws ServletException, IOException;

    void processInvalidStrength(HttpServletRequestHolder requestHolder, HttpServletResponseHolder responseHolder, InvalidStrengthException ise) throws ServletException, IOException, SessionCreationRuntimeException;

    void processInvalidProxy(HttpServletRequestHolder requestHolder, HttpServletResponseHolder responseHolder, InvalidProxyException ipe) throws ServletException, IOException, SessionCreationRuntimeException;

    void processUnexpectedLoginException(HttpServletRequestHolder requestHolder, HttpServletResponseHolder responseHolder, UnexpectedLoginException ule) throws ServletException, IOException;
    
    /**
     * This is the most general failure callback, taking any LoginException; the default
     * implementation wraps it in a ServletException.
     */
    void processLoginException(HttpServletRequestHolder requestHolder, HttpServletResponseHolder responseHolder, LoginException le) throws ServletException, IOException;
}
