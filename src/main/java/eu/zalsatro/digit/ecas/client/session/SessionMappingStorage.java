/*
 * Contract for storage that finds an HTTP session either by a mapping ID or by its own session ID.
 * changeSessionId keeps the session-ID lookup valid after a session is given a new ID, and both
 * remove methods return the session they dropped or null.
 */
package eu.zalsatro.digit.ecas.client.session;

import javax.servlet.http.HttpSession;

public interface SessionMappingStorage {
    /**

     Adds a session to the session mapping storage, associated with a specific mapping ID.

     @param mappingId    the mapping ID
     @param session      the session
     */
    void addSessionByMappingId(String mappingId, HttpSession session);

    /**

     Changes the session ID associated with a session in the session mapping storage.

     @param oldId the old session ID
     @param session   the new session
     */
    void changeSessionId(String oldId, HttpSession session);

    /**

     Removes a session from the session mapping storage by mapping ID.

     @param mappingId the mapping ID
     @return the removed session, or null if not found
     */
    HttpSession removeSessionByMappingId(String mappingId);

    /**

     Removes a session from the session mapping storage by session ID.

     @param sessionId the session ID
     @return the removed session, or null if not found
     */
    HttpSession removeSessionBySessionId(String sessionId);
}
