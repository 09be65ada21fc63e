package eu.zalsatro.digit.ecas.client.signature.verify;

import eu.zalsatro.digit.ecas.client.signature.impl.VerifierFactorySelector;

/**
 * The verifier Factory is used to instantiate verifiers. The standard implementation, because it is
 * static and singleton, can not be subclassed.
 * <p>
 * DESIGN NOTE: all methods delegate to the VerifierFactorySelector.
 */
public abstract class AbstractVerifierFactory {

    /* The private constructor to avoid instantiation */

    private AbstractVerifierFactory() {

    }

    /**
     * @return the verifier factory.
     */
    public static VerifierFactory getFactory() {
        // Every method only delegates to VerifierFactorySelector; the private constructor means
        // this class is never instantiated or subclassed elsewhere.
        return VerifierFactorySelector.getFactory();
    }

    /**
     * @return the configured certificate validator.
     */
    public static X509CertificateValidator getX509CertificateValidator() {
        return VerifierFactorySelector.getX509CertificateValidator();
    }

    /**
     * @return a new certificate validator.
     */
    public static X509CertificateValidator newX509CertificateValidator() {
        // The new* methods go through getInstance() for a fresh object, while the get* methods
        // return the configured one.
        return VerifierFactorySelector.getInstance().newX509CertificateValidator();
    }

    /**
     * @return the configured public key validator.
     */
    public static PublicKeyValidator getPublicKeyValidator() {
        return VerifierFactorySelector.getPublicKeyValidator();
    }

    /**
     * @return a new public key validator.
     */
    public static PublicKeyValidator newPublicKeyValidator() {
        return VerifierFactorySelector.getInstance().newPublicKeyValidator();
    }

}
