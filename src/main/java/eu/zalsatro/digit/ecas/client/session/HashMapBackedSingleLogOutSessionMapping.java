/*
 * Keeps the token and session pairs used for single logout in two HashMaps, one keyed by session
 * id and one by token, both holding the same SessionMappingValue for a pair. Mapping a pair evicts
 * stale entries so each token and session id belongs to at most one pair, changing a session id
 * re-keys an existing pair, and removing by either key clears both maps, cascading when they
 * disagree. All map access is under synchronized (this), which is reentrant, so the recursive
 * removals can run while holding it.
 */
package eu.zalsatro.digit.ecas.client.session;

import eu.zalsatro.digit.ecas.client.resolver.provider.AvailableCoexistingImplementationProvider;
import eu.zalsatro.digit.ecas.client.resolver.session.HttpSessionHandlerStrategy;
import eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Thread-safe implementation of an {@link CoexistingSingleLogOutSessionMapping} based on {@link HashMap} java SE class.
 *
 */
final class HashMapBackedSingleLogOutSessionMapping
        implements CoexistingSingleLogOutSessionMapping, Serializable {

    /**
     * Default unique serialVersionUID.
     */
    private static final long serialVersionUID = -63218130362704327L;

    /**
     * This provider will be available unless the coexisting class (see
     * {@link CoexistingSingleLogOutSessionMapping}, signifying a different specialized implementation is available,
     * forcing this class to be skipped.
     */
    private static final class CoexistingProvider extends AvailableCoexistingImplementationProvider {
        private CoexistingProvider() {
            super(CoexistingSingleLogOutSessionMapping.class, 0);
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
     * {@inheritDoc}
     */
    public void mapTokenAndSession(final String token, final HttpSession session) {
        CommonUtils.checkNotBlank(token, "token");
        CommonUtils.checkNotNull(session, "session");

        // A null id marks an unusable session; the token's existing pair is dropped instead, with
        // no logout request to pass along.
        final String sessionId = HttpSessionHandlerStrategy.getInstance().getValidSessionId(session);

        if (null == sessionId) {
            // invalid mapping
            removeMappingByToken(token, null);
            return;
        }

        // One object for both maps, so removals can tell by identity whether the two sides agree.
        final SessionMappingValue value = new SessionMappingValue(sessionId, session, token);

        synchronized (this) {
            // Example: S1 held T1 and is now mapped to T2; T1 is dropped from tokens so it no
            // longer leads to S1.
            final SessionMappingValue previousValueFromSessionId =
                    (SessionMappingValue) sessionIds.put(sessionId, value);
            if (null != previousValueFromSessionId
                    && !previousValueFromSessionId.getToken().equals(token)) {
                tokens.remove(previousValueFromSessionId.getToken());
            }

            // Example: T1 held S1 and is now mapped to S2; S1 is dropped from sessionIds.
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

        final String sessionId = HttpSessionHandlerStrategy.getInstance().getValidSessionId(session);

        // With no valid new id the pair under the old id is removed instead of moved.
        if (null == sessionId) {
            // invalid session
            removeMappingBySessionId(oldSessionId);
            return;
        }

        synchronized (this) {
            // Nothing is created when the old id is unknown; otherwise the pair keeps its token
            // and takes the new id and session in both maps.
            final SessionMappingValue previousValueFromSessionId =
                    (SessionMappingValue) sessionIds.remove(oldSessionId);
            if (null != previousValueFromSessionId) {
                final String token = previousValueFromSessionId.getToken();

                final SessionMappingValue newValue =
                        new SessionMappingValue(sessionId, session, token);

                sessionIds.put(sessionId, newValue);
                tokens.put(token, newValue);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public HttpSession removeMappingByToken(final String token,
            final HttpServletRequest backChannelLogOutRequest) {
        CommonUtils.checkNotBlank(token, "token");

        synchronized (this) {
            final SessionMappingValue previousValueFromToken =
                    (SessionMappingValue) tokens.remove(token);

            if (null != previousValueFromToken) {
                final SessionMappingValue previousValueFromSessionId =
                        (SessionMappingValue) sessionIds.remove(previousValueFromToken.getSessionId());

                // Only when the maps disagreed, with the session id owned by another token: that
                // token is removed too, passing the same request. Each call removes before
                // recursing, so T1 to (S1,T1) with S1 to (S1,T2) removes T1, S1 and then T2.
                if (null != previousValueFromSessionId
                        && previousValueFromSessionId != previousValueFromToken
                        && !token.equals(previousValueFromSessionId.getToken())) {
                    removeMappingByToken(previousValueFromSessionId.getToken(), backChannelLogOutRequest);
                }

                // The session that the given token led to; null below when the token was not
                // stored.
                return previousValueFromToken.getSession();
            }
        }

        return null;
    }

    /**
     * {@inheritDoc}
     */
    public boolean removeMappingBySessionId(final String sessionId) {
        CommonUtils.checkNotBlank(sessionId, "sessionId");

        synchronized (this) {
            final SessionMappingValue previousValueFromSessionId =
                    (SessionMappingValue) sessionIds.remove(sessionId);

            if (null != previousValueFromSessionId) {
                final SessionMappingValue previousValueFromToken =
                        (SessionMappingValue) tokens.remove(previousValueFromSessionId.getToken());

                // Same cascade seen from the session-id side.
                if (null != previousValueFromToken
                        && previousValueFromToken != previousValueFromSessionId
                        && !sessionId.equals(previousValueFromToken.getSessionId())) {
                    removeMappingBySessionId(previousValueFromToken.getSessionId());
                }

                // True only when the given id was stored, regardless of any cascade.
                return true;
            }
        }

        return false;
    }
}
