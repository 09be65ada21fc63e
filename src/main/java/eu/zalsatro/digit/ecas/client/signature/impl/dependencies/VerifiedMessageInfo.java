package eu.zalsatro.digit.ecas.client.signature.impl.dependencies;

import eu.zalsatro.digit.ecas.client.signature.AbstractMessageInfo;
import eu.zalsatro.digit.ecas.client.signature.AuthenticationInfo;
import eu.zalsatro.digit.ecas.client.signature.verify.Verifiable;

/**
 * Internal class used by the implementations.
 * You shall never use this class directly but only through the link classes.
 * Defines the elements and getters used to avoid misuse, the package views
 * and modifications are packaged and all this elements are final.
 * This class is {@link java.io.Serializable}.
 *
 */
final class VerifiedMessageInfo extends AbstractMessageInfo implements Verifiable {

    /**
     * unique serial number for serialization
     */
    private static final long serialVersionUID = -6094934722630788064L;

    /**
     * <code>true</code> if the message is verified, <code>false</code> if the message is not
     * verified.
     */
    private final boolean verified;


    /**
     * Only constructor.
     *
     * @param service the service
     * @param fingerPrint the fingerPrint
     * @param authenticationInfo the AuthenticationInfo
     * @param verified <code>true</code> if the message is verified, <code>false</code> if the
     *            message is not verified.
     */
    VerifiedMessageInfo(final String service,
                        final String fingerPrint,
                        final AuthenticationInfo authenticationInfo,
                        final boolean verified) {
        // Service, fingerprint and authentication info are kept by the superclass; this class only
        // adds the verification flag.
        super(service, fingerPrint, authenticationInfo);
        this.verified = verified;
    }

    /**
     * {@inheritDoc}
     *
     * @see eu.zalsatro.digit.ecas.client.signature.verify.Verifiable#isVerified()
     */
    @Override
    public boolean isVerified() {
        // Always equal to verify(), since both read the same final field.
        return this.verified;
    }

    /**
     * {@inheritDoc}
     *
     * @see eu.zalsatro.digit.ecas.client.signature.verify.Verifiable#verify()
     */
    @Override
    public boolean verify() {
        // Returns the flag fixed at construction, so no signature check runs here and every call
        // gives the same answer.
        return this.verified;
    }

}
