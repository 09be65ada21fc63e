package eu.zalsatro.digit.ecas.client.http.ajax;

import eu.zalsatro.digit.ecas.client.http.HttpRedirector;
import eu.zalsatro.digit.ecas.client.http.LoginParameters;

import java.io.IOException;
import java.io.Serializable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Gateway AJAX redirector answering failed gateway requests with a 401 status.
 */
public final class UnauthorizedGatewayAjaxHttpRedirector extends AbstractGatewayAjaxHttpRedirector
        implements HttpRedirector, Serializable {
    /**
     * {@inheritDoc}
     */
    protected void handleFailedGatewayAjaxRequest(final HttpServletRequest req, final HttpServletResponse res,
                                                  @SuppressWarnings("unused") final LoginParameters parms) throws IOException,
            ServletException {
        // Send back a quiet 401 to allow the ajax manage it himself
        res.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
    }
}
