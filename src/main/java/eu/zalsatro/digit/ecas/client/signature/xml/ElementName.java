/*
 * Defines a closed set of XML element-name constants, each a singleton built from its element
 * name, which is passed to the superclass constructor. Construction is private, so the constants
 * listed here are the only instances and code can compare them by identity. Each constant receives
 * a sequential ordinal as it is created, and VALUES holds the same constants in the same order.
 * readResolve uses the ordinal read from the stream to swap any deserialized copy for the matching
 * constant, so identity comparisons still work after serialization.
 */
package eu.zalsatro.digit.ecas.client.signature.xml;

import java.io.ObjectStreamException;

public final class ElementName extends AbstractXMLConstant {

    /** Serialization identifier. */
    private static final long serialVersionUID = -3145194086041999571L;

    /**
     * Created first, so it receives ordinal 0; every later declaration takes the next number, and
     * that number is also its index in VALUES.
     */
    public static final ElementName SIGNATURE_INFO = new ElementName("SignatureInfo");
    public static final ElementName SIGNATURE_ID = new ElementName("SignatureId");

    public static final ElementName SIGNATURE_REQUEST_INFO = new ElementName("SignatureRequestInfo");
    public static final ElementName SIGNATURE_REQUEST_ID = new ElementName("SignatureRequestId");
    public static final ElementName SERVICE = new ElementName("Service");
    public static final ElementName DISPLAYED_DESCRIPTION = new ElementName("DisplayedDescription");
    public static final ElementName REASON = new ElementName("Reason");
    public static final ElementName FINGER_PRINT = new ElementName("FingerPrint");

    public static final ElementName SIGNER_INFO = new ElementName("SignerInfo");

    public static final ElementName USERNAME = new ElementName("Username");
    public static final ElementName LOGIN_TIMESTAMP = new ElementName("LoginTimeStamp");
    public static final ElementName LOGIN_STRENGTH = new ElementName("LoginStrength");
    public static final ElementName SIGN_TIMESTAMP = new ElementName("SignTimeStamp");
    public static final ElementName SIGN_STRENGTH = new ElementName("SignStrength");
    public static final ElementName USER_SIGNING_COMMENT = new ElementName("UserSigningComment");
    public static final ElementName MESSAGE_INFO = new ElementName("MessageInfo");
    public static final ElementName AUTHENTICATION_INFO = new ElementName("AuthenticationInfo");
    public static final ElementName GROUPS = new ElementName("Groups");
    public static final ElementName GROUP = new ElementName("Group");
    public static final ElementName PROXIES = new ElementName("Proxies");
    public static final ElementName PROXY = new ElementName("Proxy");
    public static final ElementName MOBILE_PHONE_NUMBER = new ElementName("MobilePhoneNumber");
    public static final ElementName MONIKER = new ElementName("Moniker");
    public static final ElementName STORK_ID = new ElementName("StorkId");
    public static final ElementName TOKEN_ID = new ElementName("TokenId");
    public static final ElementName UID = new ElementName("Uid");
    public static final ElementName DOMAIN = new ElementName("Domain");
    public static final ElementName FIRST_NAME = new ElementName("FirstName");
    public static final ElementName LAST_NAME = new ElementName("LastName");
    public static final ElementName EMAIL = new ElementName("Email");
    public static final ElementName SMS_MESSAGE = new ElementName("SmsMessage");
    public static final ElementName MOBILE_DEVICE = new ElementName("MobileDevice");
    public static final ElementName DEVICE_NAME = new ElementName("DeviceName");
    public static final ElementName DEVICE_IDENTIFIER = new ElementName("DeviceIdentifier");
    public static final ElementName MOBILE_OS = new ElementName("MobileOs");
    public static final ElementName DEVICE_MANUFACTURER = new ElementName("DeviceManufacturer");
    public static final ElementName DEVICE_MODEL = new ElementName("DeviceModel");
    public static final ElementName ACCEPTED_STRENGTH = new ElementName("AcceptedStrength");
    public static final ElementName ACCEPTED_STRENGTHS = new ElementName("AcceptedStrengths");
    public static final ElementName APPLICATION_SECURITY_LEVEL = new ElementName("ApplicationSecurityLevel");
    public static final ElementName AUTHENTICATION_FACTORS = new ElementName("AuthenticationFactors");
    public static final ElementName AUTHORIZED_UID = new ElementName("AuthorizedUid");
    public static final ElementName AUTHORIZED_UIDS = new ElementName("AuthorizedUids");
    public static final ElementName REMOTE_USER_IP_ADDRESS = new ElementName("RemoteUserIpAddress");
    public static final ElementName SESSION_ID_HASH = new ElementName("SessionIdHash");
    public static final ElementName SIGNATURE_SECRET_HASH = new ElementName("SignatureSecretHash");
    public static final ElementName TLS_CLIENT_CERTIFICATE = new ElementName("TlsClientCertificate");
    public static final ElementName USER_SIGNING_IP_ADDRESS = new ElementName("UserSigningIpAddress");
    public static final ElementName EXTRA_PARAMETERS = new ElementName("ExtraParameters");

    public static final ElementName EXTRA_PARAMETER = new ElementName("ExtraParameter");
    public static final ElementName EXTRA_PARAMETER_VALUE = new ElementName("ExtraParameterValue");
    public static final ElementName EXTRA_ATTRIBUTES = new ElementName("ExtraAttributes");
    public static final ElementName EXTRA_ATTRIBUTE = new ElementName("ExtraAttribute");
    public static final ElementName EXTRA_ATTRIBUTE_VALUE = new ElementName("ExtraAttributeValue");

    /**
     * The 55th and last constant, so its ordinal is 54. A new constant must be declared before
     * nextOrdinal and VALUES and listed in VALUES at the same position as its declaration.
     * Inserting one in the middle shifts the ordinals of every later constant, so streams written
     * before the change would resolve to different constants.
     */
    public static final ElementName TOKEN_CRAM_ID = new ElementName("TokenCramId");

    /**
     * Private, so no instances exist beyond the static constants above; each call also runs the
     * ordinal field initializer, which takes the current counter value and then increments it.
     */
    private ElementName(String name) {
        super(name);
    }

    /**
     * The constants above are built before this initializer runs, so they number themselves from
     * the field's default of 0. This assignment then sets the counter back to 0 after all ordinals
     * are fixed, and the reset does not alter any ordinal already assigned.
     */
    private static int nextOrdinal = 0;

    /** Position of this constant in {@link #VALUES}, assigned in declaration order. */
    private final int ordinal = ElementName.nextOrdinal++;

    /**
     * Built after every constant exists, so each slot holds a non-null reference; entry i must be
     * the constant whose ordinal is i.
     */
    private static final ElementName[] VALUES = {ElementName.SIGNATURE_INFO, ElementName.SIGNATURE_ID,
            ElementName.SIGNATURE_REQUEST_INFO, ElementName.SIGNATURE_REQUEST_ID, ElementName.SERVICE,
            ElementName.DISPLAYED_DESCRIPTION, ElementName.REASON, ElementName.FINGER_PRINT, ElementName.SIGNER_INFO,
            ElementName.USERNAME, ElementName.LOGIN_TIMESTAMP, ElementName.LOGIN_STRENGTH, ElementName.SIGN_TIMESTAMP,
            ElementName.SIGN_STRENGTH, ElementName.USER_SIGNING_COMMENT, ElementName.MESSAGE_INFO,
            ElementName.AUTHENTICATION_INFO, ElementName.GROUPS, ElementName.GROUP, ElementName.PROXIES,
            ElementName.PROXY, ElementName.MOBILE_PHONE_NUMBER, ElementName.MONIKER, ElementName.STORK_ID,
            ElementName.TOKEN_ID, ElementName.UID, ElementName.DOMAIN, ElementName.FIRST_NAME, ElementName.LAST_NAME,
            ElementName.EMAIL, ElementName.SMS_MESSAGE, ElementName.MOBILE_DEVICE, ElementName.DEVICE_NAME,
            ElementName.DEVICE_IDENTIFIER, ElementName.MOBILE_OS, ElementName.DEVICE_MANUFACTURER,
            ElementName.DEVICE_MODEL, ElementName.ACCEPTED_STRENGTH, ElementName.ACCEPTED_STRENGTHS,
            ElementName.APPLICATION_SECURITY_LEVEL, ElementName.AUTHENTICATION_FACTORS, ElementName.AUTHORIZED_UID,
            ElementName.AUTHORIZED_UIDS, ElementName.REMOTE_USER_IP_ADDRESS, ElementName.SESSION_ID_HASH,
            ElementName.SIGNATURE_SECRET_HASH, ElementName.TLS_CLIENT_CERTIFICATE, ElementName.USER_SIGNING_IP_ADDRESS,
            ElementName.EXTRA_PARAMETERS, ElementName.EXTRA_PARAMETER, ElementName.EXTRA_PARAMETER_VALUE,
            ElementName.EXTRA_ATTRIBUTES, ElementName.EXTRA_ATTRIBUTE, ElementName.EXTRA_ATTRIBUTE_VALUE,
            ElementName.TOKEN_CRAM_ID};

    /** Resolves a deserialized instance to its canonical constant. */
    Object readResolve() throws ObjectStreamException {
        // Deserialization does not run this class's field initializers, so the counter is not
        // advanced and ordinal comes from the stream. For example, a stream holding SIGNATURE_ID
        // has ordinal 1, so VALUES[1] returns the existing SIGNATURE_ID and the copy is dropped;
        // an ordinal outside 0 to 54 throws ArrayIndexOutOfBoundsException.
        return VALUES[ordinal];
    }
}
