/*
 * Pairs the signer data of AbstractSignerInfo with a verification flag. Instances come only from
 * Builder, since the constructor is private, and the flag is fixed at build time. It is returned
 * by isVerified and verify alike and is included in equality, hashing and the string form.
 */
package eu.zalsatro.digit.ecas.client.signature.impl.dependencies;

import eu.zalsatro.digit.ecas.client.signature.AbstractSignerInfo;
import eu.zalsatro.digit.ecas.client.signature.verify.Verifiable;

final class VerifiedSignerInfo extends AbstractSignerInfo implements Verifiable {

    /** Serial Version UID */
    private static final long serialVersionUID = 1890377878053966752L;

    static final class Builder extends AbstractBuilder {

        private boolean verified;

        Builder verified(boolean verified) {
            this.verified = verified;
            return this;
        }

        VerifiedSignerInfo build() {
            // Inherited validation runs before the private constructor is reached.
            validate();
            return new VerifiedSignerInfo(this);
        }
    }

    private final boolean verified;

    private VerifiedSignerInfo(Builder builder) {
        super(builder);
        this.verified = builder.verified;
    }

    @Override
    public boolean isVerified() {
        return verified;
    }

    @Override
    public boolean verify() {
        // Returns the stored flag; nothing is re-verified on this call.
        return verified;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The getClass comparison means a signer info of another subclass never equals this one,
        // even when the base fields are equal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        VerifiedSignerInfo that = (VerifiedSignerInfo) o;

        if (verified != that.verified) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (verified ? 1 : 0);
        return result;
    }

    @Override
    public String toStringData() {
        return super.toStringData() + ", " +
               "verified=" + verified;
    }
}
