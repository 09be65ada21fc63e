package eu.zalsatro.digit.ecas.client.signature.verify;

import eu.zalsatro.digit.ecas.client.configuration.Configuration;

/**
 * Interface <code>VerifierConfiguration</code> extends the <code>Configuration</code> interface and provides specific
 * methods to configure the verifier methods.
 *
 */
public interface VerifierConfiguration extends Configuration {


    /**
     * @return the configured validator.
     */
    X509CertificateValidator getX509CertificateValidator();


    /**
     * @return the configured validator.
     */
    PublicKeyValidator getPublicKeyValidator();

}
