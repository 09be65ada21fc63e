package eu.zalsatro.digit.ecas.client.signature.impl;

import eu.zalsatro.digit.ecas.client.constants.ApplicationSecurityLevel;
import eu.zalsatro.digit.ecas.client.signature.SignatureConfig;
import eu.zalsatro.digit.ecas.util.SecureURLConfigIntf;

import java.util.List;

/**
 * Implementation that can be used to glean configuration data for the signature service.
 */
public final class SignatureConfigImpl implements SignatureConfig {

    private final String initSignatureUrl;
    
    private final String signatureUrl;
    
    private final String retrieveSignatureUrl;
    
    private final String transactionUrl;

    private final String certificateRevocationUrl;

    private final SecureURLConfigIntf secureURLConfig;

    /**
     * Kept exactly as passed in, so the getter returns the same list. Later changes to that list
     * change equals and hashCode.
     */
    private final List acceptStrengths;

    private final ApplicationSecurityLevel applicationSecurityLevel;

    /**
     * Create the signature configuration based on the security needs of the calling application
     *
     * @param initSignatureUrl the url used to initiate the signature process
     * @param signatureUrl the url used to get the signed assertion
     * @param retrieveSignatureUrl the url used to load the signed document
     * @param transactionUrl the url used to sign a transaction request
     * @param certificateRevocationUrl the url used for certificate revocation checking
     * @param secureURLConfig the secure URL configuration
     * @param acceptStrengths a list of strings representing the signature strength(s) that are considered acceptable
     *      for this application.
     * @param applicationSecurityLevel the security level of the application
     */
    public SignatureConfigImpl( final String initSignatureUrl, final String signatureUrl, 
                                final String retrieveSignatureUrl, final String transactionUrl, 
                                final String certificateRevocationUrl, final SecureURLConfigIntf secureURLConfig, 
                                final List acceptStrengths, final ApplicationSecurityLevel applicationSecurityLevel) {
        // No argument is checked, so any of them may be null. equals, hashCode and toString all
        // handle null fields.
        this.initSignatureUrl = initSignatureUrl;
        this.signatureUrl = signatureUrl;
        this.retrieveSignatureUrl = retrieveSignatureUrl;
        this.transactionUrl = transactionUrl;
        this.certificateRevocationUrl = certificateRevocationUrl;
        this.secureURLConfig = secureURLConfig;
        this.acceptStrengths = acceptStrengths;
        this.applicationSecurityLevel = applicationSecurityLevel;
    }

    /**
     * Checks if <code>o</code> is equal to this SignatureConfigImpl
     *
     * @param o the object to check against
     * @return true if <code>o</code> is equal in contents
     */
    public boolean equals(final Object o) {
        if (this == o) return true;
        // The class must match exactly. Another SignatureConfig with the same values, but of a
        // different class, is never equal.
        if (o == null || getClass() != o.getClass()) return false;

        final SignatureConfigImpl that = (SignatureConfigImpl) o;

        // All eight fields are compared. Two nulls count as equal; a null and a non-null do not.
        if (acceptStrengths != null ? !acceptStrengths.equals(that.acceptStrengths) : that.acceptStrengths != null)
            return false;
        if (applicationSecurityLevel != null ? !applicationSecurityLevel.equals(that.applicationSecurityLevel) : that.applicationSecurityLevel != null)
            return false;
        if (certificateRevocationUrl != null ? !certificateRevocationUrl.equals(that.certificateRevocationUrl) : that.certificateRevocationUrl != null)
            return false;
        if (initSignatureUrl != null ? !initSignatureUrl.equals(that.initSignatureUrl) : that.initSignatureUrl != null)
            return false;
        if (retrieveSignatureUrl != null ? !retrieveSignatureUrl.equals(that.retrieveSignatureUrl) : that.retrieveSignatureUrl != null)
            return false;
        if (secureURLConfig != null ? !secureURLConfig.equals(that.secureURLConfig) : that.secureURLConfig != null)
            return false;
        if (signatureUrl != null ? !signatureUrl.equals(that.signatureUrl) : that.signatureUrl != null) return false;
        if (transactionUrl != null ? !transactionUrl.equals(that.transactionUrl) : that.transactionUrl != null)
            return false;

        return true;
    }

    public List getAcceptStrengths() {
        return this.acceptStrengths;
    }

    public ApplicationSecurityLevel getApplicationSecurityLevel() {
        return this.applicationSecurityLevel;
    }

    public String getCertificateRevocationUrl() {
        return this.certificateRevocationUrl;
    }

    public String getInitSignatureUrl() {
        return this.initSignatureUrl;
    }

    public String getRetrieveSignatureUrl() {
        return this.retrieveSignatureUrl;
    }

    public SecureURLConfigIntf getSecureURLConfig() {
        return this.secureURLConfig;
    }

    public String getSignatureUrl() {
        return this.signatureUrl;
    }

    public String getTransactionUrl() {
        return this.transactionUrl;
    }

    /**
     * Uses the same eight fields as equals, so equal configs hash alike. A null field adds 0, and
     * each step multiplies by 31 first, wrapping on int overflow. With every field null the result
     * is 0.
     */
    public int hashCode() {
        int result;
        result = ( initSignatureUrl != null ? initSignatureUrl.hashCode() : 0 );
        result = 31 * result + ( signatureUrl != null ? signatureUrl.hashCode() : 0 );
        result = 31 * result + ( retrieveSignatureUrl != null ? retrieveSignatureUrl.hashCode() : 0 );
        result = 31 * result + ( transactionUrl != null ? transactionUrl.hashCode() : 0 );
        result = 31 * result + ( certificateRevocationUrl != null ? certificateRevocationUrl.hashCode() : 0 );
        result = 31 * result + ( secureURLConfig != null ? secureURLConfig.hashCode() : 0 );
        result = 31 * result + ( acceptStrengths != null ? acceptStrengths.hashCode() : 0 );
        result = 31 * result + ( applicationSecurityLevel != null ? applicationSecurityLevel.hashCode() : 0 );
        return result;
    }

    /**
     * Prints every field, with the URLs in quotes. secureURLConfig, acceptStrengths and the level
     * use their own toString, and a null prints as null.
     */
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append( "SignatureConfigImpl" );
        sb.append( "{initSignatureUrl='" ).append( initSignatureUrl ).append( '\'' );
        sb.append( ", signatureUrl='" ).append( signatureUrl ).append( '\'' );
        sb.append( ", retrieveSignatureUrl='" ).append( retrieveSignatureUrl ).append( '\'' );
        sb.append( ", transactionUrl='" ).append( transactionUrl ).append( '\'' );
        sb.append( ", certificateRevocationUrl='" ).append( certificateRevocationUrl ).append( '\'' );
        sb.append( ", secureURLConfig=" ).append( secureURLConfig );
        sb.append( ", acceptStrengths=" ).append( acceptStrengths );
        sb.append( ", applicationSecurityLevel=" ).append( applicationSecurityLevel );
        sb.append( '}' );
        return sb.toString();
    }
}
