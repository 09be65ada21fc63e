/*
 * Keeps a two-way mapping between tokens and HTTP sessions so that a session can be found and
 * removed by either its token or its session ID. Each map is kept as the inverse of the other, and
 * every method changes both maps while holding the instance lock.
 */
package eu.zalsatro.digit.ecas.client.session;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

final public class HashMapBackedSessionMappingStorage implements SessionMappingStorage, Serializable {
    private static final Logger LOG = ClientFactory.getInstance().getLogger(HashMapBackedSessionMappingStorage.class);

    private final Map TOKEN_TO_SESSIONS = new HashMap();       // Token => the associated Session
    private final Map SESSION_ID_TO_TOKENS = new HashMap();    // Session ID => the associated Token

    public synchronized void addSessionByMappingId(final String token, final HttpSession session) {
        // An earlier pairing on either side is replaced. If session S held token A and is now
        // added with token B, A's entry is removed. If B pointed at another session T, T's ID
        // entry is removed, so each token maps to one session.
        String previousToken = (String) SESSION_ID_TO_TOKENS.put(session.getId(), token);
        HttpSession previousSession = (HttpSession) TOKEN_TO_SESSIONS.put(token, session);

        if (null != previousToken && !previousToken.equals(token)) {
            TOKEN_TO_SESSIONS.remove(previousToken);
        }

        if (null != previousSession && !previousSession.getId().equals(session.getId())) {
            SESSION_ID_TO_TOKENS.remove(previousSession.getId());
        }
    }

    public HttpSession removeSessionBySessionId(final String sessionId) {
        synchronized (this) {
            String token = (String) SESSION_ID_TO_TOKENS.remove(sessionId);
            if (null != token) {
                return (HttpSession) TOKEN_TO_SESSIONS.remove(token);
            }
        }
        return null;
    }

    public HttpSession removeSessionByMappingId(String identifier) {
        HttpSession session;
        synchronized (this) {
            session = (HttpSession) TOKEN_TO_SESSIONS.remove(identifier);
            if (null != session) {
                SESSION_ID_TO_TOKENS.remove(session.getId());
            }

        }
        return session;
    }

    public void changeSessionId(final String oldSessionId, final HttpSession session) {
        synchronized (this) {
            // Re-keys the token under the session's new ID and points it at the given session. An
            // unknown old ID changes nothing.
            final String token = (String) SESSION_ID_TO_TOKENS.remove(oldSessionId);
            if (null != token) {
                SESSION_ID_TO_TOKENS.put(session.getId(), token);
                TOKEN_TO_SESSIONS.put(token, session);
            }
        }
    }
}
