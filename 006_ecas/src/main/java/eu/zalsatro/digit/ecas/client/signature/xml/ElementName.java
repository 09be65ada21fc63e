/*
 * Defines a fixed set of named singleton constants, such as "SignatureInfo" or "Username", each
 * passing its text up through AbstractXMLConstant. Each constant takes a sequential ordinal as it
 * is built, and VALUES lists the constants in that same order. This lets readResolve swap any
 * deserialized copy for the canonical instance, so identity comparisons keep working after
 * serialization.
 */
package eu.zalsatro.digit.ecas.client.signature.xml;

import java.io.ObjectStreamException;

public final class ElementName extends AbstractXMLConstant {

	private static final long serialVersionUID = -3145194086041999571L;
	public static final ElementName SIGNATURE_INFO = new ElementName("SignatureInfo");
    public static final ElementName SIGNATURE_ID =  new ElementName("SignatureId");
    public static final ElementName SIGNATURE_REQUEST_INFO = new ElementName("SignatureRequestInfo");
    public static final ElementName SIGNATURE_REQUEST_ID =  new ElementName("SignatureRequestId");
    public static final ElementName SERVICE =  new ElementName("Service");
    public static final ElementName DISPLAYED_DESCRIPTION = new ElementName("DisplayedDescription");
    public static final ElementName REASON =  new ElementName("Reason");
    public static final ElementName FINGER_PRINT =  new ElementName("FingerPrint");
    public static final ElementName SIGNER_INFO =  new ElementName("SignerInfo");
    public static final ElementName USERNAME =  new ElementName("Username");
    public static final ElementName LOGIN_TIMESTAMP =  new ElementName("LoginTimeStamp");
    public static final ElementName LOGIN_STRENGTH =  new ElementName("LoginStrength");
    public static final ElementName SIGN_TIMESTAMP =  new ElementName("SignTimeStamp");
    public static final ElementName SIGN_STRENGTH =  new ElementName("SignStrength");
    public static final ElementName USER_SIGNING_COMMENT =  new ElementName("UserSigningComment");
    public static final ElementName MESSAGE_INFO =  new ElementName("MessageInfo");
    public static final ElementName AUTHENTICATION_INFO = new ElementName("AuthenticationInfo");
    public static final ElementName GROUPS =  new ElementName("Groups");
    public static final ElementName GROUP =  new ElementName("Group");
    public static final ElementName PROXIES =  new ElementName("Proxies");
    public static final ElementName PROXY =  new ElementName("Proxy");
    public static final ElementName MOBILE_PHONE_NUMBER =  new ElementName("MobilePhoneNumber");
    public static final ElementName MONIKER =  new ElementName("Moniker");
    public static final ElementName STORK_ID =  new ElementName("StorkId");
    public static final ElementName TOKEN_ID =  new ElementName("TokenId");
    public static final ElementName UID =  new ElementName("Uid");
    public static final ElementName DOMAIN =  new ElementName("Domain");
    public static final ElementName FIRST_NAME =  new ElementName("FirstName");
    public static final ElementName LAST_NAME =  new ElementName("LastName");
    public static final ElementName EMAIL =  new ElementName("Email");
    public static final ElementName SMS_MESSAGE = new ElementName("SmsMessage");

    /**
     * Private so the 31 static fields are the only instances; any further instance would also
     * consume an ordinal.
     */
    private ElementName(String name) {
        super(name);
    }
    
    /**
     * Static initializers run top to bottom, so the 31 constants above have already taken ordinals
     * 0 to 30 from this counter's default value before it is reset here. A constant declared below
     * this line would restart at 0 and share an ordinal with SIGNATURE_INFO.
     */
    private static int nextOrdinal =0;
    /**
     * Set after super(name) returns; as a non-transient field it is written into the serialized
     * form and restored when read back.
     */
    private final int ordinal = nextOrdinal++;
    
    /**
     * Must list the constants in declaration order, because an array position is the ordinal that
     * readResolve looks up.
     */
    private final static ElementName[] VALUES = {SIGNATURE_INFO,SIGNATURE_ID,SIGNATURE_REQUEST_INFO,SIGNATURE_REQUEST_ID,SERVICE,DISPLAYED_DESCRIPTION,REASON,FINGER_PRINT,SIGNER_INFO,USERNAME,LOGIN_TIMESTAMP,LOGIN_STRENGTH,SIGN_TIMESTAMP,SIGN_STRENGTH,USER_SIGNING_COMMENT,MESSAGE_INFO,AUTHENTICATION_INFO,GROUPS,GROUP,PROXIES,PROXY,MOBILE_PHONE_NUMBER,MONIKER,STORK_ID,TOKEN_ID,UID,DOMAIN,FIRST_NAME,LAST_NAME,EMAIL,SMS_MESSAGE};
    
    /**
     * Called by Java serialization after an instance is read. A copy of USERNAME arrives with
     * ordinal 9 and is replaced by VALUES[9], the existing USERNAME, so == still holds. An ordinal
     * outside 0..30 throws ArrayIndexOutOfBoundsException.
     */
    Object readResolve() throws ObjectStreamException {
        return VALUES[ordinal];
    }

}
