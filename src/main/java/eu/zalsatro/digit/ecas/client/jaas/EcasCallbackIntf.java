package eu.zalsatro.digit.ecas.client.jaas;

/**
 * Callback based interface in which the ticket (the SSO string) is figured out or calculated based on the web
 * request available.
 */
public interface EcasCallbackIntf extends WebCallbackIntf
{
    /**
     * Returns the ticket to be validated.
     */
    String getTicket();

    /**
     * Sets The service (or Login) ticket as provided by ECAS.
     */
    void setTicket(final String ticket);
}
