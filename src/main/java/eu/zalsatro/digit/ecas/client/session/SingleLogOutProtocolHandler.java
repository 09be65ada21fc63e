/*
 * Protocol side of single log-out: isLogoutRequest decides whether a request is one, extractToken
 * pulls out the token used to find the session, and sendLogOutResponse reports the outcome.
 */
package eu.zalsatro.digit.ecas.client.session;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Interface representing handling of a single log out request in various
 * protocols, e.g. CAS, SAML2 etc.
 */
public interface SingleLogOutProtocolHandler {

    String extractToken(HttpServletRequest request) throws IOException;

    boolean isLogoutRequest(HttpServletRequest request);

    void sendLogOutResponse(boolean isSuccess, HttpServletRequest request, HttpServletResponse response) throws IOException;
}
