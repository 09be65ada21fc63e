package eu.zalsatro.digit.ecas.client.signature;

/**
 * Encapsulates a verified signature with the corresponding message information.
 */
public interface MessageAuthenticationSignature
        extends VerifiedSignature {

    /**
     * Gets the information relating to the signed message.
     *
     * @return the message information.
     */
    MessageInfo getMessageInfo();
}
