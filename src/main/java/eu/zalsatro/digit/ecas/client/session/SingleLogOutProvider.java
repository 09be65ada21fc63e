package eu.zalsatro.digit.ecas.client.session;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Replacement for the deprecated {@link SingleSignOutHandler}.<br/>
 * {@link SingleLogOutProvider} has to be registered in the servlet context under
 * {@link eu.zalsatro.digit.ecas.client.constants.ContextConstant#SINGLE_SIGN_OUT_HANDLER}
 */
public abstract class SingleLogOutProvider {

   /**
    * Destroy a session based on a SLO request for destroying session.
    *
    * @param request The request to evaluate.
    * @return the mapped token.
    */
   public abstract String destroySession(HttpServletRequest request);

   /**
    * Returns the {@link eu.zalsatro.digit.ecas.client.session.SingleLogOutSessionHandler} currently used.
    *
    * @return the handler
    */
   protected abstract SingleLogOutSessionHandler getSessionHandler();

   /**
    * Checks if a request is a Single LogOut request.
    *
    * @param request the request to evaluate.
    * @return <code>true</code> if the request is a SLO request, <code>false</code> otherwise.
    */
   public abstract boolean isLogoutRequest(HttpServletRequest request);

   /**
    * Records a session against a service ticket or proxy ticket.
    *
    * @param session the session to record.
    * @param token the token the session is mapped to.
    */
   public abstract void recordSession(HttpSession session, String token);

   /**
    * Creates a {@link eu.zalsatro.digit.ecas.client.session.SessionMascarade}.
    *
    * @param casRequestContext
    * @return the created {@link eu.zalsatro.digit.ecas.client.session.SessionMascarade}.
    */
   protected abstract SessionMascarade createSessionMascarade(HttpServletRequest casRequestContext);
}
