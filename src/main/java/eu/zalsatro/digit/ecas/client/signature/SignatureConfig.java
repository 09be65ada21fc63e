/*
 * Read-only settings for the signature engine: the URLs of its init, sign, retrieve, transaction
 * status and certificate revocation services, the secure URL settings, and the accepted login
 * strengths and security level. SignatureClient fills one from the ECAS configuration and hands it
 * to the signature factory and to both validators.
 */
package eu.zalsatro.digit.ecas.client.signature;

import eu.zalsatro.digit.ecas.client.configuration.Configuration;
import eu.zalsatro.digit.ecas.client.constants.ApplicationSecurityLevel;
import eu.zalsatro.digit.ecas.util.SecureURLConfigIntf;

import java.util.List;

/**
 * Accepted strengths come back as a raw List whose element type is not fixed by this interface.
 */
public interface SignatureConfig extends Configuration {

    /**
     * Engine strengths (e.g. BASIC, NORMAL, STRONG or identity provider urls) acceptable by the application.
     * @return the accepted strengths
     */
    List getAcceptStrengths();


    /**
     * Application environment (TEST, TRANSACTIONAL, PRODUCTION).
     *
     * @return the application security level
     */
    ApplicationSecurityLevel getApplicationSecurityLevel();


    /**
     * Returns the Engine certificate revocation url.
     *
     * @return the certificate revocation url
     */
    String getCertificateRevocationUrl();


    /**
     * Returns the Engine initialise signature service url.
     *
     * @return the initialise signature service url
     */
    String getInitSignatureUrl();


    /**
     * Returns the Engine retrieve signature service url.
     *
     * @return the retrieve signature service url
     */
    String getRetrieveSignatureUrl();


    /**
     * Returns the secure url configuration.
     *
     * @return the object holding the secure url configuration.
     */
    SecureURLConfigIntf getSecureURLConfig();


    /**
     * Returns the Engine signature service url.
     *
     * @return the signature service url
     */
    String getSignatureUrl();


    /**
     * Returns the Engine transaction status service url.
     *
     * @return the transaction status service url.
     */
    String getTransactionUrl();

}
