/*
 * Parses the XML answer of the ticket validation interfaces with SAX and turns it into one
 * ValidationResult: either an authentication success carrying the user and its attributes, or a
 * failure carrying an error code and message. startElement resets the text buffer and records the
 * success or failure flag, and characters appends text. Once a success element has been seen,
 * endElement looks up a shared action for each closing element and hands it the trimmed text,
 * which the action stores into this handler's fields. endDocument then checks the gathered fields
 * and builds the result that getResult returns; none of this state is ever reset, so one handler
 * serves one document.
 */
package eu.zalsatro.digit.ecas.client.validation;

import eu.zalsatro.digit.ecas.client.constants.AssuranceLevel;
import eu.zalsatro.digit.ecas.client.constants.ProxyGrantingProtocol;
import eu.zalsatro.digit.ecas.client.constants.RegistrationLevel;
import eu.zalsatro.digit.ecas.client.constants.TicketType;
import eu.zalsatro.digit.ecas.client.jaas.MobileDevice;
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
 * SAX callback handler class used to process the XML returned by the Service Validate and Proxy
 * validate CAS interfaces.
 */
class ServiceResultHolderSaxHandler extends DefaultHandler
		implements ServiceTicketValidator.ValidationResultHolder {
	// ////////////////////////////////////////
	// Constants for XML tags/element names.
	// ////////////////////////////////////////
	/** The CAS NS prefix. */
	static final String CAS_NS_PREFIX = "cas";

	/** authenticationSuccess element present on validation success. */
	static final String AUTHENTICATION_SUCCESS = "authenticationSuccess";
	/** authenticationFailure - present on failure. */
	static final String AUTHENTICATION_FAILURE = "authenticationFailure";
	/** code - error code - present on failure. */
	static final String ERROR_CODE = "code";
	/** The proxy granting ticket. */
	static final String PROXY_GRANTING_TICKET = "proxyGrantingTicket";
	/** The user. */
	static final String USER = "user";

	/** User Attributes **/

	static final String GROUP = "group";
	/**
	 * STRENGTH and GROUP elements may repeat; each occurrence adds to a list instead of
	 * overwriting a single field.
	 */
	static final String STRENGTH = "strength";
	/**
	 * LOGIN_DATE text is only stored as a string while parsing and is converted to a Date in
	 * endDocument.
	 */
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
	/**
	 * Unknown ticket type values are mapped to a fallback constant rather than rejected.
	 */
	static final String TICKET_TYPE = "ticketType";
	static final String PROXY_GRANTING_PROTOCOL = "proxyGrantingProtocol";
	/** The assurance level. */
	static final String ASSURANCE_LEVEL = "assuranceLevel";
	static final String AUTHENTICATION_FACTORS = "authenticationFactors";
	static final String MOBILE_PHONE_NUMBER = "mobilePhoneNumber";
	static final String STORK_ID = "storkId";
	static final String TOKEN_CRAM_ID = "tokenCramId";
	static final String TOKEN_ID = "tokenId";
	static final String MOBILE_DEVICE = "mobileDevice";
	static final String DEVICE_NAME = "deviceName";
	/**
	 * The presence of DEVICE_IDENTIFIER alone decides whether the device fields are combined into
	 * a MobileDevice.
	 */
	static final String DEVICE_IDENTIFIER = "deviceIdentifier";
	static final String MOBILE_OS = "mobileOs";
	static final String DEVICE_MANUFACTURER = "deviceManufacturer";
	static final String DEVICE_MODEL = "deviceModel";
	/** The registration level version. */
	static final String REGISTRATION_LEVEL_VERSION = "registrationLevelVersion";
	/** The registration level. */
	static final String REGISTRATION_LEVEL = "level";
	/** PGT IOU prefix. */
	static final String PGT_IOU_PREFIX = "PGTIOU";
	/** PGT prefix. */
	static final String PGT_ID_PREFIX = "PGT";
	/** DESKTOP PGT prefix. */
	static final String DESKTOP_PGT_PREFIX = "DESKTOP_PGT";
	/** The organisation id. */
	static final String ORG_ID = "orgId";
	/** The extended attributes. */
	static final String EXTENDED_ATTRIBUTES = "extendedAttributes";
	/** An extended attribute. */
	static final String EXTENDED_ATTRIBUTE = "extendedAttribute";
	/** The extended attribute name attribute. */
	static final String EXTENDED_ATTRIBUTE_NAME_ATTRIBUTE = "name";
	/** The extended attribute value. */
	static final String EXTENDED_ATTRIBUTE_VALUE = "attributeValue";

	/** from Single Sign On */
	static final String SSO = "sso";
	// ////////////////////////////////////////
	// Other constants.
	// ////////////////////////////////////////
	/** Map of SAX end element actions. */
	static final Map ELEMENTS_TO_ACTIONS;
	/** End element text extractor. */
	private static final SAXEndElementTextAccessor END_ELEMENT_TEXT_ACCESSOR;

	// /////////////////////////////////////
	// Instantiated content.
	// /////////////////////////////////////

	/** The current text value. */
	CharArrayWriter currentText = new CharArrayWriter(128);
	/** The current attributes of the element being processed. */
	Attributes currentAttributes;

	// Content of results
	/** True if authentication succeeded. */
	boolean authenticationSuccess;
	/** True if authentication failed. */
	boolean authenticationFailure;
	/** The user. */
	String user;
	/** The ticket type. */
	TicketType ticketType;
	/** The proxy granting protocol. */
	ProxyGrantingProtocol proxyGrantingProtocol;
	/** The assurance level. */
	AssuranceLevel assuranceLevel;
	/** The PGT IOU. */
	String pgtIou;
	/** The PGT ID. */
	String pgtId;
	/** The authentication strengths. */
	List strengths = new ArrayList();

	/** The department number. */
	String departmentNumber;

	/** The email. */
	String email;

	/** The employee number. */
	String employeeNumber;

	/** The employee type. */
	String employeeType;

	/** The first name. */
	String firstName;

	/** The last name. */
	String lastName;

	/** Domain. */
	String domain;

	/** The domain username. */
	String domainUsername;

	/** The telephone number. */
	String telephoneNumber;

	/** The teleworking priority. */
	Boolean teleworkingPriority;

	/** The user manager. */
	String userManager;

	/** The time zone. */
	String timeZone;

	/** The locale. */
	String locale;

	/** Error code if present. */
	String errorCode;

	/** Error message if present. */
	String errorMessage;

	/** Groups. */
	ArrayList groupList = new ArrayList();

	/** Date string. */
	String loginDateString;

	/** Date made from date string. */
	Date loginDate;

	/** The registration level versions. */
	Map registrationLevelVersions = new HashMap();

	/** The mobile phone number. */
	String mobilePhoneNumber;

	/** The organisation id. */
	String orgId;

	/** The stork id. */
	String storkId;

	/** The token cram id. */
	String tokenCramId;

	/** The token id. */
	String tokenId;

	/** The device name. */
	String deviceName;

	/** The device identifier. */
	String deviceIdentifier;

	/** The mobile OS. */
	String mobileOs;

	/** The device manufacturer. */
	String deviceManufacturer;

	/** The device model. */
	String deviceModel;

	/**
	 * The extended attributes.
	 */
	Map extendedAttributes = new HashMap();

	/** True if authentication was done through Single Sign On. */
	boolean fromSingleSignOn;

	/** The currently processed extended attribute name. */
	String currentExtendedAttributeName;

	/** The validation result. */
	ValidationResult result;

	/*
	 * (non-Javadoc)
	 * @see eu.zalsatro.digit.ecas.client.validation.ServiceTicketValidator.ValidationResultHolder#getResult()
	 */
	public ValidationResult getResult() {
		// Stays null until endDocument has completed without throwing, so a parse that failed
		// leaves it null.
		return result;
	}

	/**
	 * Make an AuthenticationSuccess object from the data in this handler.
	 * 
	 * @return an AuthenticationSuccess Object.
	 */
	AuthenticationSuccess newAuthenticationSuccess() {
		// A MobileDevice is built only when a device identifier was seen; the other device fields
		// without an identifier leave mobileDevice null.
		MobileDevice mobileDevice = null;
		if (null != deviceIdentifier) {
			mobileDevice = MobileDevice.builder().deviceIdentifier(deviceIdentifier)
					.deviceManufacturer(deviceManufacturer).deviceModel(deviceModel).deviceName(deviceName)
					.mobileOs(mobileOs).build();
		}
		// Copies every gathered field into the builder; endDocument has already turned an empty
		// group list into null and parsed the login date, so this must run after those steps. The
		// list and map fields themselves are passed in, and deviceName is passed both here and
		// inside the MobileDevice.
		return new ServiceAuthenticationSuccess.Builder(user).ticketType(ticketType)
				.proxyGrantingProtocol(proxyGrantingProtocol).assuranceLevel(assuranceLevel).pgtIou(pgtIou)
				.pgtId(pgtId).groups(groupList).authenticationTime(loginDate).strengths(strengths)
				.departmentNumber(departmentNumber).email(email).employeeNumber(employeeNumber)
				.employeeType(employeeType).firstName(firstName).lastName(lastName).domain(domain)
				.domainUsername(domainUsername).telephoneNumber(telephoneNumber)
				.teleworkingPriority(teleworkingPriority).userManager(userManager).timeZone(timeZone).locale(locale)
				.mobilePhoneNumber(mobilePhoneNumber).orgId(orgId).storkId(storkId).tokenCramId(tokenCramId)
				.tokenId(tokenId).registrationLevelVersions(registrationLevelVersions).deviceName(deviceName)
				.mobileDevice(mobileDevice).extendedAttributes(extendedAttributes)
				.fromSingleSignOn(fromSingleSignOn).build();
	}

	/*
	 * (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#startElement(java.lang.String, java.lang.String,
	 * java.lang.String, org.xml.sax.Attributes)
	 */
	public void startElement(final String uri, final String localName, final String qName,
			final Attributes attributes) {
		// For elements we only care about the text between start and end tags.
		currentText.reset();
		// Kept so an end-element action can read an attribute of the element it closes, as the
		// registrationLevelVersion action does with its level attribute. Only the most recently
		// started element's attributes are held, so an element with children would see its last
		// child's attributes instead.
		currentAttributes = attributes;
		// Setting this flag switches on field collection in endElement; closing elements seen
		// before it are ignored.
		if (AUTHENTICATION_SUCCESS.equals(localName)) {
			authenticationSuccess = true;
		} else if (AUTHENTICATION_FAILURE.equals(localName)) {
			authenticationFailure = true;
			// The error code comes from the failure element's code attribute, trimmed of
			// surrounding whitespace; when the attribute is absent it stays null.
			errorCode = attributes.getValue(ERROR_CODE);
			if (errorCode != null) {
				errorCode = errorCode.trim();
			}
		} else if (EXTENDED_ATTRIBUTE.equals(localName)) {
			// This name becomes the key under which each following attributeValue text is filed,
			// until the extendedAttribute element ends; an absent name attribute gives a null key,
			// which HashMap accepts.
			currentExtendedAttributeName = attributes.getValue(EXTENDED_ATTRIBUTE_NAME_ATTRIBUTE);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#characters(char[], int, int)
	 */
	public void characters(final char[] ch, final int start, final int length) {
		// SAX may deliver one text run in several calls, so chunks are appended here and read as a
		// whole only at endElement.
		currentText.write(ch, start, length);
	}

	/*
	 * (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#endElement(java.lang.String, java.lang.String,
	 * java.lang.String)
	 */
	public void endElement(final String uri, final String localName, final String qName)
			throws SAXException {

		// While success is set, every closing element is looked up, and names with no action, such
		// as wrapper elements, are skipped. Success is tested first, so if a document held both
		// elements the failure message would never be read.
		if (authenticationSuccess) {
			// Clear the current extended attribute name at the end of the extended attribute.
			if (EXTENDED_ATTRIBUTE.equals(localName)) {
				// Cleared before the action lookup, so any attributeValue appearing after this
				// extendedAttribute closes is not filed under its name.
				currentExtendedAttributeName = null;
			}
			// The key comes from LocalNameAccessor given the namespace URI, local name and
			// qualified name; it must equal one of the element-name constants used in the static
			// block for an action to be found.
			final SAXEndElementAction action = (SAXEndElementAction) ELEMENTS_TO_ACTIONS
					.get(LocalNameAccessor.getInstance().getName(uri, localName, qName));
			if (null != action) {
				// The value is the buffered text since this element started, trimmed; for an empty
				// element it is the empty string, not null.
				action.execute(this, END_ELEMENT_TEXT_ACCESSOR.getValue(this));
			}
		} else if (authenticationFailure && AUTHENTICATION_FAILURE.equals(localName)) {
			// For a failure element with code SOME_CODE and text " Ticket not recognized ", the
			// message becomes "Ticket not recognized" and the code comes from startElement.
			errorMessage = currentText.toString().trim();
		}

	}

	/*
	 * (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endDocument()
	 */
	public void endDocument() throws SAXException {
		// Check for user.
		if (authenticationSuccess) {
			// A success without a user, whether missing or empty after trimming, makes the parse
			// throw, so no result is built.
			if (null == user || user.length() == 0) {
				throw new SAXException("Invalid document: \"" + USER + "\" must be specified");

			}

			// Map empty group list to null.
			if (groupList.isEmpty()) {
				// An empty group list is handed on as null so callers can tell no groups from a
				// list; strengths, by contrast, stays an empty list.
				groupList = null;
			}

			// Convert login date.
			if (null != loginDateString) {
				// A login date that does not parse as ISO 8601 is dropped silently: loginDate
				// stays null and the raw string is not passed on.
				try {
					loginDate = ISO8601DateConverter.iso8601StringToDate(loginDateString);
				} catch (ParseException e) {
					// Invalid. Leave loginDate null.
				}
			}
			// Success is checked before failure, so if both flags were set the success result
			// wins.
			result = newAuthenticationSuccess();
		} else if (authenticationFailure) {
			// errorCode is null here when the failure element had no code attribute.
			result = new AuthenticationFailureImpl(errorCode, errorMessage);
		} else {
			// No indication of success or failure from CAS server.
			throw new SAXException("No indication of success or failure from ECAS");
		}

	}

	static {
		// Builds one stateless action per element name; each casts the ContentHandler it receives
		// to this class and writes into that handler's fields, so one static map serves every
		// handler instance.
		final Map elementsToActions = new HashMap();
		elementsToActions.put(USER, new SAXEndElementAction() {
			@Override
			public void execute(ContentHandler contentHandler, String value) throws SAXException {
				final ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
				// A later user element overwrites an earlier one; endDocument rejects the value if
				// it ends up empty.
				handler.user = value;
			}
		});

		elementsToActions.put(PROXY_GRANTING_TICKET, new SAXEndElementAction() {
			@Override
			public void execute(ContentHandler contentHandler, String value) throws SAXException {
				final ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
				if (null != value) {
					// PGTIOU is tested first because such values also start with PGT. For example,
					// PGTIOU-1-ab goes to pgtIou, while PGT-1-ab and DESKTOP_PGT-1-ab go to pgtId;
					// any other value is dropped.
					if (value.startsWith(PGT_IOU_PREFIX)) {
						handler.pgtIou = value;
					} else if (value.startsWith(PGT_ID_PREFIX) || value.startsWith(DESKTOP_PGT_PREFIX)) {
						handler.pgtId = value;
					}
				}
			}
		});

		elementsToActions.put(GROUP, new SAXEndElementAction() {
			@Override
			public void execute(ContentHandler contentHandler, String value) throws SAXException {
				final ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
				// Each group element appends, so repeated and duplicate groups are all kept, in
				// document order.
				handler.groupList.add(value);
			}
		});

		elementsToActions.put(STRENGTH, new SAXEndElementAction() {
			@Override
			public void execute(ContentHandler contentHandler, String value) throws SAXException {
				final ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
				// Strength values accumulate the same way as groups, including duplicates.
				handler.strengths.add(value);
			}
		});

		elementsToActions.put(LOGIN_DATE, new SAXEndElementAction() {
			@Override
			public void execute(ContentHandler contentHandler, String value) throws SAXException {
				final ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
				// Only the raw text is stored; conversion waits until endDocument so a bad date
				// cannot abort the parse.
				handler.loginDateString = value;
			}
		});

		elementsToActions.put(DEPARTMENT_NUMBER, new SAXEndElementAction() {
			@Override
			public void execute(ContentHandler contentHandler, String value) throws SAXException {
				final ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
				handler.departmentNumber = value;
			}
		});

		elementsToActions.put(EMAIL, new SAXEndElementAction() {
			@Override
			public void execute(ContentHandler contentHandler, String value) throws SAXException {
				final ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
				handler.email = value;
			}
		});

		elementsToActions.put(EMPLOYEE_NUMBER, new SAXEndElementAction() {
			@Override
			public void execute(ContentHandler contentHandler, String value) throws SAXException {
				final ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
				handler.employeeNumber = value;
			}
		});

		elementsToActions.put(EMPLOYEE_TYPE, new SAXEndElementAction() {
			@Override
			public void execute(ContentHandler contentHandler, String value) throws SAXException {
				final ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
				handler.employeeType = value;
			}
		});

		elementsToActions.put(FIRST_NAME, new SAXEndElementAction() {
			@Override
			public void execute(ContentHandler contentHandler, String value) throws SAXException {
				final ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
				handler.firstName = value;
			}
		});

		elementsToActions.put(LAST_NAME, new SAXEndElementAction() {
			@Override
			public void execute(ContentHandler contentHandler, String value) throws SAXException {
				final ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
				handler.lastName = value;
			}
		});

		elementsToActions.put(DOMAIN, new SAXEndElementAction() {
			@Override
			public void execute(ContentHandler contentHandler, String value) throws SAXException {
				final ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
				handler.domain = value;
			}
		});

		elementsToActions.put(DOMAIN_USERNAME, new SAXEndElementAction() {
			@Override
			public void execute(ContentHandler contentHandler, String value) throws SAXException {
				final ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
				handler.domainUsername = value;
			}
		});

		elementsToActions.put(TELEPHONE_NUMBER, new SAXEndElementAction() {
			@Override
			public void execute(ContentHandler contentHandler, String value) throws SAXException {
				final ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
				handler.telephoneNumber = value;
			}
		});

		elementsToActions.put(TELEWORKING_PRIORITY, new SAXEndElementAction() {
			@Override
			public void execute(ContentHandler contentHandler, String value) throws SAXException {
				final ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
				if (null != value) {
					// Boolean.valueOf yields true only for the text true in any letter case; any
					// other text, including an empty element, yields false.
					handler.teleworkingPriority = Boolean.valueOf(value);
				}
			}
		});

		elementsToActions.put(USER_MANAGER, new SAXEndElementAction() {
			@Override
			public void execute(ContentHandler contentHandler, String value) throws SAXException {
				final ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
				handler.userManager = value;
			}
		});

		elementsToActions.put(TIME_ZONE, new SAXEndElementAction() {
			@Override
			public void execute(ContentHandler contentHandler, String value) throws SAXException {
				final ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
				handler.timeZone = value;
			}
		});

		elementsToActions.put(LOCALE, new SAXEndElementAction() {
			@Override
			public void execute(ContentHandler contentHandler, String value) throws SAXException {
				final ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
				handler.locale = value;
			}
		});

		elementsToActions.put(TICKET_TYPE, new SAXEndElementAction() {
			@Override
			public void execute(ContentHandler contentHandler, String value) throws SAXException {
				final ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
				TicketType ticketType;
				try {
					// An unknown value makes fromString throw IllegalArgumentException, which is
					// caught so the document still parses with UNSUPPORTED_TICKET.
					ticketType = TicketType.fromString(value);
				} catch (IllegalArgumentException ignore) {
					// This is an unknown ticket type, set it to default.
					ticketType = TicketType.UNSUPPORTED_TICKET;
				}
				handler.ticketType = ticketType;
			}
		});

		elementsToActions.put(PROXY_GRANTING_PROTOCOL, new SAXEndElementAction() {
			@Override
			public void execute(ContentHandler contentHandler, String value) throws SAXException {
				final ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
				ProxyGrantingProtocol proxyGrantingProtocol;
				try {
					// Same fallback scheme as the ticket type: an unrecognised protocol becomes
					// UNSUPPORTED_PROTOCOL instead of failing the parse.
					proxyGrantingProtocol = ProxyGrantingProtocol.fromString(value);
				} catch (IllegalArgumentException ignore) {
					// This is an unknown proxy granting protocol, set it to default.
					proxyGrantingProtocol = ProxyGrantingProtocol.UNSUPPORTED_PROTOCOL;
				}
				handler.proxyGrantingProtocol = proxyGrantingProtocol;
			}
		});

		elementsToActions.put(ASSURANCE_LEVEL, new SAXEndElementAction() {
			@Override
			public void execute(ContentHandler contentHandler, String value) throws SAXException {
				final ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
				// No fallback is applied here, unlike ticket type and protocol, so any exception
				// fromIntegerString throws propagates out of the parse.
				handler.assuranceLevel = AssuranceLevel.fromIntegerString(value);
			}
		});

		elementsToActions.put(REGISTRATION_LEVEL_VERSION, new SAXEndElementAction() {
			@Override
			public void execute(ContentHandler contentHandler, String value) throws SAXException {
				final ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
				// Reads the level attribute of the most recently started element, which is this
				// registrationLevelVersion element as long as it has no children; its text is the
				// version stored for that level.
				final String level = handler.currentAttributes.getValue(REGISTRATION_LEVEL);

				final RegistrationLevel registrationLevel = RegistrationLevel.fromString(level);
				// Keyed by RegistrationLevel, so a second element with the same level replaces the
				// earlier version.
				handler.registrationLevelVersions.put(registrationLevel, value);
			}
		});

		elementsToActions.put(MOBILE_PHONE_NUMBER, new SAXEndElementAction() {
			@Override
			public void execute(ContentHandler contentHandler, String value) throws SAXException {
				final ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
				handler.mobilePhoneNumber = value;
			}
		});

		elementsToActions.put(ORG_ID, new SAXEndElementAction() {
			@Override
			public void execute(ContentHandler contentHandler, String value) throws SAXException {
				final ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
				handler.orgId = value;
			}
		});

		elementsToActions.put(STORK_ID, new SAXEndElementAction() {
			@Override
			public void execute(ContentHandler contentHandler, String value) throws SAXException {
				final ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
				handler.storkId = value;
			}
		});

		elementsToActions.put(TOKEN_CRAM_ID, new SAXEndElementAction() {
			@Override
			public void execute(ContentHandler contentHandler, String value) throws SAXException {
				final ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
				handler.tokenCramId = value;
			}
		});

		elementsToActions.put(TOKEN_ID, new SAXEndElementAction() {
			@Override
			public void execute(ContentHandler contentHandler, String value) throws SAXException {
				final ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
				handler.tokenId = value;
			}
		});

		elementsToActions.put(DEVICE_NAME, new SAXEndElementAction() {
			@Override
			public void execute(ContentHandler contentHandler, String value) throws SAXException {
				final ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
				handler.deviceName = value;
			}
		});

		elementsToActions.put(DEVICE_IDENTIFIER, new SAXEndElementAction() {
			@Override
			public void execute(ContentHandler contentHandler, String value) throws SAXException {
				final ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
				// This field alone decides whether newAuthenticationSuccess builds a MobileDevice.
				handler.deviceIdentifier = value;
			}
		});

		elementsToActions.put(MOBILE_OS, new SAXEndElementAction() {
			@Override
			public void execute(ContentHandler contentHandler, String value) throws SAXException {
				final ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
				handler.mobileOs = value;
			}
		});

		elementsToActions.put(DEVICE_MANUFACTURER, new SAXEndElementAction() {
			@Override
			public void execute(ContentHandler contentHandler, String value) throws SAXException {
				final ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
				handler.deviceManufacturer = value;
			}
		});

		elementsToActions.put(DEVICE_MODEL, new SAXEndElementAction() {
			@Override
			public void execute(ContentHandler contentHandler, String value) throws SAXException {
				final ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
				handler.deviceModel = value;
			}
		});

		elementsToActions.put(EXTENDED_ATTRIBUTE_VALUE, new SAXEndElementAction() {
			@Override
			public void execute(ContentHandler contentHandler, String value) throws SAXException {
				final ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
				// Values are grouped by the name from the enclosing extendedAttribute start tag:
				// two attributeValue elements a and b under the name colour give colour mapped to
				// the list [a, b].
				final String name = handler.currentExtendedAttributeName;
				List values = (List) handler.extendedAttributes.get(name);
				// The list is created on first use, so the map only holds names that received at
				// least one value.
				if (null == values) {
					values = new ArrayList();
					handler.extendedAttributes.put(name, values);
				}
				values.add(value);
			}
		});

		elementsToActions.put(SSO, new SAXEndElementAction() {
			@Override
			public void execute(ContentHandler contentHandler, String value) throws SAXException {
				final ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
				// Only the text true, in any letter case, sets the flag; a later sso element
				// overwrites an earlier one.
				handler.fromSingleSignOn = value.equalsIgnoreCase("true");
			}
		});

		// Wrapped read-only because this static map is shared by every handler instance.
		ELEMENTS_TO_ACTIONS = Collections.unmodifiableMap(elementsToActions);
		// Reads the handler's own buffer, which startElement reset, so the value is the closing
		// element's full text only when that element has no child elements.
		END_ELEMENT_TEXT_ACCESSOR = new SAXEndElementTextAccessor() {
			@Override
			public String getValue(ContentHandler contentHandler) {
				final ServiceResultHolderSaxHandler handler = (ServiceResultHolderSaxHandler) contentHandler;
				// Trimming drops indentation and line breaks around the text, so pretty-printed
				// XML still yields the bare value.
				return handler.currentText.toString().trim();
			}
		};
	}
}
