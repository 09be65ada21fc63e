/*
 * Collects an authentication service's XML validation response through SAX callbacks and turns it
 * into a ValidationResult. startElement resets the text buffer, remembers the element's attributes
 * and sets mode flags: success, failure, inside a mobile or WebAuthn device, and the current
 * extended attribute name. characters accumulates text. Once a success element has started,
 * endElement looks each closing element up in ELEMENTS_TO_ACTIONS and hands the trimmed text to
 * the matching action, which writes into this handler's fields. endDocument checks the collected
 * fields and builds a success or failure result for getResult; nothing resets the fields, so an
 * instance carries state from one document only.
 */
package eu.zalsatro.digit.ecas.client.validation;

import eu.zalsatro.digit.ecas.client.constants.AssuranceLevel;
import eu.zalsatro.digit.ecas.client.constants.ProxyGrantingProtocol;
import eu.zalsatro.digit.ecas.client.constants.RegistrationLevel;
import eu.zalsatro.digit.ecas.client.constants.TicketType;
import eu.zalsatro.digit.ecas.client.jaas.MobileDevice;
import eu.zalsatro.digit.ecas.client.jaas.WebAuthnDevice;
import eu.zalsatro.digit.ecas.util.ISO8601DateConverter;
import eu.zalsatro.digit.ecas.util.xml.LocalNameAccessor;
import eu.zalsatro.digit.ecas.util.xml.SAXEndElementAction;
import eu.zalsatro.digit.ecas.util.xml.SAXEndElementTextAccessor;

import java.io.CharArrayWriter;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX ContentHandler that parses and holds the contents of a ECAS
 * service result.
 */
class ServiceResultHolderSaxHandler extends DefaultHandler implements
        ServiceTicketValidator.ValidationResultHolder {

    static final String CAS_NS_PREFIX = "cas";

    /**
     * Element whose start switches the handler into success mode; only after it has started does
     * endElement dispatch closing elements to ELEMENTS_TO_ACTIONS.
     */
    static final String AUTHENTICATION_SUCCESS = "authenticationSuccess";

    /**
     * Element whose start switches to failure mode; its ERROR_CODE attribute becomes the error
     * code and its own text becomes the error message.
     */
    static final String AUTHENTICATION_FAILURE = "authenticationFailure";

    static final String ERROR_CODE = "code";

    static final String PROXY_GRANTING_TICKET = "proxyGrantingTicket";

    static final String USER = "user";

    static final String GROUP = "group";

    static final String STRENGTH = "strength";

    static final String LOGIN_DATE = "loginDate";

    static final String DEPARTMENT_NUMBER = "departmentNumber";

    static final String EMAIL = "email";

    static final String EMPLOYEE_NUMBER = "employeeNumber";

    static final String EMPLOYEE_TYPE = "employeeType";

    static final String FIRST_NAME = "firstName";

    static final String LAST_NAME = "lastName";

    static final String DOMAIN = "domain";

    static final String DOMAIN_USERNAME = "domainUsername";

    static final String TELEPHONE_NUMBER = "telephoneNumber";

    static final String TELEWORKING_PRIORITY = "teleworkingPriority";

    static final String USER_MANAGER = "userManager";

    static final String TIME_ZONE = "timeZone";

    static final String LOCALE = "locale";

    static final String TICKET_TYPE = "ticketType";

    static final String PROXY_GRANTING_PROTOCOL = "proxyGrantingProtocol";

    static final String ASSURANCE_LEVEL = "assuranceLevel";

    static final String AUTHENTICATION_FACTORS = "authenticationFactors";

    static final String MOBILE_PHONE_NUMBER = "mobilePhoneNumber";

    static final String STORK_ID = "storkId";

    static final String EIDAS_ID = "eidasId";

    static final String TOKEN_CRAM_ID = "tokenCramId";

    static final String TOKEN_ID = "tokenId";

    static final String MOBILE_DEVICE = "mobileDevice";

    static final String DEVICE_NAME = "deviceName";

    static final String DEVICE_IDENTIFIER = "deviceIdentifier";

    static final String MOBILE_OS = "mobileOs";

    static final String DEVICE_MANUFACTURER = "deviceManufacturer";

    static final String DEVICE_MODEL = "deviceModel";

    static final String WEBAUTHN_DEVICE = "webAuthnDevice";

    static final String DEVICE_TYPE = "deviceType";

    static final String DEVICE_AAGUID = "deviceAaguid";

    static final String DEVICE_CERTIFICATE_PATH = "deviceCertificatePath";

    static final String DEVICE_CERTIFICATE = "deviceCertificate";

    static final String REGISTRATION_LEVEL_VERSION = "registrationLevelVersion";

    /**
     * Name of the attribute on a registrationLevelVersion element that selects the
     * RegistrationLevel key under which that element's text is stored.
     */
    static final String REGISTRATION_LEVEL = "level";

    /**
     * Prefixes that sort a proxyGrantingTicket value into pgtIou or pgtId; PGTIOU also begins with
     * PGT, which is why the matching action tests for the IOU prefix first.
     */
    static final String PGT_IOU_PREFIX = "PGTIOU";

    static final String PGT_ID_PREFIX = "PGT";

    static final String DESKTOP_PGT_PREFIX = "DESKTOP_PGT";

    static final String ORG_ID = "orgId";

    static final String EXTENDED_ATTRIBUTES = "extendedAttributes";

    static final String EXTENDED_ATTRIBUTE = "extendedAttribute";

    /**
     * Attribute of an extendedAttribute element giving the name under which its attributeValue
     * children are grouped.
     */
    static final String EXTENDED_ATTRIBUTE_NAME_ATTRIBUTE = "name";

    static final String EXTENDED_ATTRIBUTE_VALUE = "attributeValue";

    static final String SSO = "sso";

    /**
     * Maps an element name, as returned by LocalNameAccessor, to the action run when that element
     * ends; each action casts the ContentHandler back to this class and stores the trimmed text in
     * one of its fields. Elements with no entry are ignored. The map is static and unmodifiable,
     * so every instance shares the same actions and keeps its state only in its own fields.
     */
    static final Map ELEMENTS_TO_ACTIONS = Collections.unmodifiableMap(new HashMap() {
        {
            // A later user element overwrites an earlier one; endDocument then requires the final
            // value to be non-empty.
            put(USER, new SAXEndElementAction() {
                public void execute(ContentHandler contentHandler, String value) throws SAXException {
                    ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
                    handler.user = value;
                }
            });
            // A value starting with PGTIOU goes to pgtIou, one starting with PGT or DESKTOP_PGT
            // goes to pgtId, and anything else is dropped. For example "PGTIOU-7" sets only pgtIou
            // even though it also starts with PGT, while "PGT-7" sets pgtId.
            put(PROXY_GRANTING_TICKET, new SAXEndElementAction() {
                public void execute(ContentHandler contentHandler, String value) throws SAXException {
                    ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
                    if (null != value) {
                        if (value.startsWith(PGT_IOU_PREFIX)) {
                            handler.pgtIou = value;
                        } else if (value.startsWith(PGT_ID_PREFIX) || value.startsWith(DESKTOP_PGT_PREFIX)) {
                            handler.pgtId = value;
                        }
                    }
                }
            });
            // Each group element appends one entry, so repeated elements build a list in document
            // order and duplicates are kept.
            put(GROUP, new SAXEndElementAction() {
                public void execute(ContentHandler contentHandler, String value) throws SAXException {
                    ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
                    handler.groupList.add(value);
                }
            });
            // Strengths accumulate like groups, one entry per element in document order, but the
            // list is never turned into null when empty.
            put(STRENGTH, new SAXEndElementAction() {
                public void execute(ContentHandler contentHandler, String value) throws SAXException {
                    ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
                    handler.strengths.add(value);
                }
            });
            // Only the raw text is kept here; endDocument parses it into loginDate once the whole
            // document has been read.
            put(LOGIN_DATE, new SAXEndElementAction() {
                public void execute(ContentHandler contentHandler, String value) throws SAXException {
                    ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
                    handler.loginDateString = value;
                }
            });
            put(DEPARTMENT_NUMBER, new SAXEndElementAction() {
                public void execute(ContentHandler contentHandler, String value) throws SAXException {
                    ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
                    handler.departmentNumber = value;
                }
            });
            put(EMAIL, new SAXEndElementAction() {
                public void execute(ContentHandler contentHandler, String value) throws SAXException {
                    ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
                    handler.email = value;
                }
            });
            put(EMPLOYEE_NUMBER, new SAXEndElementAction() {
                public void execute(ContentHandler contentHandler, String value) throws SAXException {
                    ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
                    handler.employeeNumber = value;
                }
            });
            put(EMPLOYEE_TYPE, new SAXEndElementAction() {
                public void execute(ContentHandler contentHandler, String value) throws SAXException {
                    ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
                    handler.employeeType = value;
                }
            });
            put(FIRST_NAME, new SAXEndElementAction() {
                public void execute(ContentHandler contentHandler, String value) throws SAXException {
                    ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
                    handler.firstName = value;
                }
            });
            put(LAST_NAME, new SAXEndElementAction() {
                public void execute(ContentHandler contentHandler, String value) throws SAXException {
                    ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
                    handler.lastName = value;
                }
            });
            put(DOMAIN, new SAXEndElementAction() {
                public void execute(ContentHandler contentHandler, String value) throws SAXException {
                    ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
                    handler.domain = value;
                }
            });
            put(DOMAIN_USERNAME, new SAXEndElementAction() {
                public void execute(ContentHandler contentHandler, String value) throws SAXException {
                    ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
                    handler.domainUsername = value;
                }
            });
            put(TELEPHONE_NUMBER, new SAXEndElementAction() {
                public void execute(ContentHandler contentHandler, String value) throws SAXException {
                    ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
                    handler.telephoneNumber = value;
                }
            });
            // Boolean.valueOf gives true only for "true" in any letter case, so "yes" or "1"
            // become false; the field stays null when the element never appears.
            put(TELEWORKING_PRIORITY, new SAXEndElementAction() {
                public void execute(ContentHandler contentHandler, String value) throws SAXException {
                    ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
                    if (null != value) {
                        handler.teleworkingPriority = Boolean.valueOf(value);
                    }
                }
            });
            put(USER_MANAGER, new SAXEndElementAction() {
                public void execute(ContentHandler contentHandler, String value) throws SAXException {
                    ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
                    handler.userManager = value;
                }
            });
            put(TIME_ZONE, new SAXEndElementAction() {
                public void execute(ContentHandler contentHandler, String value) throws SAXException {
                    ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
                    handler.timeZone = value;
                }
            });
            put(LOCALE, new SAXEndElementAction() {
                public void execute(ContentHandler contentHandler, String value) throws SAXException {
                    ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
                    handler.locale = value;
                }
            });
            // An IllegalArgumentException from TicketType.fromString is turned into
            // UNSUPPORTED_TICKET, so an unknown ticket type does not abort the parse.
            put(TICKET_TYPE, new SAXEndElementAction() {
                public void execute(ContentHandler contentHandler, String value) throws SAXException {
                    ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
                    TicketType ticketType;
                    try {
                        ticketType = TicketType.fromString(value);
                    } catch (IllegalArgumentException ignore) {
                        ticketType = TicketType.UNSUPPORTED_TICKET;
                    }

                    handler.ticketType = ticketType;
                }
            });
            // Same fallback as for the ticket type: an unrecognised protocol becomes
            // UNSUPPORTED_PROTOCOL instead of failing the parse.
            put(PROXY_GRANTING_PROTOCOL, new SAXEndElementAction() {
                public void execute(ContentHandler contentHandler, String value) throws SAXException {
                    ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
                    ProxyGrantingProtocol proxyGrantingProtocol;
                    try {
                        proxyGrantingProtocol = ProxyGrantingProtocol.fromString(value);
                    } catch (IllegalArgumentException ignore) {
                        proxyGrantingProtocol = ProxyGrantingProtocol.UNSUPPORTED_PROTOCOL;
                    }

                    handler.proxyGrantingProtocol = proxyGrantingProtocol;
                }
            });
            // Unlike the ticket type and protocol, nothing here catches what fromIntegerString
            // throws, so an exception from it leaves endElement and ends the parse.
            put(ASSURANCE_LEVEL, new SAXEndElementAction() {
                public void execute(ContentHandler contentHandler, String value) throws SAXException {
                    ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
                    handler.assuranceLevel = AssuranceLevel.fromIntegerString(value);
                }
            });
            // The level is read from the attributes of the most recently started element, which is
            // this element itself as long as it has no child elements. A second version for the
            // same level replaces the first in the map.
            put(REGISTRATION_LEVEL_VERSION, new SAXEndElementAction() {
                public void execute(ContentHandler contentHandler, String value) throws SAXException {
                    ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
                    String level = handler.currentAttributes.getValue(REGISTRATION_LEVEL);
                    RegistrationLevel registrationLevel = RegistrationLevel.fromString(level);
                    handler.registrationLevelVersions.put(registrationLevel, value);
                }
            });
            put(MOBILE_PHONE_NUMBER, new SAXEndElementAction() {
                public void execute(ContentHandler contentHandler, String value) throws SAXException {
                    ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
                    handler.mobilePhoneNumber = value;
                }
            });
            put(ORG_ID, new SAXEndElementAction() {
                public void execute(ContentHandler contentHandler, String value) throws SAXException {
                    ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
                    handler.orgId = value;
                }
            });
            // One action serves both eidasId and storkId, so both write the eidasId field and
            // whichever of the two elements ends last wins.
            SAXEndElementAction eidasAction = new SAXEndElementAction() {
                public void execute(ContentHandler contentHandler, String value) throws SAXException {
                    ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
                    handler.eidasId = value;
                }
            };
            put(EIDAS_ID, eidasAction);
            put(STORK_ID, eidasAction);
            put(TOKEN_CRAM_ID, new SAXEndElementAction() {
                public void execute(ContentHandler contentHandler, String value) throws SAXException {
                    ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
                    handler.tokenCramId = value;
                }
            });
            put(TOKEN_ID, new SAXEndElementAction() {
                public void execute(ContentHandler contentHandler, String value) throws SAXException {
                    ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
                    handler.tokenId = value;
                }
            });
            // Both device sections use the same child names, so the flags set in startElement
            // decide the target field; the mobile flag is checked first, and a deviceName outside
            // both device sections is dropped.
            put(DEVICE_NAME, new SAXEndElementAction() {
                public void execute(ContentHandler contentHandler, String value) throws SAXException {
                    ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
                    if (handler.inMobileDevice) {
                        handler.mobileDeviceName = value;
                    } else if (handler.inWebAuthnDevice) {
                        handler.webAuthnDeviceName = value;
                    }
                }
            });
            put(DEVICE_IDENTIFIER, new SAXEndElementAction() {
                public void execute(ContentHandler contentHandler, String value) throws SAXException {
                    ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
                    if (handler.inMobileDevice) {
                        handler.mobileDeviceIdentifier = value;
                    } else if (handler.inWebAuthnDevice) {
                        handler.webAuthnDeviceIdentifier = value;
                    }
                }
            });
            // mobileOs is recorded only inside a mobile device section; elsewhere its text is
            // ignored.
            put(MOBILE_OS, new SAXEndElementAction() {
                public void execute(ContentHandler contentHandler, String value) throws SAXException {
                    ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
                    if (handler.inMobileDevice) {
                        handler.mobileOs = value;
                    }
                }
            });
            put(DEVICE_MANUFACTURER, new SAXEndElementAction() {
                public void execute(ContentHandler contentHandler, String value) throws SAXException {
                    ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
                    if (handler.inMobileDevice) {
                        handler.mobileDeviceManufacturer = value;
                    } else if (handler.inWebAuthnDevice) {
                        handler.webAuthnDeviceManufacturer = value;
                    }
                }
            });
            put(DEVICE_MODEL, new SAXEndElementAction() {
                public void execute(ContentHandler contentHandler, String value) throws SAXException {
                    ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
                    if (handler.inMobileDevice) {
                        handler.mobileDeviceModel = value;
                    } else if (handler.inWebAuthnDevice) {
                        handler.webAuthnDeviceModel = value;
                    }
                }
            });
            // deviceType and deviceAaguid are stored only while inWebAuthnDevice is set; inside a
            // mobile device section they are dropped.
            put(DEVICE_TYPE, new SAXEndElementAction() {
                public void execute(ContentHandler contentHandler, String value) throws SAXException {
                    ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
                    if (handler.inWebAuthnDevice) {
                        handler.webAuthnDeviceType = value;
                    }
                }
            });
            put(DEVICE_AAGUID, new SAXEndElementAction() {
                public void execute(ContentHandler contentHandler, String value) throws SAXException {
                    ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
                    if (handler.inWebAuthnDevice) {
                        handler.webAuthnDeviceAaguid = value;
                    }
                }
            });
            // Certificates are appended in document order; startElement clears the list at each
            // deviceCertificatePath, so only the last path's certificates remain.
            put(DEVICE_CERTIFICATE, new SAXEndElementAction() {
                public void execute(ContentHandler contentHandler, String value) throws SAXException {
                    ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
                    if (handler.inWebAuthnDevice) {
                        handler.webAuthnDeviceCertificateList.add(value);
                    }
                }
            });
            // Ending a device section clears its flag so later deviceName, deviceModel and similar
            // elements are no longer routed to that device; the text passed in is ignored.
            put(MOBILE_DEVICE, new SAXEndElementAction() {
                public void execute(ContentHandler contentHandler, String value) throws SAXException {
                    ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
                    handler.inMobileDevice = false;
                }
            });
            put(WEBAUTHN_DEVICE, new SAXEndElementAction() {
                public void execute(ContentHandler contentHandler, String value) throws SAXException {
                    ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
                    handler.inWebAuthnDevice = false;
                }
            });
            // Values are grouped under the name taken from the enclosing extendedAttribute
            // element, creating the list on the first value; two attributeValue elements "a" and
            // "b" under name "x" give x mapped to [a, b]. A value outside any extendedAttribute is
            // stored under a null key, which HashMap accepts.
            put(EXTENDED_ATTRIBUTE_VALUE, new SAXEndElementAction() {
                public void execute(ContentHandler contentHandler, String value) throws SAXException {
                    ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
                    String name = handler.currentExtendedAttributeName;
                    List values = (List) handler.extendedAttributes.get(name);
                    if (null == values) {
                        values = new ArrayList();
                        handler.extendedAttributes.put(name, values);
                    }
                    values.add(value);
                }
            });
            // Only text equal to "true", ignoring case, marks the result as coming from single
            // sign-on; any other text, including an empty element, sets false.
            put(SSO, new SAXEndElementAction() {
                public void execute(ContentHandler contentHandler, String value) throws SAXException {
                    ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
                    handler.fromSingleSignOn = value.equalsIgnoreCase("true");
                }
            });
        }
    });

    /**
     * Supplies the text handed to each action: the characters gathered since the last
     * startElement, trimmed. It never returns null; an element with no text gives an empty string.
     */
    private static final SAXEndElementTextAccessor END_ELEMENT_TEXT_ACCESSOR =
            new SAXEndElementTextAccessor() {
                public String getValue(ContentHandler contentHandler) {
                    ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
                    return handler.currentText.toString().trim();
                }
            };

    /**
     * Text of the element being read; startElement resets it and characters appends, so at an end
     * tag it holds only the text after the most recent start tag. For a container element that is
     * whatever follows its last child's start tag, not the text of all its children. Starts with
     * room for 128 chars and grows as needed.
     */
    CharArrayWriter currentText = new CharArrayWriter(128);

    /**
     * Attributes of the most recently started element, read by the registrationLevelVersion action
     * at its end tag.
     */
    Attributes currentAttributes;

    /**
     * Both flags are set at the start of their element and never cleared; endElement and
     * endDocument test success first, so success wins if both appear.
     */
    boolean authenticationSuccess;

    boolean authenticationFailure;

    String user;

    TicketType ticketType;

    ProxyGrantingProtocol proxyGrantingProtocol;

    AssuranceLevel assuranceLevel;

    String pgtIou;

    String pgtId;

    List strengths = new ArrayList();

    String departmentNumber;

    String email;

    String employeeNumber;

    String employeeType;

    String firstName;

    String lastName;

    String domain;

    String domainUsername;

    String telephoneNumber;

    /**
     * Boxed so that an absent element (null) can be told apart from an explicit false.
     */
    Boolean teleworkingPriority;

    String userManager;

    String timeZone;

    String locale;

    String errorCode;

    String errorMessage;

    /**
     * endDocument replaces this with null when no group element was seen, so the result receives
     * null rather than an empty list.
     */
    ArrayList groupList = new ArrayList();

    /**
     * Raw login date text; loginDate is derived from it in endDocument and stays null when the
     * text is missing or does not parse.
     */
    String loginDateString;

    Date loginDate;

    /**
     * RegistrationLevel to version text, filled by the registrationLevelVersion action.
     */
    Map registrationLevelVersions = new HashMap();

    String mobilePhoneNumber;

    String orgId;

    String eidasId;

    String tokenCramId;

    String tokenId;

    /**
     * True between the start and end of a mobileDevice element; routes the shared device child
     * elements to the mobile fields.
     */
    boolean inMobileDevice;

    String mobileDeviceName;

    String mobileDeviceIdentifier;

    String mobileOs;

    String mobileDeviceManufacturer;

    String mobileDeviceModel;

    /**
     * Same role as inMobileDevice for webAuthnDevice elements; for the child names both devices
     * share, the mobile fields win when both flags are set.
     */
    boolean inWebAuthnDevice;

    String webAuthnDeviceName;

    String webAuthnDeviceIdentifier;

    String webAuthnDeviceType;

    String webAuthnDeviceAaguid;

    String webAuthnDeviceManufacturer;

    String webAuthnDeviceModel;

    /**
     * Certificates of the current deviceCertificatePath, cleared at each start of that element and
     * filled only inside a WebAuthn device section.
     */
    ArrayList webAuthnDeviceCertificateList = new ArrayList();

    Map extendedAttributes = new HashMap();

    boolean fromSingleSignOn;

    /**
     * Name from the open extendedAttribute element; cleared at its end tag so later values are not
     * filed under it.
     */
    String currentExtendedAttributeName;

    /**
     * Set only by endDocument; stays null until the parse has finished.
     */
    ValidationResult result;

    /**
     * Returns null if called before endDocument has run, or if endDocument threw.
     */
    public ValidationResult getResult() {
        return result;
    }

    /**
     * Builds the success result from the collected fields; endDocument calls it only after
     * settling groupList and loginDate.
     */
    AuthenticationSuccess newAuthenticationSuccess() {
        MobileDevice mobileDevice = null;

        // A mobile device is built only when a device identifier was read; other mobile fields
        // alone, such as just a deviceName, produce no MobileDevice.
        if (null != mobileDeviceIdentifier) {
            mobileDevice = MobileDevice.builder()
                    .deviceIdentifier(mobileDeviceIdentifier)
                    .deviceManufacturer(mobileDeviceManufacturer)
                    .deviceModel(mobileDeviceModel)
                    .deviceName(mobileDeviceName)
                    .mobileOs(mobileOs)
                    .build();
        }

        WebAuthnDevice webAuthnDevice = null;

        // Likewise the WebAuthn device needs its identifier; the certificate list is passed even
        // when it is empty.
        if (null != webAuthnDeviceIdentifier) {
            webAuthnDevice = WebAuthnDevice.builder()
                    .deviceAaguid(webAuthnDeviceAaguid)
                    .deviceCertificatePath(webAuthnDeviceCertificateList)
                    .deviceIdentifier(webAuthnDeviceIdentifier)
                    .deviceManufacturer(webAuthnDeviceManufacturer)
                    .deviceModel(webAuthnDeviceModel)
                    .deviceName(webAuthnDeviceName)
                    .deviceType(webAuthnDeviceType)
                    .build();
        }

        ServiceAuthenticationSuccess.Builder builder = new ServiceAuthenticationSuccess.Builder(user)
                .ticketType(ticketType)
                .proxyGrantingProtocol(proxyGrantingProtocol)
                .assuranceLevel(assuranceLevel)
                .pgtIou(pgtIou)
                .pgtId(pgtId)
                .groups(groupList);
        // loginDate is null when the date was absent or failed to parse, and in that case no login
        // date is set on the builder.
        if (null != loginDate) {
            builder.loginDate(loginDate.getTime());
        }
        // The mobile device name is passed to the builder on its own as well as inside the
        // MobileDevice.
        return builder
                .strengths(strengths)
                .departmentNumber(departmentNumber)
                .email(email)
                .employeeNumber(employeeNumber)
                .employeeType(employeeType)
                .firstName(firstName)
                .lastName(lastName)
                .domain(domain)
                .domainUsername(domainUsername)
                .telephoneNumber(telephoneNumber)
                .teleworkingPriority(teleworkingPriority)
                .userManager(userManager)
                .timeZone(timeZone)
                .locale(locale)
                .mobilePhoneNumber(mobilePhoneNumber)
                .orgId(orgId)
                .eidasId(eidasId)
                .tokenCramId(tokenCramId)
                .tokenId(tokenId)
                .registrationLevelVersions(registrationLevelVersions)
                .deviceName(mobileDeviceName)
                .mobileDevice(mobileDevice)
                .webAuthnDevice(webAuthnDevice)
                .extendedAttributes(extendedAttributes)
                .fromSingleSignOn(fromSingleSignOn)
                .build();
    }

    /**
     * Called at every start tag: clears the text buffer and records attributes for the end-tag
     * actions, then sets mode flags for the few elements that open a section.
     */
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        currentText.reset();
        currentAttributes = attributes;
        if (AUTHENTICATION_SUCCESS.equals(localName)) {
            this.authenticationSuccess = true;
        } else if (AUTHENTICATION_FAILURE.equals(localName)) {
            this.authenticationFailure = true;
            // The error code comes from the attribute and is trimmed; it stays null when the
            // attribute is missing.
            this.errorCode = attributes.getValue(ERROR_CODE);
            if (this.errorCode != null) {
                this.errorCode = this.errorCode.trim();
            }
        } else if (EXTENDED_ATTRIBUTE.equals(localName)) {
            this.currentExtendedAttributeName = attributes.getValue(EXTENDED_ATTRIBUTE_NAME_ATTRIBUTE);
        } else if (MOBILE_DEVICE.equals(localName)) {
            this.inMobileDevice = true;
        } else if (WEBAUTHN_DEVICE.equals(localName)) {
            this.inWebAuthnDevice = true;
        } else if (DEVICE_CERTIFICATE_PATH.equals(localName)) {
            // Starting a new certificate path discards certificates gathered for an earlier one.
            this.webAuthnDeviceCertificateList.clear();
        }
    }


    /**
     * SAX may deliver one element's text in several calls, so the chunks are appended rather than
     * replacing the buffer.
     */
    public void characters(char[] ch, int start, int length) {
        this.currentText.write(ch,
                start,
                length);
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (this.authenticationSuccess) {
            // The name is cleared before the lookup; the extendedAttribute element itself has no
            // entry in the map, so only later attributeValue elements see the change.
            if (EXTENDED_ATTRIBUTE.equals(localName)) {
                this.currentExtendedAttributeName = null;
            }
            // Once success mode is on, every end tag, nested or not, is looked up; elements with
            // no entry are skipped. The text is read now because the next startElement would clear
            // the buffer.
            SAXEndElementAction action = (SAXEndElementAction) ELEMENTS_TO_ACTIONS.get(LocalNameAccessor.getInstance().getName(uri, localName, qName));
            if (null != action) {
                action.execute(this,
                        END_ELEMENT_TEXT_ACCESSOR.getValue(this));
            }
        } else if (this.authenticationFailure) {
            // In failure mode only the failure element's own end matters; its text since the last
            // start tag becomes the message, and other end tags are ignored.
            if (AUTHENTICATION_FAILURE.equals(localName)) {
                this.errorMessage = this.currentText.toString().trim();
            }
        }
    }

    /**
     * Runs after the last end tag and turns the collected state into the result; a document with
     * neither a success nor a failure element is rejected.
     */
    public void endDocument() throws SAXException {
        if (this.authenticationSuccess) {
            // A success without a non-empty user is refused, so a built success result never has a
            // null or empty user.
            if (null == this.user || this.user.length() == 0) {
                throw new SAXException("Invalid document: \"user\" must be specified");
            }
            if (this.groupList.isEmpty()) {
                this.groupList = null;
            }
            if (null != this.loginDateString) {
                // A login date that does not parse is ignored; loginDate stays null and the rest
                // of the result is still built.
                try {
                    this.loginDate = ISO8601DateConverter.iso8601StringToDate(this.loginDateString);
                } catch (ParseException ignore) {
                }
            }
            this.result = newAuthenticationSuccess();
        } else if (this.authenticationFailure) {
            // Error code and message may be null or empty, for example for a failure element with
            // no code attribute and no text.
            this.result = new AuthenticationFailureImpl(
                    this.errorCode,
                    this.errorMessage);
        } else {
            // Reached when neither mode flag was set, meaning no success or failure element
            // started in the document.
            throw new SAXException("No indication of success or failure from ECAS");
        }
    }
}
