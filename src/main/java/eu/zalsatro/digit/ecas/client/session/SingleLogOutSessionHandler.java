/*
 * Session side of single log-out: recordTokenToSessionMapping records which session a token
 * belongs to, destroySessionByToken ends that session, and the two event methods keep the record
 * current when a session's ID changes or the session ends.
 */
package eu.zalsatro.digit.ecas.client.session;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;

/**
 * Interface defining the destroying of a session on single log out
 * requests.
 */
public interface SingleLogOutSessionHandler {

    void recordTokenToSessionMapping(String token, HttpSession session);

    /**
     * @param token the token in order to locate the session
     */
    boolean destroySessionByToken(String token, HttpServletRequest request);

    void sessionIdChanged(HttpSessionEvent httpSessionEvent, String oldSessionId);

    void sessionDestroyed(HttpSessionEvent httpSessionEvent);

}
