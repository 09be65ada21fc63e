package eu.zalsatro.digit.ecas.client.signature.verify;

import java.security.cert.X509Certificate;

/**
 * Interface X509CertificateValidator must be implemented by every X509Certificate validator to be
 * configured as certificate validator
 */
public interface X509CertificateValidator {

    /**
     * This method must validate the certificate and return <code>true</code> if the certificate is
     * validated
     *
     * @throws InvalidCertificateException if the certificate is invalid.
     */
    boolean validate(X509Certificate certificate) throws InvalidCertificateException;

}
