/*
 * Chooses how to answer an unauthenticated request by looking at its X-Requested-With header.
 * sendRedirect is the single entry point. When the header equals XMLHttpRequest, ignoring case, it
 * hands the request to the subclass hook handleAjaxRequest. Otherwise it calls plainSendRedirect,
 * which runs the inherited location-based redirect. Subclasses can call plainSendRedirect
 * themselves when an AJAX request should still get an ordinary redirect.
 */
package eu.zalsatro.digit.ecas.client.http.ajax;

import eu.zalsatro.digit.ecas.client.http.HttpRedirectionEngine;
import eu.zalsatro.digit.ecas.client.http.HttpRedirector;
import eu.zalsatro.digit.ecas.client.http.LocationBasedHttpRedirector;
import eu.zalsatro.digit.ecas.client.http.LoginParameters;
import eu.zalsatro.digit.ecas.client.http.TransactionIdLocationEngine;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;
import eu.zalsatro.digit.ecas.client.resolver.session.SessionCreationRuntimeException;

import java.io.IOException;
import java.io.Serializable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class serves as a base for implementing ajax redirection strategies.
 * <p>
 * It checks whether a request is an ajax one using the <code>X-Requested-With</code> header.
 * <p>
 * Unless the request is an ajax request a normal "in-window" redirect is done.
 * <p>
 * Extend this {@link AbstractAjaxHttpRedirector} to handle an ajax redirection programmatically.
 */
public abstract class AbstractAjaxHttpRedirector extends LocationBasedHttpRedirector implements HttpRedirector, Serializable {

    private static final long serialVersionUID = 6794892920843634318L;
    private static final Logger LOG = ClientFactory.getInstance().getLogger(AbstractAjaxHttpRedirector.class);

    /**
     * Header name checked by sendRedirect; only its value is compared, and the name lookup is left
     * to the servlet container.
     */
    protected static final String X_REQUESTED_WITH = "X-Requested-With";
    /**
     * Compared with equalsIgnoreCase, so a value such as "xmlhttprequest" also counts as AJAX.
     */
    protected static final String XML_HTTP_REQUEST = "XMLHttpRequest";

    /**
     * Every subclass gets the same HttpRedirectionEngine and TransactionIdLocationEngine pair for
     * the plain redirect path.
     */
    protected AbstractAjaxHttpRedirector() {
        super(new HttpRedirectionEngine(), new TransactionIdLocationEngine(true, false));
    }

    /**
     * Called only from sendRedirect, and only for requests whose X-Requested-With header matched;
     * the implementation must write the whole response itself.
     */
    protected abstract void handleAjaxRequest(HttpServletRequest request, HttpServletResponse response, LoginParameters loginParameters)
            throws IOException, ServletException;

    /**
     * Final entry into the superclass redirect that skips the AJAX check, so subclass code calling
     * it cannot recurse back into sendRedirect.
     */
    protected final void plainSendRedirect(HttpServletRequest request, HttpServletResponse response, LoginParameters loginParameters)
            throws IOException, ServletException, SessionCreationRuntimeException {
        super.sendRedirect(request, response, loginParameters);
    }

    /**
     * Final so the AJAX/normal split cannot be bypassed. A request without the header gives null,
     * and equalsIgnoreCase(null) is false, so it takes the normal redirect branch.
     */
    @Override
    public final void sendRedirect(HttpServletRequest request, HttpServletResponse response, LoginParameters loginParameters)
            throws IOException, ServletException, SessionCreationRuntimeException {

        String xRequestedWithHeader = request.getHeader(X_REQUESTED_WITH);
        if (XML_HTTP_REQUEST.equalsIgnoreCase(xRequestedWithHeader)) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Received AJAX request: " + request);
            }
            handleAjaxRequest(request, response, loginParameters);
        } else {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Received normal request: " + request);
            }
            plainSendRedirect(request, response, loginParameters);
        }
    }
}
