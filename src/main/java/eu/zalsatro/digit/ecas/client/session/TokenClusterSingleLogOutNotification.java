/*
 * Carries the single logout of one token from one cluster node to another, doing the work as a
 * side effect of Java deserialization rather than through an explicit call. The sending node
 * builds an instance from the token and its ServletContext, and the shared static store reduces
 * that context to a string identifier, so only the token and the identifier travel. When the
 * receiving node deserializes the object, readObject resolves the identifier back to a local
 * ServletContext, finds a logout handler there and destroys the session bound to the token. Each
 * node must have its contexts in the store for that lookup to find them.
 */
package eu.zalsatro.digit.ecas.client.session;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.logging.TicketAnonymizer;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import javax.servlet.ServletContext;

/**
 * Notify another node inside the cluster that a given token must be
 * terminated. The other node may not contain the belonging session.
 * Therefore the token must be terminated on every node of the cluster.
 * The Web application where this object will be forwarded even have a different context path
 * Therefore we need to use a 2 stage indirection in order to locate the session.
 * This objects declare a the Web application (Servlet context) where the SingleLogOutHandler needs to be looked up
 * When forwarded to a node which don't contain this Servlet context, this Single Log Out request will be ignored.
 *
 */
final class TokenClusterSingleLogOutNotification implements Serializable {
    private static final Logger LOG = ClientFactory.getInstance().getLogger(TokenClusterSingleLogOutNotification.class);

    /**
     * Being static, the store is not serialized and is shared by every instance loaded by the same
     * class loader; each node resolves identifiers against its own copy.
     */
    private static final ServletContextStore SERVLET_CONTEXT_STORE = new ServletContextStore();

    private static final long serialVersionUID = 1835140390658563524L;
    
    /**
     * Only this identifier and the token are serialized, because the ServletContext is not kept as
     * a field and is looked up again on the receiving node.
     */
    private final String contextIdentifier;

    private final String token;

    /**
     * Register the given context so that forwarded notifications can locate it.
     * @param context Servlet Context where Single Log Out notification are forwarded.
     */
    public static void registerServletContext(final ServletContext context) {
        SERVLET_CONTEXT_STORE.registerServletContext(context);
    }

    /**
     * Unregister the given context.
     * @param context Servlet Context where Single Log Out notification are forwarded.
     */
    public static void unregisterServletContext(final ServletContext context) {
        SERVLET_CONTEXT_STORE.unregisterServletContext(context);
    }

    TokenClusterSingleLogOutNotification(
        final String token,
        final ServletContext servletContext) {
        this.token          = token;
        // Resolved once, at construction on the sending node; the receiving node passes the same
        // identifier to its own store in destroySession.
        this.contextIdentifier = SERVLET_CONTEXT_STORE.getServletContextIdentifier(servletContext);
        if (LOG.isDebugEnabled()) {
            LOG.debug("Instantiate " + this);
        }
    }

    /**
     * Perform effective access to the Recorded Session instances.
     * 
     * @return <tt>true</tt> iff a session has been destroyed. 
     */
    private boolean destroySession() {
        final ServletContext servletContext = SERVLET_CONTEXT_STORE.getServletContext(contextIdentifier);
        // A node whose store yields no context for the identifier destroys nothing; it only warns
        // and reports false.
        if (null == servletContext) {
            if (LOG.isWarnEnabled()) {
                LOG.warn("Single Log Out request has been forwarded to a node which doesn't contain the Servlet context \"" + contextIdentifier + "\"");
            }
            return false;
        }

        // The SingleSignOutHandler is tried first, and the SingleLogOutHandler is consulted only
        // when none is found; the latter path passes null as the second argument.
        final SingleSignOutHandler singleSignOutHandler = SingleSignOutHttpSessionListener.getSingleSignOutHandler(servletContext);
        if (null != singleSignOutHandler) {
            return singleSignOutHandler.destroySessionByToken(token);
        }
        final SingleLogOutHandler singleLogOutHandler = SingleSignOutHttpSessionListener.getSingleLogOutHandler(servletContext);
        if (null != singleLogOutHandler) {
            return singleLogOutHandler.getSessionHandler().destroySessionByToken(token, null);
        }
        if (LOG.isWarnEnabled()) {
            LOG.warn("Single Log Out request has been forwarded to a node where he Servlet context \"" + contextIdentifier + "\" has no SingleLogOutHandler configured");
        }
        return false;
    }

    @Override
    public String toString() {
        // The token passes through TicketAnonymizer before it reaches log output, and the value
        // labelled contextPath is really the context identifier.
        return "TokenClusterNotification["
            + TicketAnonymizer.anonymize(this.token)
            + ", contextPath=" + contextIdentifier
            + "]";
    }

    /**
     * Destroys the session locally as soon as the notification is deserialized on a node.
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        // This must run first because it fills token and contextIdentifier, which both toString
        // and destroySession read. Any runtime exception thrown by destroySession propagates out
        // of readObject and fails the deserialization.
        stream.defaultReadObject();
        final boolean isDebugEnabled = LOG.isDebugEnabled();
        if (isDebugEnabled) {
            LOG.debug("readObject " + this);
        }
        final boolean destroyedLocally = destroySession();
        if (isDebugEnabled) {
            LOG.debug("Session was " + (destroyedLocally ? "" : "NOT ") + "destroyed locally for " + this);
        }
    }

}
