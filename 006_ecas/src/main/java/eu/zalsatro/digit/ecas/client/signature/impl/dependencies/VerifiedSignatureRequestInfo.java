package eu.zalsatro.digit.ecas.client.signature.impl.dependencies;

import eu.zalsatro.digit.ecas.client.signature.AbstractSignatureRequestInfo;
import eu.zalsatro.digit.ecas.client.signature.verify.Verifiable;

/**
 * Internal class used by the implementations.
 * You shall never use this class directly but only through the link classes.
 * Defines the elements and getters used to avoid misuse, the package views
 * and modifications are packaged and all this elements are final.
 * This class is {@link java.io.Serializable}.
 *
 */
final class VerifiedSignatureRequestInfo extends AbstractSignatureRequestInfo  implements Verifiable{

    /**
     * unique serial number for serialization
     */
    private static final long serialVersionUID = 2265414903799875639L;

    /**
     * <code>true</code> if the sengature request info is verified, <code>false</code> if the message is
     * not verified.
     */
    private final boolean verified;
    
    /**
     * Only constructor.
     * 
     * @param signatureRequestId the signatureRequestId
     * @param serviceUrl the serviceUrl
     * @param displayedDescription the displayedDescription
     * @param displayedReason the displayedReason
     * @param userMessageMobile the userMessageMobile
     * @param fingerPrint the fingerPrint
     * @param verified <code>true</code> if ths signature info is verified, <code>false</code> if the
     *            message is not verified.
     */
    VerifiedSignatureRequestInfo(final String signatureRequestId,
                                 final String serviceUrl,
                                 final String displayedDescription,
                                 final String displayedReason,
                                 final String userMessageMobile,
                                 final String fingerPrint,
                                 final boolean verified) {
        // Argument order must match the superclass constructor; the six String parameters are
        // adjacent, so a swap still compiles and silently stores values in the wrong fields.
        super(signatureRequestId, serviceUrl, displayedDescription, displayedReason,userMessageMobile, fingerPrint);
        this.verified = verified;
    }

    /**
     * {@inheritDoc}
     *
     * @see eu.zalsatro.digit.ecas.client.signature.verify.Verifiable#isVerified()
     */
    @Override
    public boolean isVerified() {
        // Always the same as verify().
        return this.verified;
    }

    /**
     * {@inheritDoc}
     *
     * @see eu.zalsatro.digit.ecas.client.signature.verify.Verifiable#verify()
     */
    @Override
    public boolean verify() {
        // Returns the flag given at construction; no check of the request happens here, and the
        // value can never change after creation.
        return this.verified;
    }


}
