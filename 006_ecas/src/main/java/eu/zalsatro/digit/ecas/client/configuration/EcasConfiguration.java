/*
 * Holds every ECAS client setting as a mutable bean layered on CasConfiguration. Static _KEY
 * constants take their text from EcasConfigurationConstant, each _PARAM is ECAS_PREFIX plus a dot
 * plus its key, and _DEFAULT_VALUE constants seed the instance fields. Same-package code fills an
 * instance through package-private setters (among those declared here only
 * setRequestingUserDetails is public), can duplicate one with the copy constructor, and marks it
 * finished with populated(). Readers use the interface getters, which hand back stored references
 * without copying. equals, hashCode and toString cover the settings, including those kept by the
 * superclass, but not the populated flag or the configuration file list.
 */
package eu.zalsatro.digit.ecas.client.configuration;

import eu.zalsatro.digit.ecas.client.constants.AssuranceLevel;
import eu.zalsatro.digit.ecas.client.constants.EcasConfigurationConstant;
import eu.zalsatro.digit.ecas.client.constants.ProxyGrantingProtocol;
import eu.zalsatro.digit.ecas.client.constants.TicketType;
import eu.zalsatro.digit.ecas.client.http.HttpRedirector;
import eu.zalsatro.digit.ecas.client.resolver.service.ServiceResolver;
import eu.zalsatro.digit.ecas.client.session.SingleSignOutHandler;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfig;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfigIntf;
import eu.zalsatro.digit.ecas.client.validation.ExtraGroupHandlerIntf;
import eu.zalsatro.digit.ecas.client.validation.LoginDateValidatorIntf;
import eu.zalsatro.digit.ecas.client.validation.ProxyChainTrustHandlerIntf;
import eu.zalsatro.digit.ecas.util.Line;
import eu.zalsatro.digit.ecas.util.SecureURLConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Single repository for ECAS configuration items, combining the core CAS
 * items inherited from {@link CasConfiguration} with the ECAS specific ones.
 */
@SuppressWarnings("serial")
public class EcasConfiguration extends CasConfiguration implements
        EcasConfigurationIntf, Serializable {

    /**
     * Literal key, written out rather than taken from EcasConfigurationConstant, and with no
     * matching _PARAM, so nothing in this class adds ECAS_PREFIX to it.
     */
    public static final String PROXY_KEY = "proxy";
    // ---------------------------------------------------------------------
    public static final String ECAS_PREFIX = EcasConfigurationConstant.ECAS_PREFIX.toString();
    /**
     * Each _KEY is the toString() of a member of EcasConfigurationConstant, so its text is set
     * there. Because a method call is involved, these are not compile-time constants: they are
     * computed once when the class initializes and read at run time by other classes, not inlined
     * into them.
     */
    public static final String SERVER_PORT_KEY = EcasConfigurationConstant.SERVER_PORT.toString();
    /**
     * Each _PARAM joins ECAS_PREFIX, a dot and its key. The left operand is a String, so the char
     * '.' is appended as text: a prefix "a" and key "b" give "a.b". An expression that added two
     * chars first would produce an int sum instead.
     */
    public static final String SERVER_PORT_PARAM = ECAS_PREFIX + '.' + SERVER_PORT_KEY;

    /**
     * A key separate from SERVER_PORT_KEY, backing the serverSSLPort field, so a plain port and an
     * SSL port can both be configured side by side.
     */
    public static final String SERVER_SSL_PORT_KEY = EcasConfigurationConstant.SERVER_SSL_PORT.toString();
    /**
     * Prefixed name of the SSL port setting. Like every _PARAM here it is declared after
     * ECAS_PREFIX, which the textual order of static initialization requires.
     */
    public static final String SERVER_SSL_PORT_PARAM = ECAS_PREFIX + '.' + SERVER_SSL_PORT_KEY;

    /**
     * Key for the list held in authorizedProxies, which is separate from the single authorized
     * proxy value that this class reaches through the inherited getAuthorizedProxy and
     * setAuthorizedProxy.
     */
    public static final String AUTHORIZED_PROXIES_KEY = EcasConfigurationConstant.AUTHORIZED_PROXIES.toString();
    /**
     * Prefixed name of the authorized proxies list setting.
     */
    public static final String AUTHORIZED_PROXIES_PARAM = ECAS_PREFIX + '.' + AUTHORIZED_PROXIES_KEY;
    /**
     * A comma. Unlike the _KEY values this is a compile-time constant, so classes that use it get
     * the value copied in when they are compiled; changing it means recompiling them. The same
     * holds for the other _DELIM constants.
     */
    public static final String PROXY_DELIM = ",";

    /**
     * Names the setting behind proxyChainTrustHandler. The field has no default, and the instance
     * only stores whatever handler object it is given.
     */
    public static final String PROXY_CHAIN_TRUST_HANDLER_KEY = EcasConfigurationConstant.PROXY_CHAIN_TRUST_HANDLER.toString();
    /**
     * Prefixed name of the proxy chain trust handler setting.
     */
    public static final String PROXY_CHAIN_TRUST_HANDLER_PARAM = ECAS_PREFIX + '.' + PROXY_CHAIN_TRUST_HANDLER_KEY;

    /**
     * Key for proxyCallbackUrl, which has no default and stays null until it is set.
     */
    public static final String PROXY_CALLBACK_URL_KEY = EcasConfigurationConstant.PROXY_CALLBACK_URL.toString();
    /**
     * Prefixed name of the proxy callback URL setting.
     */
    public static final String PROXY_CALLBACK_URL_PARAM = ECAS_PREFIX + '.' + PROXY_CALLBACK_URL_KEY;

    // ---------------------------------------------------------------------

    public static final String APPLICATION_SERVER_KEY = EcasConfigurationConstant.APPLICATION_SERVER.toString();
    /**
     * Prefixed name of the application server setting.
     */
    public static final String APPLICATION_SERVER_PARAM = ECAS_PREFIX + '.' + APPLICATION_SERVER_KEY;
    /**
     * Seeds applicationServer when an instance is created, so getApplicationServer returns this
     * literal on a new object. The copy constructor overwrites it with the source's value, even
     * when that value is null.
     */
    public static final String APPLICATION_SERVER_DEFAULT_VALUE = "weblogic";

    /**
     * Key for the list-valued groups setting. GROUP_KEY and GROUP_DELIM are declared next to it.
     */
    public static final String GROUPS_KEY = EcasConfigurationConstant.GROUPS.toString();
    /**
     * Prefixed name of the groups setting.
     */
    public static final String GROUPS_PARAM = ECAS_PREFIX + '.' + GROUPS_KEY;
    /**
     * Literal singular key, not derived from EcasConfigurationConstant, so changes in that class
     * leave it unchanged. No prefixed form is declared for it.
     */
    public static final String GROUP_KEY = "group";
    /**
     * Comma, inlined at compile time into the classes that use it.
     */
    public static final String GROUP_DELIM = ",";

    /**
     * Plural key from EcasConfigurationConstant. The singular ACCEPT_STRENGTH_KEY below is a
     * literal, and each one gets its own prefixed _PARAM, so the two parameter names can differ by
     * more than a trailing s.
     */
    public static final String ACCEPT_STRENGTHS_KEY = EcasConfigurationConstant.ACCEPT_STRENGTHS.toString();
    /**
     * Literal singular key, kept beside the plural one so both spellings have a name.
     */
    public static final String ACCEPT_STRENGTH_KEY = "acceptStrength";
    /**
     * Prefixed plural name, built from the enum-derived key.
     */
    public static final String ACCEPT_STRENGTHS_PARAM = ECAS_PREFIX + '.' + ACCEPT_STRENGTHS_KEY;
    /**
     * Prefixed form of the literal singular key: a prefix "a" gives "a.acceptStrength". It does
     * not depend on EcasConfigurationConstant at all.
     */
    public static final String ACCEPT_STRENGTH_PARAM = ECAS_PREFIX + '.' + ACCEPT_STRENGTH_KEY;
    /**
     * Another literal key, with no prefixed form declared here.
     */
    public static final String STRENGTH_KEY = "strength";
    /**
     * Comma, inlined at compile time like the other delimiters.
     */
    public static final String STRENGTH_DELIM = ",";

    // ---------------------------------------------------------------------

    public static final String MAX_CONNECTIONS_KEY = EcasConfigurationConstant.MAX_CONNECTIONS.toString();
    /**
     * Prefixed name of the maximum connections setting.
     */
    public static final String MAX_CONNECTIONS_PARAM = ECAS_PREFIX + '.' + MAX_CONNECTIONS_KEY;
    /**
     * Default of 2, boxed into maxConnections when an instance is created. Being an int literal,
     * it is a compile-time constant.
     */
    public static final int MAX_CONNECTIONS_DEFAULT_VALUE = 2;

    /**
     * Key for connectionTimeout, whose value this class treats as milliseconds in the setter
     * comment and in toString.
     */
    public static final String CONNECTION_TIMEOUT_KEY = EcasConfigurationConstant.CONNECTION_TIMEOUT.toString();
    /**
     * Prefixed name of the connection timeout setting.
     */
    public static final String CONNECTION_TIMEOUT_PARAM = ECAS_PREFIX
            + '.' + CONNECTION_TIMEOUT_KEY;
    /**
     * 3 * 60000 = 180000, which the compiler folds into one constant. Read as milliseconds, it
     * makes the default timeout three minutes, well inside the int range.
     */
    public static final int CONNECTION_TIMEOUT_DEFAULT_VALUE = 3 * 60000;

    /**
     * Key for the flag that strictSSLHostnameVerification holds.
     */
    public static final String STRICT_SSL_HOSTNAME_VERIFICATION_KEY = EcasConfigurationConstant.STRICT_SSL_HOSTNAME_VERIFICATION.toString();
    /**
     * Prefixed name of the strict SSL hostname verification setting.
     */
    public static final String STRICT_SSL_HOSTNAME_VERIFICATION_PARAM = ECAS_PREFIX
            + '.' + STRICT_SSL_HOSTNAME_VERIFICATION_KEY;
    /**
     * Boolean.TRUE itself, so a new instance starts with strict verification on and its field
     * points at this single shared Boolean.
     */
    public static final Boolean STRICT_SSL_HOSTNAME_VERIFICATION_DEFAULT_VALUE = Boolean.TRUE;

    /**
     * Key for extraGroupHandler, which has no default and stays null until it is set.
     */
    public static final String EXTRA_GROUP_HANDLER_KEY = EcasConfigurationConstant.EXTRA_GROUP_HANDLER.toString();
    /**
     * Prefixed name of the extra group handler setting.
     */
    public static final String EXTRA_GROUP_HANDLER_PARAM = ECAS_PREFIX
            + '.' + EXTRA_GROUP_HANDLER_KEY;

    // ---------------------------------------------------------------------

    public static final String AUTH_EVENT_LISTENERS_KEY = EcasConfigurationConstant.AUTH_EVENT_LISTENERS.toString();
    /**
     * Prefixed name of the authentication event listeners setting.
     */
    public static final String AUTH_EVENT_LISTENERS_PARAM = ECAS_PREFIX + '.' + AUTH_EVENT_LISTENERS_KEY;
    /**
     * Comma, inlined at compile time.
     */
    public static final String AUTH_EVENT_LISTENERS_DELIM = ",";
    /**
     * Literal singular key with no prefixed form here.
     */
    public static final String LISTENER_KEY = "listener";

    // ---------------------------------------------------------------------

    public static final String CONFIGURATION_ORDER_KEY = EcasConfigurationConstant.CONFIGURATION_ORDER.toString();
    /**
     * Prefixed name of the configuration order setting.
     */
    public static final String CONFIGURATION_ORDER_PARAM = ECAS_PREFIX
            + '.' + CONFIGURATION_ORDER_KEY;
    /**
     * The shared ConfigurationChain.Default.INSTANCE. Every new instance starts with this same
     * object rather than a copy of its own.
     */
    public static final ConfigurationChain CONFIGURATION_ORDER_DEFAULT_VALUE
            = ConfigurationChain.Default.INSTANCE;

    // ---------------------------------------------------------------------

    public static final String ECAS_BASE_URL_KEY = EcasConfigurationConstant.ECAS_BASE_URL.toString();
    /**
     * Prefixed name of the base URL setting.
     */
    public static final String ECAS_BASE_URL_PARAM = ECAS_PREFIX + '.' + ECAS_BASE_URL_KEY;
    /**
     * A full base URL used as the default. It is stored as given, and nothing in this class joins
     * it with the path defaults below.
     */
    public static final String ECAS_BASE_URL_DEFAULT_VALUE
            = "https://sso.example:7002";

    // ---------------------------------------------------------------------

    public static final String INIT_SIGNATURE_URL_KEY = EcasConfigurationConstant.INIT_SIGNATURE_URL.toString();
    /**
     * Prefixed name of the init signature URL setting.
     */
    public static final String INIT_SIGNATURE_URL_PARAM = ECAS_PREFIX + '.'
            + INIT_SIGNATURE_URL_KEY;
    /**
     * A path-only default starting with a slash, stored exactly as written, like the other URL
     * defaults that follow.
     */
    public static final String INIT_SIGNATURE_URL_DEFAULT_VALUE
            = "/cas/signature/init";

    // ---------------------------------------------------------------------

    public static final String SIGNATURE_URL_KEY = EcasConfigurationConstant.SIGNATURE_URL.toString();
    /**
     * Prefixed name of the signature URL setting.
     */
    public static final String SIGNATURE_URL_PARAM = ECAS_PREFIX + '.'
            + SIGNATURE_URL_KEY;
    /**
     * Path default that seeds signatureUrl. toString always prints this field, set or not.
     */
    public static final String SIGNATURE_URL_DEFAULT_VALUE
            = "/cas/signature/sign.do";

    // ---------------------------------------------------------------------

    public static final String RETRIEVE_SIGNATURE_URL_KEY = EcasConfigurationConstant.RETRIEVE_SIGNATURE_URL.toString();
    /**
     * Prefixed name of the retrieve signature URL setting.
     */
    public static final String RETRIEVE_SIGNATURE_URL_PARAM = ECAS_PREFIX
            + '.' + RETRIEVE_SIGNATURE_URL_KEY;
    /**
     * Path default that seeds retrieveSignatureUrl.
     */
    public static final String RETRIEVE_SIGNATURE_URL_DEFAULT_VALUE
            = "/cas/signature/get";

    // ---------------------------------------------------------------------

    public static final String TRANSACTION_URL_KEY = EcasConfigurationConstant.TRANSACTION_URL.toString();
    /**
     * Prefixed name of the transaction URL setting.
     */
    public static final String TRANSACTION_URL_PARAM = ECAS_PREFIX + '.'
            + TRANSACTION_URL_KEY;
    /**
     * Path default that seeds transactionUrl.
     */
    public static final String TRANSACTION_URL_DEFAULT_VALUE
            = "/cas/transaction/sign";

    // ---------------------------------------------------------------------

    public static final String CERTIFICATE_REVOCATION_URL_KEY = EcasConfigurationConstant.CERTIFICATE_REVOCATION_URL.toString();
    /**
     * Prefixed name of the certificate revocation URL setting.
     */
    public static final String CERTIFICATE_REVOCATION_URL_PARAM = ECAS_PREFIX
            + '.' + CERTIFICATE_REVOCATION_URL_KEY;
    /**
     * Path default that seeds certificateRevocationUrl. The copy constructor replaces it through
     * setCertificateRevocationUrl.
     */
    public static final String CERTIFICATE_REVOCATION_URL_DEFAULT_VALUE
            = "/cas/signature/certValidate";

    // ---------------------------------------------------------------------

    public static final String CONFIGURATION_ID_KEY = EcasConfigurationConstant.CONFIGURATION_ID.toString();
    /**
     * Prefixed name for configurationId. That field has no default; equals compares it first, and
     * toString prints it only when it is set.
     */
    public static final String CONFIGURATION_ID_PARAM = ECAS_PREFIX + '.'
            + CONFIGURATION_ID_KEY;

    // ---------------------------------------------------------------------

    public static final String REQUESTING_USER_DETAILS_KEY = EcasConfigurationConstant.REQUESTING_USER_DETAILS.toString();
    /**
     * Prefixed name for requestingUserDetails. That field has no default, so
     * isRequestingUserDetails can return null on a new instance.
     */
    public static final String REQUESTING_USER_DETAILS_PARAM = ECAS_PREFIX
            + '.' + REQUESTING_USER_DETAILS_KEY;

    // ---------------------------------------------------------------------

    public static final String SERVER_PROTOCOL_KEY = EcasConfigurationConstant.SERVER_PROTOCOL.toString();
    /**
     * Prefixed name for serverProtocol. That field has no default, and toString prints it only
     * when no service URL is set.
     */
    public static final String SERVER_PROTOCOL_PARAM = ECAS_PREFIX + '.'
            + SERVER_PROTOCOL_KEY;

    // ---------------------------------------------------------------------

    public static final String SERVER_CONTEXT_ROOT_KEY = EcasConfigurationConstant.SERVER_CONTEXT_ROOT.toString();
    /**
     * Prefixed name of the server context root setting. serverContextPath has no default and, like
     * serverProtocol, appears in toString only when no service URL is set.
     */
    public static final String SERVER_CONTEXT_ROOT_PARAM = ECAS_PREFIX + '.'
            + SERVER_CONTEXT_ROOT_KEY;

    // ---------------------------------------------------------------------

    public static final String SERVICE_RESOLVER_KEY = EcasConfigurationConstant.SERVICE_RESOLVER.toString();
    /**
     * Prefixed name for serviceResolver, which stays null until it is set.
     */
    public static final String SERVICE_RESOLVER_PARAM = ECAS_PREFIX + '.'
            + SERVICE_RESOLVER_KEY;

    // ---------------------------------------------------------------------

    public static final String PARAM_NAME_PREFIX_KEY = EcasConfigurationConstant.PARAM_NAME_PREFIX.toString();
    /**
     * Only the key and its prefixed name are declared for this setting; this class has no field
     * that holds its value.
     */
    public static final String PARAM_NAME_PREFIX_PARAM = ECAS_PREFIX + '.'
            + PARAM_NAME_PREFIX_KEY;

    // ---------------------------------------------------------------------

    public static final String PARAM_VALUE_PREFIX_KEY = EcasConfigurationConstant.PARAM_VALUE_PREFIX.toString();
    /**
     * Like the parameter name prefix, only the names are declared here and no field in this class
     * stores the value.
     */
    public static final String PARAM_VALUE_PREFIX_PARAM = ECAS_PREFIX + '.'
            + PARAM_VALUE_PREFIX_KEY;

    // ---------------------------------------------------------------------

    public static final String LOGIN_DATE_VALIDATOR_KEY = EcasConfigurationConstant.LOGIN_DATE_VALIDATOR.toString();
    /**
     * Prefixed name for loginDateValidator, which has no default.
     */
    public static final String LOGIN_DATE_VALIDATOR_PARAM = ECAS_PREFIX + '.'
            + LOGIN_DATE_VALIDATOR_KEY;

    // ---------------------------------------------------------------------

    public static final String RE_SUBMIT_POSTS_KEY = EcasConfigurationConstant.RE_SUBMIT_POSTS.toString();
    /**
     * Prefixed name of the re-submit posts setting.
     */
    public static final String RE_SUBMIT_POSTS_PARAM = ECAS_PREFIX + '.'
            + RE_SUBMIT_POSTS_KEY;
    /**
     * Boolean.FALSE seeds reSubmitPosts, so a new instance has the behaviour off.
     */
    public static final Boolean RE_SUBMIT_POSTS_DEFAULT_VALUE = Boolean.FALSE;

    // ---------------------------------------------------------------------

    public static final String HTTP_REDIRECTOR_KEY = EcasConfigurationConstant.HTTP_REDIRECTOR.toString();
    /**
     * Prefixed name for httpRedirector, which stays null until it is set.
     */
    public static final String HTTP_REDIRECTOR_PARAM = ECAS_PREFIX + '.'
            + HTTP_REDIRECTOR_KEY;

    // ---------------------------------------------------------------------

    public static final String INIT_LOGIN_URL_KEY = EcasConfigurationConstant.INIT_LOGIN_URL.toString();
    /**
     * Prefixed name of the init login URL setting.
     */
    public static final String INIT_LOGIN_URL_PARAM = ECAS_PREFIX + '.'
            + INIT_LOGIN_URL_KEY;
    /**
     * Path default that seeds initLoginUrl. The copy constructor replaces it through
     * setInitLoginUrl, and toString always prints it.
     */
    public static final String INIT_LOGIN_URL_DEFAULT_VALUE = "/cas/login/init";

    // ---------------------------------------------------------------------

    public static final String TRUST_NON_ECAS_JEE_SUBJECT_KEY = EcasConfigurationConstant.TRUST_NON_ECAS_JEE_SUBJECT.toString();
    /**
     * Prefixed name of the trust non-ECAS JEE subject setting.
     */
    public static final String TRUST_NON_ECAS_JEE_SUBJECT_PARAM = ECAS_PREFIX
            + '.' + TRUST_NON_ECAS_JEE_SUBJECT_KEY;
    /**
     * FALSE by default. toString prints this setting only when it is TRUE, so the default never
     * shows there.
     */
    public static final Boolean TRUST_NON_ECAS_JEE_SUBJECT_DEFAULT_VALUE = Boolean.FALSE;

    // ---------------------------------------------------------------------

    public static final String ACCEPTED_TICKET_TYPES_KEY = EcasConfigurationConstant.ACCEPTED_TICKET_TYPES.toString();
    /**
     * Prefixed name of the accepted ticket types setting.
     */
    public static final String ACCEPTED_TICKET_TYPES_PARAM = ECAS_PREFIX
            + '.' + ACCEPTED_TICKET_TYPES_KEY;
    /**
     * Literal singular key, independent of EcasConfigurationConstant.
     */
    public static final String TICKET_TYPE_KEY = "ticketType";
    /**
     * Comma, inlined at compile time.
     */
    public static final String ACCEPTED_TICKET_TYPES_DELIM = ",";
    /**
     * Raw Set declared as a blank final and assigned exactly once in the static block below,
     * during class initialization. That is before any instance can copy it into
     * acceptedTicketTypes.
     */
    public static final Set ACCEPTED_TICKET_TYPES_DEFAULT_VALUE;

    static {
        // Builds the two-element default in a temporary HashSet. The order of the add calls does
        // not matter for a set.
        final Set ticketTypes = new HashSet();
        ticketTypes.add(TicketType.SERVICE_TICKET);
        ticketTypes.add(TicketType.PROXY_TICKET);
        // Wrapped so that it cannot be changed: calling add or remove on the default throws
        // UnsupportedOperationException. Every instance that keeps the default shares this one
        // wrapper, so a different set must come in through setAcceptedTicketTypes.
        ACCEPTED_TICKET_TYPES_DEFAULT_VALUE = Collections.unmodifiableSet(ticketTypes);
    }

    // ---------------------------------------------------------------------

    public static final String ASSURANCE_LEVEL_KEY = EcasConfigurationConstant.ASSURANCE_LEVEL.toString();
    /**
     * Prefixed name of the assurance level setting.
     */
    public static final String ASSURANCE_LEVEL_PARAM = ECAS_PREFIX + '.'
            + ASSURANCE_LEVEL_KEY;
    /**
     * AssuranceLevel.TOP seeds assuranceLevel on every new instance.
     */
    public static final AssuranceLevel ASSURANCE_LEVEL_DEFAULT_VALUE
            = AssuranceLevel.TOP;

    // ---------------------------------------------------------------------

    public static final String PROXY_GRANTING_PROTOCOL_KEY = EcasConfigurationConstant.PROXY_GRANTING_PROTOCOL.toString();
    /**
     * Prefixed name of the proxy granting protocol setting.
     */
    public static final String PROXY_GRANTING_PROTOCOL_PARAM = ECAS_PREFIX
            + '.' + PROXY_GRANTING_PROTOCOL_KEY;
    /**
     * The default is null, so a new instance has no protocol, and toString leaves it out until one
     * is set.
     */
    public static final ProxyGrantingProtocol

            PROXY_GRANTING_PROTOCOL_DEFAULT_VALUE
            = null;

    // ---------------------------------------------------------------------

    public static final String TRUSTED_CERTIFICATES_KEY = EcasConfigurationConstant.TRUSTED_CERTIFICATES.toString();
    /**
     * Prefixed name of the trusted certificates list setting.
     */
    public static final String TRUSTED_CERTIFICATES_PARAM = ECAS_PREFIX + '.' + TRUSTED_CERTIFICATES_KEY;
    /**
     * This singular key comes from EcasConfigurationConstant, unlike the literal singular keys for
     * groups, strengths, listeners and ticket types.
     */
    public static final String TRUSTED_CERTIFICATE_KEY = EcasConfigurationConstant.TRUSTED_CERTIFICATE.toString();
    /**
     * Comma, inlined at compile time.
     */
    public static final String TRUSTED_CERTIFICATE_DELIM = ",";
    // ---------------------------------------------------------------------
    public static final String ECAS_SERVER_DIRECT_HOST_NAME_KEY = EcasConfigurationConstant.ECAS_SERVER_DIRECT_HOST_NAME.toString();
    /**
     * Prefixed name of the direct host name setting.
     */
    public static final String ECAS_SERVER_DIRECT_HOST_NAME_PARAM = ECAS_PREFIX
            + '.' + ECAS_SERVER_DIRECT_HOST_NAME_KEY;
    /**
     * Host name default that seeds ecasServerDirectHostName.
     */
    public static final String ECAS_SERVER_DIRECT_HOST_NAME_DEFAULT_VALUE
            = "sso.example";

    // ---------------------------------------------------------------------

    public static final String ECAS_SERVER_DIRECT_ONE_WAY_SSL_PORT_KEY = EcasConfigurationConstant.ECAS_SERVER_DIRECT_ONE_WAY_SSL_PORT.toString();
    /**
     * Prefixed name of the direct one-way SSL port setting.
     */
    public static final String ECAS_SERVER_DIRECT_ONE_WAY_SSL_PORT_PARAM = ECAS_PREFIX
            + '.' + ECAS_SERVER_DIRECT_ONE_WAY_SSL_PORT_KEY;
    /**
     * int default boxed into ecasServerDirectOneWaySslPort. The two-way port has a separate
     * default of its own.
     */
    public static final int ECAS_SERVER_DIRECT_ONE_WAY_SSL_PORT_DEFAULT_VALUE
            = 7002;

    // ---------------------------------------------------------------------

    public static final String ECAS_SERVER_DIRECT_TWO_WAY_SSL_PORT_KEY = EcasConfigurationConstant.ECAS_SERVER_DIRECT_TWO_WAY_SSL_PORT.toString();
    /**
     * Prefixed name of the direct two-way SSL port setting.
     */
    public static final String ECAS_SERVER_DIRECT_TWO_WAY_SSL_PORT_PARAM = ECAS_PREFIX
            + '.' + ECAS_SERVER_DIRECT_TWO_WAY_SSL_PORT_KEY;
    /**
     * int default boxed into ecasServerDirectTwoWaySslPort.
     */
    public static final int ECAS_SERVER_DIRECT_TWO_WAY_SSL_PORT_DEFAULT_VALUE
            = 7003;

    // ---------------------------------------------------------------------

    public static final String ECAS_SERVER_REVERSE_PROXY_HOST_NAME_KEY = EcasConfigurationConstant.ECAS_SERVER_REVERSE_PROXY_HOST_NAME.toString();
    /**
     * Prefixed name for ecasServerReverseProxyHostName, which has no default and stays null until
     * it is set.
     */
    public static final String ECAS_SERVER_REVERSE_PROXY_HOST_NAME_PARAM = ECAS_PREFIX
            + '.' + ECAS_SERVER_REVERSE_PROXY_HOST_NAME_KEY;

    // ---------------------------------------------------------------------

    public static final String ECAS_SERVER_REVERSE_PROXY_PORT_KEY = EcasConfigurationConstant.ECAS_SERVER_REVERSE_PROXY_PORT.toString();
    /**
     * Prefixed name for ecasServerReverseProxyPort, which also has no default.
     */
    public static final String ECAS_SERVER_REVERSE_PROXY_PORT_PARAM = ECAS_PREFIX
            + '.' + ECAS_SERVER_REVERSE_PROXY_PORT_KEY;

    // ---------------------------------------------------------------------

    /**
     * The serial version number.
     */
    private static final long serialVersionUID = 915365224508265682L;

    // ---------------------------------------------------------------------
    private List acceptStrengths;

    /**
     * Starts at the literal default. The setter or the copy constructor may set it to null; equals
     * and hashCode handle null, and toString then prints the word null.
     */
    private String applicationServer = APPLICATION_SERVER_DEFAULT_VALUE;

    /**
     * No default. Holds the very list reference passed to the setter or read from another
     * configuration, not a copy of it, so changes made through that reference show up here.
     */
    private List authorizedProxies;

    /**
     * Shared by reference, like authorizedProxies. toString prints "groups: none" while this is
     * null.
     */
    private List groups;

    /**
     * Null until set, and also null after copying from a source that has none.
     */
    private String proxyCallbackUrl;
    /**
     * Compared with the handler's own equals in equals, so two configurations holding different
     * handler objects match only if that equals says so.
     */
    private ProxyChainTrustHandlerIntf proxyChainTrustHandler;
    /**
     * Boxed so that null can mean "not configured"; toString prints the port only when it is
     * non-null.
     */
    private Integer serverPort;
    /**
     * Same null convention as serverPort.
     */
    private Integer serverSSLPort;

    /**
     * Each instance gets its own Integer holding 2. Because the comparisons use equals, these
     * distinct objects still compare equal by value.
     */
    private Integer maxConnections = new Integer(MAX_CONNECTIONS_DEFAULT_VALUE);
    /**
     * 180000 milliseconds unless it is replaced.
     */
    private Integer connectionTimeout = new Integer(CONNECTION_TIMEOUT_DEFAULT_VALUE);
    /**
     * Starts as the shared Boolean.TRUE.
     */
    private Boolean strictSSLHostnameVerification = STRICT_SSL_HOSTNAME_VERIFICATION_DEFAULT_VALUE;

    /**
     * Null until set; toString prints it only when present.
     */
    private ExtraGroupHandlerIntf extraGroupHandler;

    // ---------------------------------------------------------------------
    private SecureURLConfig secureURLConfig;

    // ---------------------------------------------------------------------
    private List authEventListeners;

    // ---------------------------------------------------------------------
    private ConfigurationChain configurationOrder = CONFIGURATION_ORDER_DEFAULT_VALUE;

    // ---------------------------------------------------------------------
    private String ecasBaseUrl = ECAS_BASE_URL_DEFAULT_VALUE;

    // ---------------------------------------------------------------------
    private String initSignatureUrl = INIT_SIGNATURE_URL_DEFAULT_VALUE;

    // ---------------------------------------------------------------------
    private String signatureUrl = SIGNATURE_URL_DEFAULT_VALUE;

    // ---------------------------------------------------------------------
    private String retrieveSignatureUrl = RETRIEVE_SIGNATURE_URL_DEFAULT_VALUE;

    // ---------------------------------------------------------------------
    private String transactionUrl = TRANSACTION_URL_DEFAULT_VALUE;

    // ---------------------------------------------------------------------
    private String certificateRevocationUrl = CERTIFICATE_REVOCATION_URL_DEFAULT_VALUE;

    // ---------------------------------------------------------------------
    private String configurationId;

    // ---------------------------------------------------------------------
    private Boolean requestingUserDetails;

    // ---------------------------------------------------------------------
    private String serverProtocol;

    // ---------------------------------------------------------------------
    private String serverContextPath;

    // ---------------------------------------------------------------------
    private ServiceResolver serviceResolver;

    // ---------------------------------------------------------------------
    private Map params;
    /**
     * Null until set, like the other handler and redirector fields beside it.
     */
    private LoginDateValidatorIntf loginDateValidator;
    /**
     * Starts as the shared Boolean.FALSE.
     */
    private Boolean reSubmitPosts = RE_SUBMIT_POSTS_DEFAULT_VALUE;
    /**
     * Null until set.
     */
    private HttpRedirector httpRedirector;
    /**
     * Starts at the path default for the init login URL.
     */
    private String initLoginUrl = INIT_LOGIN_URL_DEFAULT_VALUE;
    /**
     * Starts as FALSE; toString shows it only when it is TRUE.
     */
    private Boolean trustNonEcasJEESubject
            = TRUST_NON_ECAS_JEE_SUBJECT_DEFAULT_VALUE;
    // ---------------------------------------------------------------------
    private Set acceptedTicketTypes
            = ACCEPTED_TICKET_TYPES_DEFAULT_VALUE;
    // ---------------------------------------------------------------------
    private AssuranceLevel assuranceLevel = ASSURANCE_LEVEL_DEFAULT_VALUE;
    // ---------------------------------------------------------------------
    private ProxyGrantingProtocol proxyGrantingProtocol
            = PROXY_GRANTING_PROTOCOL_DEFAULT_VALUE;
    // ---------------------------------------------------------------------
    private List trustedCertificates;
    // ---------------------------------------------------------------------
    private final List configurationFiles = new ArrayList();
    // ---------------------------------------------------------------------
    private String ecasServerDirectHostName = ECAS_SERVER_DIRECT_HOST_NAME_DEFAULT_VALUE;
    // ---------------------------------------------------------------------
    private Integer ecasServerDirectOneWaySslPort = new Integer(ECAS_SERVER_DIRECT_ONE_WAY_SSL_PORT_DEFAULT_VALUE);
    // ---------------------------------------------------------------------
    private Integer ecasServerDirectTwoWaySslPort = new Integer(ECAS_SERVER_DIRECT_TWO_WAY_SSL_PORT_DEFAULT_VALUE);
    // ---------------------------------------------------------------------
    private String ecasServerReverseProxyHostName;
    // ---------------------------------------------------------------------
    private Integer ecasServerReverseProxyPort;
    // ---------------------------------------------------------------------
    private SingleSignOutHandler singleSignOutHandler;
    // ---------------------------------------------------------------------

    /*
     * Flag indicating whether this instance has been marked as populated.
     */
    private boolean populated;

    /**
     * Create an EcasConfiguration.
     */
    public EcasConfiguration() {
    }

    /**
     * Copies every setting from the specified configuration.
     */
    EcasConfiguration(final EcasConfigurationIntf configuration) {
        // Makes a shallow copy: lists, sets, the params map and handler objects are shared with
        // the source, not duplicated. Values are read through the source's getters, so a null
        // there overwrites this class's field default, for example leaving maxConnections null
        // instead of 2. The populated flag and configuration file list are not copied, so the copy
        // starts unpopulated with an empty file list.
        this.configurationId = configuration.getConfigurationId();
        this.acceptStrengths = configuration.getAcceptStrengths();
        this.authorizedProxies = configuration.getAuthorizedProxies();
        this.groups = configuration.getGroups();
        this.applicationServer = configuration.getApplicationServer();
        this.proxyCallbackUrl = configuration.getProxyCallbackUrl();
        this.serverPort = configuration.getServerPort();
        this.serverSSLPort = configuration.getServerSSLPort();
        this.maxConnections = configuration.getMaxConnections();
        this.connectionTimeout = configuration.getConnectionTimeout();
        this.strictSSLHostnameVerification = configuration.getStrictSSLHostnameVerification();
        this.proxyChainTrustHandler = configuration.getProxyChainTrustHandler();
        this.extraGroupHandler = configuration.getExtraGroupHandler();
        this.secureURLConfig = configuration.getSecureURLConfig();
        // The server name, service URL, authorized proxy and renew flag are not fields of this
        // class, so they go through the inherited setters.
        this.setServerName(configuration.getServerName());
        this.setServiceUrl(configuration.getServiceUrl());
        this.setAuthorizedProxy(configuration.getAuthorizedProxy());
        // isForcingRenew returns an object that may be null (equals checks it against null), and
        // it is passed on unchanged.
        this.setForcingRenew(configuration.isForcingRenew());
        this.authEventListeners = configuration.getAuthEventListeners();
        this.configurationOrder = configuration.getConfigurationOrder();
        this.ecasServerDirectHostName = configuration.getEcasServerDirectHostName();
        this.ecasServerDirectOneWaySslPort = configuration.getEcasServerDirectOneWaySslPort();
        this.ecasServerDirectTwoWaySslPort = configuration.getEcasServerDirectTwoWaySslPort();
        this.ecasServerReverseProxyHostName = configuration.getEcasServerReverseProxyHostName();
        this.ecasServerReverseProxyPort = configuration.getEcasServerReverseProxyPort();
        // Assigned directly, while the URL values from here on go through setters. Those setters
        // only assign, so the two styles have the same effect.
        this.ecasBaseUrl = configuration.getEcasBaseUrl();
        // The login, validate and proxy URLs also belong to the inherited part and need its
        // setters.
        this.setLoginUrl(configuration.getLoginUrl());
        this.setValidateUrl(configuration.getValidateUrl());
        this.setProxyUrl(configuration.getProxyUrl());
        this.setInitSignatureUrl(configuration.getInitSignatureUrl());
        this.setSignatureUrl(configuration.getSignatureUrl());
        this.setRetrieveSignatureUrl(configuration.getRetrieveSignatureUrl());
        this.setTransactionUrl(configuration.getTransactionUrl());
        this.setCertificateRevocationUrl(configuration.getCertificateRevocationUrl());
        this.setInitLoginUrl(configuration.getInitLoginUrl());
        // May be null, which keeps the "not configured" state of the source.
        this.requestingUserDetails = configuration.isRequestingUserDetails();
        this.serverProtocol = configuration.getServerProtocol();
        this.serverContextPath = configuration.getServerContextPath();
        this.serviceResolver = configuration.getServiceResolver();
        this.params = configuration.getParams();
        this.loginDateValidator = configuration.getLoginDateValidator();
        this.reSubmitPosts = configuration.getReSubmitPosts();
        this.httpRedirector = configuration.getHttpRedirector();
        this.trustNonEcasJEESubject = configuration.getTrustNonEcasJEESubject();
        // If the source still holds the shared unmodifiable default, the copy holds that same set.
        this.acceptedTicketTypes = configuration.getAcceptedTicketTypes();
        this.assuranceLevel = configuration.getAssuranceLevel();
        this.proxyGrantingProtocol = configuration.getProxyGrantingProtocol();
        this.trustedCertificates = configuration.getTrustedCertificates();
        // Last copied value. If a field is added to this class, it must be added here and in
        // equals, hashCode and toString, or copies and comparisons will silently ignore it.
        this.singleSignOutHandler = configuration.getSingleSignOutHandler();
    }

    /**
     * Sets the specified configuration id.
     */
    void setConfigurationId(final String configurationId) {
        // Package-private and without checks, so only code in this package can change the id; null
        // is accepted.
        this.configurationId = configurationId;
    }

    @Override
    public String getConfigurationId() {
        // May be null, since the field has no default.
        return this.configurationId;
    }

    @Override
    public List getAcceptStrengths() {
        // Returns the stored list itself, which may be null; changes a caller makes to it change
        // this configuration.
        return this.acceptStrengths;
    }

    /**
     * Sets the collection of acceptable login strengths that will be accepted.
     *
     * @param acceptStrengths the accepted strengths
     */
    void setAcceptStrengths(final List acceptStrengths) {
        // Keeps the caller's list reference without copying; null clears the setting.
        this.acceptStrengths = acceptStrengths;
    }

    /**
     * Obtains the application server.
     */
    @Override
    public String getApplicationServer() {
        // Returns the literal default unless a setter or the copy constructor replaced it.
        return this.applicationServer;
    }

    /**
     * Sets the application server, e.g. "weblogic".
     *
     * @param applicationServer the application server
     */
    void setApplicationServer(final String applicationServer) {
        // No validation; any string, or null, is stored.
        this.applicationServer = applicationServer;
    }

    /**
     * Obtain the list of authorized proxies.
     */
    @Override
    public List getAuthorizedProxies() {
        // Returns the live list or null; it is not merged with the single authorized proxy value.
        return this.authorizedProxies;
    }

    /**
     * Sets the list of authorized proxies.
     *
     * @param authorizedProxies the authorized proxies
     */
    void setAuthorizedProxies(final List authorizedProxies) {
        // Keeps the given reference as is.
        this.authorizedProxies = authorizedProxies;
    }

    @Override
    public List getGroups() {
        // Returns the live list or null.
        return this.groups;
    }

    /**
     * Sets the collection of groups.
     *
     * @param groups the groups
     */
    void setGroups(final List groups) {
        // Keeps the given reference; null makes toString report no groups.
        this.groups = groups;
    }

    @Override
    public String getProxyCallbackUrl() {
        // Null unless set.
        return this.proxyCallbackUrl;
    }

    /**
     * Sets the proxy callback url.
     *
     * @param proxyCallbackUrl the callback url
     */
    void setProxyCallbackUrl(final String proxyCallbackUrl) {
        // Stored without any URL checks.
        this.proxyCallbackUrl = proxyCallbackUrl;
    }

    @Override
    public ProxyChainTrustHandlerIntf getProxyChainTrustHandler() {
        // Null unless set.
        return this.proxyChainTrustHandler;
    }

    /**
     * A trust handler that validates proxy chain.
     *
     * @param proxyChainTrustHandler a handler that implements the {@link
     *                               ProxyChainTrustHandlerIntf}.
     */
    void setProxyChainTrustHandler(final ProxyChainTrustHandlerIntf proxyChainTrustHandler) {
        // Stores the handler reference; no copy is made.
        this.proxyChainTrustHandler = proxyChainTrustHandler;
    }

    @Override
    public Integer getServerPort() {
        // Null means the port was not configured.
        return this.serverPort;
    }

    /**
     * The current server's port.
     *
     * @param serverPort a server's port, e.g. 8080
     */
    void setServerPort(final Integer serverPort) {
        // Boxed value stored as given; null is allowed.
        this.serverPort = serverPort;
    }

    @Override
    public Integer getServerSSLPort() {
        // Null means no SSL port was configured.
        return this.serverSSLPort;
    }

    /**
     * Sets the ssl port this server binds to for SSL communication.
     */
    void setServerSSLPort(final Integer serverSSLPort) {
        // Stored as given; no range checks are done.
        this.serverSSLPort = serverSSLPort;
    }

    @Override
    public Integer getMaxConnections() {
        // 2 on a new instance; it can be null after copying.
        return this.maxConnections;
    }

    /**
     * Sets the maximum number of connections.
     */
    void setMaxConnections(final Integer maxConnections) {
        // No lower or upper bound is enforced; zero, negative numbers and null are all stored.
        this.maxConnections = maxConnections;
    }

    @Override
    public Integer getConnectionTimeout() {
        // 180000 on a new instance.
        return this.connectionTimeout;
    }

    /**
     * Sets the connection timeout in milliseconds.
     */
    void setConnectionTimeout(final Integer connectionTimeout) {
        // Value in milliseconds, stored without bounds checks.
        this.connectionTimeout = connectionTimeout;
    }

    /**
     * Whether strict SSL hostname verification is enabled.
     *
     * @return the Strict SSL Hostname Verification property.
     */
    @Override
    public Boolean getStrictSSLHostnameVerification() {
        // TRUE on a new instance, but it may be null after copying or setting.
        return strictSSLHostnameVerification;
    }

    /**
     * Sets whether strict SSL hostname verification is enabled.
     */
    void setStrictSSLHostnameVerification(final Boolean strictSSLHostnameVerification) {
        // Stored as given, null included.
        this.strictSSLHostnameVerification = strictSSLHostnameVerification;
    }

    /**
     * For handling extra groups.
     */
    @Override
    public ExtraGroupHandlerIntf getExtraGroupHandler() {
        // Null unless set.
        return extraGroupHandler;
    }

    /**
     * Stores the handler reference; it is package-private like most setters here.
     */
    void setExtraGroupHandler(final ExtraGroupHandlerIntf extraGroupHandler) {
        this.extraGroupHandler = extraGroupHandler;
    }

    @Override
    public SecureURLConfig getSecureURLConfig() {
        // Null unless set.
        return this.secureURLConfig;
    }

    /**
     * Sets the secure URL configuration.
     */
    void setSecureURLConfig(final SecureURLConfig secureURLConfig) {
        // Stores the reference without copying it.
        this.secureURLConfig = secureURLConfig;
    }

    @Override
    public List getAuthEventListeners() {
        // Returns the live list or null.
        return authEventListeners;
    }

    /**
     * Keeps the caller's list reference.
     */
    void setAuthEventListeners(final List authEventListeners) {
        this.authEventListeners = authEventListeners;
    }

    @Override
    public ConfigurationChain getConfigurationOrder() {
        // The shared default singleton unless it was replaced.
        return configurationOrder;
    }

    /**
     * Null is accepted; toString then prints null for it.
     */
    void setConfigurationOrder(final ConfigurationChain configurationOrder) {
        this.configurationOrder = configurationOrder;
    }

    @Override
    public String getEcasBaseUrl() {
        // The full default URL unless it was replaced.
        return ecasBaseUrl;
    }

    void setEcasBaseUrl(final String ecasBaseUrl) {
        // Stored as given, with no normalisation of slashes.
        this.ecasBaseUrl = ecasBaseUrl;
    }

    @Override
    public String getInitSignatureUrl() {
        // Path default unless it was replaced.
        return initSignatureUrl;
    }

    void setInitSignatureUrl(final String initSignatureUrl) {
        // Also used by the copy constructor, so extra logic added here would run during copying
        // too.
        this.initSignatureUrl = initSignatureUrl;
    }

    @Override
    public String getSignatureUrl() {
        // Path default unless it was replaced.
        return signatureUrl;
    }

    void setSignatureUrl(final String signatureUrl) {
        // Also called from the copy constructor.
        this.signatureUrl = signatureUrl;
    }

    @Override
    public String getRetrieveSignatureUrl() {
        // Path default unless it was replaced.
        return retrieveSignatureUrl;
    }

    void setRetrieveSignatureUrl(final String retrieveSignatureUrl) {
        // Also called from the copy constructor.
        this.retrieveSignatureUrl = retrieveSignatureUrl;
    }

    @Override
    public String getTransactionUrl() {
        // Path default unless it was replaced.
        return transactionUrl;
    }

    void setTransactionUrl(final String transactionUrl) {
        // Also called from the copy constructor.
        this.transactionUrl = transactionUrl;
    }

    @Override
    public String getCertificateRevocationUrl() {
        // Path default unless it was replaced.
        return certificateRevocationUrl;
    }

    void setCertificateRevocationUrl(
            final String certificateRevocationUrl) {
        // Also called from the copy constructor.
        this.certificateRevocationUrl = certificateRevocationUrl;
    }

    @Override
    public Boolean isRequestingUserDetails() {
        // A Boolean rather than a boolean, so null is a possible result.
        return requestingUserDetails;
    }

    @Override
    public void setRequestingUserDetails(final Boolean requestingUserDetails) {
        // The only setter declared here that is public and part of the interface, so code outside
        // the package can change this value.
        this.requestingUserDetails = requestingUserDetails;
    }

    @Override
    public String getServerProtocol() {
        // Null unless set.
        return serverProtocol;
    }

    void setServerProtocol(final String serverProtocol) {
        // Stored as given.
        this.serverProtocol = serverProtocol;
    }

    @Override
    public String getServerContextPath() {
        // Null unless set.
        return serverContextPath;
    }

    void setServerContextPath(final String serverContextPath) {
        // Stored as given.
        this.serverContextPath = serverContextPath;
    }

    @Override
    public ServiceResolver getServiceResolver() {
        // Null unless set.
        return serviceResolver;
    }

    void setServiceResolver(final ServiceResolver serviceResolver) {
        // Stores the resolver reference.
        this.serviceResolver = serviceResolver;
    }

    @Override
    public Map getParams() {
        // Returns the live map or null; equals compares its entries.
        return params;
    }

    void setParams(final Map params) {
        // Keeps the caller's map reference.
        this.params = params;
    }

    @Override
    public LoginDateValidatorIntf getLoginDateValidator() {
        // Null unless set.
        return loginDateValidator;
    }

    void setLoginDateValidator(final LoginDateValidatorIntf loginDateValidator) {
        // Stores the validator reference.
        this.loginDateValidator = loginDateValidator;
    }

    @Override
    public Boolean getReSubmitPosts() {
        // FALSE on a new instance.
        return reSubmitPosts;
    }

    void setReSubmitPosts(final Boolean reSubmitPosts) {
        // Stored as given, null included.
        this.reSubmitPosts = reSubmitPosts;
    }

    @Override
    public HttpRedirector getHttpRedirector() {
        // Null unless set.
        return httpRedirector;
    }

    void setHttpRedirector(final HttpRedirector httpRedirector) {
        // Stores the redirector reference.
        this.httpRedirector = httpRedirector;
    }

    @Override
    public String getInitLoginUrl() {
        // Path default unless it was replaced.
        return initLoginUrl;
    }

    void setInitLoginUrl(final String initLoginUrl) {
        // Also called from the copy constructor.
        this.initLoginUrl = initLoginUrl;
    }

    @Override
    public Boolean getTrustNonEcasJEESubject() {
        // FALSE on a new instance.
        return trustNonEcasJEESubject;
    }

    void setTrustNonEcasJEESubject(final Boolean trustNonEcasJEESubject) {
        // Stored as given; null is shown in toString the same way as FALSE, that is, not at all.
        this.trustNonEcasJEESubject = trustNonEcasJEESubject;
    }

    @Override
    public Set getAcceptedTicketTypes() {
        // The shared unmodifiable default unless it was replaced, so callers must not try to
        // modify it in place.
        return acceptedTicketTypes;
    }

    void setAcceptedTicketTypes(final Set acceptedTicketTypes) {
        // Replaces the set reference; the given set is not wrapped or copied.
        this.acceptedTicketTypes = acceptedTicketTypes;
    }

    @Override
    public AssuranceLevel getAssuranceLevel() {
        // TOP on a new instance.
        return assuranceLevel;
    }

    void setAssuranceLevel(final AssuranceLevel assuranceLevel) {
        // Stored as given.
        this.assuranceLevel = assuranceLevel;
    }

    @Override
    public ProxyGrantingProtocol getProxyGrantingProtocol() {
        // Null on a new instance.
        return proxyGrantingProtocol;
    }

    void setProxyGrantingProtocol(final
                                  ProxyGrantingProtocol proxyGrantingProtocol) {
        // Stored as given.
        this.proxyGrantingProtocol = proxyGrantingProtocol;
    }

    @Override
    public List getTrustedCertificates() {
        // Returns the live list or null.
        return trustedCertificates;
    }

    void setTrustedCertificates(final List trustedCertificates) {
        // Keeps the caller's list reference.
        this.trustedCertificates = trustedCertificates;
    }

    @Override
    public String getEcasServerDirectHostName() {
        // Host name default unless it was replaced.
        return ecasServerDirectHostName;
    }

    void setEcasServerDirectHostName(final String ecasServerDirectHostName) {
        // Stored as given.
        this.ecasServerDirectHostName = ecasServerDirectHostName;
    }

    @Override
    public Integer getEcasServerDirectOneWaySslPort() {
        // Boxed default unless it was replaced.
        return ecasServerDirectOneWaySslPort;
    }

    void setEcasServerDirectOneWaySslPort(final Integer
                                                  ecasServerDirectOneWaySslPort) {
        // No range check is applied to the port.
        this.ecasServerDirectOneWaySslPort = ecasServerDirectOneWaySslPort;
    }

    @Override
    public Integer getEcasServerDirectTwoWaySslPort() {
        // Boxed default unless it was replaced.
        return ecasServerDirectTwoWaySslPort;
    }

    void setEcasServerDirectTwoWaySslPort(final Integer
                                                  ecasServerDirectTwoWaySslPort) {
        // No range check is applied to the port.
        this.ecasServerDirectTwoWaySslPort = ecasServerDirectTwoWaySslPort;
    }

    // ---------------------------------------------------------------------

    @Override
    public String getEcasServerReverseProxyHostName() {
        // Null unless set.
        return ecasServerReverseProxyHostName;
    }

    void setEcasServerReverseProxyHostName(final
                                           String ecasServerReverseProxyHostName) {
        // Stored as given.
        this.ecasServerReverseProxyHostName = ecasServerReverseProxyHostName;
    }

    // ---------------------------------------------------------------------

    @Override
    public Integer getEcasServerReverseProxyPort() {
        // Null unless set.
        return ecasServerReverseProxyPort;
    }

    void setEcasServerReverseProxyPort(final Integer
                                               ecasServerReverseProxyPort) {
        // No range check is applied to the port.
        this.ecasServerReverseProxyPort = ecasServerReverseProxyPort;
    }

    @Override
    public SingleSignOutHandler getSingleSignOutHandler() {
        // Null unless set; it is carried over by the copy constructor.
        return singleSignOutHandler;
    }

    void setSingleSignOutHandler(final SingleSignOutHandler singleSignOutHandler) {
        // Stores the handler reference.
        this.singleSignOutHandler = singleSignOutHandler;
    }

    // ---------------------------------------------------------------------

    @Override
    public EcasValidationConfigIntf getValidationConfig() {
        // Builds a new object on every call instead of caching one, handing this configuration to
        // the builder. Callers that need one stable instance should keep the object that is
        // returned.
        return new EcasValidationConfig.Builder(this).build();
    }

    /**
     * Returns the configuration files associated with this configuration.
     *
     * @return the list of configuration files.
     */
    @Override
    public List getConfigurationFiles() {
        // Returns the final list itself, so callers add files to it directly. It is not copied by
        // the copy constructor and takes no part in equals, hashCode or toString.
        return this.configurationFiles;
    }

    // ---------------------------------------------------------------------

    /**
     * Whether this instance has been marked as populated.
     *
     * @return the populated flag.
     */
    boolean isPopulated() {
        // False on every new instance, including copies, since the copy constructor does not carry
        // it over.
        return populated;
    }

    // ---------------------------------------------------------------------
    /**
     * Marks this instance as populated.
     */
    void populated() {
        // A one-way switch: nothing in this class sets the flag back to false.
        this.populated = true;
    }

    @Override
    public boolean equals(final Object o) {
        // Quick exit for the same reference, which also keeps equals reflexive.
        if (this == o) {
            return true;
        }
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // EcasConfiguration, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        // Safe cast, since the class check above guarantees the type.
        final EcasConfiguration ecasConfiguration = (EcasConfiguration) o;
        // Every check follows the same pattern: if both values are null they count as equal, if
        // only one is null they differ, and otherwise the value's own equals decides. The first
        // difference found returns false at once.
        if ((configurationId != null
                ? !configurationId.equals(ecasConfiguration.configurationId)
                : ecasConfiguration.configurationId != null)) {
            return false;
        }
        // Values kept by the superclass are read through getters on both objects.
        if ((getServerName() != null
                ? !getServerName().equals(ecasConfiguration.getServerName())
                : ecasConfiguration.getServerName() != null)) {
            return false;
        }
        if ((getServiceUrl() != null
                ? !getServiceUrl().equals(ecasConfiguration.getServiceUrl())
                : ecasConfiguration.getServiceUrl() != null)) {
            return false;
        }
        if ((serverPort != null
                ? !serverPort.equals(ecasConfiguration.serverPort)
                : ecasConfiguration.serverPort != null)) {
            return false;
        }
        if ((serverSSLPort != null
                ? !serverSSLPort.equals(ecasConfiguration.serverSSLPort)
                : ecasConfiguration.serverSSLPort != null)) {
            return false;
        }
        if ((getLoginUrl() != null
                ? !getLoginUrl().equals(ecasConfiguration.getLoginUrl())
                : ecasConfiguration.getLoginUrl() != null)) {
            return false;
        }
        if ((getValidateUrl() != null
                ? !getValidateUrl().equals(ecasConfiguration.getValidateUrl())
                : ecasConfiguration.getValidateUrl() != null)) {
            return false;
        }
        if ((getProxyUrl() != null
                ? !getProxyUrl().equals(ecasConfiguration.getProxyUrl())
                : ecasConfiguration.getProxyUrl() != null)) {
            return false;
        }
        if ((groups != null
                ? !groups.equals(ecasConfiguration.groups)
                : ecasConfiguration.groups != null)) {
            return false;
        }
        if ((acceptStrengths != null
                ? !acceptStrengths.equals(ecasConfiguration.acceptStrengths)
                : ecasConfiguration.acceptStrengths != null)) {
            return false;
        }
        // The renew flag is compared as a nullable object, matching how the copy constructor
        // treats it.
        if ((isForcingRenew() != null
                ? !isForcingRenew().equals(ecasConfiguration.isForcingRenew())
                : ecasConfiguration.isForcingRenew() != null)) {
            return false;
        }
        if ((applicationServer != null
                ? !applicationServer.equals(ecasConfiguration.applicationServer)
                : ecasConfiguration.applicationServer != null)) {
            return false;
        }
        if ((getAuthorizedProxy() != null
                ? !getAuthorizedProxy().equals(ecasConfiguration.getAuthorizedProxy())
                : ecasConfiguration.getAuthorizedProxy() != null)) {
            return false;
        }
        if ((authorizedProxies != null
                ? !authorizedProxies.equals(ecasConfiguration.authorizedProxies)
                : ecasConfiguration.authorizedProxies != null)) {
            return false;
        }
        if ((proxyCallbackUrl != null
                ? !proxyCallbackUrl.equals(ecasConfiguration.proxyCallbackUrl)
                : ecasConfiguration.proxyCallbackUrl != null)) {
            return false;
        }
        // Handler and resolver objects are compared with their own equals, which for a class that
        // does not override it means the two must be the same instance.
        if ((proxyChainTrustHandler != null
                ? !proxyChainTrustHandler.equals(ecasConfiguration.proxyChainTrustHandler)
                : ecasConfiguration.proxyChainTrustHandler != null)) {
            return false;
        }
        if ((maxConnections != null
                ? !maxConnections.equals(ecasConfiguration.maxConnections)
                : ecasConfiguration.maxConnections != null)) {
            return false;
        }
        if ((connectionTimeout != null
                ? !connectionTimeout.equals(ecasConfiguration.connectionTimeout)
                : ecasConfiguration.connectionTimeout != null)) {
            return false;
        }
        if ((strictSSLHostnameVerification != null
                ? !strictSSLHostnameVerification.
                equals(ecasConfiguration.strictSSLHostnameVerification)
                : ecasConfiguration.strictSSLHostnameVerification != null)) {
            return false;
        }
        if ((extraGroupHandler != null
                ? !extraGroupHandler.equals(ecasConfiguration.extraGroupHandler)
                : ecasConfiguration.extraGroupHandler != null)) {
            return false;
        }
        if ((secureURLConfig != null
                ? !secureURLConfig.equals(ecasConfiguration.secureURLConfig)
                : ecasConfiguration.secureURLConfig != null)) {
            return false;
        }
        if ((authEventListeners != null
                ? !authEventListeners.equals(ecasConfiguration.authEventListeners)
                : ecasConfiguration.authEventListeners != null)) {
            return false;
        }
        if ((configurationOrder != null
                ? !configurationOrder.equals(ecasConfiguration.configurationOrder)
                : ecasConfiguration.configurationOrder != null)) {
            return false;
        }
        if ((ecasBaseUrl != null
                ? !ecasBaseUrl.equals(ecasConfiguration.ecasBaseUrl)
                : ecasConfiguration.ecasBaseUrl != null)) {
            return false;
        }
        if ((initSignatureUrl != null
                ? !initSignatureUrl.equals(ecasConfiguration.initSignatureUrl)
                : ecasConfiguration.initSignatureUrl != null)) {
            return false;
        }
        if ((signatureUrl != null
                ? !signatureUrl.equals(ecasConfiguration.signatureUrl)
                : ecasConfiguration.signatureUrl != null)) {
            return false;
        }
        if ((retrieveSignatureUrl != null
                ? !retrieveSignatureUrl.equals(ecasConfiguration.retrieveSignatureUrl)
                : ecasConfiguration.retrieveSignatureUrl != null)) {
            return false;
        }
        if ((transactionUrl != null
                ? !transactionUrl.equals(ecasConfiguration.transactionUrl)
                : ecasConfiguration.transactionUrl != null)) {
            return false;
        }
        if ((certificateRevocationUrl != null
                ? !certificateRevocationUrl.equals(ecasConfiguration.certificateRevocationUrl)
                : ecasConfiguration.certificateRevocationUrl != null)) {
            return false;
        }
        if ((requestingUserDetails != null
                ? !requestingUserDetails.equals(ecasConfiguration.requestingUserDetails)
                : ecasConfiguration.requestingUserDetails != null)) {
            return false;
        }
        if ((serverProtocol != null
                ? !serverProtocol.equals(ecasConfiguration.serverProtocol)
                : ecasConfiguration.serverProtocol != null)) {
            return false;
        }
        if ((serverContextPath != null
                ? !serverContextPath.equals(ecasConfiguration.serverContextPath)
                : ecasConfiguration.serverContextPath != null)) {
            return false;
        }
        if ((serviceResolver != null
                ? !serviceResolver.equals(ecasConfiguration.serviceResolver)
                : ecasConfiguration.serviceResolver != null)) {
            return false;
        }
        // Map equality compares entries, so two different map objects with the same entries count
        // as equal.
        if ((params != null
                ? !params.equals(ecasConfiguration.params)
                : ecasConfiguration.params != null)) {
            return false;
        }
        if ((loginDateValidator != null
                ? !loginDateValidator.equals(ecasConfiguration.loginDateValidator)
                : ecasConfiguration.loginDateValidator != null)) {
            return false;
        }
        if ((reSubmitPosts != null
                ? !reSubmitPosts.equals(ecasConfiguration.reSubmitPosts)
                : ecasConfiguration.reSubmitPosts != null)) {
            return false;
        }
        if ((httpRedirector != null
                ? !httpRedirector.equals(ecasConfiguration.httpRedirector)
                : ecasConfiguration.httpRedirector != null)) {
            return false;
        }
        if ((initLoginUrl != null
                ? !initLoginUrl.equals(ecasConfiguration.initLoginUrl)
                : ecasConfiguration.initLoginUrl != null)) {
            return false;
        }
        if ((trustNonEcasJEESubject != null
                ? !trustNonEcasJEESubject.equals(ecasConfiguration.trustNonEcasJEESubject)
                : ecasConfiguration.trustNonEcasJEESubject != null)) {
            return false;
        }
        // Set equality ignores the set's kind: the unmodifiable default equals a plain HashSet
        // holding the same two ticket types.
        if ((acceptedTicketTypes != null
                ? !acceptedTicketTypes.equals(ecasConfiguration.acceptedTicketTypes)
                : ecasConfiguration.acceptedTicketTypes != null)) {
            return false;
        }
        if ((assuranceLevel != null
                ? !assuranceLevel.equals(ecasConfiguration.assuranceLevel)
                : ecasConfiguration.assuranceLevel != null)) {
            return false;
        }
        if ((proxyGrantingProtocol != null
                ? !proxyGrantingProtocol.equals(ecasConfiguration.proxyGrantingProtocol)
                : ecasConfiguration.proxyGrantingProtocol != null)) {
            return false;
        }
        if ((trustedCertificates != null
                ? !trustedCertificates.equals(ecasConfiguration.trustedCertificates)
                : ecasConfiguration.trustedCertificates != null)) {
            return false;
        }
        if ((ecasServerDirectHostName != null
                ? !ecasServerDirectHostName.equals(ecasConfiguration.ecasServerDirectHostName)
                : ecasConfiguration.ecasServerDirectHostName != null)) {
            return false;
        }
        if ((ecasServerDirectOneWaySslPort != null
                ? !ecasServerDirectOneWaySslPort
                .equals(ecasConfiguration.ecasServerDirectOneWaySslPort)
                : ecasConfiguration.ecasServerDirectOneWaySslPort != null)) {
            return false;
        }
        if ((ecasServerDirectTwoWaySslPort != null
                ? !ecasServerDirectTwoWaySslPort
                .equals(ecasConfiguration.ecasServerDirectTwoWaySslPort)
                : ecasConfiguration.ecasServerDirectTwoWaySslPort != null)) {
            return false;
        }
        if ((ecasServerReverseProxyHostName != null
                ? !ecasServerReverseProxyHostName
                .equals(ecasConfiguration.ecasServerReverseProxyHostName)
                : ecasConfiguration.ecasServerReverseProxyHostName != null)) {
            return false;
        }
        if ((ecasServerReverseProxyPort != null
                ? !ecasServerReverseProxyPort.equals(ecasConfiguration.ecasServerReverseProxyPort)
                : ecasConfiguration.ecasServerReverseProxyPort != null)) {
            return false;
        }
        if ((singleSignOutHandler != null
                ? !singleSignOutHandler.equals(ecasConfiguration.singleSignOutHandler)
                : ecasConfiguration.singleSignOutHandler != null)) {
            return false;
        }

        // All settings matched. The populated flag and the configuration file list are never
        // compared, so two instances that differ only in those are equal.
        return true;
    }

    @Override
    public int hashCode() {
        // Covers the same values as equals, keeping the two consistent: equal configurations
        // always have equal hashes.
        int result;

        // A null value adds 0. The running total starts with the id's hash.
        result = (configurationId != null
                ? configurationId.hashCode()
                : 0);
        // Each step multiplies the total by 29 and adds the next hash. If the id hashes to 1 and
        // the server name to 3, the total is 29*1+3 = 32; a null service URL next gives 29*32+0 =
        // 928. Overflow wraps around within int without any error.
        result = 29 * result + (getServerName() != null
                ? getServerName().hashCode()
                : 0);
        result = 29 * result + (getServiceUrl() != null
                ? getServiceUrl().hashCode()
                : 0);
        result = 29 * result + (serverPort != null
                ? serverPort.hashCode()
                : 0);
        result = 29 * result + (serverSSLPort != null
                ? serverSSLPort.hashCode()
                : 0);
        // ecasBaseUrl comes earlier here than in equals. That changes the resulting number but not
        // the consistency with equals.
        result = 29 * result + (ecasBaseUrl != null
                ? ecasBaseUrl.hashCode()
                : 0);
        result = 29 * result + (getLoginUrl() != null
                ? getLoginUrl().hashCode()
                : 0);
        result = 29 * result + (getValidateUrl() != null
                ? getValidateUrl().hashCode()
                : 0);
        result = 29 * result + (getProxyUrl() != null
                ? getProxyUrl().hashCode()
                : 0);
        // List contents feed into the hash, so changing a shared list changes this hash. An
        // instance used as a hash key must not have any compared value changed after it is stored.
        result = 29 * result + (groups != null
                ? groups.hashCode()
                : 0);
        result = 29 * result + (acceptStrengths != null
                ? acceptStrengths.hashCode()
                : 0);
        result = 29 * result + (isForcingRenew() != null
                ? isForcingRenew().hashCode()
                : 0);
        result = 29 * result + (applicationServer != null
                ? applicationServer.hashCode()
                : 0);
        result = 29 * result + (getAuthorizedProxy() != null
                ? getAuthorizedProxy().hashCode()
                : 0);
        result = 29 * result + (authorizedProxies != null
                ? authorizedProxies.hashCode()
                : 0);
        result = 29 * result + (proxyCallbackUrl != null
                ? proxyCallbackUrl.hashCode()
                : 0);
        result = 29 * result + (proxyChainTrustHandler != null
                ? proxyChainTrustHandler.hashCode()
                : 0);
        result = 29 * result + (maxConnections != null
                ? maxConnections.hashCode()
                : 0);
        result = 29 * result + (connectionTimeout != null
                ? connectionTimeout.hashCode()
                : 0);
        result = 29 * result + (strictSSLHostnameVerification != null
                ? strictSSLHostnameVerification.hashCode()
                : 0);
        result = 29 * result + (extraGroupHandler != null
                ? extraGroupHandler.hashCode()
                : 0);
        result = 29 * result + (secureURLConfig != null
                ? secureURLConfig.hashCode()
                : 0);
        result = 29 * result + (authEventListeners != null
                ? authEventListeners.hashCode()
                : 0);
        result = 29 * result + (configurationOrder != null
                ? configurationOrder.hashCode()
                : 0);
        result = 29 * result + (initSignatureUrl != null
                ? initSignatureUrl.hashCode()
                : 0);
        result = 29 * result + (signatureUrl != null
                ? signatureUrl.hashCode()
                : 0);
        result = 29 * result + (retrieveSignatureUrl != null
                ? retrieveSignatureUrl.hashCode()
                : 0);
        result = 29 * result + (transactionUrl != null
                ? transactionUrl.hashCode()
                : 0);
        result = 29 * result + (certificateRevocationUrl != null
                ? certificateRevocationUrl.hashCode()
                : 0);
        result = 29 * result + (requestingUserDetails != null
                ? requestingUserDetails.hashCode()
                : 0);
        result = 29 * result + (serverProtocol != null
                ? serverProtocol.hashCode()
                : 0);
        result = 29 * result + (serverContextPath != null
                ? serverContextPath.hashCode()
                : 0);
        result = 29 * result + (serviceResolver != null
                ? serviceResolver.hashCode()
                : 0);
        result = 29 * result + (params != null
                ? params.hashCode()
                : 0);
        result = 29 * result + (loginDateValidator != null
                ? loginDateValidator.hashCode()
                : 0);
        result = 29 * result + (reSubmitPosts != null
                ? reSubmitPosts.hashCode()
                : 0);
        result = 29 * result + (httpRedirector != null
                ? httpRedirector.hashCode()
                : 0);
        result = 29 * result + (initLoginUrl != null
                ? initLoginUrl.hashCode()
                : 0);
        result = 29 * result + (trustNonEcasJEESubject != null
                ? trustNonEcasJEESubject.hashCode()
                : 0);
        result = 29 * result + (acceptedTicketTypes != null
                ? acceptedTicketTypes.hashCode()
                : 0);
        result = 29 * result + (assuranceLevel != null
                ? assuranceLevel.hashCode()
                : 0);
        result = 29 * result + (proxyGrantingProtocol != null
                ? proxyGrantingProtocol.hashCode()
                : 0);
        result = 29 * result + (trustedCertificates != null
                ? trustedCertificates.hashCode()
                : 0);
        result = 29 * result + (ecasServerDirectHostName != null
                ? ecasServerDirectHostName.hashCode()
                : 0);
        result = 29 * result + (ecasServerDirectOneWaySslPort != null
                ? ecasServerDirectOneWaySslPort.hashCode()
                : 0);
        result = 29 * result + (ecasServerDirectTwoWaySslPort != null
                ? ecasServerDirectTwoWaySslPort.hashCode()
                : 0);
        result = 29 * result + (ecasServerReverseProxyHostName != null
                ? ecasServerReverseProxyHostName.hashCode()
                : 0);
        result = 29 * result + (ecasServerReverseProxyPort != null
                ? ecasServerReverseProxyPort.hashCode()
                : 0);
        result = 29 * result + (singleSignOutHandler != null
                ? singleSignOutHandler.hashCode()
                : 0);

        // The result can be any int, negative included, once wrapping has occurred.
        return result;
    }

    @Override
    public String toString() {
        // Each entry starts on a new line indented by one tab, using the line separator that
        // Line.EOL supplies.
        final String formatting = new StringBuffer().append(Line.EOL).append("\t").toString();
        final StringBuffer sbuf = new StringBuffer();
        // The header uses the identity hash, not hashCode, so two equal configurations printed
        // side by side can still be told apart, and the long hash computation is skipped.
        sbuf.append(getClass().getName()).append('@').append(System.identityHashCode(this)).append("{");
        // Optional entries are printed only when non-null, for example configurationId="x".
        // Entries printed without a check show the word null when the value is missing.
        if (null != configurationId) {
            sbuf.append(formatting).append("configurationId=\"").append(configurationId).append("\"");
        }
        if (null != ecasBaseUrl) {
            sbuf.append(formatting).append("ecasBaseUrl=\"").append(ecasBaseUrl).append("\"");
        }
        // The init login, login, validate and proxy URLs are always printed, whether or not they
        // are set.
        sbuf.append(formatting).append("initLoginUrl=\"").append(getInitLoginUrl()).append("\"");
        sbuf.append(formatting).append("loginUrl=\"").append(getLoginUrl()).append("\"");
        sbuf.append(formatting).append("validateUrl=\"").append(getValidateUrl()).append("\"");
        sbuf.append(formatting).append("proxyUrl=\"").append(getProxyUrl()).append("\"");
        // When a service URL is set, the separate server pieces are skipped, since the service URL
        // is printed in their place.
        if (null != getServiceUrl()) {
            sbuf.append(formatting).append("serviceUrl=\"").append(getServiceUrl()).append("\"");
        } else {
            if (null != serverProtocol) {
                sbuf.append(formatting).append("serverProtocol=").append(serverProtocol);
            }
            // In this branch the server name is printed even when it is null.
            sbuf.append(formatting).append("serverName=\"").append(getServerName()).append("\"");
            if (null != serverPort) {
                sbuf.append(formatting).append("serverPort=").append(serverPort);
            }
            if (null != serverSSLPort) {
                sbuf.append(formatting).append("serverSSLPort=").append(serverSSLPort);
            }
            if (null != serverContextPath) {
                sbuf.append(formatting).append("serverContextPath=").append(serverContextPath);
            }
        }
        // Printed under the label renew, not the name of the method.
        if (null != isForcingRenew()) {
            sbuf.append(formatting).append("renew=\"").append(isForcingRenew()).append("\"");
        }
        if (null != acceptStrengths) {
            sbuf.append(formatting).append("acceptStrengths=\"").append(acceptStrengths).append("\"");
        }
        if (null != groups) {
            sbuf.append(formatting).append("groups=\"").append(groups).append("\"");
        } else {
            // Null groups show as a fixed marker instead of being left out.
            sbuf.append(formatting).append("groups: none");
        }
        // Always printed, even when null.
        sbuf.append(formatting).append("applicationServer=\"").append(applicationServer).append("\"");
        if (null != getAuthorizedProxy()) {
            sbuf.append(formatting).append("authorizedProxy=\"").append(getAuthorizedProxy()).append("\"");
        }
        if (null != authorizedProxies) {
            sbuf.append(formatting).append("authorizedProxies=\"").append(authorizedProxies).append("\"");
        }
        if (null != proxyCallbackUrl) {
            sbuf.append(formatting).append("proxyCallbackUrl=\"").append(proxyCallbackUrl).append("\"");
        }
        if (null != proxyChainTrustHandler) {
            sbuf.append(formatting).append("proxyChainTrustHandler=\"").append(proxyChainTrustHandler).append("\"");
        }
        if (null != maxConnections) {
            sbuf.append(formatting).append("maxConnections=\"").append(maxConnections).append("\"");
        }
        if (null != connectionTimeout) {
            // The value is followed by the unit, for example connectionTimeout="180000"
            // milliseconds.
            sbuf.append(formatting).append("connectionTimeout=\"").append(connectionTimeout).append("\" milliseconds");
        }
        if (null != strictSSLHostnameVerification) {
            sbuf.append(formatting).append("strictSSLHostnameVerification=\"");
            sbuf.append(strictSSLHostnameVerification).append("\"");
        }
        if (null != extraGroupHandler) {
            sbuf.append(formatting).append("extraGroupHandler=\"").append(extraGroupHandler).append("\"");
        }
        if (null != secureURLConfig) {
            // Printed under the label secureURL, which differs from the field name.
            sbuf.append(formatting).append("secureURL=\"").append(secureURLConfig).append("\"");
        }
        if (null != authEventListeners) {
            sbuf.append(formatting).append("authEventListeners=\"").append(authEventListeners).append("\"");
        }
        // The configuration order and all five signature and transaction URLs are printed without
        // a null check.
        sbuf.append(formatting).append("configurationOrder=\"").append(configurationOrder).append("\"");
        sbuf.append(formatting).append("initSignatureUrl=\"").append(initSignatureUrl).append("\"");
        sbuf.append(formatting).append("signatureUrl=\"").append(signatureUrl).append("\"");
        sbuf.append(formatting).append("retrieveSignatureUrl=\"").append(retrieveSignatureUrl).append("\"");
        sbuf.append(formatting).append("transactionUrl=\"").append(transactionUrl).append("\"");
        sbuf.append(formatting).append("certificateRevocationUrl=\"").append(certificateRevocationUrl).append("\"");
        if (null != requestingUserDetails) {
            // Label is isRequestingUserDetails, which matches the getter name rather than the
            // field name.
            sbuf.append(formatting).append("isRequestingUserDetails=\"").append(requestingUserDetails).append("\"");
        }
        if (null != serviceResolver) {
            sbuf.append(formatting).append("serviceResolver=\"").append(serviceResolver).append("\"");
        }
        if (null != params) {
            // Printed under the label custom params.
            sbuf.append(formatting).append("custom params=\"").append(params).append("\"");
        }
        if (null != loginDateValidator) {
            sbuf.append(formatting).append("loginDateValidator=\"").append(loginDateValidator).append("\"");
        }
        if (null != reSubmitPosts) {
            sbuf.append(formatting).append("reSubmitPosts=\"").append(reSubmitPosts).append("\"");
        }
        if (null != httpRedirector) {
            sbuf.append(formatting).append("httpRedirector=\"").append(httpRedirector).append("\"");
        }
        // The null check must come first: after it, the Boolean is unboxed for the test, and
        // unboxing null would throw NullPointerException. Only TRUE is printed.
        if ((null != trustNonEcasJEESubject) && trustNonEcasJEESubject) {
            sbuf.append(formatting).append("trustNonEcasJEESubject=\"").append(trustNonEcasJEESubject).append("\"");
        }
        if (null != acceptedTicketTypes) {
            // Printed without quotes, so the set's own toString format shows as it is.
            sbuf.append(formatting).append("acceptedTicketTypes=").append(acceptedTicketTypes);
        }
        if (null != assuranceLevel) {
            sbuf.append(formatting).append("assuranceLevel=\"").append(assuranceLevel).append("\"");
        }
        if (null != proxyGrantingProtocol) {
            sbuf.append(formatting).append("proxyGrantingProtocol=\"").append(proxyGrantingProtocol).append("\"");
        }
        if (null != trustedCertificates) {
            sbuf.append(formatting).append("trustedCertificates=\"").append(trustedCertificates).append("\"");
        }
        if (null != ecasServerDirectHostName) {
            sbuf.append(formatting).append("ecasServerDirectHostName=\"").append(ecasServerDirectHostName).append("\"");
        }
        if (null != ecasServerDirectOneWaySslPort) {
            sbuf.append(formatting).append("ecasServerDirectOneWaySslPort=\"").append(ecasServerDirectOneWaySslPort).append("\"");
        }
        if (null != ecasServerDirectTwoWaySslPort) {
            sbuf.append(formatting).append("ecasServerDirectTwoWaySslPort=\"").append(ecasServerDirectTwoWaySslPort).append("\"");
        }
        if (null != ecasServerReverseProxyHostName) {
            sbuf.append(formatting).append("ecasServerReverseProxyHostName=\"").append(ecasServerReverseProxyHostName).append("\"");
        }
        if (null != ecasServerReverseProxyPort) {
            sbuf.append(formatting).append("ecasServerReverseProxyPort=\"").append(ecasServerReverseProxyPort).append("\"");
        }
        if (null != singleSignOutHandler) {
            sbuf.append(formatting).append("singleSignOutHandler=\"").append(singleSignOutHandler).append("\"");
        }
        // Closes the brace opened after the identity hash in the header.
        sbuf.append("}");

        // One string spanning several lines, with no trailing line separator after the closing
        // brace.
        return sbuf.toString();
    }
}
