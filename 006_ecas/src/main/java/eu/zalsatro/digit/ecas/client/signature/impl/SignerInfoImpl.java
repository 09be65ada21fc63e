/*
 * Immutable, serializable record of a signer: identity, contact details, login and signing
 * timestamps with their strengths, a signing comment, and token and STORK identifiers. The
 * constructor sets every field once, and the getters only return them. equals, hashCode and
 * toString all use the same ten-field subset, which leaves out uid, domain, firstName, lastName
 * and email. The fixed serialVersionUID keeps serialized forms compatible only while the field
 * layout stays compatible.
 */
package eu.zalsatro.digit.ecas.client.signature.impl;

import eu.zalsatro.digit.ecas.client.signature.SignerInfo;

import java.io.Serializable;

/**
 * Implementation of the SignerInfo interface.  This class may be serialized and serves as a
 * simple container for a signer's attributes.
 */
final class SignerInfoImpl implements SignerInfo, Serializable {
    /**
     * Serial ID for serialization
     */
    private static final long serialVersionUID = -4243036625948670227L;

    private final String username;
    private final String uid;
    private final String domain;
    private final String moniker;

    private final String firstName;
    private final String lastName;
    private final String email;

    private final long loginTimeStamp;
    private final String loginStrength;

    private final long signTimeStamp;
    private final String signStrength;

    private final String userSigningComment;
    private final String mobilePhoneNumber;
    private final String storkId;
    private final String tokenId;

    /**
     * Creates a SignerInfo.
     *
     * @param username           the username
     * @param uid                the uid
     * @param domain             the users' domain
     * @param moniker            the moniker
     * @param firstname          the users' first name
     * @param lastname           the users' last name
     * @param email              the users' email address
     * @param loginTimeStamp     the login time stamp
     * @param loginStrength      the login strength
     * @param signTimeStamp      the signing time stamp
     * @param signStrength       the signature strength
     * @param userSigningComment the comment attached to the digital signature
     * @param mobilePhoneNumber  the user's mobile phone number
     * @param storkId            the STORK identifier
     * @param tokenId            the token identifier
     */
    SignerInfoImpl( final String username, final String uid,
                         final String domain, final String moniker,
                         final String firstname, final String lastname, final String email,
                         final long loginTimeStamp, final String loginStrength,
                         final long signTimeStamp, final String signStrength,
                         final String userSigningComment, final String mobilePhoneNumber,
                         final String storkId, final String tokenId ) {
        // The constructor takes thirteen String parameters and two long parameters, so callers
        // must match positions exactly; swapping two Strings, such as domain and moniker, still
        // compiles and stores the values under the wrong fields. The order of the assignments has
        // no effect.
        this.username = username;
        this.uid = uid;
        this.domain = domain;
        this.firstName = firstname;
        this.lastName = lastname;
        this.email = email;
        this.loginTimeStamp = loginTimeStamp;
        this.loginStrength = loginStrength;
        this.signTimeStamp = signTimeStamp;
        this.signStrength = signStrength;
        this.userSigningComment = userSigningComment;
        this.mobilePhoneNumber = mobilePhoneNumber;
        this.moniker = moniker;
        this.storkId = storkId;
        this.tokenId = tokenId;
    }

    /**
     * Checks if <code>o</code> is equal to this SignerInfoImpl
     *
     * @param o the object to check against
     * @return true if <code>o</code> is equal in contents
     */
    public boolean equals( final Object o ) {
        // The identity check short-circuits comparing an object with itself. The getClass
        // comparison means a subclass instance never equals a SignerInfoImpl, even with identical
        // fields.
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;

        final SignerInfoImpl that = (SignerInfoImpl) o;

        // The two primitive timestamps are compared first because they are cheap and need no null
        // handling.
        if ( loginTimeStamp != that.loginTimeStamp ) return false;
        if ( signTimeStamp != that.signTimeStamp ) return false;
        // Each object field uses the same null-safe test. Two nulls count as equal, and a null
        // never equals a non-null value.
        if ( loginStrength != null ? !loginStrength.equals( that.loginStrength ) : that.loginStrength != null )
            return false;
        if ( mobilePhoneNumber != null ? !mobilePhoneNumber.equals( that.mobilePhoneNumber ) : that.mobilePhoneNumber != null )
            return false;
        if ( moniker != null ? !moniker.equals( that.moniker ) : that.moniker != null ) return false;
        if ( signStrength != null ? !signStrength.equals( that.signStrength ) : that.signStrength != null )
            return false;
        if ( storkId != null ? !storkId.equals( that.storkId ) : that.storkId != null ) return false;
        if ( tokenId != null ? !tokenId.equals( that.tokenId ) : that.tokenId != null ) return false;
        if ( userSigningComment != null ? !userSigningComment.equals( that.userSigningComment ) : that.userSigningComment != null )
            return false;
        // The return below is reached only when all ten compared fields match. Two signers that
        // differ only in uid, domain, first or last name, or email therefore compare equal.
        if ( username != null ? !username.equals( that.username ) : that.username != null ) return false;

        return true;
    }

    public String getDomain() {
        return this.domain;
    }

    public String getEmail() {
        return this.email;
    }

    public String getFirstName() {
        return this.firstName;
    }

    public String getLastName() {
        return this.lastName;
    }

    public String getLoginStrength() {
        return this.loginStrength;
    }

    public long getLoginTimeStamp() {
        return this.loginTimeStamp;
    }

    public String getMobilePhoneNumber() {
        return this.mobilePhoneNumber;
    }

    public String getMoniker() {
        return this.moniker;
    }

    public String getSignStrength() {
        return this.signStrength;
    }

    public long getSignTimeStamp() {
        return this.signTimeStamp;
    }

    public String getStorkId() {
        return this.storkId;
    }

    public String getTokenId() {
        return this.tokenId;
    }

    public String getUid() {
        return this.uid;
    }

    public String getUserSigningComment() {
        return this.userSigningComment;
    }

    public String getUsername() {
        return this.username;
    }

    public int hashCode() {
        int result;
        // The hash is seeded with username, using 0 when it is null. Each later field multiplies
        // the running value by 31 before adding its own hash. The fields are the same ones equals
        // compares, so equal objects always give equal hashes.
        result = ( username != null ? username.hashCode() : 0 );
        // The long is folded into an int by XOR-ing its high and low 32 bits. For example, 2^32 +
        // 5 shifted right by 32 gives 1, and (2^32 + 5) ^ 1 is 2^32 + 4, which casts to 4.
        result = 31 * result + (int) ( loginTimeStamp ^ ( loginTimeStamp >>> 32 ) );
        result = 31 * result + ( loginStrength != null ? loginStrength.hashCode() : 0 );
        result = 31 * result + (int) ( signTimeStamp ^ ( signTimeStamp >>> 32 ) );
        result = 31 * result + ( signStrength != null ? signStrength.hashCode() : 0 );
        result = 31 * result + ( userSigningComment != null ? userSigningComment.hashCode() : 0 );
        result = 31 * result + ( mobilePhoneNumber != null ? mobilePhoneNumber.hashCode() : 0 );
        result = 31 * result + ( moniker != null ? moniker.hashCode() : 0 );
        result = 31 * result + ( storkId != null ? storkId.hashCode() : 0 );
        result = 31 * result + ( tokenId != null ? tokenId.hashCode() : 0 );
        // Integer overflow in the multiply-and-add steps wraps silently, which is harmless for a
        // hash value.
        return result;
    }

    public String toString() {
        // The output starts with the fully qualified class name and lists the same fields, in the
        // same order, as hashCode. A null String field prints as 'null' inside the quotes, for
        // example username='null'.
        final StringBuffer sb = new StringBuffer();
        sb.append( getClass().getName() );
        sb.append( "{" );
        sb.append( "username='" ).append( username ).append( '\'' );
        sb.append( ", loginTimeStamp=" ).append( loginTimeStamp );
        sb.append( ", loginStrength='" ).append( loginStrength ).append( '\'' );
        sb.append( ", signTimeStamp=" ).append( signTimeStamp );
        sb.append( ", signStrength='" ).append( signStrength ).append( '\'' );
        sb.append( ", userSigningComment='" ).append( userSigningComment ).append( '\'' );
        sb.append( ", mobilePhoneNumber='" ).append( mobilePhoneNumber ).append( '\'' );
        sb.append( ", moniker='" ).append( moniker ).append( '\'' );
        sb.append( ", storkId='" ).append( storkId ).append( '\'' );
        sb.append( ", tokenId='" ).append( tokenId ).append( '\'' );
        sb.append( '}' );
        return sb.toString();
    }
}
