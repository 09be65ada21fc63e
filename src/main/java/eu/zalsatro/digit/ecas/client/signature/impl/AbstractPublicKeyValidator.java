/*
 * Base for public key validators that need a SignatureConfig before use: configure stores the
 * config and sets a flag that isConfigured reports, and subclasses read the stored config through
 * getSignatureConfig while implementing validate.
 */
package eu.zalsatro.digit.ecas.client.signature.impl;

import eu.zalsatro.digit.ecas.client.configuration.Configurable;
import eu.zalsatro.digit.ecas.client.configuration.Configuration;
import eu.zalsatro.digit.ecas.client.configuration.UnsupportedConfigurationException;
import eu.zalsatro.digit.ecas.client.signature.SignatureConfig;
import eu.zalsatro.digit.ecas.client.signature.verify.InvalidPublicKeyException;
import eu.zalsatro.digit.ecas.client.signature.verify.PublicKeyValidator;

import java.security.PublicKey;

/**
 * <p>
 * <b>CONFIGURATION</b>
 * <p>
 * Garanteed to accept Configurations of types:
 *   eu.zalsatro.digit.ecas.client.signature.SignatureConfig
 *
 */
public abstract class AbstractPublicKeyValidator implements PublicKeyValidator, Configurable {
    private SignatureConfig signatureConfig;
    private boolean configured;

    public void configure(final Configuration configuration)
    throws UnsupportedConfigurationException {
        // Only SignatureConfig or its subtypes are accepted, and a second successful call replaces
        // the stored config; a null argument fails the instanceof test and then throws
        // NullPointerException while the message below is built.
        if (configuration instanceof SignatureConfig) {
            signatureConfig = (SignatureConfig) configuration;
            configured = true;
            return;
        }
        throw new UnsupportedConfigurationException(new StringBuffer()
            .append("This configuration of type: \"")
            .append(configuration.getClass().getName())
            .append("\" is not supported by this PublicKeyValidator")
            .toString());
    }

    /**
     * Stays false after a rejected configuration and, once set, never goes back to false.
     */
    public boolean isConfigured() {
        return configured;
    }
    /** For subclases after configuration is posible. */
    public SignatureConfig getSignatureConfig() {
        // Null until configure has succeeded at least once.
        return signatureConfig;
    }

    /**
     * Validates a specified signature public key.
     * <p>
     * @param publicKey the public key to validate.
     * @return <code>true</code> if the Key is valid, else <code>false</code>.
     * @throws InvalidPublicKeyException if validation fails for any other reason.
     */
    public abstract boolean validate(final PublicKey publicKey)
    throws InvalidPublicKeyException;
}
