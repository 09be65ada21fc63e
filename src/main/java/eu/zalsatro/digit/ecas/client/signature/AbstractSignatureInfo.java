/*
 * Holds a signature's identifier together with the request it answers and the signer, and gives
 * subclasses value-based equality. Because toString is final and wraps the class name around
 * toStringData, subclasses extend the printed form by overriding toStringData.
 */
package eu.zalsatro.digit.ecas.client.signature;

import java.io.Serializable;

public abstract class AbstractSignatureInfo implements SignatureInfo, Serializable {

    private static final long serialVersionUID = 1741837041672220005L;

    private final String signatureId;

    private final SignatureRequestInfo signatureRequestInfo;

    private final SignerInfo signerInfo;

    protected AbstractSignatureInfo(String signatureId, SignatureRequestInfo signatureRequestInfo, SignerInfo signerInfo) {
        this.signatureId = signatureId;
        this.signatureRequestInfo = signatureRequestInfo;
        this.signerInfo = signerInfo;
    }

    public String getSignatureId() {
        return signatureId;
    }

    public SignatureRequestInfo getSignatureRequestInfo() {
        return signatureRequestInfo;
    }

    public SignerInfo getSignerInfo() {
        return signerInfo;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        // Because the check compares getClass(), instances of different subclasses stay unequal
        // even when all three fields match.
        if (o == null || getClass() != o.getClass()) return false;

        AbstractSignatureInfo that = (AbstractSignatureInfo) o;

        if (signatureId != null ? !signatureId.equals(that.signatureId) : that.signatureId != null) return false;
        if (signatureRequestInfo != null ? !signatureRequestInfo.equals(that.signatureRequestInfo) : that.signatureRequestInfo != null)
            return false;
        if (signerInfo != null ? !signerInfo.equals(that.signerInfo) : that.signerInfo != null) return false;

        return true;
    }

    public int hashCode() {
        int result;
        // Combines signatureId, signatureRequestInfo and signerInfo in that order with multiplier
        // 29, counting each null as 0.
        result = (signatureId != null ? signatureId.hashCode() : 0);
        result = 29 * result + (signatureRequestInfo != null ? signatureRequestInfo.hashCode() : 0);
        result = 29 * result + (signerInfo != null ? signerInfo.hashCode() : 0);
        return result;
    }

    /**
     * An override that does not start from super.toStringData() drops these three fields from
     * toString. The request is printed through its own toString inside single quotes.
     */
    protected String toStringData() {
        return new StringBuffer()
                .append("signatureId='").append(signatureId).append('\'')
                .append(", signatureRequestInfo='").append(signatureRequestInfo).append('\'')
                .append(", signerInfo=").append(signerInfo)
                .toString();
    }

    public final String toString() {
        return
              new StringBuffer().append( getClass().getName() )
                                .append( "{"  )
                                .append( toStringData() )
                                .append( '}' )
                                .toString();
    }
}
