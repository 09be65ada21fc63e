/*
 * Single access point to the signature configuration, the type registry, and the user confirmation
 * and message authentication services; SignatureClient builds its verifier from this registry.
 */
package eu.zalsatro.digit.ecas.client.signature;

public interface SignatureFactory {

    /**
     * eu.zalsatro.digit.ecas.client.signature.SignatureConfig
     *
     * @return the object holding the signature configuration.
     */
    SignatureConfig getSignatureConfig();

    /**
     * Returns the signature type registry
     *
     * @return the signature type registry
     */
    SignatureTypeRegistry getSignatureTypeRegistry();

    /**
     * Returns the signature service
     *
     * @return the signature service
     */
    UserConfirmationSignatureService getUserConfirmationSignatureService();

    /**
     * Returns the signature service
     *
     * @return the signature service
     */
    MessageAuthenticationSignatureService getMessageAuthenticationSignatureService();

}
