package eu.zalsatro.digit.ecas.client.resolver.ticket;

import eu.zalsatro.digit.ecas.client.DesktopUtil;
import eu.zalsatro.digit.ecas.client.EcasUtil;
import eu.zalsatro.digit.ecas.client.configuration.ConfigurationDependent;
import eu.zalsatro.digit.ecas.client.constants.RequestConstant;
import eu.zalsatro.digit.ecas.client.http.LoginRequestTransaction;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;

import java.io.Serializable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

/**
 * Resolves the ticket from the request attribute, from a matching login response transaction, from
 * the CONSTANT#TICKET HTTP parameter or, failing that, from the target URL stored for form
 * authentication.
 *
 */
public class DefaultTicketResolver extends AbstractStatefulTicketResolver implements TicketResolver,
      ConfigurationDependent, Serializable {

   /**
    * The Class is looked up by name once and cached in defaultTicketResolverClass before the
    * logger is created.
    */
   private static final Logger LOG = ClientFactory.getInstance().getLogger(
         DefaultTicketResolver.defaultTicketResolverClass == null ?
               (DefaultTicketResolver.defaultTicketResolverClass = classForName(
                     "eu.zalsatro.digit.ecas.client.resolver.ticket.DefaultTicketResolver")) :
               DefaultTicketResolver.defaultTicketResolverClass);

   private static final long serialVersionUID = -3448705202407641840L;

   /**
    * Create a new instance.
    */
   public DefaultTicketResolver() {
      super();
   }

   /**
    * Resolves the ticket of the given request and caches it as a request attribute.
    *
    * @param request the request to inspect
    * @return the ticket, or <code>null</code> if none could be found
    */
   public String getTicket(final HttpServletRequest request) {

      // A missing configuration fails fast, before the request is inspected.
      if (null == getConfiguration()) {
         throw new IllegalArgumentException(
               "configuration cannot be null -- please invoke #setConfiguration(EcasConfigurationIntf) prior to #getTicket(HttpServletRequest)");
      }
      // A ticket cached by an earlier call on the same request is returned without resolving it
      // again.
      String ticket = (String) request
            .getAttribute(RequestConstant.TICKET_ATTRIBUTE.toString());

      if (null == ticket) {

         // let's see if this request is a login response
         final String loginResponseId = getParameter(request,
               RequestConstant.LOGIN_RESPONSE_ID.toString());
         if (null != loginResponseId) {

            final LoginRequestTransaction loginRequestTransaction = LoginRequestTransaction
                  .get(request);

            // if there is a loginRequestTransaction, then this request is a login response only if ids match
            if (null != loginRequestTransaction) {
               final String storedLoginResponseId = loginRequestTransaction.getLoginResponseId();
               // The transaction's ticket is used only when the stored id equals the request's id.
               // A null stored id never matches.
               if (null != storedLoginResponseId && storedLoginResponseId.equals(loginResponseId)) {
                  ticket = loginRequestTransaction.getTicket();
               }
            }

         }
         final boolean debugEnabled = LOG.isDebugEnabled();

         if (null == ticket) {

            // Falls back to the ticket parameter. Subclasses decide where getParameter reads from.
            ticket = getParameter(request, RequestConstant.TICKET.toString());

            if (null == ticket && null != getEcasServletAuthentication()) {

               try {

                  final String requestedURL = getEcasServletAuthentication()
                        .getAbsoluteTargetURLForFormAuthentication(request);

                  if (null != requestedURL) {

                     final int qm = requestedURL.indexOf('?');

                     // Searches only when the URL is long enough to hold the name and '=' after
                     // the '?'. For example, with '?' at index 10 and a 6-character name, the
                     // length must be at least 18.
                     if (qm != -1
                           && requestedURL.length() > qm + RequestConstant.TICKET.toString().length()
                           + 1) {

                        // The match must start with '?' or '&' after the query mark, so a
                        // parameter whose name merely ends with the ticket name is not taken.
                        int ticketIndex = requestedURL.indexOf(
                              '?' + RequestConstant.TICKET.toString() + '=', qm);

                        if (ticketIndex == -1) {
                           ticketIndex = requestedURL.indexOf(
                                 '&' + RequestConstant.TICKET.toString() + '=', qm);
                        }

                        if (ticketIndex != -1) {
                           // Skips the separator, the name and '='. For example, a match at 20
                           // with a 6-character name puts the value at 28.
                           ticketIndex = ticketIndex + RequestConstant.TICKET.toString().length() + 2;
                           // The value runs to the next '&' or to the end. "…&ticket=" yields an
                           // empty, non-null ticket.
                           int ticketEnd = requestedURL.indexOf('&', ticketIndex);
                           if (ticketEnd == -1) {
                              ticketEnd = requestedURL.length();
                           }

                           ticket = requestedURL.substring(ticketIndex, ticketEnd);

                           // The stored target URL is replaced by one without the ticket, so the
                           // ticket is taken from it only once.
                           final String requestedURLWithoutTicket = DesktopUtil
                                 .removeTicket(requestedURL);
                           getEcasServletAuthentication().setAbsoluteTargetURLForFormAuthentication(
                                 request, requestedURLWithoutTicket);
                        }
                     }

                     if (null != ticket && debugEnabled) {
                        LOG.debug("found in targetURLForFormAuth, ticket : \"" + ticket + "\"");
                     }

                  }
               } catch (final ServletException se) {
                  // A failure to read the form target URL is only logged, and the ticket stays
                  // null.
                  if (LOG.isDebugEnabled()) {
                     LOG.debug(
                           "Unable to retrieve the ticket using the AbsoluteTargetURLForFormAuthentication: "
                                 + se, se);
                  }
               }

            } else if (null != ticket && debugEnabled) {
               LOG.debug("found in HttpServletRequest, ticket : \"" + ticket + "\"");
            }
         } else if (debugEnabled) {
            LOG.debug("found private ticket in session : \"" + ticket + "\"");
         }
         // Only a found ticket is cached. A null result is resolved again on the next call.
         if (null != ticket) {
            request.setAttribute(RequestConstant.TICKET_ATTRIBUTE.toString(), ticket);
         }
      }

      return ticket;
   }

   /**
    * Retrieves the named parameter from the {@link HttpServletRequest}.
    *
    * @param request the request to query
    * @param name    the name of the parameter value to retrieve from the http servlet request
    * @return the parameter value, or <code>null</code> if it is not found
    */
   protected String getParameter(final HttpServletRequest request, final String name) {
      return EcasUtil.getLastParameter(request, name);
   }

   static Class defaultTicketResolverClass;

   /**
    * Turns the checked ClassNotFoundException into an Error so the method can be used in the
    * static field initializer.
    */
   static Class classForName(final String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException ex) {
         throw new NoClassDefFoundError(ex.getMessage());
      }
   }

}
