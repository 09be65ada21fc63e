package eu.zalsatro.digit.ecas.client.jaas;

import eu.zalsatro.digit.ecas.client.constants.TicketType;

/**
 * Defines methods for accessing a ticket type from the classes which implement it
 * specific to a particular ECAS service.
 *
 */
public interface TicketBased {

    /**
     * Lets an implementing class report which ticket type it is bound to.
     */
    public TicketType getTicketType();
}
