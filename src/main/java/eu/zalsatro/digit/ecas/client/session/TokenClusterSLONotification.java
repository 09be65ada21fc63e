/*
 * A serializable message that carries a token and a servlet-context identifier across the cluster;
 * when another node deserializes it, the session mapped to that token on that node is destroyed.
 * The constructor turns the sender's context into an identifier through a static
 * ServletContextStore. readObject restores the fields, looks the identifier up in the same store,
 * gets the SLO adapter from that context and calls destroySessionByToken. The receiving node must
 * have called registerServletContext beforehand; otherwise the lookup returns null and only a
 * warning is logged.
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
 * Notification for destroying a session based on a token, sent across the cluster. The session is
 * destroyed on the receiving node when the notification is deserialized.
 */
final class TokenClusterSLONotification implements Serializable {

   private static final long serialVersionUID = 1835140390658563524L;

   /**
    * Shared by every instance in the JVM, because the constructor and readObject on different
    * nodes resolve identifiers only through each node's own copy of this store.
    */
   private static final ServletContextStore SERVLET_CONTEXTS = new ServletContextStore();

   /**
    * Static, so it is not part of the serialized state.
    */
   private static final Logger LOG = ClientFactory.getInstance().getLogger(
         TokenClusterSLONotification.class);

   private final String token;

   private String contextIndetifier;

   /**
    *
    * @param token
    * @param servletContext
    */
   public TokenClusterSLONotification(final String token, final ServletContext servletContext) {

      this.token = token;
      this.contextIndetifier = SERVLET_CONTEXTS.getServletContextIdentifier(servletContext);

      if (LOG.isDebugEnabled()) {

         LOG.debug("Instantiate " + this);
      }
   }

   /**
    * The destroy runs as a side effect of deserialization. Any unchecked exception from the
    * adapter, such as the IllegalStateException for an unsupported API, escapes from the
    * deserializing call.
    */
   private void readObject(final ObjectInputStream in) throws IOException,
         ClassNotFoundException {

      // The fields must be restored before destroySession reads the token and the context
      // identifier.
      in.defaultReadObject();

      if (LOG.isDebugEnabled()) {

         LOG.debug("readObject " + this);
      }

      // This is false when the context is unknown on this node, when it has no handler, or when
      // destroySessionByToken itself returns false.
      final boolean destroyedLocally = this.destroySession();

      if (LOG.isDebugEnabled()) {

         LOG.debug("Session was " + (destroyedLocally ? "" : "NOT ") + "destroyed locally for "
               + this);
      }
   }

   /**
    * Destroys the session mapped to the token in the local servlet context, if any.
    *
    * @return <code>true</code> if the session was destroyed
    */
   private boolean destroySession() {

      final ServletContext servletContext = SERVLET_CONTEXTS
            .getServletContext(this.contextIndetifier);

      // A node that hosts no application with this identifier cannot act, so it logs a warning and
      // reports that nothing was destroyed.
      if (null == servletContext) {

         LOG
               .warn("Single Log Out request has been forwarded to a node that doesn't host the application "
                     + this.contextIndetifier);
         return false;
      } else {

         // The handler is read from the context attribute every time, so a handler registered
         // after startup is still picked up.
         final SingleLogOutAdapter sloHandler = SingleLogOutAdapter.getAdpater(servletContext);
         if (null == sloHandler) {

            LOG.warn("Single Log Out request has been forwarded to a node where "
                  + this.contextIndetifier + " has no Single Logout Provider configured");
            return false;
         } else {

            return sloHandler.destroySessionByToken(this.token);
         }
      }
   }

   /**
    * @see java.lang.Object#toString()
    */
   @Override
   public String toString() {

      // The token goes through TicketAnonymizer here, while the context identifier is printed as
      // it is.
      return "TokenClusterNotification[" + TicketAnonymizer.anonymize(this.token) + ", contextPath="
            + this.contextIndetifier + "]";
   }

   /**
    *
    * @param context
    */
   public static void registerServletContext(final ServletContext context) {

      // Must be called on each node for every hosted context, or notifications addressed to it
      // find no context.
      SERVLET_CONTEXTS.registerServletContext(context);
   }

   /**
    *
    * @param context
    */
   public static void unregisterServletContext(final ServletContext context) {

      SERVLET_CONTEXTS.unregisterServletContext(context);
   }
}
