/*
 * AJAX redirector that never redirects AJAX requests; it answers them with the shared JSON error
 * body. Non-AJAX requests still get the normal in-window redirect from the base class.
 */
package eu.zalsatro.digit.ecas.client.http.ajax;

import eu.zalsatro.digit.ecas.client.http.HttpRedirector;
import eu.zalsatro.digit.ecas.client.http.LoginParameters;

import java.io.IOException;
import java.io.Serializable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class implements a strategy for in-window redirection in an ajax environment by sending a JSON error.
 * 
 * <pre>
 * Content-Type: application/json
 * { "success" : false, "status" : "ECAS_AUTHENTICATION_REQUIRED", "code" : 303, "message" : "session expired" }
 * </pre>
 */
public final class JsonHttpRedirector extends AbstractAjaxHttpRedirector implements HttpRedirector, Serializable {

    private static final long serialVersionUID = -2430923241336379356L;

    /**
     * Public here although the hook is protected in the base class, so outside code can call it
     * directly; request and login parameters are unused.
     */
    public void handleAjaxRequest(final HttpServletRequest request, final HttpServletResponse response, 
            final LoginParameters loginParameters) throws IOException, ServletException {
        JsonErrorHandler.getInstance().commitJsonErrorResponse(response);
    }
}
