/*
 * Extends the request info data of AbstractSignatureRequestInfo with one verification flag.
 * Builder sets the flag, the constructor copies it once, and both isVerified and verify return it;
 * it also takes part in equals, hashCode and toStringData.
 */
package eu.zalsatro.digit.ecas.client.signature.impl.dependencies;

import eu.zalsatro.digit.ecas.client.signature.AbstractSignatureRequestInfo;
import eu.zalsatro.digit.ecas.client.signature.verify.Verifiable;

final class VerifiedSignatureRequestInfo extends AbstractSignatureRequestInfo implements Verifiable {

    /** Serial Version UID */
    private static final long serialVersionUID = 2265414903799875639L;

    static final class Builder extends AbstractBuilder {

        private boolean verified;

        Builder verified(boolean verified) {
            this.verified = verified;
            return this;
        }

        VerifiedSignatureRequestInfo build() {
            // The inherited validate runs first, so an exception it throws stops construction.
            validate();
            return new VerifiedSignatureRequestInfo(this);
        }
    }

    private final boolean verified;

    VerifiedSignatureRequestInfo(Builder builder) {
        super(builder);
        this.verified = builder.verified;
    }

    @Override
    public boolean isVerified() {
        return verified;
    }

    @Override
    public boolean verify() {
        // No check is done here; the answer is the flag fixed when the builder was built.
        return verified;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // An exact class match rather than instanceof keeps equality symmetric with other
        // subclasses of the base type.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        VerifiedSignatureRequestInfo that = (VerifiedSignatureRequestInfo) o;

        if (verified != that.verified) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Example: a base hash of 10 becomes 311 when verified and 310 when not.
        result = 31 * result + (verified ? 1 : 0);
        return result;
    }

    @Override
    public String toStringData() {
        return super.toStringData() + ", " +
               "verified=" + verified;
    }
}
