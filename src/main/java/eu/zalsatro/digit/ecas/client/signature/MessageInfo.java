package eu.zalsatro.digit.ecas.client.signature;

/**
 * Represents information relating to a message to be signed.
 */
public interface MessageInfo {
    /**
     * Gets the service identifying the source consuming the service.
     *
     * @return the service identifier.
     */
    String getService();

    /**
     * Gets the fingerprint used at authentication time.
     *
     * @return the fingerprint string.
     */
    String getFingerPrint();

    /**
     * Gets the information relating to authentication of the message.
     *
     * @return the authentication information.
     */
    AuthenticationInfo getAuthenticationInfo();
}
