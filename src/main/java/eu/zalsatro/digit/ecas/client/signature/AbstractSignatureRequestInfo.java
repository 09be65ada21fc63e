/*
 * Holds every parameter of a signature request in final fields, filled through a fluent builder
 * whose state the protected constructor copies one field at a time. Concrete request types
 * subclass both this class and AbstractBuilder, and a subclass builder may override validate to
 * reject bad combinations. Equality and hashing cover all fourteen fields. Since toString is
 * final, subclasses extend the printed form through toStringData.
 */
package eu.zalsatro.digit.ecas.client.signature;

import eu.zalsatro.digit.ecas.client.constants.ApplicationSecurityLevel;

import java.io.Serializable;
import java.security.cert.X509Certificate;
import java.util.List;

public abstract class AbstractSignatureRequestInfo implements SignatureRequestInfo, Serializable {

    private static final long serialVersionUID = -5289067049847186582L;

    private final String signatureRequestId;

    /**
     * Exposed through getService, not through a getter named after the field.
     */
    private final String serviceURL;

    private final String displayedDescription;

    private final String reason;

    private final String smsMessage;

    private final String fingerPrint;

    /**
     * This is the same List object the builder received, not a copy or a read-only view, so a
     * caller that keeps the list can still change what this request reports and its hash code.
     */
    private final List acceptedStrengths;

    private final ApplicationSecurityLevel applicationSecurityLevel;

    /**
     * The same reference sharing as acceptedStrengths applies here.
     */
    private final List authorizedUids;

    private final String sessionIdHash;

    private final String signatureSecretHash;

    /**
     * Equality on this field uses Certificate.equals, which compares the encoded certificate bytes
     * rather than object identity.
     */
    private final X509Certificate tlsClientCertificate;

    private final String remoteUserIpAddress;
    
    /**
     * Compared through ExtraSignatureParameters.equals and printed through its toString.
     */
    private final ExtraSignatureParameters extraParameters;

    /**
     * Each setter overwrites its field and returns the builder so that calls can chain, and any
     * field left unset reaches the request as null. Because the setters return AbstractBuilder, a
     * chain loses the subclass type after its first call unless it is cast back.
     */
    public abstract static class AbstractBuilder {

        /**
         * These fields mirror the request's fields one to one. A new field needs a setter here, a
         * copy in the constructor, and entries in equals, hashCode and toStringData.
         */
        private String signatureRequestId;

        private String serviceURL;

        private String displayedDescription;

        private String reason;

        private String smsMessage;

        private String fingerPrint;

        private List acceptedStrengths;

        private ApplicationSecurityLevel applicationSecurityLevel;

        private List authorizedUids;

        private String sessionIdHash;

        private String signatureSecretHash;

        private X509Certificate tlsClientCertificate;

        private String remoteUserIpAddress;
        
        private ExtraSignatureParameters extraParameters;

        /**
         * Calling a setter twice keeps only the last value.
         */
        public AbstractBuilder signatureRequestId(String signatureRequestId) {
            this.signatureRequestId = signatureRequestId;
            return this;
        }

        public AbstractBuilder serviceURL(String serviceURL) {
            this.serviceURL = serviceURL;
            return this;
        }

        public AbstractBuilder displayedDescription(String displayedDescription) {
            this.displayedDescription = displayedDescription;
            return this;
        }
        
        public AbstractBuilder extraParameters(ExtraSignatureParameters extraParameters) {
            this.extraParameters = extraParameters;
            return this;
        }

        public AbstractBuilder reason(String reason) {
            this.reason = reason;
            return this;
        }

        public AbstractBuilder smsMessage(String smsMessage) {
            this.smsMessage = smsMessage;
            return this;
        }

        public AbstractBuilder fingerPrint(String fingerPrint) {
            this.fingerPrint = fingerPrint;
            return this;
        }

        /**
         * The list is kept as passed. A null list is allowed and, in equals, is distinct from an
         * empty one.
         */
        public AbstractBuilder acceptedStrengths(List acceptedStrengths) {
            this.acceptedStrengths = acceptedStrengths;
            return this;
        }

        public AbstractBuilder applicationSecurityLevel(ApplicationSecurityLevel applicationSecurityLevel) {
            this.applicationSecurityLevel = applicationSecurityLevel;
            return this;
        }

        public AbstractBuilder authorizedUids(List authorizedUids) {
            this.authorizedUids = authorizedUids;
            return this;
        }

        public AbstractBuilder sessionIdHash(String sessionIdHash) {
            this.sessionIdHash = sessionIdHash;
            return this;
        }

        public AbstractBuilder signatureSecretHash(String signatureSecretHash) {
            this.signatureSecretHash = signatureSecretHash;
            return this;
        }

        public AbstractBuilder tlsClientCertificate(X509Certificate tlsClientCertificate) {
            this.tlsClientCertificate = tlsClientCertificate;
            return this;
        }

        public AbstractBuilder remoteUserIpAddress(String remoteUserIpAddress) {
            this.remoteUserIpAddress = remoteUserIpAddress;
            return this;
        }

        /**
         * An empty hook that accepts everything here. A subclass builder can override it and throw
         * IllegalArgumentException to refuse an incomplete or inconsistent set of values.
         */
        protected void validate() throws IllegalArgumentException {
        }
    }

    /**
     * Copies the builder's fields by reference. Reassigning builder fields afterwards does not
     * affect this instance, but the lists, the certificate and the extra parameters stay the same
     * objects.
     */
    protected AbstractSignatureRequestInfo(final AbstractBuilder builder) {
        this.signatureRequestId = builder.signatureRequestId;
        this.serviceURL = builder.serviceURL;
        this.displayedDescription = builder.displayedDescription;
        this.reason = builder.reason;
        this.smsMessage = builder.smsMessage;
        this.fingerPrint = builder.fingerPrint;
        this.acceptedStrengths = builder.acceptedStrengths;
        this.applicationSecurityLevel = builder.applicationSecurityLevel;
        this.authorizedUids = builder.authorizedUids;
        this.sessionIdHash = builder.sessionIdHash;
        this.signatureSecretHash = builder.signatureSecretHash;
        this.tlsClientCertificate = builder.tlsClientCertificate;
        this.remoteUserIpAddress = builder.remoteUserIpAddress;
        this.extraParameters = builder.extraParameters;
    }

    public String getSignatureRequestId() {
        return signatureRequestId;
    }

    public String getService() {
        return serviceURL;
    }

    public String getDisplayedDescription() {
        return displayedDescription;
    }

    public String getReason() {
        return reason;
    }

    public String getFingerPrint() {
        return fingerPrint;
    }

    public String getSmsMessage() {
        return smsMessage;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List getAcceptedStrengths() {
        return acceptedStrengths;
    }

    public ApplicationSecurityLevel getApplicationSecurityLevel() {
        return applicationSecurityLevel;
    }

    public List getAuthorizedUids() {
        return authorizedUids;
    }

    public String getSessionIdHash() {
        return sessionIdHash;
    }

    public String getSignatureSecretHash() {
        return signatureSecretHash;
    }

    public X509Certificate getTlsClientCertificate() {
        return tlsClientCertificate;
    }

    public String getRemoteUserIpAddress() {
        return remoteUserIpAddress;
    }

	public ExtraSignatureParameters getExtraParameters() {
		return extraParameters;
	}

	@Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because the check compares getClass(), an instance of one subclass never equals an
        // instance of another, even when all fourteen fields match.
        if (o == null || getClass() != o.getClass()) return false;

        AbstractSignatureRequestInfo that = (AbstractSignatureRequestInfo) o;

        // List.equals depends on order, so two requests listing the same strengths in a different
        // order are unequal.
        if (acceptedStrengths != null ? !acceptedStrengths.equals(that.acceptedStrengths) : that.acceptedStrengths != null)
            return false;
        if (applicationSecurityLevel != null ? !applicationSecurityLevel.equals(that.applicationSecurityLevel) : that.applicationSecurityLevel != null)
            return false;
        if (authorizedUids != null ? !authorizedUids.equals(that.authorizedUids) : that.authorizedUids != null)
            return false;
        if (displayedDescription != null ? !displayedDescription.equals(that.displayedDescription) : that.displayedDescription != null)
            return false;
        if (fingerPrint != null ? !fingerPrint.equals(that.fingerPrint) : that.fingerPrint != null) return false;
        if (reason != null ? !reason.equals(that.reason) : that.reason != null) return false;
        if (remoteUserIpAddress != null ? !remoteUserIpAddress.equals(that.remoteUserIpAddress) : that.remoteUserIpAddress != null)
            return false;
        if (serviceURL != null ? !serviceURL.equals(that.serviceURL) : that.serviceURL != null) return false;
        if (sessionIdHash != null ? !sessionIdHash.equals(that.sessionIdHash) : that.sessionIdHash != null)
            return false;
        if (signatureRequestId != null ? !signatureRequestId.equals(that.signatureRequestId) : that.signatureRequestId != null)
            return false;
        if (signatureSecretHash != null ? !signatureSecretHash.equals(that.signatureSecretHash) : that.signatureSecretHash != null)
            return false;
        if (smsMessage != null ? !smsMessage.equals(that.smsMessage) : that.smsMessage != null) return false;
        if (tlsClientCertificate != null ? !tlsClientCertificate.equals(that.tlsClientCertificate) : that.tlsClientCertificate != null)
            return false;
        if (extraParameters != null ? !extraParameters.equals(that.extraParameters) : that.extraParameters != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses multiplier 31 over the fields in declaration order, counting each null as 0. For
        // example, if only signatureRequestId is set, with hash h, the result is h times 31 to the
        // thirteenth power, and int overflow wraps silently.
        int result;
        result = (signatureRequestId != null ? signatureRequestId.hashCode() : 0);
        result = 31 * result + (serviceURL != null ? serviceURL.hashCode() : 0);
        result = 31 * result + (displayedDescription != null ? displayedDescription.hashCode() : 0);
        result = 31 * result + (reason != null ? reason.hashCode() : 0);
        result = 31 * result + (smsMessage != null ? smsMessage.hashCode() : 0);
        result = 31 * result + (fingerPrint != null ? fingerPrint.hashCode() : 0);
        result = 31 * result + (acceptedStrengths != null ? acceptedStrengths.hashCode() : 0);
        result = 31 * result + (applicationSecurityLevel != null ? applicationSecurityLevel.hashCode() : 0);
        result = 31 * result + (authorizedUids != null ? authorizedUids.hashCode() : 0);
        result = 31 * result + (sessionIdHash != null ? sessionIdHash.hashCode() : 0);
        result = 31 * result + (signatureSecretHash != null ? signatureSecretHash.hashCode() : 0);
        result = 31 * result + (tlsClientCertificate != null ? tlsClientCertificate.hashCode() : 0);
        result = 31 * result + (remoteUserIpAddress != null ? remoteUserIpAddress.hashCode() : 0);
        result = 31 * result + (extraParameters != null ? extraParameters.hashCode() : 0);
        return result;
    }

    /**
     * Prints every field, including sessionIdHash, signatureSecretHash and the certificate's own
     * toString. Each value is wrapped in single quotes, and a null field prints as null.
     */
    protected String toStringData() {
        return new StringBuffer().append("signatureRequestId='").append(signatureRequestId).append('\'')
                .append(", serviceURL='").append(serviceURL).append('\'')
                .append(", displayedDescription='").append(displayedDescription).append('\'')
                .append(", reason='").append(reason).append('\'')
                .append(", smsMessage='").append(smsMessage).append('\'')
                .append(", fingerPrint='").append(fingerPrint).append('\'')
                .append(", acceptedStrengths='").append(acceptedStrengths).append('\'')
                .append(", applicationSecurityLevel='").append(applicationSecurityLevel).append('\'')
                .append(", authorizedUids='").append(authorizedUids).append('\'')
                .append(", sessionIdHash='").append(sessionIdHash).append('\'')
                .append(", signatureSecretHash='").append(signatureSecretHash).append('\'')
                .append(", tlsClientCertificate='").append(tlsClientCertificate).append('\'')
                .append(", remoteUserIpAddress='").append(remoteUserIpAddress).append('\'')
                .append(", extraParameters='").append(extraParameters).append('\'')
                .toString();
    }
    
    /**
     * Because this method is final, subclasses change the printed form only by overriding
     * toStringData. The output is the runtime class name followed by the fields in braces.
     */
    public final String toString() {
        return new StringBuffer().append(getClass().getName()).append("{")
                .append(toStringData())
                .append('}')
                .toString();
    }
}
