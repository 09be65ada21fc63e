package eu.zalsatro.digit.ecas.client.signature;

/**
 * Represents a request to authenticate a message based on a service and a proxy ticket.
 */
public interface MessageAuthenticationSignatureRequest {
    /**
     * Gets the service.
     *
     * @return the service.
     */
    String getService();
    /**
     * Gets the proxy ticket.
     *
     * @return the proxy ticket.
     */
    String getProxyTicket();
    /**
     * Gets the fingerprint value.
     *
     * @return the fingerprint.
     */
    String getFingerPrint();
    /**
     * Gets the {@link Message} to be authenticated.
     *
     * @return the message.
     */
    Message getMessage();
}
