/*
 * Session attribute that carries a service ticket through session passivation, migration or
 * replication and, when the container activates the session, rebuilds the ticket-to-session link
 * on the receiving node. On activation it looks up handlers in the session's servlet context: a
 * SingleSignOutHandler's storage gets the mapping added; otherwise a SingleLogOutHandler's session
 * handler is told of the migration if it is a SessionMigrationListener, and an error is logged if
 * not. With neither handler present, activation fails with IllegalStateException. Every log line
 * and toString show the ticket only in anonymized form.
 */
package eu.zalsatro.digit.ecas.client.session;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.logging.TicketAnonymizer;
import eu.zalsatro.digit.ecas.client.resolver.context.ServletContextStrategy;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;
import eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionActivationListener;
import javax.servlet.http.HttpSessionEvent;

/**
 * Instances of this class hold a service ticket and, when the session holding them is activated,
 * re-create the mapping between the ticket and the session in the {@link SessionMappingStorage}
 * or notify the {@link SessionMigrationListener} session handler.
 * <p>{@link TicketToSessionMappingReplicationClusterNotification} objects implement the
 * {@link HttpSessionActivationListener} interface to get notified when they are activated.
 */
public final class TicketToSessionMappingReplicationClusterNotification implements Serializable, HttpSessionActivationListener {
    private static final long serialVersionUID = 4137673695018404765L;

    /**
     * The logger for this class.
     */
    private static final Logger LOG = ClientFactory.getInstance().getLogger(TicketToSessionMappingReplicationClusterNotification.class);

    /**
     * Holds the current service ticket id for this object.
     */
    private final String ticket;

    /**
     * Constructor.
     *
     * @param ticket id of the service ticket.
     */
    public TicketToSessionMappingReplicationClusterNotification(final String ticket) {
        // A blank ticket is rejected here, so a constructed instance always has a non-blank ticket
        // to map.
        CommonUtils.checkNotBlank(ticket, "ticket");

        this.ticket = ticket;

        if (LOG.isDebugEnabled()) {
            LOG.debug("Instantiate " + this);
        }
    }

    /**
     * Create a SessionMapping for the ticket and the session
     *
     * @param event        event of the activated session
     * @param debugMessage will be added to the log
     */
    private void createTicketToSessionMapping(HttpSessionEvent event, final String debugMessage) {
        final HttpSession session = event.getSession();
        final ServletContext context = session.getServletContext();
        // The path is used only in log and exception text; a null path just prints as null.
        final String path = ServletContextStrategy.getInstance().getContextPath(context);

        debug(session, context, path, debugMessage);

        // try and retrieve the SingleSignOutHandler instance from the servlet context
        final SingleSignOutHandler singleSignOutHandler = SingleSignOutHttpSessionListener.getSingleSignOutHandler(context);

        if (null != singleSignOutHandler) {
            // re-create the ticket-to-session mapping
            final SessionMappingStorage storage = singleSignOutHandler.getSessionMappingStorage();

            // The ticket is the mapping key, so a later logout for this ticket can find the
            // activated session.
            storage.addSessionByMappingId(ticket, session);
        }
        else {
            // try and retrieve the SingleLogOutHandler instance from the servlet context
            final SingleLogOutHandler singleLogOutHandler = SingleSignOutHttpSessionListener.getSingleLogOutHandler(context);

            if (null != singleLogOutHandler) {
                final SingleLogOutSessionHandler logoutSessionHandler = singleLogOutHandler.getSessionHandler();

                // Handlers that cannot take migration notices are not failed; the ticket is only
                // left unmapped and an error logged.
                if (logoutSessionHandler instanceof SessionMigrationListener) {
                    ((SessionMigrationListener) logoutSessionHandler).sessionMigrated(ticket, session);
                } else if (LOG.isErrorEnabled()) {
                    LOG.error("TicketToSessionMappingReplicationClusterNotification is added to the the " +
                              "session, but the SessionHandler is not a SessionMigrationListener");
                }
            } else {
                // Thrown from within sessionDidActivate, so the failure surfaces in the
                // container's activation call.
                throw new IllegalStateException("The ECAS Client Configuration does NOT allow the Single Log-Out protocol: " +
                                                "LogoutRequest received for ticket [" + TicketAnonymizer.anonymize(ticket) + "], " +
                                                "contextPath=\"" + path + "\", " +
                                                "context=\"" + context + "\", " +
                                                "session=\"" + session + "\" - session ID: \"" + session.getId() + "\", " +
                                                "ContextClassLoader: \"" + Thread.currentThread().getContextClassLoader() + "\"");
            }
        }
    }

    /**
     * Logs some values if debugging is enabled.
     */
    private void debug(final HttpSession session, final ServletContext context, final String contextPathOrName, final String message) {
        if (LOG.isDebugEnabled()) {
            LOG.debug(message + " ticket [" + TicketAnonymizer.anonymize(ticket) + "], " +
                      "contextPath=\"" + contextPathOrName + "\", " +
                      "context=\"" + context + "\", " +
                      "session=\"" + session + "\" - session ID: \"" + session.getId() + "\", " +
                      "ContextClassLoader: \"" + Thread.currentThread().getContextClassLoader() + "\"");
        }
    }

    /**
     * Is this object the tracker for the given ticket?
     *
     * @param ticket service ticket to check.
     * @return true if the ticket equals the tracking ticket; false otherwise
     */
    public boolean isTrackingTicket(final String ticket) {
        // Compares by calling equals on the argument, so a null argument throws
        // NullPointerException rather than returning false.
        return ticket.equals(this.ticket);
    }

    /**
     * Customized deserialization method that logs the deserialized object.
     *
     * @param s Input stream.
     * @throws IOException            if error
     * @throws ClassNotFoundException if the class not found
     */
    private void readObject(final ObjectInputStream s) throws IOException, ClassNotFoundException {
        // Restores the ticket field; the constructor is not run, so its blank check is not
        // repeated on deserialized objects.
        s.defaultReadObject();

        if (LOG.isDebugEnabled()) {
            LOG.debug("readObject " + this);
        }
    }

    /**
     * Re-creates the mapping between the ticket and the activated session.
     *
     * @param se the session event
     */
    public void sessionDidActivate(final HttpSessionEvent se) {
        // The mapping is rebuilt on every activation, not only the first, each time with this
        // object's ticket.
        createTicketToSessionMapping(se, "Activating");
    }

    /**
     * Logs that the session is about to be passivated.
     *
     * @param se never used
     */
    public void sessionWillPassivate(final HttpSessionEvent se) {
        // Passivation only logs; the existing mapping is not removed here.
        if (LOG.isDebugEnabled()) {
            LOG.debug("session will passivate " + this);
        }
    }

    /**
     * Customized serialization method.
     *
     * @param reconstitutedObject output stream.
     * @throws IOException if error
     */
    private void writeObject(final ObjectOutputStream reconstitutedObject) throws IOException {
        // Writes the ticket with default serialization; the override adds only logging.
        reconstitutedObject.defaultWriteObject();

        if (LOG.isDebugEnabled()) {
            LOG.debug("writeObject " + this);
        }
    }

    /**
     * Formats this object as a String
     */
    @Override
    public String toString() {
        return "TicketToSessionMappingReplicationClusterNotification[" + TicketAnonymizer.anonymize(ticket) + "]";
    }
}
