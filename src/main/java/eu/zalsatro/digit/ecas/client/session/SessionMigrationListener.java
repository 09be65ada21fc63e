package eu.zalsatro.digit.ecas.client.session;

import javax.servlet.http.HttpSession;

/**
 * Listener notified when a session migration takes place.
 */
public interface SessionMigrationListener {

    /**
     * Called when a session has migrated.
     *
     * @param sessionId the session ID
     * @param session the session
     */
    void sessionMigrated(String sessionId, HttpSession session);
}
