/*
 * Base for ticket resolvers that stores the configuration and servlet authentication passed to the
 * TicketResolver setters. Subclasses read them back through the getters and supply getTicket
 * themselves.
 */
package eu.zalsatro.digit.ecas.client.resolver.ticket;

import eu.zalsatro.digit.ecas.client.authentication.EcasServletAuthentication;
import eu.zalsatro.digit.ecas.client.configuration.ConfigurationDependent;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;

import java.io.Serializable;

/**
 * Keeps the settings given to the setters of a {@link TicketResolver}.
 */
public abstract class AbstractStatefulTicketResolver implements TicketResolver, ConfigurationDependent, Serializable {

   private static final long serialVersionUID = 1L;
   private EcasConfigurationIntf configuration;
   private EcasServletAuthentication ecasServletAuthentication;

   public EcasConfigurationIntf getConfiguration() {
      return configuration;
   }

   public void setConfiguration(final EcasConfigurationIntf configuration) {
      // Null is rejected here, so once set the configuration stays non-null. Before the first
      // call, the getter returns null.
      if (null == configuration) {
         throw new IllegalArgumentException("configuration cannot be null");
      }
      this.configuration = configuration;
   }

   public EcasServletAuthentication getEcasServletAuthentication() {
      return ecasServletAuthentication;
   }

   public void setEcasServletAuthentication(final EcasServletAuthentication ecasServletAuthentication) {
      // Unlike configuration, null is accepted and stored as is.
      this.ecasServletAuthentication = ecasServletAuthentication;
   }
}
