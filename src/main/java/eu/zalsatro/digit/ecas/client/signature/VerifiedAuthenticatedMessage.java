package eu.zalsatro.digit.ecas.client.signature;

/**
 * Information about signed validated message with message-authentication signature.
 *
 */
public interface VerifiedAuthenticatedMessage extends VerifiedMessage {

    /**
     * Get the information about message-authentication signature.
     *
     * @return Information about validated message-authentication signature.
     */
    MessageAuthenticationSignature getMessageAuthenticationSignature();
}
