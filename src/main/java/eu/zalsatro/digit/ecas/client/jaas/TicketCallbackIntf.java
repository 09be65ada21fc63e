package eu.zalsatro.digit.ecas.client.jaas;

/**
 * Defines a callback which can hold a ticket.
 *
 */
public interface TicketCallbackIntf
        extends EcasCallbackIntf {

    /**
     * Adds ticket access to the members inherited from EcasCallbackIntf.
     */
    public String getTicket();

    public void setTicket(final String ticket);
}
