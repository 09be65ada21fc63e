/*
 * Supplies the default reactions to authentication outcomes. In both success cases the request
 * continues down the filter chain. Invalid ticket, strength and proxy failures trigger a new
 * redirect to login through the owning client. Invalid-user, failed-validation, unexpected and
 * general login failures are rethrown wrapped in a ServletException, some of them logged first.
 * The handler holds the CallbackClient it was created for, and every redirect goes through that
 * client's doRedirect.
 */
package eu.zalsatro.digit.ecas.client.callback;

import eu.zalsatro.digit.ecas.client.configuration.ConfigurationException;
import eu.zalsatro.digit.ecas.client.jaas.FailedTicketValidationException;
import eu.zalsatro.digit.ecas.client.jaas.InvalidProxyException;
import eu.zalsatro.digit.ecas.client.jaas.InvalidStrengthException;
import eu.zalsatro.digit.ecas.client.jaas.InvalidTicketException;
import eu.zalsatro.digit.ecas.client.jaas.InvalidUserException;
import eu.zalsatro.digit.ecas.client.jaas.UnexpectedLoginException;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.HttpServletRequestHolder;
import eu.zalsatro.digit.ecas.client.resolver.HttpServletResponseHolder;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;
import eu.zalsatro.digit.ecas.client.resolver.session.SessionCreationRuntimeException;

import java.io.IOException;

import javax.security.auth.login.LoginException;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class DefaultCallbackHandler implements ClientCallbackHandler {

    /**
     * The logger is resolved once per class through ClientFactory.
     */
    private final static Logger LOG = ClientFactory.getInstance().getLogger(DefaultCallbackHandler.class);
    
    /**
     * This is a back reference, supplied by CallbackClient's no-argument constructor, and used for
     * configuration and redirects.
     */
    private CallbackClient client;
    
    public DefaultCallbackHandler(CallbackClient client) {
        this.client = client;
    }

    @Override
    public void doInit(Object resource) throws ConfigurationException {
        // The resource is only handed to the client; nothing is read from it here.
        client.setConfigurationResource(resource);
    }

    /**
     * Nothing is held that needs releasing.
     */
    @Override
    public void doDestroy() {
    }

    public void processAlreadyAuthenticatedUser(final HttpServletRequestHolder requestHolder, final HttpServletResponseHolder responseHolder, final FilterChain fc) throws ServletException, IOException {
        // The holders are unwrapped because FilterChain.doFilter takes the raw servlet request and
        // response.
        final HttpServletRequest request = requestHolder.getHttpServletRequest();
        final HttpServletResponse response = responseHolder.getHttpServletResponse();
        // With a null chain the request is not forwarded and nothing is written to the response.
        if (null != fc) {
            fc.doFilter(request, response);
        }
    }

    public void processAuthenticatedUser(final HttpServletRequestHolder requestHolder, final HttpServletResponseHolder responseHolder, final FilterChain fc) throws ServletException, IOException {
        final HttpServletRequest request = requestHolder.getHttpServletRequest();
        final HttpServletResponse response = responseHolder.getHttpServletResponse();
        if (null != fc) {
            fc.doFilter(request, response);
        }

    }

    public void processInvalidUser(final HttpServletRequestHolder requestHolder, final HttpServletResponseHolder responseHolder, final InvalidUserException iue) throws ServletException, IOException {
        // This is logged at warn level with the text only, no stack trace; the guard skips
        // building toString when warn is disabled.
        if (LOG.isWarnEnabled()) {
            LOG.warn(iue.toString());
        }
        // The exception's message becomes the ServletException message and the exception its
        // cause, so the container reports a failure.
        throw new ServletException(iue.getMessage(), iue);
    }

    public void processInvalidTicket(final HttpServletRequestHolder requestHolder, final HttpServletResponseHolder responseHolder, final InvalidTicketException ite) throws ServletException, IOException,
                                                                                                                                                                       SessionCreationRuntimeException {
        if (LOG.isDebugEnabled()) {
            LOG.debug(ite.toString(), ite);
        }
        try {
            // The renew flag follows the configuration rather than being forced. A
            // ConfigurationException from getConfiguration is wrapped in a ServletException, while
            // an IOException from doRedirect passes through unchanged.
            client.doRedirect(requestHolder, responseHolder, client.getConfiguration().isForcingRenew(), true);
        } catch (ConfigurationException ce) {
            throw new ServletException(ce);
        } 
    }

    public void processFailedTicketValidation(final HttpServletRequestHolder requestHolder, final HttpServletResponseHolder responseHolder, final FailedTicketValidationException ftve) throws ServletException,
                                                                                                                                                                                  IOException {
        // Failed validation is the only case logged as fatal, with its stack trace, before being
        // rethrown.
        if (LOG.isFatalEnabled()) {
            LOG.fatal(ftve.toString(), ftve);
        }
        throw new ServletException(ftve.getMessage(), ftve);
    }

    /**
     * Unlike the invalid-ticket case, this never consults the configuration, so no
     * ConfigurationException can arise here.
     */
    public void processInvalidStrength(final HttpServletRequestHolder requestHolder, final HttpServletResponseHolder responseHolder, final InvalidStrengthException ise) throws ServletException, IOException,
                                                                                                                                                                                         SessionCreationRuntimeException {
        if (LOG.isDebugEnabled()) {
            LOG.debug(ise.toString(), ise);
        }
        // redirect with forced renewal
        client.doRedirect(requestHolder, responseHolder, Boolean.TRUE, true);
    }

    /**
     * This is handled exactly like an invalid strength: debug log, then a redirect with
     * enableStrength true.
     */
    public void processInvalidProxy(final HttpServletRequestHolder requestHolder, final HttpServletResponseHolder responseHolder, final InvalidProxyException ipe) throws ServletException, IOException,
                                                                                                                                                                      SessionCreationRuntimeException {
        if (LOG.isDebugEnabled()) {
            LOG.debug(ipe.toString(), ipe);
        }
        client.doRedirect(requestHolder, responseHolder, Boolean.TRUE, true); // redirect with forced renewal
    }
    
    public void processUnexpectedLoginException(HttpServletRequestHolder requestHolder, HttpServletResponseHolder responseHolder, UnexpectedLoginException ule) throws ServletException, IOException {
        // Nothing is logged here. toString, not getMessage, supplies the message, so it includes
        // the exception's class name.
        throw new ServletException(ule.toString(), ule);
    }
    
    public void processLoginException(HttpServletRequestHolder requestHolder, HttpServletResponseHolder responseHolder, LoginException le) throws ServletException, IOException {
        // The LoginException is wrapped with its toString text as the message and itself as the
        // cause.
        throw new ServletException(le.toString(), le);
    }
}
