/*
 * Verified user confirmation signature, giving access to its SignatureInfo.
 */
package eu.zalsatro.digit.ecas.client.signature;

public interface UserConfirmationSignature extends VerifiedSignature {

    /**
     * Returns the signature info.
     *
     * @return the signature info.
     */
    SignatureInfo getSignatureInfo();
}
