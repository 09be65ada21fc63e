/*
 * Result of verifying a user confirmation signature: the signature id, the request that was met,
 * and the signer.
 */
package eu.zalsatro.digit.ecas.client.signature;

public interface SignatureInfo {

    String getSignatureId();


    /**
     * SignatureRequestInfo instance met during the verification.
     *
     * @return the instance.
     */
    SignatureRequestInfo getSignatureRequestInfo();


    /**
     * Returns the signer textual information.
     *
     * @return the instance.
     */
    SignerInfo getSignerInfo();
}
