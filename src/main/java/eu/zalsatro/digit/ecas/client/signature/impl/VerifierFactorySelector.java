package eu.zalsatro.digit.ecas.client.signature.impl;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;
import eu.zalsatro.digit.ecas.client.signature.verify.PublicKeyValidator;
import eu.zalsatro.digit.ecas.client.signature.verify.VerifierFactory;
import eu.zalsatro.digit.ecas.client.signature.verify.X509CertificateValidator;

import java.util.ResourceBundle;

/**
 * Factory that will create the {@link eu.zalsatro.digit.ecas.client.signature.verify.VerifierFactory}
 * configured in the resource bundle named after this class
 * 
 */
public final class VerifierFactorySelector {

    private static final Logger LOG = LoggerFactory.getInstance().getLogger(VerifierFactorySelector.class);

    /**
     * Keys in the bundle named after this class's fully qualified name. Each value is a class
     * name, trimmed before loading.
     */
    private static final String FACTORY_KEY = "factory";
    private static final String CERTIFICATE_VALIDATOR_KEY = "validator.certificate";
    private static final String PUBLIC_KEY_VALIDATOR_KEY = "validator.publicKey";

    /**
     * One factory instance is shared. For validators only the classes are kept, and each getter
     * call builds a new object.
     */
    private final VerifierFactory FACTORY_INSTANCE;

    private final Class CERTIFICATE_VALIDATOR_CLASS;

    private final Class PK_VALIDATOR_CLASS;

    /**
     * A missing bundle, key or class, or a failing factory constructor, ends as
     * IllegalStateException. Because this runs during holder class initialization, the first
     * caller sees ExceptionInInitializerError and later callers NoClassDefFoundError.
     */
    private VerifierFactorySelector() {
        try {
            ResourceBundle bundle = ResourceBundle.getBundle(VerifierFactorySelector.class.getName());
            FACTORY_INSTANCE = (VerifierFactory) Class.forName(bundle.getString(FACTORY_KEY).trim()).newInstance();
            CERTIFICATE_VALIDATOR_CLASS = Class.forName(bundle.getString(CERTIFICATE_VALIDATOR_KEY).trim());
            PK_VALIDATOR_CLASS = Class.forName(bundle.getString(PUBLIC_KEY_VALIDATOR_KEY).trim());
        } catch (Exception ex) {
            final String message = ex.toString();
            if (LOG.isFatalEnabled()) {
                LOG.fatal(message, ex);
            }
            throw new IllegalStateException(message);
        }

    }

    private static class Instance {
        /**
         * Built on the first getInstance call. Class initialization runs only once even with
         * concurrent callers, so no explicit locking is needed.
         */
        private static final VerifierFactorySelector INSTANCE = new VerifierFactorySelector();
    }

    /**
     * Returns the singleton instance for this class
     * @return the singleton instance for this class
     */
    public static VerifierFactorySelector getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * Gets the verifier factory instance
     * @return the verifier factory instance
     */
    public static VerifierFactory getFactory() {
        return getInstance().FACTORY_INSTANCE;
    }

    /**
     * Gets an X509CertificateValidator. This method uses the classname from the bundle and
     * creates an instance. This instance must have a working no args
     * <code>public X509CertificateValidator()</code> constructor.
     * @return An X509CertificateValidator
     */
    public static X509CertificateValidator getX509CertificateValidator() {
        return getInstance().newX509CertificateValidator();
    }

    /**
     * Gets an X509CertificateValidator. This method uses the classname from the bundle and
     * creates an instance. This instance must have a working no args
     * <code>public X509CertificateValidator()</code> constructor.
     * @return An X509CertificateValidator
     */
    public X509CertificateValidator newX509CertificateValidator() {
        try {
            // Needs a public no-arg constructor. Failures are logged with the cause, but the
            // IllegalStateException carries only its text.
            return (X509CertificateValidator) CERTIFICATE_VALIDATOR_CLASS.newInstance();
        } catch (Exception ex) {
            final String message = ex.toString();
            if (LOG.isFatalEnabled()) {
                LOG.fatal(message, ex);
            }
            throw new IllegalStateException(message);
        }
    }

    /**
     * Gets a PublickeyValidator. This method uses the classname from the bundle and
     * creates an instance. This instance must have a working no args
     * <code>public PublickeyValidator()</code> constructor.
     * @return A PublickeyValidator
     */
    public static PublicKeyValidator getPublicKeyValidator() {
        return getInstance().newPublicKeyValidator();
    }

    /**
     * Gets a PublickeyValidator. This method uses the classname from the bundle and
     * creates an instance. This instance must have a working no args
     * <code>public PublickeyValidator()</code> constructor.
     * @return A PublickeyValidator
     */
    public PublicKeyValidator newPublicKeyValidator() {
        try {
            // Same rule as above: public no-arg constructor required, and only the failure text
            // reaches the IllegalStateException.
            return (PublicKeyValidator) PK_VALIDATOR_CLASS.newInstance();
        } catch (Exception ex) {
            final String message = ex.toString();
            if (LOG.isFatalEnabled()) {
                LOG.fatal(message, ex);
            }
            throw new IllegalStateException(message);
        }
    }
}
