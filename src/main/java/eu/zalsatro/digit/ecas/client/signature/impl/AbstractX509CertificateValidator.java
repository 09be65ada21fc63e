/*
 * Base for X.509 certificate validators that need a SignatureConfig before use: configure keeps
 * the config and raises a flag read by isConfigured, and subclasses reach the config through
 * getSignatureConfig while implementing validate.
 */
package eu.zalsatro.digit.ecas.client.signature.impl;

import eu.zalsatro.digit.ecas.client.configuration.Configurable;
import eu.zalsatro.digit.ecas.client.configuration.Configuration;
import eu.zalsatro.digit.ecas.client.configuration.UnsupportedConfigurationException;
import eu.zalsatro.digit.ecas.client.signature.SignatureConfig;
import eu.zalsatro.digit.ecas.client.signature.verify.InvalidCertificateException;
import eu.zalsatro.digit.ecas.client.signature.verify.X509CertificateValidator;

import java.security.cert.X509Certificate;

/**
 * <p>
 * <b>CONFIGURATION</b>
 * <p>
 * Garanteed to accept Configurations of types:
 *   eu.zalsatro.digit.ecas.client.signature.SignatureConfig
 *
 */
public abstract class AbstractX509CertificateValidator implements X509CertificateValidator, Configurable {
    private SignatureConfig signatureConfig;
    private boolean configured;

    public void configure(final Configuration configuration)
    throws UnsupportedConfigurationException {
        // Accepts SignatureConfig or any subtype, and a later successful call overwrites the
        // earlier config; a null argument fails the instanceof test and then throws
        // NullPointerException while the message below is built.
        if (configuration instanceof SignatureConfig) {
            signatureConfig = (SignatureConfig) configuration;
            configured = true;
            return;
        }
        throw new UnsupportedConfigurationException(new StringBuffer()
            .append("This configuration of type: \"")
            .append(configuration.getClass().getName())
            .append("\" is not supported by this X509CertificateValidator")
            .toString());
    }

    /**
     * False until configure accepts a config, and a rejected configuration leaves it unchanged.
     */
    public boolean isConfigured() {
        return configured;
    }
    /** For subclases after configuration is posible. */
    public SignatureConfig getSignatureConfig() {
        // Returns null if configure has not yet succeeded.
        return signatureConfig;
    }

    /**
     * Verifies that a specified X.509 Certificate is valid.
     * <p>
     * @param certificate the certificate to validate.
     * @return <code>true</code> if the Certificate is valid, else <code>false</code>.
     * @throws InvalidCertificateException if validation fails for any other reason.
     */
    public abstract boolean validate(X509Certificate certificate)
    throws InvalidCertificateException;
}
