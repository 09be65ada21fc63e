/*
 * Keeps the in-memory mapping between tokens and sessions that single logout relies on, under
 * concurrent access. It holds the same SessionMappingValue in two expiring maps, one keyed by
 * session id and one by token. Value-conditional removes and replaces keep the two maps in step.
 * It records a pair, follows a change of session id, and removes a pair by token or by session id.
 */
package eu.zalsatro.digit.ecas.client.session;

import eu.zalsatro.digit.ecas.client.resolver.provider.AvailableCoexistingImplementationProvider;
import eu.zalsatro.digit.ecas.client.resolver.session.HttpSessionHandlerStrategy;
import eu.zalsatro.digit.ecas.client.util.concurrent.ConcurrentLinkedExpiringMap;
import eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

final class ConcurrentSingleLogOutSessionMapping implements CoexistingSingleLogOutSessionMapping, Serializable {

    private static final class CoexistingProvider extends AvailableCoexistingImplementationProvider {

        private CoexistingProvider() {
            super(CoexistingSingleLogOutSessionMapping.class, 1);
        }
    }

    /**
     * Each map holds at most this many entries, and each entry lives at most 86400 seconds, one
     * day.
     */
    private static final long CACHE_MAX_SIZE = 100000;
    private static final long TIME_TO_LIVE_SECONDS = 86400;
    private static final long serialVersionUID = 295803702392778794L;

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

    /**
     * {@inheritDoc}
     */
    @Override
    public void mapTokenAndSession(final String token, final HttpSession session) {
        CommonUtils.checkNotBlank(token, "token");
        CommonUtils.checkNotNull(session, "session");

        final String sessionId = HttpSessionHandlerStrategy.getInstance().getValidSessionId(session);
        if (null == sessionId) {
            // With no valid session id, the old mapping for the token is removed instead. A null
            // back-channel request is passed because removeMappingByToken never reads it.
            removeMappingByToken(token, null);
            return;
        }

        final SessionMappingValue value = new SessionMappingValue(sessionId, session, token);
        // The session-id entry is written first, and a different token it held before is unlinked
        // only if that token still points to the old value. The token entry is then written the
        // same way; for example, S1 moving from T1 to T2 leaves only T2 and S1.
        final SessionMappingValue previousValueFromSessionId = sessionIds.put(sessionId, value);

        if (null != previousValueFromSessionId && !previousValueFromSessionId.getToken().equals(token)) {
            tokens.remove(previousValueFromSessionId.getToken(), previousValueFromSessionId);
        }

        final SessionMappingValue previousValueFromToken = tokens.put(token, value);

        if (null != previousValueFromToken && !previousValueFromToken.getSessionId().equals(sessionId)) {
            sessionIds.remove(previousValueFromToken.getSessionId(), previousValueFromToken);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void changeSessionId(final String oldSessionId, final HttpSession session) {
        CommonUtils.checkNotBlank(oldSessionId, "oldSessionId");
        CommonUtils.checkNotNull(session, "session");

        final String sessionId = HttpSessionHandlerStrategy.getInstance().getValidSessionId(session);
        if (null == sessionId) {
            // Without a valid new id, the mapping under the old id is removed.
            removeMappingBySessionId(oldSessionId);
            return;
        }

        // An unknown old id leaves both maps untouched; otherwise the entry moves to the new id and
        // the token entry is replaced only where the stored value is still oldValue.
        final SessionMappingValue oldValue = sessionIds.get(oldSessionId);
        if (null != oldValue) {
            final String token = oldValue.getToken();
            final SessionMappingValue newValue = new SessionMappingValue(sessionId, session, token);
            if (sessionIds.remove(oldSessionId, oldValue)) {
                sessionIds.put(sessionId, newValue);
                tokens.replace(token, oldValue, newValue);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public HttpSession removeMappingByToken(final String token, final HttpServletRequest backChannelLogOutRequest) {
        CommonUtils.checkNotBlank(token, "token");
        // backChannelLogOutRequest is not read, so the result depends only on the token: the
        // mapped session, or null.
        final SessionMappingValue removedByToken = tokens.remove(token);
        if (null != removedByToken) {
            //noinspection SuspiciousMethodCalls
            sessionIds.remove(removedByToken.getSessionId(), removedByToken);
            return removedByToken.getSession();
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean removeMappingBySessionId(final String sessionId) {
        CommonUtils.checkNotBlank(sessionId, "sessionId");
        // Returns true only when the session id was mapped. The token entry is then removed only
        // if it still holds the same value.
        final SessionMappingValue removedBySessionId = sessionIds.remove(sessionId);
        if (null != removedBySessionId) {
            //noinspection SuspiciousMethodCalls
            tokens.remove(removedBySessionId.getToken(), removedBySessionId);
            return true;
        }
        return false;
    }
}
