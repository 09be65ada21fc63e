package eu.zalsatro.digit.ecas.client.validation;

/**
 * Defines the key attributes that are required to perform a ticket
 * validation request.
 * <p/>
 * N.B. defaulted access modifier - only visible to this package.
 */
interface TicketInfo
{
    /**
     * The service for which the ticket was issued.
     *
     * @return the service as a <code>String</code>.
     */
    String getService();

    /**
     * The validation ticket returned by the CAS/ECAS application after user
     * authentication.
     *
     * @return the validation ticket as a <code>String</code>.
     */
    String getTicket();

    /**
     * The IP address of the user's workstation (obtained from the HTTP
     * request).
     *
     * @return the IP address as a <code>String</code>.
     */
    String getRealRemoteAddr();
}
