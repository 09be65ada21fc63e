package eu.zalsatro.digit.ecas.client.filter;

import eu.zalsatro.digit.ecas.client.jaas.FailedTicketValidationException;
import eu.zalsatro.digit.ecas.client.jaas.InvalidUserException;
import eu.zalsatro.digit.ecas.client.jaas.UnexpectedLoginException;
import eu.zalsatro.digit.ecas.client.resolver.HttpServletRequestHolder;
import eu.zalsatro.digit.ecas.client.resolver.HttpServletResponseHolder;

import java.io.IOException;

import javax.security.auth.login.LoginException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Abstract extension of {@link EcasFilter} which overrides functionality of
 * all {@code process()<Exception>} methods to call "dispatch()" methods.
 *
 */
public abstract class AbstractErrorDispatchingFilter extends EcasFilter {

   /**
    * Invoke {@link #dispatchInvalidUser}
    *
    * @see Client#processInvalidUser
    */
   protected void processInvalidUser(HttpServletRequestHolder requestHolder,
                                     HttpServletResponseHolder responseHolder,
                                     InvalidUserException iue)
         throws ServletException, IOException {
      // This override replaces the one in EcasFilter, so the invalid-user and default forward URLs
      // are never consulted and Client's fallback is never reached. dispatchInvalidUser alone
      // decides the response, receiving the request and response unwrapped from their holders.
      dispatchInvalidUser(requestHolder.getHttpServletRequest(),
                          responseHolder.getHttpServletResponse(), iue);
   }

   /**
    * Invoke {@code forward} or {@code sendRedirect}
    * on the {@code HttpServletRequest} and {@code HttpServletResponse}
    * to the appropriate URL for an invalid user
    *
    * @param req
    * @param res
    * @param iue
    * @throws ServletException
    * @throws IOException
    */
   protected abstract void dispatchInvalidUser(HttpServletRequest req,
                                               HttpServletResponse res,
                                               InvalidUserException iue)
         throws ServletException, IOException;

   /**
    * Invoke {@link #dispatchFailedTicketValidation}
    *
    * @see Client#processFailedTicketValidation
    */
   protected void processFailedTicketValidation(HttpServletRequestHolder requestHolder,
                                                HttpServletResponseHolder responseHolder,
                                                FailedTicketValidationException ftve)
         throws ServletException, IOException {
      // This bypasses EcasFilter's forward-URL checks. Every failed ticket validation reaches
      // dispatchFailedTicketValidation, whether or not a forward URL is configured.
      dispatchFailedTicketValidation(requestHolder.getHttpServletRequest(),
                                     responseHolder.getHttpServletResponse(), ftve);
   }

   /**
    * Invoke {@code forward} or {@code sendRedirect}
    * on the {@code HttpServletRequest} and {@code HttpServletResponse}
    * to the appropriate URL for a failed ticket validation
    *
    * @param req
    * @param res
    * @param ftve
    * @throws ServletException
    * @throws IOException
    */
   protected abstract void dispatchFailedTicketValidation(HttpServletRequest req,
                                                          HttpServletResponse res,
                                                          FailedTicketValidationException ftve)
         throws ServletException, IOException;

   /**
    * Invoke {@link #dispatchUnexpectedLoginException}
    *
    * @see Client#processUnexpectedLoginException
    */
   protected void processUnexpectedLoginException(HttpServletRequestHolder requestHolder,
                                                  HttpServletResponseHolder responseHolder,
                                                  UnexpectedLoginException ule)
         throws ServletException, IOException {
      // This bypasses EcasFilter's forward-URL checks. Every unexpected login exception reaches
      // dispatchUnexpectedLoginException, whether or not a forward URL is configured.
      dispatchUnexpectedLoginException(requestHolder.getHttpServletRequest(),
                                       responseHolder.getHttpServletResponse(), ule);
   }

   /**
    * Invoke {@code forward} or {@code sendRedirect}
    * on the {@code HttpServletRequest} and {@code HttpServletResponse}
    * to the appropriate URL for an unexpected login exception
    *
    * @param req
    * @param res
    * @param ule
    * @throws ServletException
    * @throws IOException
    */
   protected abstract void dispatchUnexpectedLoginException(HttpServletRequest req,
                                                            HttpServletResponse res,
                                                            UnexpectedLoginException ule)
         throws ServletException, IOException;

   /**
    * Invoke {@link #dispatchLoginException}
    *
    * @see Client#processLoginException
    */
   protected void processLoginException(HttpServletRequestHolder requestHolder,
                                        HttpServletResponseHolder responseHolder,
                                        LoginException le)
         throws ServletException, IOException {
      // Like the three methods above, this override bypasses EcasFilter's forward-URL checks.
      // Session-creation failures are not overridden in this class, so they still follow
      // EcasFilter's session-creation and default forward URLs.
      dispatchLoginException(requestHolder.getHttpServletRequest(),
                             responseHolder.getHttpServletResponse(), le);
   }

   /**
    * Invoke {@code forward} or {@code sendRedirect}
    * on the {@code HttpServletRequest} and {@code HttpServletResponse}
    * to the appropriate URL for a login exception
    *
    * @param req
    * @param res
    * @param le
    * @throws ServletException
    * @throws IOException
    */
   protected abstract void dispatchLoginException(HttpServletRequest req,
                                                  HttpServletResponse res,
                                                  LoginException le)
         throws ServletException, IOException;

}
