/*
 * Holds the configuration for a signature verifier and leaves the two verification methods to
 * subclasses. A caller must pass a VerifierConfiguration to configure before
 * getVerifierConfiguration returns anything but null or isConfigured returns true. Any other
 * configuration type is rejected with an exception. Subclasses read the stored configuration
 * through the public getter, since the field itself is private.
 */
package eu.zalsatro.digit.ecas.client.signature.verify;

import eu.zalsatro.digit.ecas.client.configuration.Configurable;
import eu.zalsatro.digit.ecas.client.configuration.Configuration;
import eu.zalsatro.digit.ecas.client.configuration.UnsupportedConfigurationException;
import eu.zalsatro.digit.ecas.client.signature.AuthenticatedMessage;
import eu.zalsatro.digit.ecas.client.signature.UserConfirmationMessage;
import eu.zalsatro.digit.ecas.client.signature.VerifiedAuthenticatedMessage;
import eu.zalsatro.digit.ecas.client.signature.VerifiedUserConfirmationMessage;

/**
 * Class AbstractVerifier is abstract class which implements Verifier interface an defines generic
 * methods for signature verification to be implemented by extending classes.
 */
public abstract class AbstractVerifier implements Verifier, Configurable {

    /**
     * The verifier configuration.
     */
    private VerifierConfiguration verifierConfiguration;

    /**
     * <code>true</code> if the verifier is correctly configured.
     */
    private boolean configured;

    // -------------------------- OTHER METHODS --------------------------
    /**
     * {@inheritDoc}
     * <p>
     * This class can be fully configured calling its
     * {@link eu.zalsatro.digit.ecas.client.signature.verify.AbstractVerifier#configure(Configuration)}.
     */
    public void configure(final Configuration configuration) throws UnsupportedConfigurationException {
        // A null argument fails this instanceof test and falls to the else branch, where
        // configuration.getClass() throws NullPointerException instead of the checked exception.
        if (configuration instanceof VerifierConfiguration) {
            // Repeated successful calls replace the stored configuration, so the last accepted one
            // is what subclasses see.
            this.verifierConfiguration = (VerifierConfiguration) configuration;
            // The flag is set only after the field is assigned, and a later rejected call throws
            // before either is touched, so an earlier valid configuration and the true flag both
            // survive a bad call.
            this.configured = true;
        } else {
            // The message names the runtime class of the rejected object, for example a plain
            // Configuration implementation would be reported by its own class name, to show which
            // type reached the verifier.
            throw new UnsupportedConfigurationException("This configuration of type: \""
                                                                + configuration.getClass().getName()
                                                                + "\" is not supported by this Verifier");
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see Configurable#isConfigured()
     */
    public boolean isConfigured() {
        // This stays false from construction until the first accepted configure call, and no code
        // here sets it back to false.
        return this.configured;
    }

    /**
     * @return the verifier configuration.
     */
    public VerifierConfiguration getVerifierConfiguration() {
        // This returns null until configure has accepted a VerifierConfiguration, so callers and
        // subclasses should check isConfigured first.
        return this.verifierConfiguration;
    }

    /**
     * Verifies the given signed AuthenticatedMessage and returns the corresponding
     * VerifiedAuthenticatedMessage.
     *
     * @see Verifier#verifySignedAuthenticatedMessage(eu.zalsatro.digit.ecas.client.signature.AuthenticatedMessage)
     */
    public abstract VerifiedAuthenticatedMessage verifySignedAuthenticatedMessage(final AuthenticatedMessage authenticatedMessage) throws
                                                                                                                                  InvalidCertificateException,
                                                                                                                                  InvalidDigestException,
                                                                                                                                  InvalidSignatureException,
                                                                                                                                  VerificationException;

    /**
     * Verifies the given signed UserConfirmationMessage and returns the corresponding
     * VerifiedUserConfirmationMessage.
     *
     * @see Verifier#verifySignedUserConfirmationMessage(eu.zalsatro.digit.ecas.client.signature.UserConfirmationMessage)
     */
    public abstract VerifiedUserConfirmationMessage verifySignedUserConfirmationMessage(final UserConfirmationMessage userConfirmationMessage) throws
                                                                                                                                                     InvalidCertificateException,
                                                                                                                                                     InvalidDigestException,
                                                                                                                                                     InvalidSignatureException,
                                                                                                                                                     VerificationException;
}
