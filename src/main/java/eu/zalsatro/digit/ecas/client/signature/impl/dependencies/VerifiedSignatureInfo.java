package eu.zalsatro.digit.ecas.client.signature.impl.dependencies;

import eu.zalsatro.digit.ecas.client.signature.AbstractSignatureInfo;
import eu.zalsatro.digit.ecas.client.signature.SignatureRequestInfo;
import eu.zalsatro.digit.ecas.client.signature.SignerInfo;
import eu.zalsatro.digit.ecas.client.signature.verify.Verifiable;

/**
 * Internal class used by the implementations.
 * You shall never use this class directly but only through the link classes.
 * Defines the elements and getters used to avoid misuse, the package views
 * and modifications are packaged and all this elements are final.
 * This class is {@link java.io.Serializable}.
 *
 */
final class VerifiedSignatureInfo extends AbstractSignatureInfo implements Verifiable {

    /**
     * unique serial number for serialization
     */
    private static final long serialVersionUID = 1234036157843145367L;
    /**
     * <code>true</code> if ths signature info is verified, <code>false</code> if the message is
     * not verified.
     */
    private final boolean verified;

    /**
     * Only constructor.
     *
     * @param signatureId the signatureId
     * @param signatureRequestInfo the signatureRequestInfo related to this signature
     * @param signerInfo the signerinfo related to the signature
     * @param verified <code>true</code> if ths signature info is verified, <code>false</code> if
     *            the message is not verified.
     */
    VerifiedSignatureInfo(final String signatureId,
                          final SignatureRequestInfo signatureRequestInfo,
                          final SignerInfo signerInfo,
                          final boolean verified) {
        // Id, request info and signer info are kept by the superclass; only the verification flag
        // is added here.
        super(signatureId, signatureRequestInfo, signerInfo);
        this.verified = verified;
    }

    /**
     * {@inheritDoc}
     *
     * @see eu.zalsatro.digit.ecas.client.signature.verify.Verifiable#isVerified()
     */
    @Override
    public boolean isVerified() {
        // Same value as verify(), both read one final field.
        return this.verified;
    }

    /**
     * {@inheritDoc}
     *
     * @see eu.zalsatro.digit.ecas.client.signature.verify.Verifiable#verify()
     */
    @Override
    public boolean verify() {
        // No verification runs on this call; it returns the flag chosen by the code that built the
        // object, so repeated calls never change it.
        return this.verified;
    }

}
