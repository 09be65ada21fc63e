package eu.zalsatro.digit.ecas.client.signature;

/**
 * Information about validated signature.
 *
 */
public interface VerifiedMessage extends SignedXMLMessage {

    /**
     * Get information about validated signature.
     */
    VerifiedSignature getSignature();
}
