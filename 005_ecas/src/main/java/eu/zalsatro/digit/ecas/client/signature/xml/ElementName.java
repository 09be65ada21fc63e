/*
 * Defines a closed set of named constants for the XML element and attribute names of the signature
 * data, each holding its text name through AbstractXMLConstant. Each constant also gets an ordinal
 * from a static counter, in the order the constants are declared. VALUES lists the same constants
 * in the same order, and readResolve uses the stored ordinal to return the matching constant. A
 * deserialized ElementName is therefore the same object as the static constant, so callers can
 * compare names with ==. Adding, removing or reordering a constant changes the ordinals, so VALUES
 * must be edited to match.
 */
package eu.zalsatro.digit.ecas.client.signature.xml;

import java.io.ObjectStreamException;

/**
 * Enumerates element or attributes used in definitions of xml entities used by the ECAS SIGN api.
 */
public final class ElementName
    extends AbstractXMLConstant
{

  /**
   * The ordinal is written with each serialized instance and is used as an index into VALUES, so
   * streams written before a reordering would resolve to different constants.
   */
  private static final long serialVersionUID = -3145194086041999571L;

  /**
   * Static initializers run in textual order, so this first constant takes ordinal 0 and each
   * later one takes the next number. VALUES[0] must be this constant.
   */
  public static final ElementName SIGNATURE_INFO = new ElementName( "SignatureInfo" );
  public static final ElementName SIGNATURE_ID = new ElementName( "SignatureId" );
  public static final ElementName SIGNATURE_REQUEST_INFO = new ElementName( "SignatureRequestInfo" );
  public static final ElementName SIGNATURE_REQUEST_ID = new ElementName( "SignatureRequestId" );
  public static final ElementName SERVICE = new ElementName( "Service" );
  public static final ElementName DISPLAYED_DESCRIPTION = new ElementName( "DisplayedDescription" );
  public static final ElementName REASON = new ElementName( "Reason" );
  /**
   * Eighth constant declared, so its ordinal is 7, and VALUES[7] must be FINGER_PRINT for
   * readResolve to map it back.
   */
  public static final ElementName FINGER_PRINT = new ElementName( "FingerPrint" );

  public static final ElementName SIGNER_INFO = new ElementName( "SignerInfo" );
  public static final ElementName USERNAME = new ElementName( "Username" );
  public static final ElementName LOGIN_TIMESTAMP = new ElementName( "LoginTimeStamp" );
  public static final ElementName LOGIN_STRENGTH = new ElementName( "LoginStrength" );
  public static final ElementName SIGN_TIMESTAMP = new ElementName( "SignTimeStamp" );
  public static final ElementName SIGN_STRENGTH = new ElementName( "SignStrength" );
  public static final ElementName USER_SIGNING_COMMENT = new ElementName( "UserSigningComment" );

  public static final ElementName MESSAGE_INFO = new ElementName( "MessageInfo" );
  public static final ElementName AUTHENTICATION_INFO = new ElementName( "AuthenticationInfo" );

  public static final ElementName GROUPS = new ElementName( "Groups" );
  public static final ElementName GROUP = new ElementName( "Group" );
  public static final ElementName PROXIES = new ElementName( "Proxies" );
  public static final ElementName PROXY = new ElementName( "Proxy" );

  // USER PROPERTIES
  public static final ElementName MOBILE_PHONE_NUMBER = new ElementName( "MobilePhoneNumber" );
  /**
   * Declaration order sets the ordinal here, not the comment groups: after the 21 constants above
   * and MOBILE_PHONE_NUMBER, MONIKER takes ordinal 22.
   */
  public static final ElementName MONIKER = new ElementName( "Moniker" );
  public static final ElementName STORK_ID = new ElementName( "StorkId" );
  public static final ElementName EIDAS_ID = new ElementName( "EidasId" );
  public static final ElementName TOKEN_ID = new ElementName( "TokenId" );
  public static final ElementName UID = new ElementName( "Uid" );
  public static final ElementName DOMAIN = new ElementName( "Domain" );
  public static final ElementName FIRST_NAME = new ElementName( "FirstName" );
  public static final ElementName LAST_NAME = new ElementName( "LastName" );
  public static final ElementName EMAIL = new ElementName( "Email" );

  // SMS
  public static final ElementName SMS_MESSAGE = new ElementName( "SmsMessage" );

  // DEVICE
  public static final ElementName MOBILE_DEVICE = new ElementName( "MobileDevice" );
  public static final ElementName DEVICE_NAME = new ElementName( "DeviceName" );
  public static final ElementName DEVICE_IDENTIFIER = new ElementName( "DeviceIdentifier" );
  public static final ElementName MOBILE_OS = new ElementName( "MobileOs" );
  public static final ElementName DEVICE_MANUFACTURER = new ElementName( "DeviceManufacturer" );
  public static final ElementName DEVICE_MODEL = new ElementName( "DeviceModel" );

  // SIGN
  public static final ElementName ACCEPTED_STRENGTH = new ElementName( "AcceptedStrength" );
  public static final ElementName ACCEPTED_STRENGTHS = new ElementName( "AcceptedStrengths" );
  public static final ElementName APPLICATION_SECURITY_LEVEL = new ElementName( "ApplicationSecurityLevel" );
  public static final ElementName AUTHENTICATION_FACTORS = new ElementName( "AuthenticationFactors" );
  public static final ElementName AUTHORIZED_UID = new ElementName( "AuthorizedUid" );
  public static final ElementName AUTHORIZED_UIDS = new ElementName( "AuthorizedUids" );
  public static final ElementName REMOTE_USER_IP_ADDRESS = new ElementName( "RemoteUserIpAddress" );
  public static final ElementName SESSION_ID_HASH = new ElementName( "SessionIdHash" );
  public static final ElementName SIGNATURE_SECRET_HASH = new ElementName( "SignatureSecretHash" );
  public static final ElementName TLS_CLIENT_CERTIFICATE = new ElementName( "TlsClientCertificate" );
  public static final ElementName USER_SIGNING_IP_ADDRESS = new ElementName( "UserSigningIpAddress" );

  // EXTRA PARAMS
  public static final ElementName EXTRA_PARAMETERS = new ElementName( "ExtraParameters" );
  public static final ElementName EXTRA_PARAMETER = new ElementName( "ExtraParameter" );
  public static final ElementName EXTRA_PARAMETER_VALUE = new ElementName( "ExtraParameterValue" );

  // EXTRA ATTRIBUTES
  public static final ElementName EXTRA_ATTRIBUTES = new ElementName( "ExtraAttributes" );
  public static final ElementName EXTRA_ATTRIBUTE = new ElementName( "ExtraAttribute" );
  public static final ElementName EXTRA_ATTRIBUTE_VALUE = new ElementName( "ExtraAttributeValue" );

  // TOKEN
  public static final ElementName TOKEN_CRAM_ID = new ElementName("TokenCramId");

  // WEBAUTHN
  public static final ElementName WEBAUTHN_DEVICE = new ElementName("WebAuthnDevice");
  public static final ElementName DEVICE_TYPE = new ElementName("DeviceType");
  public static final ElementName DEVICE_AAGUID = new ElementName("DeviceAaguid");
  public static final ElementName DEVICE_CERTIFICATE_PATH = new ElementName("DeviceCertificatePath");
  /**
   * Last of the 61 constants, so it has ordinal 60, the highest index VALUES must hold.
   */
  public static final ElementName DEVICE_CERTIFICATE = new ElementName("DeviceCertificate");

  ////////////////////////////////////////////////////////////////////////////

  private ElementName( final String name )
  {
    // The ordinal field initializer runs after this super call returns, once per constructed
    // constant.
    super( name );
  }

  /**
   * All constants are built before this line, while the field still holds its default of 0 and
   * counts up to 61. This initializer then sets it back to 0. The constructor is private and no
   * constants follow, so no later instance reads the reset value.
   */
  private static int nextOrdinal = 0;
  /**
   * Taken at construction and kept in the serialized form, where it picks the canonical instance
   * on reading.
   */
  private final int ordinal = nextOrdinal++;

  /**
   * Declared after every constant, so none of these references is still null when the array is
   * built. Its order must match the declaration order exactly, because index i has to be the
   * constant whose ordinal is i.
   */
  private static final ElementName[] VALUES =
      { SIGNATURE_INFO, SIGNATURE_ID, SIGNATURE_REQUEST_INFO, SIGNATURE_REQUEST_ID, SERVICE, DISPLAYED_DESCRIPTION,
          REASON, FINGER_PRINT, SIGNER_INFO, USERNAME, LOGIN_TIMESTAMP,
          LOGIN_STRENGTH, SIGN_TIMESTAMP, SIGN_STRENGTH, USER_SIGNING_COMMENT,
          MESSAGE_INFO, AUTHENTICATION_INFO,
          GROUPS, GROUP, PROXIES, PROXY,
          MOBILE_PHONE_NUMBER, MONIKER, STORK_ID, EIDAS_ID, TOKEN_ID, UID,
          DOMAIN, FIRST_NAME, LAST_NAME, EMAIL,
          SMS_MESSAGE,
          MOBILE_DEVICE, DEVICE_NAME, DEVICE_IDENTIFIER, MOBILE_OS, DEVICE_MANUFACTURER, DEVICE_MODEL,
          ACCEPTED_STRENGTH, ACCEPTED_STRENGTHS, APPLICATION_SECURITY_LEVEL, AUTHENTICATION_FACTORS, AUTHORIZED_UID,
          AUTHORIZED_UIDS, REMOTE_USER_IP_ADDRESS, SESSION_ID_HASH, SIGNATURE_SECRET_HASH, TLS_CLIENT_CERTIFICATE,
          USER_SIGNING_IP_ADDRESS,
          EXTRA_PARAMETERS, EXTRA_PARAMETER, EXTRA_PARAMETER_VALUE,
          EXTRA_ATTRIBUTES, EXTRA_ATTRIBUTE, EXTRA_ATTRIBUTE_VALUE,
          TOKEN_CRAM_ID, WEBAUTHN_DEVICE, DEVICE_TYPE, DEVICE_AAGUID, DEVICE_CERTIFICATE_PATH, DEVICE_CERTIFICATE };

  /**
   * Replaces each deserialized copy with the constant at the same index. An ordinal outside 0 to
   * 60 would throw ArrayIndexOutOfBoundsException.
   */
  Object readResolve() throws ObjectStreamException
  {
    return VALUES[ordinal];
  }
}
