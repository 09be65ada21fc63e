/*
 * Answers an intercepted request by handing only the response to the JsonErrorHandler instance
 * from getInstance(), which writes the JSON error; the request and filter chain are ignored, so
 * the chain never continues.
 */
package eu.zalsatro.digit.ecas.client.http.ajax;

import eu.zalsatro.digit.ecas.client.http.InterceptionExecutor;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Implementation sending an error response in JSON format.
 */
public final class JsonInterceptionExecutor implements InterceptionExecutor {
    /**
     * Generated serial version UID
     */
    private static final long serialVersionUID = 4769982174280330829L;

    /**
     * Executes the AJAX interception by committing a JSON error response.
     *
     * @param req The current servlet request (not null).
     * @param res The current servlet response (not null).
     * @param fc  The current filter chain (may be null).
     */
    public void executeInterception(final HttpServletRequest req, final HttpServletResponse res, final FilterChain fc)
            throws IOException, ServletException {
        // Nothing from the request is passed on, so the error content depends on JsonErrorHandler
        // alone.
        JsonErrorHandler.getInstance().commitJsonErrorResponse(res);
    }
}
