/*
 * Single sign-out handler for replicated sessions, built on AbstractSingleSignOutHandler.
 * Recording a session also stores a TicketToSessionMappingReplicationClusterNotification for the
 * token in that session. A logout for a token with no local session is forwarded by placing a
 * TokenClusterNotification in a short-lived session of the current request. The caller then gets
 * the SAML Requester status as the outcome.
 */
package eu.zalsatro.digit.ecas.client.session;

import eu.zalsatro.digit.ecas.client.constants.SessionConstant;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.logging.TicketAnonymizer;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;
import eu.zalsatro.digit.ecas.client.resolver.session.HttpSessionHandlerStrategy;
import eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * A single sign out handler that supports session replication and keeps control over the replication.
 */
public final class ClusterSingleSignOutHandler extends AbstractSingleSignOutHandler implements Serializable {

    /**
     * The logger.
     */
    private static final Logger LOG = ClientFactory.getInstance().getLogger(ClusterSingleSignOutHandler.class);

    private static final String SESSION_ATTRIBUTE_NAME =
            TokenClusterSingleLogOutNotification.class.getName();

    /**
     * The dispatching session expires after five seconds of inactivity, since it only carries the
     * notification.
     */
    private static final int SIGN_OUT_DISPATCHING_SESSION_TIMEOUT_SECONDS = 5;
    private static final long serialVersionUID = -9189534219334761225L;

    /**
     * Forward the single sign out through the replication of the session.
     * @param request the HttpServletRequest.
     * @param token the token for the session being destroyed.
     */
    private void forwardSingleLogOut(final HttpServletRequest request, final String token) {
        final TokenClusterNotification notifier = new TokenClusterNotification(token);
        // A session is created when the request has none, so the forward always has somewhere to
        // write.
        HttpSession dispatchingSession = HttpSessionHandlerStrategy.getInstance().getOrCreateSession(request);
        dispatchingSession.setMaxInactiveInterval(SIGN_OUT_DISPATCHING_SESSION_TIMEOUT_SECONDS);
        dispatchingSession.setAttribute(SESSION_ATTRIBUTE_NAME, notifier);
    }

    /**
     * Template method overridden to forward the single sign out via session replication.
     *
     * @param request the HttpServletRequest.
     * @param token the ECAS Ticket.
     */
    @Override
    protected String processTokenNotFoundLocally(final HttpServletRequest request, final String token) {
        //noinspection ConstantConditions
        forwardSingleLogOut(request, token);
        // After forwarding, the SAML 2.0 Requester status URN is returned as the result for this
        // token.
        return "urn:oasis:names:tc:SAML:2.0:status:Requester";
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("Duplicates")
    @Override
    public void recordSession(final HttpSession session, final String token, final String contextPath) {
        // The arguments are checked before any logging or recording; the token must be non-blank,
        // while contextPath only has to be non-null.
        CommonUtils.checkNotNull(session, "session");
        CommonUtils.checkNotBlank(token, "token");
        CommonUtils.checkNotNull(contextPath, "contextPath");

        if (LOG.isDebugEnabled()) {
            // Building the message calls session.toString, which can throw; such an exception only
            // produces another debug line, and recording goes on.
            try {
                LOG.debug("Recording session (" + session.toString() + ") for token \"" + token
                        + "\" in context \"" + contextPath + "\"");
            } catch (final Exception ex) {
                LOG.debug("Unable to debug session: " + ex, ex);
            }
        }
        // The superclass records first. The tracker attribute is then always overwritten with a
        // new one, with no check for an existing tracker.
        super.recordSession(session, token, contextPath);
        try {
            session.setAttribute(SessionConstant.SESSION_REPLICATION_NOTIFICATION.getName(),
                    new TicketToSessionMappingReplicationClusterNotification(token));
        } catch (final IllegalStateException invalidSession) {
            // An invalidated session makes setAttribute throw IllegalStateException; this is
            // logged at debug level only.
            if (LOG.isDebugEnabled()) {
                LOG.debug("Unable to record session for token \"" + TicketAnonymizer.anonymize(token) + "\": "
                        + invalidSession, invalidSession);
            }
        }
    }
}
