/*
 * Connects token recording, back-channel logout and servlet session events to a
 * SingleLogOutSessionMapping, which holds the token and session pairs. Recording stores a pair for
 * a session with a valid id, a logout for a token removes its pair and invalidates the session it
 * led to, and session destruction or an id change keeps the mapping in step with the container.
 * This class adds invalidation, debug logging with anonymized tokens and a hook for tokens with no
 * local session.
 */
package eu.zalsatro.digit.ecas.client.session;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.logging.TicketAnonymizer;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;
import eu.zalsatro.digit.ecas.client.resolver.session.HttpSessionHandlerStrategy;
import eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;

/**
 * Default implementation for {@link SingleLogOutSessionHandler}
 *
 */
class DefaultSingleLogOutSessionHandler implements SingleLogOutSessionHandler {

    /**
     * Log instance for all Logging output.
     */
    private static final Logger LOG = ClientFactory.getInstance()
            .getLogger(DefaultSingleLogOutSessionHandler.class);

    /**
     * The store of pairs; every method here reads or changes pairs only through it.
     */
    private final SingleLogOutSessionMapping singleLogOutSessionMapping;

    /**
     * @param singleLogOutSessionMapping non-<CODE>null</CODE> cache for mapping tokens to session ids and back.
     */
    DefaultSingleLogOutSessionHandler(final SingleLogOutSessionMapping singleLogOutSessionMapping) {
        this.singleLogOutSessionMapping = singleLogOutSessionMapping;
    }

    /**
     * Logs debug data about the session.
     *
     * @param token   non-<CODE>null</CODE> token the session belongs to.
     * @param session non-<CODE>null</CODE> session to save a mapping to.
     */
    void debugStartSession(final String token, final HttpSession session) {
        // Checked even when debug logging is off, so recordTokenToSessionMapping rejects a null
        // session or blank token before the mapping is touched.
        CommonUtils.checkNotNull(session, "session");
        CommonUtils.checkNotBlank(token, "token");

        if (LOG.isDebugEnabled()) {
            // A failure while building the message, such as from the session's toString, is logged
            // instead of stopping the recording.
            try {
                LOG.debug("Recording session (" + session
                        + ") for token \"" + TicketAnonymizer.anonymize(token));
            } catch (final Exception ex) {
                LOG.debug("Unable to debug session: " + ex, ex);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public boolean destroySessionByToken(final String token,
            final HttpServletRequest backChannelLogOutRequest) {
        final boolean debugEnabled = LOG.isDebugEnabled();
        // The pair is removed first; the returned session is the one the token led to, and null
        // means no pair was stored.
        final HttpSession session =
                singleLogOutSessionMapping.removeMappingByToken(token, backChannelLogOutRequest);

        if (null != session) {
            // Read before invalidation so the log lines can name the session.
            final String sessionId = HttpSessionHandlerStrategy.getInstance().getValidSessionId(session);
            if (debugEnabled) {
                LOG.debug("Invalidating session [" + sessionId + "] for token ["
                        + TicketAnonymizer.anonymize(token) + "]");
            }
            try {
                HttpSessionHandlerStrategy.getInstance().invalidateSession(session);
            } catch (final IllegalStateException sessionAlreadyInvalid) {
                if (debugEnabled && null != sessionId) {
                    LOG.debug("Could not invalidate session [" + sessionId + "] for token ["
                            + TicketAnonymizer.anonymize(token) + "] due to " + sessionAlreadyInvalid,
                            sessionAlreadyInvalid);
                }
            }
            return true;
        } else if (debugEnabled) {
            LOG.debug("No session found for token [" + TicketAnonymizer.anonymize(token) + "]");
        }

        // Reached only when no session was found; subclasses may react through this hook before
        // false is returned.
        processTokenNotFoundLocally(token, backChannelLogOutRequest);
        return false;
    }

    /**
     * This method is to be overridden by executions which need to be aware if a token was not found locally.
     *
     * @param token                    the token which was not found
     * @param backChannelLogOutRequest the logout request which contains the token
     */
    void processTokenNotFoundLocally(final String token,
            final HttpServletRequest backChannelLogOutRequest) {
    }

    /**
     * {@inheritDoc}
     */
    public void recordTokenToSessionMapping(final String token, final HttpSession session) {
        debugStartSession(token, session);

        // A session without a valid id records nothing. Otherwise its old pair is removed first,
        // e.g. session S1 paired with T1 and now recorded with T2 ends with only S1 and T2 stored.
        final String id = HttpSessionHandlerStrategy.getInstance().getValidSessionId(session);
        if (null != id) {
            singleLogOutSessionMapping.removeMappingBySessionId(id);
            singleLogOutSessionMapping.mapTokenAndSession(token, session);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void sessionDestroyed(final HttpSessionEvent event) {
        final HttpSession session = event.getSession();
        // Uses the container id rather than the valid-id lookup, so cleanup does not depend on the
        // ending session still counting as valid.
        final String sessionId = session.getId();

        singleLogOutSessionMapping.removeMappingBySessionId(sessionId);
    }

    /**
     * {@inheritDoc}
     */
    public void sessionIdChanged(final HttpSessionEvent event, final String oldSessionId) {
        final HttpSession session = event.getSession();
        // The old id comes from the container event; the mapping re-keys the pair to the session's
        // current id.
        singleLogOutSessionMapping.changeSessionId(oldSessionId, session);
    }

    public String toString() {
        return getClass().getName() + "{" +
                "singleLogOutSessionMapping=" + singleLogOutSessionMapping +
                '}';
    }
}
