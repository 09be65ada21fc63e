package eu.zalsatro.digit.ecas.client.resolver.session;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * This handler for Tomcat implements session renewal by changing the session id of the existing
 * session, unless that session is new.
 *
 */
public final class TomcatHttpSessionHandler extends AbstractHttpSessionHandler implements
      HttpSessionHandler, Serializable {

   private static final long serialVersionUID = -8197151055821316008L;

   /**
    * Create a new instance.
    */
   public TomcatHttpSessionHandler() {
      super();
   }

   @Override
   public HttpSession renewSession(final HttpServletRequest request,
         final HttpSession existingSession) {

      // A new session is returned unchanged; only a session the client has already joined gets a
      // new id.
      if (existingSession.isNew()) {
         return existingSession;
      }

      // indeed generate a new session
      request.changeSessionId();
      // The session is looked up again from the request after the id change, rather than the old
      // reference being returned.
      return getExistingSession(request);

   }

}
