/*
 * Keeps a two-way index between session ids and tokens, where both maps hold the same
 * SessionMappingValue carrying the session id, the session and the token, so either key leads to
 * the other. Adding a pair evicts stale entries on the opposite map, changing a session id re-keys
 * an existing pair under its token, and removing by either key also clears the matching entry in
 * the other map. All map access runs inside synchronized (this), and the recursive removals rely
 * on that lock being reentrant.
 */
package eu.zalsatro.digit.ecas.client.session;

import eu.zalsatro.digit.ecas.client.resolver.provider.AvailableCoexistingImplementationProvider;
import eu.zalsatro.digit.ecas.client.resolver.session.HttpSessionHandlerStrategy;
import eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

/**
 * Thread-safe storage of a mapping from session ids to session and/or tokens based on {@link HashMap} java
 * SE class.
 *
 */
public final class HashMapBackedSessionMappingStorage implements CoexistingSessionMappingStorage,
        Serializable {

    /**
     * Default unique serialVersionUID.
     */
    private static final long serialVersionUID = -3640473099842844052L;

    /**
     * This provider will be available unless the coexisting class (see {@link CoexistingSessionMappingStorage},
     * signifying a different specialized implementation is available, forcing this class to be skipped.
     */
    private static final class CoexistingProvider extends AvailableCoexistingImplementationProvider {
        private CoexistingProvider() {
            super(CoexistingSessionMappingStorage.class, 0);
        }
    }

    /**
     * The map of session id to a mapping value containing both the session as well as the corresponding token.
     */
    private final Map sessionIds = new HashMap();

    /**
     * The map of token to a mapping value containing both the session as well as the corresponding session id.
     */
    private final Map tokens = new HashMap();

    /**
     * Constructs a new instance.
     */
    HashMapBackedSessionMappingStorage() {
        super();
    }

    /**
     * {@inheritDoc}
     */
    public void addSessionByMappingId(final String token, final HttpSession session) {
        CommonUtils.checkNotBlank(token, "token");
        CommonUtils.checkNotNull(session, "session");

        // The id comes from the strategy rather than session.getId(). A null result means an
        // unusable session, so the token's old pair is dropped instead of being kept.
        final String sessionId = HttpSessionHandlerStrategy.getInstance().getValidSessionId(session);

        if (null == sessionId) {
            // invalid mapping
            removeSessionByMappingId(token);
            return;
        }

        // Built outside the lock; the same object goes into both maps, which lets the removal
        // methods compare entries by identity.
        final SessionMappingValue value = new SessionMappingValue(sessionId, session, token);

        synchronized (this) {
            // Example: session S1 was paired with token T1 and is now added with T2; the put
            // replaces S1's entry, and T1 is removed from tokens so it no longer leads to S1.
            final SessionMappingValue previousValueFromSessionId =
                    (SessionMappingValue) sessionIds.put(sessionId, value);
            if (null != previousValueFromSessionId
                    && !previousValueFromSessionId.getToken().equals(token)) {
                tokens.remove(previousValueFromSessionId.getToken());
            }

            // Example: token T1 was paired with session S1 and is now added with S2; S1 is removed
            // from sessionIds, leaving each token and each session id in at most one pair.
            final SessionMappingValue previousValueFromToken =
                    (SessionMappingValue) tokens.put(token, value);

            if (null != previousValueFromToken
                    && !previousValueFromToken.getSessionId().equals(sessionId)) {
                sessionIds.remove(previousValueFromToken.getSessionId());
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void changeSessionId(final String oldSessionId, final HttpSession session) {
        CommonUtils.checkNotBlank(oldSessionId, "oldSessionId");
        CommonUtils.checkNotNull(session, "session");

        // If the session has no valid id any more, the pair stored under the old id is removed
        // rather than re-keyed.
        final String sessionId = HttpSessionHandlerStrategy.getInstance().getValidSessionId(session);

        if (null == sessionId) {
            // invalid session
            removeSessionBySessionId(oldSessionId);
            return;
        }

        synchronized (this) {
            // An unknown old id leaves both maps untouched, so this method only moves existing
            // pairs and does not create one.
            final SessionMappingValue previousValueFromSessionId =
                    (SessionMappingValue) sessionIds.remove(oldSessionId);
            if (null != previousValueFromSessionId) {
                final String token = previousValueFromSessionId.getToken();
                final SessionMappingValue newValue =
                        new SessionMappingValue(sessionId, session, token);

                // The token entry is overwritten with the new value so both maps again share one
                // object.
                sessionIds.put(sessionId, newValue);
                tokens.put(token, newValue);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public HttpSession removeSessionByMappingId(final String token) {
        CommonUtils.checkNotBlank(token, "token");

        synchronized (this) {
            final SessionMappingValue previousValueFromToken =
                    (SessionMappingValue) tokens.remove(token);

            if (null != previousValueFromToken) {
                final SessionMappingValue previousValueFromSessionId =
                        (SessionMappingValue) sessionIds.remove(previousValueFromToken.getSessionId());

                // Runs only when the session id's entry belonged to another token, meaning the
                // maps were out of step, and that token is removed too. Each call removes entries
                // before recursing, so the chain ends: T1 to (S1,T1) with S1 to (S1,T2) removes
                // T1, S1, then T2.
                if (null != previousValueFromSessionId
                        && previousValueFromSessionId != previousValueFromToken
                        && !token.equals(previousValueFromSessionId.getToken())) {
                    removeSessionByMappingId(previousValueFromSessionId.getToken());
                }

                // Returns the session of the entry found under the token, not any session removed
                // by the cascade; null below means the token was unknown.
                return previousValueFromToken.getSession();
            }
        }

        return null;
    }

    /**
     * {@inheritDoc}
     */
    public HttpSession removeSessionBySessionId(final String sessionId) {
        CommonUtils.checkNotBlank(sessionId, "sessionId");

        synchronized (this) {
            final SessionMappingValue previousValueFromSessionId =
                    (SessionMappingValue) sessionIds.remove(sessionId);

            if (null != previousValueFromSessionId) {
                final SessionMappingValue previousValueFromToken =
                        (SessionMappingValue) tokens.remove(previousValueFromSessionId.getToken());

                // Mirror of the token case: a token entry pointing at a different session id
                // causes that id to be removed as well.
                if (null != previousValueFromToken
                        && previousValueFromToken != previousValueFromSessionId
                        && !sessionId.equals(previousValueFromToken.getSessionId())) {
                    removeSessionBySessionId(previousValueFromToken.getSessionId());
                }

                return previousValueFromSessionId.getSession();
            }
        }

        return null;
    }
}
