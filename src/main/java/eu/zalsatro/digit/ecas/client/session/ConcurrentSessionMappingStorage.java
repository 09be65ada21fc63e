/*
 * Keeps an in-memory, two-way mapping between ECAS tokens and HTTP sessions for concurrent
 * requests. Two expiring maps, one keyed by session id and one by token, hold the same
 * SessionMappingValue objects, and every write updates both so either key finds the pair. Stale
 * pairs are removed only where the map still holds the expected value, so an entry another thread
 * has just replaced stays. Entries also drop out once a map's size cap or time to live is reached.
 */
package eu.zalsatro.digit.ecas.client.session;

import eu.zalsatro.digit.ecas.client.resolver.provider.AvailableCoexistingImplementationProvider;
import eu.zalsatro.digit.ecas.client.resolver.session.HttpSessionHandlerStrategy;
import eu.zalsatro.digit.ecas.client.util.concurrent.ConcurrentLinkedExpiringMap;
import eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpSession;

/**
 * In memory session storage.
 */
public final class ConcurrentSessionMappingStorage implements CoexistingSessionMappingStorage, Serializable {

    private static final class CoexistingProvider extends AvailableCoexistingImplementationProvider {

        private CoexistingProvider() {
            // Passes the CoexistingSessionMappingStorage interface to the
            // coexisting-implementation provider base class.
            super(CoexistingSessionMappingStorage.class, 1);
        }
    }

    /**
     * Each map holds at most this many entries, and each entry lives at most 86400 seconds, that
     * is one day.
     */
    private static final long CACHE_MAX_SIZE = 100000;
    private static final long TIME_TO_LIVE_SECONDS = 86400;
    private static final long serialVersionUID = 3673529834999938174L;

    /**
     * Invariant: a value stored under session id S with token T is also stored under T in tokens,
     * as the same object.
     */
    private final ConcurrentLinkedExpiringMap<String, SessionMappingValue> sessionIds;
    private final ConcurrentLinkedExpiringMap<String, SessionMappingValue> tokens;

    {
        //noinspection unchecked
        sessionIds = ConcurrentLinkedExpiringMap.<String, SessionMappingValue>newExpiringMapBuilder()
                .maximumWeightedCapacity(CACHE_MAX_SIZE)
        .timeToLive(TIME_TO_LIVE_SECONDS, TimeUnit.SECONDS)
                .build();
        //noinspection unchecked
        tokens = ConcurrentLinkedExpiringMap.<String, SessionMappingValue>newExpiringMapBuilder()
                .maximumWeightedCapacity(CACHE_MAX_SIZE)
        .timeToLive(TIME_TO_LIVE_SECONDS, TimeUnit.SECONDS)
                .build();
    }

    ConcurrentSessionMappingStorage() {
    }

    /**
     * Add a session.
     *
     * @param token the token for the session.
     * @param session the session.
     */
    @Override
    public void addSessionByMappingId(final String token, final HttpSession session) {
        CommonUtils.checkNotBlank(token, "token");
        CommonUtils.checkNotNull(session, "session");

        // When no valid session id comes back, nothing is recorded, and any earlier mapping for
        // this token is removed.
        final String sessionId = HttpSessionHandlerStrategy.getInstance().getValidSessionId(session);
        if (null == sessionId) {
            removeSessionByMappingId(token);
            return;
        }

        final SessionMappingValue value = new SessionMappingValue(sessionId, session, token);
        // Example: S1 was mapped to T1, and now T2 is added for S1. The put returns the T1 value,
        // and T1 is removed from tokens only if it still points to that value.
        final SessionMappingValue previousValueFromSessionId = sessionIds.put(sessionId, value);

        if (null != previousValueFromSessionId && !previousValueFromSessionId.getToken().equals(token)) {
            tokens.remove(previousValueFromSessionId.getToken(), previousValueFromSessionId);
        }

        // Likewise, if T2 had been mapped to S0, the S0 entry is removed only if it still holds
        // that old value, leaving the single pair T2 and S1.
        final SessionMappingValue previousValueFromToken = tokens.put(token, value);

        if (null != previousValueFromToken && !previousValueFromToken.getSessionId().equals(sessionId)) {
            sessionIds.remove(previousValueFromToken.getSessionId(), previousValueFromToken);
        }
    }

    /**
     * change the  session id of an session.
     *
     * @param oldSessionId the old session id
     * @param session the session with an new session id.
     */
    public void changeSessionId(final String oldSessionId, final HttpSession session) {
        CommonUtils.checkNotBlank(oldSessionId, "oldSessionId");
        CommonUtils.checkNotNull(session, "session");

        final String sessionId = HttpSessionHandlerStrategy.getInstance().getValidSessionId(session);
        if (null == sessionId) {
            // Without a valid new id, the mapping under the old id is dropped entirely.
            removeSessionBySessionId(oldSessionId);
            return;
        }

        // The token comes from the entry under the old id and goes into a new value with the new
        // id: the entry moves from the old id to the new one, and the token's entry is swapped only
        // where it still equals oldValue. An unknown old id changes nothing.
        final SessionMappingValue oldValue = sessionIds.get(oldSessionId);
        if (null != oldValue) {
            final String token = oldValue.getToken();
            final SessionMappingValue newValue = new SessionMappingValue(sessionId, session, token);
            sessionIds.remove(oldSessionId, oldValue);
            sessionIds.put(sessionId, newValue);
            tokens.replace(token, oldValue, newValue);
        }
    }

    /**
     * Remove the session by the mapping id (token).
     *
     * @param token The mapping id.
     * @return The session removed.
     */
    @Override
    public HttpSession removeSessionByMappingId(final String token) {
        CommonUtils.checkNotBlank(token, "token");
        // Removal starts from the token map. The session-id entry is then dropped only if it still
        // holds the same value, and the result is the stored session, or null for an unknown
        // token.
        final SessionMappingValue removedByToken = tokens.remove(token);
        if (null != removedByToken) {
            //noinspection SuspiciousMethodCalls
            sessionIds.remove(removedByToken.getSessionId(), removedByToken);
            return removedByToken.getSession();
        }
        return null;
    }

    /**
     * Removes the session with the specified id.
     *
     * @param sessionId the sessionId of the session being destroyed.
     * @return The removed session.
     */
    @Override
    public HttpSession removeSessionBySessionId(final String sessionId) {
        CommonUtils.checkNotBlank(sessionId, "sessionId");
        // Mirrors removal by token, starting from the session-id map and returning the stored
        // session or null.
        final SessionMappingValue removedBySessionId = sessionIds.remove(sessionId);
        if (null != removedBySessionId) {
            //noinspection SuspiciousMethodCalls
            tokens.remove(removedBySessionId.getToken(), removedBySessionId);
            return removedBySessionId.getSession();
        }
        return null;
    }
}
