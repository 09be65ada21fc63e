package eu.zalsatro.digit.ecas.client.session;

import eu.zalsatro.digit.ecas.client.resolver.session.SessionCreationRuntimeException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Instances of this class capture the session and the ticket and keep a mapping between the session
 * and the corresponding ticket.
 */
public interface SingleSignOutHandler {
    /**
     * Destroys the session of the given request.
     *
     * @param request the current HTTP servlet request
     * @return the logout ticket if found
     */
    String destroySession(HttpServletRequest request);

    /**
     * Destroys the session associated with the given token ID, if any.
     *
     * @param token the token id
     * @return true if a session was found and was destroyed, false otherwise
     */
    boolean destroySessionByToken(String token);

    /**
     * Gets the SessionMappingStorage associated with the current instance of this handler.
     *
     * @return the session storage
     */
    SessionMappingStorage getSessionMappingStorage();

    /**
     * Tests whether the given HTTP request is a plain logout request.
     *
     * @param request the current HTTP servlet request
     * @return true if the given HTTP request is a plain logout request, false otherwise
     */
    boolean isLogoutRequest(HttpServletRequest request);

    /**
     * Tests whether the given HTTP request contains a service ticket.
     *
     * @param request the current HTTP servlet request
     * @return true if the request contains a service ticket, false otherwise
     */
    boolean isTokenRequest(HttpServletRequest request);

    /**
     * Records the session.
     *
     * @param request the current HTTP servlet request
     * @throws IllegalStateException           if this is called without actually looking for an ECAS authentication ticket
     * @throws SessionCreationRuntimeException if the session cannot be created
     */
    void recordSession(HttpServletRequest request) throws IllegalStateException, SessionCreationRuntimeException;

    /**
     * Records the session.
     *
     * @param session the HTTP session
     * @param ticket  the ECAS ticket
     * @param context the context path of the web app
     */
    void recordSession(HttpSession session, String ticket, String context);
}
