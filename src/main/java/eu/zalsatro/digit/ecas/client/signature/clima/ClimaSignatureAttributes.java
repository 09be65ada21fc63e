/*
 * Holds the four CLIMA attributes returned with a user-confirmation signature: domain, token
 * serial number, user id and verified date-time, all kept as strings. The Builder collects them
 * through chained setters, and build creates an instance only when all four pass
 * CommonUtils.checkNotBlank. Instances therefore always have four non-blank values, never change
 * after construction, and compare by value through equals and hashCode.
 */
package eu.zalsatro.digit.ecas.client.signature.clima;

import eu.zalsatro.digit.ecas.client.signature.ExtraSignatureAttributes;
import eu.zalsatro.digit.ecas.util.Buildable;
import eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils;

/**
 * Immutable carrying CLIMA-specific attributes of the user-confirmation signature.
 *
 */
public final class ClimaSignatureAttributes implements ExtraSignatureAttributes {

    /**
     * A nested static Builder class to make the instances of enclosing class
     * immutable, while making it easy to build them.
     *
     */
    public static final class Builder implements Buildable<ClimaSignatureAttributes> {

        /**
         * Every field starts as null, so leaving any setter uncalled makes build fail.
         */
        private String domain;
        private String tokenSerialNumber;
        private String userId;
        private String verifiedDateTime;

        public Builder domain(String domain) {
            this.domain = domain;
            return this;
        }

        public Builder tokenSerialNumber(String tokenSerialNumber) {
            this.tokenSerialNumber = tokenSerialNumber;
            return this;
        }

        public Builder userId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder verifiedDateTime(String verifiedDateTime) {
            this.verifiedDateTime = verifiedDateTime;
            return this;
        }

        /**
         * Each of the four values must pass CommonUtils.checkNotBlank; the second argument names
         * the field being checked.
         */
        private void validate() throws IllegalArgumentException {
            CommonUtils.checkNotBlank(domain, "domain");
            CommonUtils.checkNotBlank(tokenSerialNumber, "tokenSerialNumber");
            CommonUtils.checkNotBlank(userId, "userId");
            CommonUtils.checkNotBlank(verifiedDateTime, "verifiedDateTime");
        }

        /**
         * Validation runs first, so a builder whose userId is, for example, "  " creates nothing.
         * The builder keeps its values, so the caller can correct that one field and call build
         * again.
         */
        public ClimaSignatureAttributes build() {
            validate();
            return new ClimaSignatureAttributes(this);
        }

    }

    /**
     * Static builder factory.
     *
     * @return The builder to continue the construction of new object.
     */
    public static Builder builder() {

        return new Builder();
    }


    private final String domain;
    private final String tokenSerialNumber;
    private final String userId;
    private final String verifiedDateTime;

    /**
     * Copies the builder values that were already validated; the new instance keeps no reference
     * to the builder.
     */
    private ClimaSignatureAttributes(Builder builder) {
        super();
        this.domain = builder.domain;
        this.tokenSerialNumber = builder.tokenSerialNumber;
        this.userId = builder.userId;
        this.verifiedDateTime = builder.verifiedDateTime;
    }

    public String getDomain() {
        return domain;
    }

    public String getTokenSerialNumber() {
        return tokenSerialNumber;
    }

    public String getUserId() {
        return userId;
    }

    public String getVerifiedDateTime() {
        return verifiedDateTime;
    }

    @Override
    public boolean equals(Object o) {
        // Two instances are equal only when they are of exactly the same class and all four
        // strings match. The null branches make the comparison null-tolerant, although build never
        // produces null fields.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ClimaSignatureAttributes that = (ClimaSignatureAttributes) o;
        if (domain != null ? !domain.equals(that.domain) : that.domain != null) return false;
        if (tokenSerialNumber != null ? !tokenSerialNumber.equals(that.tokenSerialNumber) : that.tokenSerialNumber != null)
            return false;
        if (userId != null ? !userId.equals(that.userId) : that.userId != null) return false;
        return verifiedDateTime != null ? verifiedDateTime.equals(that.verifiedDateTime) : that.verifiedDateTime == null;
    }

    @Override
    public int hashCode() {
        // Combines the four string hashes in field order with the multiplier 31, where a null
        // field counts as 0. For hashes d, t, u and v the result is ((d*31 + t)*31 + u)*31 + v,
        // wrapping on int overflow. This gives equal objects equal hashes.
        int result = domain != null ? domain.hashCode() : 0;
        result = 31 * result + (tokenSerialNumber != null ? tokenSerialNumber.hashCode() : 0);
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        result = 31 * result + (verifiedDateTime != null ? verifiedDateTime.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Prints all four values, userId included, each enclosed in single quotes.
        return "ClimaSignatureAttributes{" +
                "domain='" + domain + '\'' +
                ", tokenSerialNumber='" + tokenSerialNumber + '\'' +
                ", userId='" + userId + '\'' +
                ", verifiedDateTime='" + verifiedDateTime + '\'' +
                '}';
    }
}
