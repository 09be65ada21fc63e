package eu.zalsatro.digit.ecas.client.http.ajax;

import eu.zalsatro.digit.ecas.client.http.HttpRedirector;
import eu.zalsatro.digit.ecas.client.http.LoginParameters;

import java.io.IOException;
import java.io.Serializable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Implementation sending 401.
 */
public final class UnauthorizedHttpRedirector extends AbstractAjaxHttpRedirector implements HttpRedirector,
        Serializable {
    /**
     * Generated serial version UID
     */
    private static final long serialVersionUID = 6394486266587220628L;

    /**
     * {@inheritDoc}
     */
    public void handleAjaxRequest(final HttpServletRequest req, final HttpServletResponse res,
                                  @SuppressWarnings("unused") final LoginParameters parms)
            throws IOException, ServletException {
        // Send back a quiet 401 to allow the ajax manage it himself
        res.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
    }
}
