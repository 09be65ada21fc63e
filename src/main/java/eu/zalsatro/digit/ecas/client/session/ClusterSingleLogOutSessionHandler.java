/*
 * Extends the default single logout handler for clustered deployments where HTTP sessions are
 * replicated between nodes. When a logout token has no local session, it stores a notification in
 * a short-lived session of the back-channel request, so the notification travels with that
 * session's replication. When a token is mapped to a session, it also places a replication tracker
 * in that session, while sessionMigrated records the mapping without touching the tracker. As a
 * ServletContextListener it registers its servlet context with
 * TokenClusterSingleLogOutNotification on start and unregisters it on shutdown.
 */
package eu.zalsatro.digit.ecas.client.session;

import eu.zalsatro.digit.ecas.client.constants.SessionConstant;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.logging.TicketAnonymizer;
import eu.zalsatro.digit.ecas.client.resolver.context.ServletContextStrategy;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;
import eu.zalsatro.digit.ecas.client.resolver.session.HttpSessionHandlerStrategy;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.jetbrains.annotations.NotNull;

/**
 * A single sign out handler that supports session replication and keeps control over the replication.
 */
@SuppressWarnings({"RedundantInterfaceDeclaration"})
final class ClusterSingleLogOutSessionHandler extends DefaultSingleLogOutSessionHandler implements
        SessionMigrationListener, ServletContextListener {

    /**
     * The logger.
     */
    private static final Logger LOG = ClientFactory.getInstance().getLogger(ClusterSingleLogOutSessionHandler.class);

    // The notification is stored in the dispatching session under the fully qualified name of its
    // own class.
    private static final String SESSION_ATTRIBUTE_NAME =
            TokenClusterSingleLogOutNotification.class.getName();

    // The dispatching session exists only to carry the notification, so it expires after five
    // seconds of inactivity.
    private static final int SIGN_OUT_DISPATCHING_SESSION_TIMEOUT_SECONDS = 5;

    /**
     * Constructor.
     *
     * @param singleLogOutSessionMapping The single logout session mapping.
     */
    ClusterSingleLogOutSessionHandler(final SingleLogOutSessionMapping singleLogOutSessionMapping) {
        super(singleLogOutSessionMapping);
    }

    /**
     * Remove this context from TokenClusterSingleLogOutNotification.
     * @param sce The event
     */
    @Override
    public void contextDestroyed(ServletContextEvent sce) {
        // Pairs with contextInitialized, so a stopped context does not stay registered.
        TokenClusterSingleLogOutNotification.unregisterServletContext(sce.getServletContext());
    }

    /**
     * Register this context in TokenClusterSingleLogOutNotification.
     * @param sce The event
     */
    @Override
    public void contextInitialized(ServletContextEvent sce) {
        TokenClusterSingleLogOutNotification.registerServletContext(sce.getServletContext());
    }

    /**
     * Forward the single sign out through the replication of the session.
     *
     * @param token the token for the session being destroyed.
     * @param backChannelLogOutRequest the back channel logout request to redirect the single sign out.
     */
    private void forwardSingleLogOut(final String token, final HttpServletRequest backChannelLogOutRequest) {
        // With no back-channel request there is no session to replicate through, so the failure is
        // only logged, with the token anonymized.
        if (null != backChannelLogOutRequest) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Replicate single sign out request via a session replication");
            }

            // getOrCreateSession makes sure a session exists to hold the notification.
            final HttpSession dispatchingSession =
                    HttpSessionHandlerStrategy.getInstance().getOrCreateSession(backChannelLogOutRequest);

            final ServletContext servletContext =
                    ServletContextStrategy.getInstance().getServletContext(backChannelLogOutRequest);
            // The notification carries the token together with the servlet context of the
            // back-channel request.
            final TokenClusterSingleLogOutNotification notifier = new TokenClusterSingleLogOutNotification(token, servletContext);
            dispatchingSession.setMaxInactiveInterval(SIGN_OUT_DISPATCHING_SESSION_TIMEOUT_SECONDS);
            dispatchingSession.setAttribute(SESSION_ATTRIBUTE_NAME, notifier);
        } else {
            if (LOG.isInfoEnabled()) {
                LOG.info("Single Sign Out failed for token " + TicketAnonymizer.anonymize(token)
                        + ".  Ticket not found neither on the primary, neither on the secondary server");
            }
        }
    }

    /**
     * Template method overridden to forward the single sign out via session replication.
     *
     * @param token the ECAS Ticket.
     * @param backChannelLogOutRequest the back channel logout request to redirect the single sign out.
     */
    @Override
    void processTokenNotFoundLocally(final String token, final HttpServletRequest backChannelLogOutRequest) {
        // Called by the superclass for a token with no local mapping; the token is forwarded
        // through session replication.
        forwardSingleLogOut(token, backChannelLogOutRequest);
    }

    /**
     * Records the token to session mapping and sets a replication tracker into the specified session object.
     *
     * @param token the ECAS Ticket.
     * @param session the current session
     */
    @Override
    public void recordTokenToSessionMapping(final String token, final HttpSession session) {
        // The superclass records the mapping before the tracker is handled, so the mapping stays
        // even if the session proves invalid below.
        super.recordTokenToSessionMapping(token, session);
        try {
            final String replicationTrackerKey = SessionConstant.SESSION_REPLICATION_NOTIFICATION.getName();
            final TicketToSessionMappingReplicationClusterNotification existingTracker =
                              (TicketToSessionMappingReplicationClusterNotification) session.getAttribute(
                    replicationTrackerKey
            );

            // A tracker already following this token marks a session that arrived by replication,
            // so it is left as is. A missing tracker, or one for another token, is replaced by a
            // new one for this token.
            if (null != existingTracker && existingTracker.isTrackingTicket(token)) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Session replication is already tracked.  We are in a replicated session");
                }
            } else {
                session.setAttribute(replicationTrackerKey, replicationTracker(token));
            }
        } catch (final IllegalStateException invalidSession) {
            // getAttribute and setAttribute throw IllegalStateException on an invalidated session.
            // That case is only logged at debug level, and the method returns normally.
            if (LOG.isDebugEnabled()) {
                LOG.debug("Unable to record session for token \"" + TicketAnonymizer.anonymize(token) + "\": "
                        + invalidSession, invalidSession);
            }
        }
    }

    @NotNull
    private TicketToSessionMappingReplicationClusterNotification replicationTracker(final String token) {
        return new TicketToSessionMappingReplicationClusterNotification(token);
    }

    @Override
    public void sessionMigrated(final String token, final HttpSession session) {
        // Only the superclass mapping is recorded; unlike recordTokenToSessionMapping, no
        // replication tracker is read or set.
        super.recordTokenToSessionMapping(token, session);
    }
}
