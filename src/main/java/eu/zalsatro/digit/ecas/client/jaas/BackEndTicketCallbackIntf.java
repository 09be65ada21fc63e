package eu.zalsatro.digit.ecas.client.jaas;

/**
 * Callback that provides the ticket to be validated and the service URL that the ticket was generated for.
 */
public interface BackEndTicketCallbackIntf extends ValidationCallbackIntf
{
    String getTicket();

    /**
     * BackEndTicketCallbackHandler sets this before the target service and validation config.
     */
    void setTicket(final String ticket);
}
