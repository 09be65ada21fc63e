package eu.zalsatro.digit.ecas.client.resolver.ticket;

import eu.zalsatro.digit.ecas.client.authentication.EcasServletAuthentication;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;

import javax.servlet.http.HttpServletRequest;

/**
 * Finds the ticket sent with a request, using the settings given to its setters.
 */
public interface TicketResolver {

   void setConfiguration(EcasConfigurationIntf configuration);

   void setEcasServletAuthentication(EcasServletAuthentication ecasServletAuthentication);

   /**
    * @param request the current request.
    * @return the ticket, or <code>null</code> if the request holds none.
    */
   String getTicket(HttpServletRequest request);
}
