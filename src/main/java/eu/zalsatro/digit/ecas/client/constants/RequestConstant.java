/*
 * Names the parameters and attributes carried on a request as shared constants and maps a raw
 * parameter name back to its constant. Each constructor call takes the next ordinal, VALUES
 * repeats the constants in that order, and readResolve uses the ordinal to replace a deserialized
 * copy with the shared instance. The static block keys FROM_STRING by each trimmed name.
 * fromString and exists read that map, matching case exactly and answering null or false instead
 * of throwing.
 */
package eu.zalsatro.digit.ecas.client.constants;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Parameters which can be passed on a request
 */
public final class RequestConstant extends AbstractConstant implements Constant, Serializable {

    private static final long serialVersionUID = -4489828629925232969L;

    /**
     * Each string is the exact key fromString matches, with case kept, so "Ticket" finds nothing.
     */
    public static final RequestConstant TICKET = new RequestConstant("ticket");
    public static final RequestConstant SERVICE = new RequestConstant("service");
    public static final RequestConstant ACCEPT_STRENGTH = new RequestConstant("acceptStrength");
    /**
     * Differs from ACCEPT_STRENGTH only by the trailing s; both are separate keys.
     */
    public static final RequestConstant ACCEPT_STRENGTHS = new RequestConstant("acceptStrengths");
    public static final RequestConstant RENEW = new RequestConstant("renew");
    /**
     * The key "pgtUrl" belongs to this type only and is unrelated to ProxyGrantingProtocol.PGT_URL
     * beyond the shared field name.
     */
    public static final RequestConstant PGT_URL = new RequestConstant("pgtUrl");
    public static final RequestConstant GROUPS = new RequestConstant("groups");
    public static final RequestConstant PGT = new RequestConstant("pgt");
    public static final RequestConstant TARGET_SERVICE = new RequestConstant("targetService");
    public static final RequestConstant PGT_IOU = new RequestConstant("pgtIou");
    public static final RequestConstant PGT_ID = new RequestConstant("pgtId");
    public static final RequestConstant CHANGE_PWD_IMMINENT = new RequestConstant("changePasswordImminent");
    public static final RequestConstant CHANGE_PWD_SUCCESS = new RequestConstant("changePasswordSuccess");
    public static final RequestConstant GATEWAY = new RequestConstant("gateway");
    public static final RequestConstant SIGNATURE_REQUEST_ID = new RequestConstant("signatureRequestId");
    public static final RequestConstant REASON = new RequestConstant("reason");
    public static final RequestConstant DISPLAYED_DESCRIPTION = new RequestConstant("displayedDescription");
    public static final RequestConstant FINGERPRINT = new RequestConstant("fingerprint");
    /**
     * Upper-case letters are part of the key, so only "XMLMessage" resolves here.
     */
    public static final RequestConstant XML_MESSAGE = new RequestConstant("XMLMessage");
    public static final RequestConstant XSLT = new RequestConstant("XSLT");
    public static final RequestConstant SIGNATURE_ID = new RequestConstant("signatureId");
    /**
     * Built from EcasConfigurationConstant.ECAS_PREFIX at class initialization, so changing that
     * prefix changes this key and every other prefixed one.
     */
    public static final RequestConstant LOGIN_EXCEPTION_ATTRIBUTE = new RequestConstant(EcasConfigurationConstant.ECAS_PREFIX + ".loginException"); 
    public static final RequestConstant USER_DETAILS = new RequestConstant("userDetails"); 
    public static final RequestConstant RE_SUBMIT_POST_ALREADY_PROCESSED_ATTRIBUTE = new RequestConstant(EcasConfigurationConstant.ECAS_PREFIX + ".reSubmitPostAlreadyProcessed");
    public static final RequestConstant LOGIN_REQUEST_ID = new RequestConstant("loginRequestId");
    public static final RequestConstant BROWSER_POST = new RequestConstant("browserPOST");
    /**
     * "locale" is the request key; SessionConstant.LOCALE uses a different, prefixed name.
     */
    public static final RequestConstant LOCALE = new RequestConstant("locale");
    public static final RequestConstant TIME_ZONE = new RequestConstant("timeZone");
    public static final RequestConstant DOMAIN = new RequestConstant("domain");
    public static final RequestConstant USER_COMMENT_PRESENCE = new RequestConstant("userCommentPresence");
    public static final RequestConstant CLIENT_FINGERPRINT = new RequestConstant("clientFingerprint");
    /**
     * Spelled out as a literal rather than built from ECAS_PREFIX, so it keeps this value if the
     * prefix changes.
     */
    public static final RequestConstant WYSIWYG_URL = new RequestConstant("eu.zalsatro.digit.ecas.client.wysiwygUrl");
    public static final RequestConstant IGNORE_GATEWAY = new RequestConstant(EcasConfigurationConstant.ECAS_PREFIX + ".ignoreGateway");
    public static final RequestConstant IGNORE_RE_SUBMIT_POST = new RequestConstant(EcasConfigurationConstant.ECAS_PREFIX + ".ignoreReSubmitPost");
    public static final RequestConstant SESSION_ID = new RequestConstant("sessionId");
    public static final RequestConstant ACCEPTED_TICKET_TYPES = new RequestConstant("ticketTypes");
    public static final RequestConstant ASSURANCE_LEVEL = new RequestConstant("assuranceLevel");
    public static final RequestConstant PROXY_GRANTING_PROTOCOL = new RequestConstant("proxyGrantingProtocol");
    public static final RequestConstant SINGLE_SIGN_OUT = new RequestConstant("singleSignOut");
    public static final RequestConstant APPLICATION_SECURITY_LEVEL = new RequestConstant("applicationSecurityLevel");
    public static final RequestConstant SMS_MESSAGE = new RequestConstant("smsMessage");
    public static final RequestConstant PRIVATE_SERVICE_TICKET = new RequestConstant("privateServiceTicket");
    public static final RequestConstant TICKET_ATTRIBUTE = new RequestConstant(EcasConfigurationConstant.ECAS_PREFIX + ".ticket");
    public static final RequestConstant SERVICE_ATTRIBUTE = new RequestConstant(EcasConfigurationConstant.ECAS_PREFIX + ".service");
    public static final RequestConstant USER_ADDRESS = new RequestConstant("userAddress");
    public static final RequestConstant LOGIN_RESPONSE_ID = new RequestConstant("loginResponseId");
    public static final RequestConstant STATELESS = new RequestConstant(EcasConfigurationConstant.ECAS_PREFIX + ".stateless");
    /**
     * The key is "version", not the field name, so fromString("version") returns this constant.
     */
    public static final RequestConstant ECAS_PROTOCOL_VERSION = new RequestConstant("version");
    public static final RequestConstant AUTHORIZED_UIDS = new RequestConstant("authorizedUids");
    public static final RequestConstant SIGNATURE_SECRET = new RequestConstant("signatureSecret");
    public static final RequestConstant EXTRA_SIGNATURE_PARAMETERS_TYPE = new RequestConstant("extraSignatureParametersType");
    public static final RequestConstant SINGLE_LOGOUT_CALLBACK_URL = new RequestConstant("singleLogoutUrl");
    public static final RequestConstant TRANSACTION_ID = new RequestConstant("eu.zalsatro.digit.ecas.client.txId");
    /**
     * A constant added after this one must also be appended at the end of VALUES, or its ordinal
     * will point at the wrong entry.
     */
    public static final RequestConstant SESSION_TRACKING = new RequestConstant(EcasConfigurationConstant.ECAS_PREFIX + ".sessionTracking");
    
    
    /**
     * Private, so no other class can create new instances through it.
     */
    private RequestConstant(final String name) {
        super(name);
    }

    /**
     * Declared after the constants, so they are built while it is still at its default 0 and get
     * ordinals in declaration order; the reset to 0 here comes afterwards and affects no constant.
     */
    private static int nextOrdinal = 0;

    /**
     * Not transient, so the ordinal is written with each serialized instance: TICKET carries 0,
     * SERVICE 1, and so on.
     */
    private final int ordinal = nextOrdinal++;


    // must list every constant in declaration order, since readResolve indexes it by ordinal
    private static final RequestConstant[] VALUES = {
        TICKET, SERVICE, ACCEPT_STRENGTH, ACCEPT_STRENGTHS, RENEW, PGT_URL, GROUPS, PGT, TARGET_SERVICE, PGT_IOU, PGT_ID,
        CHANGE_PWD_IMMINENT, CHANGE_PWD_SUCCESS, GATEWAY, SIGNATURE_REQUEST_ID, REASON, DISPLAYED_DESCRIPTION,
        FINGERPRINT, XML_MESSAGE, XSLT, SIGNATURE_ID, LOGIN_EXCEPTION_ATTRIBUTE, USER_DETAILS, RE_SUBMIT_POST_ALREADY_PROCESSED_ATTRIBUTE,
        LOGIN_REQUEST_ID, BROWSER_POST, LOCALE, TIME_ZONE, DOMAIN, USER_COMMENT_PRESENCE, CLIENT_FINGERPRINT, WYSIWYG_URL,
        IGNORE_GATEWAY, IGNORE_RE_SUBMIT_POST, SESSION_ID, ACCEPTED_TICKET_TYPES, ASSURANCE_LEVEL,
        PROXY_GRANTING_PROTOCOL, SINGLE_SIGN_OUT, APPLICATION_SECURITY_LEVEL, SMS_MESSAGE,
        PRIVATE_SERVICE_TICKET, TICKET_ATTRIBUTE, SERVICE_ATTRIBUTE, USER_ADDRESS,
        LOGIN_RESPONSE_ID, STATELESS,   
        ECAS_PROTOCOL_VERSION, AUTHORIZED_UIDS, SIGNATURE_SECRET, EXTRA_SIGNATURE_PARAMETERS_TYPE, SINGLE_LOGOUT_CALLBACK_URL, TRANSACTION_ID,
        SESSION_TRACKING
    };


    @Override
	Object readResolve() throws ObjectStreamException {
        // An ordinal past the end of VALUES throws ArrayIndexOutOfBoundsException here, and
        // reordering the constants would map a stored ordinal to a different constant.
        return VALUES[ordinal]; // Canonicalize
    }

    private static final Map FROM_STRING;

    static {
        final Map values = new HashMap(VALUES.length);
        for (int i = 0; i < VALUES.length; i++) {
            // Keys are trimmed but not upper-cased, unlike the name lookups of
            // ProxyGrantingProtocol and RegistrationLevel; two constants with the same name would
            // leave only the later one in the map.
            values.put(VALUES[i].getName().trim(), VALUES[i]);
        }
        FROM_STRING = Collections.unmodifiableMap(values);
    }


    public static RequestConstant fromString(final String value) {
        // Null returns null rather than throwing, so exists(null) is false.
        if(null == value) {
            return null;
        }
        // Unknown names also give null: " gateway " returns GATEWAY, but "GATEWAY" returns null.
        return (RequestConstant) FROM_STRING.get(value.trim());
    }

    /**
     * Follows the same rules as fromString: trimmed, case-sensitive and null-tolerant.
     */
    public static boolean exists(final String value) {
        return null != fromString(value);
    }
}
