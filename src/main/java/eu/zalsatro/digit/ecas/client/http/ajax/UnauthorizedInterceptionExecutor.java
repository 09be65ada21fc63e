/*
 * Answers an intercepted request with an empty 401 Unauthorized status and commits the response at
 * once; the request and filter chain are not used, so nothing further down the chain runs.
 */
package eu.zalsatro.digit.ecas.client.http.ajax;

import eu.zalsatro.digit.ecas.client.http.InterceptionExecutor;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class answers an intercepted AJAX redirection with a 401 status instead of a redirect.
 *
 * @see #executeInterception(HttpServletRequest, HttpServletResponse, FilterChain)
 */
public final class UnauthorizedInterceptionExecutor implements InterceptionExecutor {
    /**
     * The generated serial version UID.
     */
    private static final long serialVersionUID = -5751965354697881584L;

    /**
     * Executes the AJAX interception by sending a 401 status and flushing the response.
     *
     * @param req The current servlet request (not null).
     * @param res The current servlet response (not null).
     * @param fc  The current filter chain (may be null).
     */
    public void executeInterception(final HttpServletRequest req,
                                    final HttpServletResponse res,
                                    @SuppressWarnings("unused") final FilterChain fc)
            throws IOException, ServletException {
        // The status must be set before the flush, since a committed response no longer accepts a
        // status change.
        res.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        // Flushing commits the response, so a later sendRedirect on it would throw
        // IllegalStateException instead of sending the client elsewhere.
        res.flushBuffer();
    }
}
