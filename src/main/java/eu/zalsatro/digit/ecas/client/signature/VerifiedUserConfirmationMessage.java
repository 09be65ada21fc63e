package eu.zalsatro.digit.ecas.client.signature;

/**
 * Information about signed validated message with user-confimation signature.
 *
 */
public interface VerifiedUserConfirmationMessage extends VerifiedMessage {

    /**
     * Get the information about user-confirmation signature.
     *
     * @return Information about validated user-confirmation signature.
     */
    UserConfirmationSignature getUserConfirmationSignature();
}
