/*
 * Validates a service ticket by POSTing it, along with a fixed set of request parameters, to the
 * configured validation URL and parsing the XML reply into a result object. The constructors build
 * the fixed parameters once from the configuration and leave slots 0 and 1 empty. Each validate
 * call copies that array and fills the service and ticket into those slots; for private tickets it
 * also appends session and fingerprint values. The reply is parsed by a fresh ServiceResultHolder,
 * a SAX handler whose static table maps element names to actions that fill its fields. Its
 * endDocument then turns those fields into a success or failure result. Configuration classes that
 * lack newer interface methods are handled by catching AbstractMethodError and falling back to
 * defaults.
 */
package eu.zalsatro.digit.ecas.client.validation;

import eu.zalsatro.digit.ecas.client.DesktopUtil;
import eu.zalsatro.digit.ecas.client.constants.AssuranceLevel;
import eu.zalsatro.digit.ecas.client.constants.ProxyGrantingProtocol;
import eu.zalsatro.digit.ecas.client.constants.RequestConstant;
import eu.zalsatro.digit.ecas.client.constants.TicketType;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;
import eu.zalsatro.digit.ecas.util.ISO8601DateConverter;
import eu.zalsatro.digit.ecas.util.Line;
import eu.zalsatro.digit.ecas.util.NameValuePair;
import eu.zalsatro.digit.ecas.util.NameValuePairIntf;
import eu.zalsatro.digit.ecas.util.SecureURLConfig;
import eu.zalsatro.digit.ecas.util.SecureURLFactory;
import eu.zalsatro.digit.ecas.util.SecureURLIntf;
import eu.zalsatro.digit.ecas.util.xml.LocalNameAccessor;
import eu.zalsatro.digit.ecas.util.xml.SAXEndElementAction;
import eu.zalsatro.digit.ecas.util.xml.SAXEndElementHelper;
import eu.zalsatro.digit.ecas.util.xml.SAXEndElementTextAccessor;
import eu.zalsatro.digit.ecas.util.xml.XMLReaderPool;
import eu.zalsatro.digit.ecas.util.xml.XMLReaderPoolFactory;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Encapsulates the ServiceTicket validation process
 */
public class ServiceTicketValidator implements TicketValidator {
    /**
     * Shared logger, used for reflection failures while reading groups and for debug output of
     * each raw validation reply.
     */
    private static final Logger LOG = LoggerFactory.getInstance().getLogger(ServiceTicketValidator.class);

    /**
     * Configuration this validator was built from. It supplies the validation URL on every call
     * and is the only field used by equals, hashCode and toString.
     */
    private final EcasValidationConfigIntf validationConfig;

    /**
     * Parameters computed once in the constructor. Index 0 and 1 are null placeholders for service
     * and ticket, which getParameters fills in a copy, so this array itself stays unchanged after
     * construction.
     */
    private final transient NameValuePairIntf[] parameters;

    /**
     * Transport used to POST the parameters and read back the reply as a string. It is non-null
     * once either constructor returns.
     */
    private final transient SecureURLIntf secureURL;

    /**
     * @param validationConfig   the configuration for the ServiceTicketValidator
     * @throws IllegalArgumentException if validationConfig is null
     */
    public ServiceTicketValidator(final EcasValidationConfigIntf validationConfig) {
        // Checked first because buildParameterArray and the transport lookup both dereference the
        // configuration.
        if (null == validationConfig) {
            throw new IllegalArgumentException("validationConfig cannot be null");
        }
        this.validationConfig = validationConfig;
        // Can throw IllegalStateException when the configuration has no accepted ticket types or
        // no assurance level, so construction fails before any validation is attempted.
        parameters = buildParameterArray(validationConfig);

        SecureURLIntf secureURLIntf;

        // getSecureURLConfig is called directly. A configuration class compiled against an
        // interface without that method raises AbstractMethodError here, which selects the
        // fallback below.
        try {
            secureURLIntf = SecureURLFactory.getSecureURL(validationConfig.getSecureURLConfig());
        } catch (AbstractMethodError ame) {
            // older configurations may not implement getSecureURLConfig():
            // build a SecureURLConfig from the host and port of the validation URL instead
            String casValidate = validationConfig.getCasValidate();
            // The fallback passes fixed connection settings and takes only the host and port from
            // the validation URL.
            secureURLIntf = SecureURLFactory.getSecureURL(
                    new SecureURLConfig(10,
                            60000,
                            true,
                            DesktopUtil.getHost(casValidate),
                            DesktopUtil.getPort(casValidate)));
        }
        // The field is final and cannot be assigned in both the try and the catch, so the chosen
        // transport is held in a local first.
        secureURL = secureURLIntf;
        // Covers a factory that returns null, which would leave the validator without a transport.
        if (null == secureURL) {
            throw new IllegalArgumentException("secureURL cannot be null");
        }
    }

    /**
     * A constructor that takes the SecureURLIntf to use as argument.
     *
     * @param validationConfig
     * @param secureURL
     * @throws IllegalArgumentException if either parameter is null
     */
    ServiceTicketValidator(final EcasValidationConfigIntf validationConfig,
                           final SecureURLIntf secureURL) {
        // Both arguments are checked before use. Unlike the public constructor, no transport
        // lookup happens, so the given SecureURLIntf is used as is.
        if (null == validationConfig) {
            throw new IllegalArgumentException("validationConfig cannot be null");
        }
        if (null == secureURL) {
            throw new IllegalArgumentException("secureURL cannot be null");
        }
        this.validationConfig = validationConfig;
        // Same parameter building as the public constructor, with the same IllegalStateException
        // cases.
        parameters = buildParameterArray(validationConfig);
        this.secureURL = secureURL;
    }

    /**
     * @return the array of NameValuePair objects to use when validating the ServiceTicket.
     */
    private NameValuePairIntf[] buildParameterArray(
            final EcasValidationConfigIntf validationConfig) {
        // The final array keeps this order: service slot, ticket slot, proxy callback, groups,
        // renew, user details, single sign-out, ticket types, assurance level, proxy protocol,
        // then extra parameters. Optional entries are simply absent rather than left as gaps.
        final List parameterList = new ArrayList();

        // Leave room for service and ticket parameters...
        parameterList.add(null);
        // The two nulls must stay first because getParameters copies only from index 2 onward and
        // writes service and ticket into positions 0 and 1.
        parameterList.add(null);

        // The proxy callback URL is sent only when it is configured; the getter is called once to
        // test and once to read.
        if (validationConfig.getEcasProxyCallbackUrl() != null) {
            parameterList.add(new NameValuePair(RequestConstant.PGT_URL.toString(),
                    validationConfig.getEcasProxyCallbackUrl()));
        }

        Object groupsObjToCheck = null;

        try {
            // getEcasGroups is looked up by reflection on the runtime class and invoked with no
            // arguments. Any of the caught failures is logged and leaves the groups unset, which
            // only omits the groups parameter.
            Method getEcasGroups = validationConfig.getClass().getMethod("getEcasGroups", (Class[]) null);
            groupsObjToCheck = getEcasGroups.invoke(validationConfig);
        } catch (NoSuchMethodException nsme) {
            LOG.error("unable to invoke EcasValidationConfigIntf#getEcasGroups(): " + nsme, nsme);
        } catch (InvocationTargetException ite) {
            LOG.error("unable to invoke EcasValidationConfigIntf#getEcasGroups(): " + ite, ite);
        } catch (IllegalAccessException iae) {
            LOG.error("unable to invoke EcasValidationConfigIntf#getEcasGroups(): " + iae, iae);
        } catch (AbstractMethodError ame) {
            // older configurations may not implement getEcasGroups()
            LOG.error("unable to invoke EcasValidationConfigIntf#getEcasGroups(): " + ame, ame);
        }

        List groupsToCheck;

        // A String array is wrapped as a fixed-size list, any other non-null value is treated as a
        // List, and null skips the groups parameter entirely.
        if (groupsObjToCheck instanceof String[]) {
            groupsToCheck = Arrays.asList((String[]) groupsObjToCheck);
        } else { // assume/hope its a List of String objects
            groupsToCheck = (List) groupsObjToCheck;
        }

        if ((null != groupsToCheck) && !groupsToCheck.isEmpty()) {
            // Joins the groups with commas and then drops the trailing comma. For example, groups
            // A and B build "A,B,", and substring(0, 3) yields "A,B".
            final StringBuffer sb = new StringBuffer();

            final Iterator groupIterator = groupsToCheck.iterator();
            while (groupIterator.hasNext()) {
                sb.append((String) groupIterator.next()).append(",");
            }
            parameterList.add(new NameValuePair(RequestConstant.GROUPS.toString(),
                    sb.substring(0, sb.length() - 1)));
        }

        // Renew is sent as the literal "true" only when forced; otherwise the parameter is left
        // out rather than sent as false.
        if (isForcingRenew(validationConfig)) {
            parameterList.add(new NameValuePair(RequestConstant.RENEW.toString(), "true"));
        }

        // The user-details and single-sign-out flags exist only on the detailed configuration
        // subtype, so plain configurations never send them.
        if (validationConfig instanceof DetailedValidationConfigIntf) {
            final DetailedValidationConfigIntf detailedValidationConfig =
                    (DetailedValidationConfigIntf) validationConfig;

            if (detailedValidationConfig.isRequestingUserDetails()) {
                parameterList.add(new NameValuePair(RequestConstant.USER_DETAILS.toString(), "true"));
            }

            if (detailedValidationConfig.isSingleSignOutEnabled()) {
                parameterList.add(new NameValuePair(RequestConstant.SINGLE_SIGN_OUT.toString(), "true"));
            }
        }

        // Accepted ticket types are mandatory: a null or empty set aborts parameter building with
        // IllegalStateException. Each type is written through its toString and joined in the set's
        // iteration order, in the same way as the groups.
        final Set acceptedTicketTypes = validationConfig.getAcceptedTicketTypes();

        if ((null != acceptedTicketTypes) && !acceptedTicketTypes.isEmpty()) {
            final StringBuffer sb = new StringBuffer();

            final Iterator ticketTypeIterator = acceptedTicketTypes.iterator();
            while (ticketTypeIterator.hasNext()) {
                sb.append(ticketTypeIterator.next()).append(",");
            }
            parameterList.add(new NameValuePair(RequestConstant.ACCEPTED_TICKET_TYPES.toString(),
                    sb.substring(0, sb.length() - 1)));
        } else {
            throw new IllegalStateException("empty ticket types");
        }

        // The assurance level is also mandatory, and its numeric level is sent as a decimal
        // string.
        if (null != validationConfig.getAssuranceLevel()) {
            parameterList.add(
                    new NameValuePair(RequestConstant.ASSURANCE_LEVEL.toString(), String.valueOf(validationConfig.getAssuranceLevel().getLevel()))
            );
        } else {
            throw new IllegalStateException("null assurance level");
        }

        // The proxy granting protocol is optional and is sent through its toString.
        if (null != validationConfig.getProxyGrantingProtocol()) {
            parameterList.add(
                    new NameValuePair(RequestConstant.PROXY_GRANTING_PROTOCOL.toString(),
                            validationConfig.getProxyGrantingProtocol().toString())
            );
        }
        final NameValuePairIntf[] additionalRequestParameters = getAdditionalRequestParameters(validationConfig);

        // A null result, whether from the configuration or from the AbstractMethodError fallback,
        // means no extra parameters. Otherwise each entry is rebuilt as a new NameValuePair from
        // its name and value and appended after all built-in parameters.
        if (null != additionalRequestParameters) {
            for (int index = 0; index < additionalRequestParameters.length; index++) {
                parameterList.add(new NameValuePair(
                        additionalRequestParameters[index].getName(),
                        additionalRequestParameters[index].getValue()));
            }
        }

        // The null placeholders survive toArray. The returned array therefore always holds two
        // leading nulls plus the mandatory ticket-types and assurance-level entries, so its length
        // is at least 4.
        return (NameValuePairIntf[]) parameterList.toArray(new NameValuePairIntf[parameterList.size()]);
    }

    /**
     * Helper method that copes with previous implementations of
     * EcasValidationConfig that do not support the isForcingRenew() method.
     */
    private boolean isForcingRenew(final EcasValidationConfigIntf config) {
        // Defaults to false, so a configuration without the method behaves as not forcing renew.
        boolean renew = false;

        // AbstractMethodError arises when the runtime configuration class was compiled against an
        // interface without isForcingRenew.
        try {
            renew = config.isForcingRenew();
        } catch (AbstractMethodError ame) {
            // method not implemented: assume we don't force-renew
        }

        return renew;
    }

    /**
     * Helper method that copes with previous implementations of
     * EcasValidationConfig that do not support the
     * getAdditionalRequestParameters() method.
     */
    private NameValuePairIntf[] getAdditionalRequestParameters(
            final EcasValidationConfigIntf config) {
        // Stays null when the method is missing, which buildParameterArray reads as having no
        // extra parameters.
        NameValuePairIntf[] additionalRequestParameters = null;

        try {
            additionalRequestParameters = config.getAdditionalRequestParameters();
        } catch (AbstractMethodError ame) {
            // method not implemented: assume there are no additional parameters
        }

        return additionalRequestParameters;
    }

    /**
     * @param validationConfig
     * @throws UnsupportedOperationException always
     */
    public void configure(final EcasValidationConfigIntf validationConfig) {
        // Reconfiguration is rejected: the parameter array and transport are fixed at construction
        // from the final validationConfig, and they stay consistent with it.
        throw new UnsupportedOperationException(
                "configure() is not supported, use constructor instead");
    }

    public EcasValidationConfigIntf getValidationConfiguration() {
        return validationConfig;
    }

    /**
     * Creates a new ValidationResultHolder.
     */
    protected ValidationResultHolder newValidationResultHolder() {
        // Called once per validation in internalValidate. Subclasses can return their own handler,
        // as long as its getResult yields the parsed result after the parse.
        return new ServiceResultHolder();
    }

    /**
     * Requires both a validation URL and a ticket; the service value is not checked here.
     */
    private NameValuePairIntf[] getParameters(final TicketInfo ticketInfo) {
        if ((this.validationConfig.getCasValidate() == null)
                || (ticketInfo.getTicket() == null)) {
            throw new IllegalStateException("must set validation URL and ticket");
        }

        // A new array per call leaves the stored parameters untouched. With a stored array of
        // length 6, the copy receives the 4 shared entries at indexes 2 to 5 and fresh service and
        // ticket pairs at 0 and 1.
        final NameValuePairIntf[] paramArray = new NameValuePairIntf[parameters.length];
        /* Copy non-modifiable params array */
        System.arraycopy(parameters, 2, paramArray, 2, parameters.length - 2);

        paramArray[0] = new NameValuePair(RequestConstant.SERVICE.toString(), ticketInfo.getService());
        paramArray[1] = new NameValuePair(RequestConstant.TICKET.toString(), ticketInfo.getTicket());
        return paramArray;
    }

    /**
     * Performs the same checks as the TicketInfo overload, but the array grows by one slot each
     * for a session id hash and a client fingerprint when they are present.
     */
    private NameValuePairIntf[] getParameters(final PrivateTicketInfo ticketInfo) {
        if ((this.validationConfig.getCasValidate() == null)
                || (ticketInfo.getTicket() == null)) {
            throw new IllegalStateException("must set validation URL and ticket");
        }
        final String sessionIdHash = ticketInfo.getSessionIdHash();
        final String clientFingerprint = ticketInfo.getClientFingerprint();

        // For example, with 6 stored parameters and both values present, the array has 8 entries;
        // with only the fingerprint, it has 7.
        int length = parameters.length;

        if (null != sessionIdHash) {
            length += 1;
        }
        if (null != clientFingerprint) {
            length += 1;
        }

        final NameValuePairIntf[] paramArray = new NameValuePairIntf[length];
        /* Copy non-modifiable params array */
        System.arraycopy(parameters, 2, paramArray, 2, parameters.length - 2);

        paramArray[0] = new NameValuePair(RequestConstant.SERVICE.toString(), ticketInfo.getService());
        paramArray[1] = new NameValuePair(RequestConstant.TICKET.toString(), ticketInfo.getTicket());

        // Extra values start right after the copied parameters. index is post-incremented only
        // after the session hash. With both values present, the hash lands at 6 and the
        // fingerprint at 7; with only the fingerprint, it lands at 6.
        int index = parameters.length;
        if (null != sessionIdHash) {
            paramArray[index++] =
                    new NameValuePair(RequestConstant.SESSION_ID.toString(), sessionIdHash);
        }
        if (null != clientFingerprint) {
            paramArray[index] =
                    new NameValuePair(RequestConstant.CLIENT_FINGERPRINT.toString(), clientFingerprint);
        }

        return paramArray;
    }

    /**
     * The two validate overloads differ only in how the POST parameters are assembled; sending,
     * parsing and error handling are shared in internalValidate.
     */
    public ValidationResult validate(PrivateTicketInfo ticketInfo) throws ValidationException {
        return internalValidate(getParameters(ticketInfo));
    }

    public ValidationResult validate(final TicketInfo ticketInfo) throws ValidationException {
        return internalValidate(getParameters(ticketInfo));
    }

    /**
     * The argument shadows the field of the same name, so this method sends exactly the per-call
     * array it is given, never the stored one with its null slots.
     */
    private ValidationResult internalValidate(final NameValuePairIntf[] parameters)
            throws ValidationException {
        final String response;

        try {
            // Any IOException from the POST is wrapped in a ValidationException whose message
            // lists every parameter that was sent.
            response = this.secureURL.doPost(this.validationConfig.getCasValidate(), parameters);
        } catch (final IOException e) {
            throw new ValidationException("Unable to POST the validation request parameters: "
                    + Arrays.asList(parameters) + " due to " + e, e);
        }

        // The full reply is logged only when debug is enabled, which avoids building the message
        // string otherwise.
        if (LOG.isDebugEnabled()) {
            LOG.debug("validate:" + Line.EOL + response);
        }

        if (response != null) {
            final ValidationResultHolder resultHolder = newValidationResultHolder();
            // Readers are borrowed from a shared non-validating pool and must be returned. The
            // finally block releases the reader only if one was obtained, whether parsing
            // succeeded or threw.
            final XMLReaderPool nonValidatingPool = XMLReaderPoolFactory.getInstance().getNonValidatingPool();
            XMLReader xmlReader = null;

            try {
                xmlReader = nonValidatingPool.get();
                // The handler is set on every borrow because a pooled reader can still carry the
                // handler from its previous use.
                xmlReader.setContentHandler(resultHolder);
                xmlReader.parse(new InputSource(new StringReader(response)));
                // After a normal parse, endDocument has run and has either set a result or thrown.
                return resultHolder.getResult();
            } catch (final Exception ex) {
                // Any exception, including the SAXException the handler raises for a missing user
                // or a missing outcome, becomes a ValidationException that carries the raw reply.
                throw new ValidationException("Unable to parse validation response: " + Line.EOL
                        + response + Line.EOL + "due to: " + ex, ex);
            } finally {
                if (null != xmlReader) {
                    nonValidatingPool.release(xmlReader);
                }
            }
        } else {
            // A null reply from the transport is reported as an error, not as an authentication
            // failure result.
            throw new ValidationException("No indication of success or failure from ECAS");
        }
    }

    /**
     * Equality depends only on the class and the configuration. Two validators built from equal
     * configurations compare equal even if they use different transports.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (other == null) {
            return false;
        }

        if (other.getClass() != getClass()) {
            return false;
        }

        final ServiceTicketValidator castedObj = (ServiceTicketValidator) other;

        return (this.validationConfig == null) ? (castedObj.validationConfig == null)
                : this.validationConfig.equals(castedObj.validationConfig);
    }

    /**
     * Stays consistent with equals by hashing only the configuration.
     */
    public int hashCode() {
        return (this.validationConfig == null) ? 0 : this.validationConfig.hashCode();
    }

    /**
     * Produces the default Object string followed by the configuration, wrapped in braces with
     * line breaks.
     */
    public String toString() {
        final StringBuffer buffer = new StringBuffer(super.toString());

        buffer.append("{");
        buffer.append(Line.EOL);

        buffer.append("validationConfig=\"").append(this.validationConfig).append("\"");
        buffer.append(Line.EOL);

        buffer.append("}");

        return buffer.toString();
    }


    /**
     * Internal interface used for holding validation results.
     */
    protected static interface ValidationResultHolder extends ContentHandler {
        /**
         * Read after the parse has finished; it is null until endDocument has built a result.
         */
        ValidationResult getResult();
    }

    /**
     * Encapsulates SAX callbacks and simple document validation and processing logic.
     */
    protected static class ServiceResultHolder extends DefaultHandler
            implements ValidationResultHolder {
        protected static final String CAS_NS_PREFIX = "cas";

        protected static final String AUTHENTICATION_SUCCESS = "authenticationSuccess";

        protected static final String AUTHENTICATION_FAILURE = "authenticationFailure";

        /**
         * Name of the attribute on the failure element whose value becomes the error code.
         */
        protected static final String ERROR_CODE = "code";

        protected static final String PROXY_GRANTING_TICKET = "proxyGrantingTicket";

        protected static final String USER = "user";

        protected static final String GROUP = "group";

        protected static final String STRENGTH = "strength";

        protected static final String LOGIN_DATE = "loginDate";

        protected static final String DEPARTMENT_NUMBER = "departmentNumber";

        protected static final String EMAIL = "email";

        protected static final String EMPLOYEE_NUMBER = "employeeNumber";

        protected static final String EMPLOYEE_TYPE = "employeeType";

        protected static final String FIRST_NAME = "firstName";

        protected static final String LAST_NAME = "lastName";

        protected static final String DOMAIN = "domain";

        protected static final String DOMAIN_USERNAME = "domainUsername";

        protected static final String TELEPHONE_NUMBER = "telephoneNumber";

        protected static final String USER_MANAGER = "userManager";

        protected static final String TIME_ZONE = "timeZone";

        protected static final String LOCALE = "locale";

        protected static final String TICKET_TYPE = "ticketType";

        protected static final String PROXY_GRANTING_PROTOCOL =
                "proxyGrantingProtocol";

        protected static final String ASSURANCE_LEVEL = "assuranceLevel";

        /**
         * Must be tested before PGT_ID_PREFIX because an IOU value also starts with "PGT".
         */
        protected static final String PGT_IOU_PREFIX = "PGTIOU";

        protected static final String PGT_ID_PREFIX = "PGT";

        protected static final String DESKTOP_PGT_PREFIX = "DESKTOP_PGT";

        /**
         * Built once in the static block and shared by every handler instance. The actions keep no
         * state of their own and write into the handler passed to them.
         */
        private static final SAXEndElementHelper END_ELEMENT_HELPER;

        private static final SAXEndElementTextAccessor END_ELEMENT_TEXT_ACCESSOR;

        static {
            // Keys are local element names. Each action casts the ContentHandler back to
            // ServiceResultHolder and stores the element's trimmed text in one field.
            final Map elementsToActions = new HashMap();

            elementsToActions.put(USER,
                    new SAXEndElementAction() {
                        public void execute(final ContentHandler contentHandler,
                                            final String value) throws SAXException {
                            final ServiceResultHolder handler = (ServiceResultHolder) contentHandler;

                            // A repeated element overwrites the earlier value, so the last
                            // occurrence wins; the same holds for every other single-valued field
                            // below.
                            handler.user = value;
                        }
                    });

            elementsToActions.put(PROXY_GRANTING_TICKET,
                    new SAXEndElementAction() {
                        public void execute(final ContentHandler contentHandler,
                                            final String value) throws SAXException {
                            final ServiceResultHolder handler = (ServiceResultHolder) contentHandler;
                            // PGT IOU identifiers start with "PGTIOU."
                            // PGT IDs start with "PGT" or "DESKTOP_PGT".
                            if (null != value) {
                                // Order matters here: "PGTIOU..." also starts with "PGT", so
                                // testing the ID prefixes first would file an IOU as an ID. Values
                                // matching none of the prefixes are dropped.
                                if (value.startsWith(PGT_IOU_PREFIX)) {
                                    handler.pgtIou = value;
                                } else if (value.startsWith(PGT_ID_PREFIX) ||
                                        value.startsWith(DESKTOP_PGT_PREFIX)) {
                                    handler.pgtId = value;
                                }
                            }
                        }
                    });

            elementsToActions.put(GROUP,
                    new SAXEndElementAction() {
                        public void execute(final ContentHandler contentHandler,
                                            final String value) throws SAXException {
                            final ServiceResultHolder handler = (ServiceResultHolder) contentHandler;

                            // Groups accumulate, one entry per group element, in document order
                            // and with duplicates kept.
                            handler.groupList.add(value);
                        }
                    });

            elementsToActions.put(STRENGTH,
                    new SAXEndElementAction() {
                        public void execute(final ContentHandler contentHandler,
                                            final String value) throws SAXException {
                            final ServiceResultHolder handler = (ServiceResultHolder) contentHandler;

                            handler.strength = value;
                        }
                    });

            elementsToActions.put(LOGIN_DATE,
                    new SAXEndElementAction() {
                        public void execute(final ContentHandler contentHandler,
                                            final String value) throws SAXException {
                            final ServiceResultHolder handler = (ServiceResultHolder) contentHandler;

                            handler.loginDateString = value;
                        }
                    });

            elementsToActions.put(DEPARTMENT_NUMBER,
                    new SAXEndElementAction() {
                        public void execute(final ContentHandler contentHandler,
                                            final String value) throws SAXException {
                            final ServiceResultHolder handler = (ServiceResultHolder) contentHandler;

                            handler.departmentNumber = value;
                        }
                    });


            elementsToActions.put(EMAIL,
                    new SAXEndElementAction() {
                        public void execute(final ContentHandler contentHandler,
                                            final String value) throws SAXException {
                            final ServiceResultHolder handler = (ServiceResultHolder) contentHandler;

                            handler.email = value;
                        }
                    });

            elementsToActions.put(EMPLOYEE_NUMBER,
                    new SAXEndElementAction() {
                        public void execute(final ContentHandler contentHandler,
                                            final String value) throws SAXException {
                            final ServiceResultHolder handler = (ServiceResultHolder) contentHandler;

                            handler.employeeNumber = value;
                        }
                    });

            elementsToActions.put(EMPLOYEE_TYPE,
                    new SAXEndElementAction() {
                        public void execute(final ContentHandler contentHandler,
                                            final String value) throws SAXException {
                            final ServiceResultHolder handler = (ServiceResultHolder) contentHandler;

                            handler.employeeType = value;
                        }
                    });

            elementsToActions.put(FIRST_NAME,
                    new SAXEndElementAction() {
                        public void execute(final ContentHandler contentHandler,
                                            final String value) throws SAXException {
                            final ServiceResultHolder handler = (ServiceResultHolder) contentHandler;

                            handler.firstName = value;
                        }
                    });

            elementsToActions.put(LAST_NAME,
                    new SAXEndElementAction() {
                        public void execute(final ContentHandler contentHandler,
                                            final String value) throws SAXException {
                            final ServiceResultHolder handler = (ServiceResultHolder) contentHandler;

                            handler.lastName = value;
                        }
                    });

            elementsToActions.put(DOMAIN,
                    new SAXEndElementAction() {
                        public void execute(final ContentHandler contentHandler,
                                            final String value) throws SAXException {
                            final ServiceResultHolder handler = (ServiceResultHolder) contentHandler;

                            handler.domain = value;
                        }
                    });

            elementsToActions.put(DOMAIN_USERNAME,
                    new SAXEndElementAction() {
                        public void execute(final ContentHandler contentHandler,
                                            final String value) throws SAXException {
                            final ServiceResultHolder handler = (ServiceResultHolder) contentHandler;

                            handler.domainUsername = value;
                        }
                    });

            elementsToActions.put(TELEPHONE_NUMBER,
                    new SAXEndElementAction() {
                        public void execute(final ContentHandler contentHandler,
                                            final String value) throws SAXException {
                            final ServiceResultHolder handler = (ServiceResultHolder) contentHandler;

                            handler.telephoneNumber = value;
                        }
                    });

            elementsToActions.put(USER_MANAGER,
                    new SAXEndElementAction() {
                        public void execute(final ContentHandler contentHandler,
                                            final String value) throws SAXException {
                            final ServiceResultHolder handler = (ServiceResultHolder) contentHandler;

                            handler.userManager = value;
                        }
                    });

            elementsToActions.put(TIME_ZONE,
                    new SAXEndElementAction() {
                        public void execute(final ContentHandler contentHandler,
                                            final String value) throws SAXException {
                            final ServiceResultHolder handler = (ServiceResultHolder) contentHandler;

                            handler.timeZone = value;
                        }
                    });

            elementsToActions.put(LOCALE,
                    new SAXEndElementAction() {
                        public void execute(final ContentHandler contentHandler,
                                            final String value) throws SAXException {
                            final ServiceResultHolder handler = (ServiceResultHolder) contentHandler;

                            handler.locale = value;
                        }
                    });

            elementsToActions.put(TICKET_TYPE,
                    new SAXEndElementAction() {
                        public void execute(final ContentHandler contentHandler,
                                            final String value) throws SAXException {
                            final ServiceResultHolder handler = (ServiceResultHolder) contentHandler;
                            TicketType ticketType;

                            try {
                                // An unrecognised ticket type is mapped rather than rethrown, so
                                // one odd value does not fail the whole validation.
                                ticketType = TicketType.fromString(value);
                            } catch (final IllegalArgumentException ignore) {
                                // unknown ticket types are mapped to UNSUPPORTED_TICKET
                                ticketType = TicketType.UNSUPPORTED_TICKET;
                            }

                            handler.ticketType = ticketType;
                        }
                    });

            elementsToActions.put(PROXY_GRANTING_PROTOCOL,
                    new SAXEndElementAction() {
                        public void execute(final ContentHandler contentHandler,
                                            final String value) throws SAXException {
                            final ServiceResultHolder handler = (ServiceResultHolder) contentHandler;
                            ProxyGrantingProtocol proxyGrantingProtocol;

                            try {
                                // Unrecognised protocol names get the same mapping, to
                                // UNSUPPORTED_PROTOCOL.
                                proxyGrantingProtocol = ProxyGrantingProtocol.fromString(value);
                            } catch (final IllegalArgumentException ignore) {
                                // unknown protocols are mapped to UNSUPPORTED_PROTOCOL
                                proxyGrantingProtocol = ProxyGrantingProtocol.UNSUPPORTED_PROTOCOL;
                            }

                            handler.proxyGrantingProtocol = proxyGrantingProtocol;
                        }
                    });

            elementsToActions.put(ASSURANCE_LEVEL,
                    new SAXEndElementAction() {
                        public void execute(final ContentHandler contentHandler,
                                            final String value) throws SAXException {
                            final ServiceResultHolder handler = (ServiceResultHolder) contentHandler;

                            // Unlike ticket type and protocol, no exception is caught here.
                            // Anything thrown by fromIntegerString propagates out of the parse and
                            // is wrapped by internalValidate.
                            handler.assuranceLevel = AssuranceLevel.fromIntegerString(value);
                        }
                    });

            // stash the ECAS elements in a static SAXEndElementHelper
            END_ELEMENT_HELPER = new SAXEndElementHelper(elementsToActions);

            // stash the text accessor for reuse as well
            END_ELEMENT_TEXT_ACCESSOR =
                    new SAXEndElementTextAccessor() {
                        public String getValue(final ContentHandler contentHandler) {
                            final ServiceResultHolder handler = (ServiceResultHolder) contentHandler;

                            // Returns the text gathered since the last start tag with the
                            // surrounding whitespace removed; for example, "  jdoe\n" becomes
                            // "jdoe".
                            return handler.currentText.toString().trim();
                        }
                    };
        }


        /**
         * Holds textual representation of the current element being parsed, since last SAX event.
         */
        protected CharArrayWriter currentText = new CharArrayWriter(128);

        /**
         * Set when the success element opens. From then on, endElement sends every closing element
         * to the action table.
         */
        protected boolean authenticationSuccess = false;

        /**
         * Set when the failure element opens. If both flags end up set, endDocument gives success
         * precedence.
         */
        protected boolean authenticationFailure = false;

        protected String user;

        protected TicketType ticketType;

        protected ProxyGrantingProtocol proxyGrantingProtocol;

        protected AssuranceLevel assuranceLevel;

        protected String pgtIou;

        protected String pgtId;

        protected String strength;

        protected String departmentNumber;

        protected String email;

        protected String employeeNumber;

        protected String employeeType;

        protected String firstName;

        protected String lastName;

        protected String domain;

        protected String domainUsername;

        protected String telephoneNumber;

        protected String userManager;

        protected String timeZone;

        protected String locale;

        /**
         * Trimmed value of the failure element's code attribute; null when the attribute is
         * absent.
         */
        protected String errorCode;

        protected String errorMessage;

        /**
         * Starts empty and is set to null in endDocument when no group arrived, so the builder
         * receives null rather than an empty list.
         */
        protected ArrayList groupList = new ArrayList();

        /**
         * Raw text of the login date element. endDocument converts it into loginDate, which stays
         * null when the text does not parse.
         */
        protected String loginDateString;

        protected Date loginDate;

        /**
         * These fields are never reset, so each document needs a new holder, which
         * newValidationResultHolder supplies on every validation.
         */
        protected ValidationResult result;

        public ValidationResult getResult() {
            return this.result;
        }


        /**
         * Creates a new AuthenticationSuccess instance.
         */
        protected AuthenticationSuccess newAuthenticationSuccess() {
            // Copies the collected fields into the builder. The single strength value is wrapped
            // in a one-element list, or replaced by an empty list when absent. This must run after
            // endDocument has converted the login date and nulled an empty group list.
            return new ServiceAuthenticationSuccess.Builder(user).ticketType(ticketType)
                    .proxyGrantingProtocol(proxyGrantingProtocol)
                    .assuranceLevel(assuranceLevel).pgtIou(pgtIou).pgtId(pgtId)
                    .groups(groupList).authenticationTime(loginDate)
                    .strengths(null == strength ? new ArrayList() : Arrays.asList(new String[] {strength})).departmentNumber(departmentNumber).email(email)
                    .employeeNumber(employeeNumber).employeeType(employeeType)
                    .firstName(firstName).lastName(lastName).domain(domain)
                    .domainUsername(domainUsername)
                    .telephoneNumber(telephoneNumber)
                    .userManager(userManager).timeZone(timeZone).locale(locale)
                    .build();
        }


        /**
         * Provides SAX startElements event callback handler. Resets the current text, determines
         * if the success or failure tag was observed and, on failure, stores the error code.
         *
         * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String,
         *      java.lang.String, org.xml.sax.Attributes)
         */
        public void startElement(final String uri, final String localName, final String qName,
                                 final Attributes attributes) {
            // Clearing on every start tag means that when a leaf element closes, the buffer holds
            // exactly that element's text, which is what the text accessor reads.
            currentText.reset();

            // Matching uses only the local name, so the outcome elements are recognised whatever
            // namespace prefix they carry.
            if (AUTHENTICATION_SUCCESS.equals(localName)) {
                this.authenticationSuccess = true;
            } else if (AUTHENTICATION_FAILURE.equals(localName)) {
                this.authenticationFailure = true;
                // A missing code attribute leaves errorCode null; otherwise its value is trimmed.
                this.errorCode = attributes.getValue(ERROR_CODE);
                if (this.errorCode != null) {
                    this.errorCode = this.errorCode.trim();
                }
            }
        }


        /**
         * Provides SAX character event callback handler.
         *
         * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
         */
        public void characters(final char[] ch, final int start, final int length) {
            // A parser may deliver one element's text in several chunks, so each chunk is appended
            // rather than replacing the earlier ones.
            this.currentText.write(ch, start, length);
        }


        /**
         * Provides SAX endElement event callback handler, and stores last element value.
         *
         * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String,
         *      java.lang.String)
         */
        public void endElement(final String uri, final String localName, final String qName)
                throws SAXException {

            // Closing elements seen before either outcome element are ignored. After success,
            // every closing element goes through the helper, which looks up the local name and
            // passes the trimmed text to the matching action.
            if (this.authenticationSuccess) {
                END_ELEMENT_HELPER.endElement(this, LocalNameAccessor.getInstance(),
                        END_ELEMENT_TEXT_ACCESSOR, uri, localName, qName);
            } else if (this.authenticationFailure) {
                // In a failure reply, only the failure element's own text is kept, as the error
                // message.
                if (AUTHENTICATION_FAILURE.equals(localName)) {
                    this.errorMessage = this.currentText.toString().trim();
                }
            }
        }


        /**
         * Provides SAX endDocument event callback handler. At the end of the document, this method
         * either constructs an authentication success or failure object depending on what was
         * previously observed while processing the document. For success, basic error checking on
         * the validity of the document is performed.
         *
         * @see org.xml.sax.helpers.DefaultHandler#endDocument()
         */
        public void endDocument() throws SAXException {
            if (this.authenticationSuccess) {
                // A success reply must name a non-empty user. The thrown SAXException surfaces
                // from internalValidate as a ValidationException.
                if ((null == this.user) || (this.user.length() == 0)) {
                    throw new SAXException("Invalid document: \"" + USER + "\" must be specified");
                }
                // don't return an empty group list
                if (groupList.isEmpty()) {
                    // This assignment is why newAuthenticationSuccess passes null groups instead
                    // of an empty list.
                    groupList = null;
                }

                // attempt to cast the loginDateString parameter to a Date object
                if (null != loginDateString) {
                    try {
                        // A date that does not parse leaves loginDate null, and the validation
                        // still succeeds.
                        loginDate = ISO8601DateConverter.iso8601StringToDate(loginDateString);
                    } catch (ParseException pe) {
                        // ignored: this is a non-critical element
                    }
                }

                this.result = 
                        newAuthenticationSuccess();
            } else if (this.authenticationFailure) {
                // The failure result carries the error code and the message, either of which may
                // be null.
                this.result =
                        new AuthenticationFailureImpl(this.errorCode, this.errorMessage);
            } else {
                // A well-formed reply that contains neither outcome element is rejected here.
                throw new SAXException("No indication of success or failure from ECAS");
            }
        }
    }
}
