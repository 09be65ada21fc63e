/*
 * Gateway redirector whose failed-peek response is the shared JSON error body instead of a
 * redirect, so client scripts can react to missing SSO.
 */
package eu.zalsatro.digit.ecas.client.http.ajax;

import eu.zalsatro.digit.ecas.client.http.LoginParameters;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Class sending a JSON error response in response to a gateway AJAX request failing the SSO availability test.
 * 
 * <pre>
 * Content-Type: application/json
 * { "success" : false, "status" : "ECAS_AUTHENTICATION_REQUIRED", "code" : 303, "message" : "session expired" }
 * </pre>
 * 
 */
public final class JsonGatewayAjaxHttpRedirector extends AbstractGatewayAjaxHttpRedirector {

    @Override
    protected void handleFailedGatewayAjaxRequest(HttpServletRequest request, HttpServletResponse response,
            LoginParameters loginParameters) throws IOException, ServletException {
        // Only the response is used; request and login parameters are ignored, and no status code
        // is set here.
        JsonErrorHandler.getInstance().commitJsonErrorResponse(response);
    }
}
