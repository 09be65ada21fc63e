/*
 * Holds one signer's identity, login and signing data as an immutable, serializable value whose
 * fields are set once by the package-private constructor. Equality and hashing use the same eleven
 * fields: username, both timestamps, both strengths, signing comment, phone number, moniker, STORK
 * ID, token ID and device name. The uid, domain, first and last name and email are never compared,
 * hashed or printed.
 */
package eu.zalsatro.digit.ecas.client.signature.impl;

import eu.zalsatro.digit.ecas.client.signature.SignerInfo;

import java.io.Serializable;

/**
 * SignerInfo implementation.
 */
final class SignerInfoImpl implements SignerInfo, Serializable {

    /**
     * A fixed value keeps earlier serialized instances readable after compatible class changes.
     * Changing it makes previously written streams fail to deserialize.
     */
    private static final long serialVersionUID = -4243036625948670227L;
    private final String username;
    private final String uid;
    private final String domain;
    private final String moniker;
    private final String firstName;
    private final String lastName;
    private final String email;

    /**
     * Filled from the constructor's loginDate argument, despite the different name.
     */
    private final long loginTimeStamp;
    private final String loginStrength;

    /**
     * Filled from the constructor's signDate argument.
     */
    private final long signTimeStamp;
    private final String signStrength;
    private final String userSigningComment;
    private final String mobilePhoneNumber;
    private final String storkId;
    private final String tokenId;
    private final String deviceName;

    /**
     * Constructor.
     * @param username              the username.
     * @param uid                   the universal id.
     * @param domain                the domain.
     * @param moniker               the moniker.
     * @param firstName             the first name.
     * @param lastName              the last name.
     * @param email                 the email.
     * @param loginDate             the login date
     * @param loginStrength         the login strength
     * @param signDate              the sign time stamp
     * @param signStrength          the sign strength
     * @param userSigningComment    the user signing comment
     * @param mobilePhoneNumber     the mobile phone number
     * @param storkId               the STORK ID
     * @param tokenId               the token ID
     * @param deviceName            the device name
     */
    SignerInfoImpl(String username, String uid, String domain, String moniker, String firstName,
        String lastName, String email, long loginDate, String loginStrength, long signDate,
        String signStrength, String userSigningComment, String mobilePhoneNumber, String storkId, String tokenId,
        String deviceName) {

        // Arguments are stored as given, and any string may be null. The equals, hashCode and
        // toString methods all handle null fields without throwing.
        this.username = username;
        this.uid = uid;
        this.domain = domain;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.loginTimeStamp = loginDate;
        this.loginStrength = loginStrength;
        this.signTimeStamp = signDate;
        this.signStrength = signStrength;
        this.userSigningComment = userSigningComment;
        this.mobilePhoneNumber = mobilePhoneNumber;
        this.moniker = moniker;
        this.storkId = storkId;
        this.tokenId = tokenId;
        this.deviceName = deviceName;
    }

    /** {@inheritDoc} */
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means only another SignerInfoImpl can be
        // equal. A different SignerInfo implementation holding identical values is not equal to
        // this one.
        if (o == null || getClass() != o.getClass()) return false;

        final SignerInfoImpl that = (SignerInfoImpl) o;

        // Primitive timestamps are checked first. Each string field then counts as equal when both
        // sides are null or both match by equals. Any field added to this comparison must also be
        // added to hashCode, or equal objects could produce different hash codes.
        if (loginTimeStamp != that.loginTimeStamp) return false;
        if (signTimeStamp != that.signTimeStamp) return false;
        if (loginStrength != null ? !loginStrength.equals(that.loginStrength) : that.loginStrength != null) return false;
        if (mobilePhoneNumber != null ? !mobilePhoneNumber.equals(that.mobilePhoneNumber) : that.mobilePhoneNumber != null) return false;
        if (moniker != null ? !moniker.equals(that.moniker) : that.moniker != null) return false;
        if (signStrength != null ? !signStrength.equals(that.signStrength) : that.signStrength != null) return false;
        if (storkId != null ? !storkId.equals(that.storkId) : that.storkId != null) return false;
        if (tokenId != null ? !tokenId.equals(that.tokenId) : that.tokenId != null) return false;
        if (deviceName != null ? !deviceName.equals(that.deviceName) : that.deviceName != null) return false;
        if (userSigningComment != null ? !userSigningComment.equals(that.userSigningComment) : that.userSigningComment != null) return false;
        if (username != null ? !username.equals(that.username) : that.username != null) return false;

        return true;
    }

    /** {@inheritDoc} */
    public String getDeviceName() {
        return deviceName;
    }

    /** {@inheritDoc} */
    public String getDomain() {
        return domain;
    }

    /** {@inheritDoc} */
    public String getEmail() {
        return email;
    }

    /** {@inheritDoc} */
    public String getFirstName() {
        return firstName;
    }

    /** {@inheritDoc} */
    public String getLastName() {
        return lastName;
    }

    /** {@inheritDoc} */
    public String getLoginStrength() {
        return loginStrength;
    }

    /** {@inheritDoc} */
    public long getLoginTimeStamp() {
        return loginTimeStamp;
    }

    /** {@inheritDoc} */
    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    /** {@inheritDoc} */
    public String getMoniker() {
        return moniker;
    }

    /** {@inheritDoc} */
    public String getSignStrength() {
        return signStrength;
    }

    /** {@inheritDoc} */
    public long getSignTimeStamp() {
        return signTimeStamp;
    }

    /** {@inheritDoc} */
    public String getStorkId() {
        return storkId;
    }

    /** {@inheritDoc} */
    public String getTokenId() {
        return tokenId;
    }

    /** {@inheritDoc} */
    public String getUid() {
        return uid;
    }

    /** {@inheritDoc} */
    public String getUserSigningComment() {
        return userSigningComment;
    }

    /** {@inheritDoc} */
    public String getUsername() {
        return username;
    }

    /** {@inheritDoc} */
    public int hashCode() {
        int result;
        // Uses the usual multiply-by-31 fold over exactly the fields equals checks, and a null
        // field contributes 0. An object with all of those strings null and both timestamps zero
        // therefore hashes to 0.
        result = (username != null ? username.hashCode() : 0);
        // Each long is folded into an int by XOR-ing its high and low halves. For 0x100000001 the
        // shift gives 1, the XOR gives 0x100000000, and the int cast keeps the low 32 bits, which
        // is 0.
        result = 31 * result + (int) (loginTimeStamp ^ (loginTimeStamp >>> 32));
        result = 31 * result + (loginStrength != null ? loginStrength.hashCode() : 0);
        result = 31 * result + (int) (signTimeStamp ^ (signTimeStamp >>> 32));
        result = 31 * result + (signStrength != null ? signStrength.hashCode() : 0);
        result = 31 * result + (userSigningComment != null ? userSigningComment.hashCode() : 0);
        result = 31 * result + (mobilePhoneNumber != null ? mobilePhoneNumber.hashCode() : 0);
        result = 31 * result + (moniker != null ? moniker.hashCode() : 0);
        result = 31 * result + (storkId != null ? storkId.hashCode() : 0);
        result = 31 * result + (tokenId != null ? tokenId.hashCode() : 0);
        result = 31 * result + (deviceName != null ? deviceName.hashCode() : 0);
        return result;
    }

    /** {@inheritDoc} */
    public String toString() {
        // Output starts with the fully qualified class name and wraps string fields in single
        // quotes, so a null field appears as 'null'.
        return getClass().getName() + "{" +
            "username='" + username + '\'' +
            ", loginTimeStamp=" + loginTimeStamp +
            ", loginStrength='" + loginStrength + '\'' +
            ", signTimeStamp=" + signTimeStamp +
            ", signStrength='" + signStrength + '\'' +
            ", userSigningComment='" + userSigningComment + '\'' +
            ", mobilePhoneNumber='" + mobilePhoneNumber + '\'' +
            ", moniker='" + moniker + '\'' +
            ", storkId='" + storkId + '\'' +
            ", tokenId='" + tokenId + '\'' +
            ", deviceName='" + deviceName + '\'' +
            '}';
    }
}
