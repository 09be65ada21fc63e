/*
 * Holds one X.509 certificate validator and one public key validator as a fixed value pair with
 * value equality. equals and hashCode compare and hash both fields, treating two nulls as equal.
 * Two instances built from equal validators, or from nulls in the same places, therefore compare
 * equal and hash alike.
 */
package eu.zalsatro.digit.ecas.client.signature.impl;

import eu.zalsatro.digit.ecas.client.signature.verify.PublicKeyValidator;
import eu.zalsatro.digit.ecas.client.signature.verify.VerifierConfiguration;
import eu.zalsatro.digit.ecas.client.signature.verify.X509CertificateValidator;

/**
 * Implements {@link eu.zalsatro.digit.ecas.client.signature.verify.VerifierConfiguration}
 * 
 */
public final class VerifierConfigurationImpl implements VerifierConfiguration {

    private final X509CertificateValidator x509CertificateValidator;

    private final PublicKeyValidator publicKeyValidator;

    /**
     * Construct an instance
     * @param x509CertificateValidator
     * @param publicKeyValidator
     */
    public VerifierConfigurationImpl(final X509CertificateValidator x509CertificateValidator,
            final PublicKeyValidator publicKeyValidator) {
        this.x509CertificateValidator = x509CertificateValidator;
        this.publicKeyValidator = publicKeyValidator;
    }

    /*
     * (non-Javadoc)
     * @see
     * eu.zalsatro.digit.ecas.client.signature.verify.VerifierConfiguration#getX509CertificateValidator
     * ()
     */
    public X509CertificateValidator getX509CertificateValidator() {
        return x509CertificateValidator;
    }

    /*
     * (non-Javadoc)
     * @see
     * eu.zalsatro.digit.ecas.client.signature.verify.VerifierConfiguration#getPublicKeyValidator()
     */
    public PublicKeyValidator getPublicKeyValidator() {
        return publicKeyValidator;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // getClass comparison means only another VerifierConfigurationImpl can match, never
        // another VerifierConfiguration implementation.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        VerifierConfigurationImpl that = (VerifierConfigurationImpl) o;
        if ((publicKeyValidator != null ? !publicKeyValidator.equals(that.publicKeyValidator)
                : that.publicKeyValidator != null)) {
            return false;
        }
        if ((x509CertificateValidator != null ? !x509CertificateValidator
                .equals(that.x509CertificateValidator) : that.x509CertificateValidator != null)) {
            return false;
        }
        return true;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        int result = x509CertificateValidator != null ? x509CertificateValidator.hashCode() : 0;
        // Combines with multiplier 29, and a null field adds 0. For example, certificate hash 3
        // and public key hash 5 give 29*3+5 = 92.
        result = 29 * result + (publicKeyValidator != null ? publicKeyValidator.hashCode() : 0);
        return result;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // Prefixes the identity form from Object.toString, so two equal instances still print
        // differently. A null validator prints as "null".
        return super.toString() + "{" + "x509CertificateValidator=" + x509CertificateValidator
                + ", publicKeyValidator=" + publicKeyValidator + '}';
    }
}
