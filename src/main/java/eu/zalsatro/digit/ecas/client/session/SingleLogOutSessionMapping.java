/*
 * Stores token-to-session links: they are added by mapTokenAndSession, removed by token or by
 * session ID, and rekeyed by changeSessionId when a session's ID changes.
 */
package eu.zalsatro.digit.ecas.client.session;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public interface SingleLogOutSessionMapping {

    void mapTokenAndSession(String token, HttpSession session);

    HttpSession removeMappingByToken(String token, HttpServletRequest request);

    boolean removeMappingBySessionId(String sessionId);

    void changeSessionId(String oldId, HttpSession session);
}
