/*
 * Stores SignatureType instances and returns them by unique identifier; SignatureClient takes it
 * from its factory to build the verifier.
 */
package eu.zalsatro.digit.ecas.client.signature;

public interface SignatureTypeRegistry {


    /**
     * Returns the signature type for the given unique identifier.
     *
     * @param uniqueIdentifier
     *        the unique identifier of the type to be returned.
     * @return the signature type for the given unique identifier.
     */
    SignatureType getSignatureType(String uniqueIdentifier);


    /**
     * Registers the signature type.
     *
     * @param signatureType
     *        the signature type.
     */
    void register(SignatureType signatureType);
}
