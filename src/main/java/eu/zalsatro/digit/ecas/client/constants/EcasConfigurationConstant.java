/*
 * Defines the fixed set of configuration keys as shared instances and resolves text to them in two
 * forms: a bare key, or a full parameter name made of ECAS_PREFIX, a dot and the key. The static
 * initializers run in declaration order. The constants are created and numbered, VALUES then
 * collects them, and one static block fills FROM_KEY and FROM_PARAM from VALUES. fromKey and
 * fromParameter first look up the trimmed, lower-cased text in their map. They then fall back to
 * prefix tests that map extended parameter entries onto PARAM_NAME_PREFIX or PARAM_VALUE_PREFIX,
 * and return null when nothing fits.
 */
package eu.zalsatro.digit.ecas.client.constants;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * This enumeration represents the configuration constants used in the ECAS client Configuration files, injections, bundles or objects.
 * 
 * This contains the valid entries for all fields names for all configuration items, both descriptors (e.g. application descriptor), xml files, or other.
 * 
 * To modify the keys, simply change the "public static final" declarations below.
 * 
 */
public final class EcasConfigurationConstant extends AbstractConstant implements Constant, Serializable {

    /**
     * Serialization version identifier
     */
    private static final long serialVersionUID = -1067647231326493628L;

    /**
     * <p>
     * This definition is the base used to build full parameter names.
     * </p>
     * 
     * <p>
     * For example, if the value of this declaration is changed to "eu.zalsatro.digit.myPrefix", then every parameter known to the enumeration will have this prefix prepended. Thus to configure the groups parameter then it should be set to
     * "eu.zalsatro.digit.myPrefix.groups".
     * </p>
     * 
     * <p>
     * By default, it is the value "eu.zalsatro.digit.ecas.client.filter".
     * </p>
     */
    public static final EcasConfigurationConstant ECAS_PREFIX = new EcasConfigurationConstant("eu.zalsatro.digit.ecas.client.filter");

    /**
     * Indicates the selection of the strengths accepted
     */
    public static final EcasConfigurationConstant ACCEPT_STRENGTHS = new EcasConfigurationConstant("acceptStrengths");

    /**
     * Indicates the host name of the requesting server used in the service URL.
     */
    public static final EcasConfigurationConstant APPLICATION_SERVER = new EcasConfigurationConstant("applicationServer");

    /**
     * Indicates the authorized proxies list.
     */
    public static final EcasConfigurationConstant AUTHORIZED_PROXIES = new EcasConfigurationConstant("authorizedProxies");

    /**
     * Indicates the group enforcement string.
     */
    public static final EcasConfigurationConstant GROUPS = new EcasConfigurationConstant("groups");

    /**
     * Indicates the callback URL used for the proxy granting protocol.
     */
    public static final EcasConfigurationConstant PROXY_CALLBACK_URL = new EcasConfigurationConstant("proxyCallbackUrl");

    /**
     * Indicates the proxy chain trust handler. This object is used to decide if proxy chains are to be trusted or not.
     */
    public static final EcasConfigurationConstant PROXY_CHAIN_TRUST_HANDLER = new EcasConfigurationConstant("proxyChainTrustHandler");

    /**
     * Indicates the port number to use to build the service URL for the HTTP server.
     */
    public static final EcasConfigurationConstant SERVER_PORT = new EcasConfigurationConstant("serverPort");

    /**
     * Indicates the port number to use to build the service URL for the HTTPS server.
     */
    public static final EcasConfigurationConstant SERVER_SSL_PORT = new EcasConfigurationConstant("serverSSLPort");

    /**
     * Indicates the value used for the maximum number of HTTP connection to use.
     */
    public static final EcasConfigurationConstant MAX_CONNECTIONS = new EcasConfigurationConstant("maxConnections");

    /**
     * Indicates the value used for the connection timeout.
     */
    public static final EcasConfigurationConstant CONNECTION_TIMEOUT = new EcasConfigurationConstant("connectionTimeout");

    /**
     * Indicates if hostname verification when establishing a connection through HTTPS is to be performed.
     */
    public static final EcasConfigurationConstant STRICT_SSL_HOSTNAME_VERIFICATION = new EcasConfigurationConstant("strictSSLHostnameVerification");

    /**
     * Indicates the extra group handler. This object is used to add extra ECAS groups to the authenticated user.
     */
    public static final EcasConfigurationConstant EXTRA_GROUP_HANDLER = new EcasConfigurationConstant("extraGroupHandler");

    /**
     * Indicates the authentication event listeners. These objects will be informed of authentication events.
     */
    public static final EcasConfigurationConstant AUTH_EVENT_LISTENERS = new EcasConfigurationConstant("authEventListeners");

    /**
     * Indicates the order in which the different configurations are loaded and merged.
     */
    public static final EcasConfigurationConstant CONFIGURATION_ORDER = new EcasConfigurationConstant("configurationOrder");

    /**
     * Indicates the base URL to the ECAS server.
     */
    public static final EcasConfigurationConstant ECAS_BASE_URL = new EcasConfigurationConstant("ecasBaseUrl");

    /**
     * Indicates the URL to the ECAS init signature service.
     */
    public static final EcasConfigurationConstant INIT_SIGNATURE_URL = new EcasConfigurationConstant("initSignatureUrl");

    /**
     * Indicates the URL to the ECAS signature service.
     */
    public static final EcasConfigurationConstant SIGNATURE_URL = new EcasConfigurationConstant("signatureUrl");

    /**
     * Indicates the URL to the ECAS retrieve signature service.
     */
    public static final EcasConfigurationConstant RETRIEVE_SIGNATURE_URL = new EcasConfigurationConstant("retrieveSignatureUrl");

    /**
     * Indicates the URL to the ECAS transaction service.
     */
    public static final EcasConfigurationConstant TRANSACTION_URL = new EcasConfigurationConstant("transactionUrl");

    /**
     * Indicates the URL to the ECAS certificate revocation list.
     */
    public static final EcasConfigurationConstant CERTIFICATE_REVOCATION_URL = new EcasConfigurationConstant("certificateRevocationUrl");

    /**
     * Indicates the name given to this configuration.
     */
    public static final EcasConfigurationConstant CONFIGURATION_ID = new EcasConfigurationConstant("configurationId");

    /**
     * Indicates if the requesting user details are to be used.
     */
    public static final EcasConfigurationConstant REQUESTING_USER_DETAILS = new EcasConfigurationConstant("requestingUserDetails");

    /**
     * This is the protocol (HTTP or HTTPS) used to build service URLs.
     */
    public static final EcasConfigurationConstant SERVER_PROTOCOL = new EcasConfigurationConstant("serverProtocol");

    /**
     * Indicates the context root of the server. This is used to build the service URLs fully.
     */
    public static final EcasConfigurationConstant SERVER_CONTEXT_ROOT = new EcasConfigurationConstant("serverContextPath");

    /**
     * Indicates the service resolver, which builds the service URL.
     */
    public static final EcasConfigurationConstant SERVICE_RESOLVER = new EcasConfigurationConstant("serviceResolver");

    /**
     * Indicates the prefix of the keys that hold extra parameter names.
     */
    public static final EcasConfigurationConstant PARAM_NAME_PREFIX = new EcasConfigurationConstant("param.name");

    /**
     * Indicates the prefix of the keys that hold extra parameter values.
     * 
     * @see #PARAM_NAME_PREFIX
     */
    public static final EcasConfigurationConstant PARAM_VALUE_PREFIX = new EcasConfigurationConstant("param.value");

    /**
     * entry to sub parameters. This definition is used for descriptors.
     */
    public static final EcasConfigurationConstant PARAMS = new EcasConfigurationConstant("params");

    /**
     * parameter entry. This definition is used in descriptors.
     */
    public static final EcasConfigurationConstant PARAM = new EcasConfigurationConstant("param");

    /**
     * parameter name.
     */
    public static final EcasConfigurationConstant NAME = new EcasConfigurationConstant("name");

    /**
     * parameter value.
     */
    public static final EcasConfigurationConstant VALUE = new EcasConfigurationConstant("value");

    /**
     * Determines which properties file to load.
     */
    public static final EcasConfigurationConstant CONFIG_FILE = new EcasConfigurationConstant("configFile");

    /**
     * Indicates the class that is used to validate the login date.
     */
    public static final EcasConfigurationConstant LOGIN_DATE_VALIDATOR = new EcasConfigurationConstant("loginDateValidator");

    /**
     * Indicates if POST requests are to be resubmitted.
     */
    public static final EcasConfigurationConstant RE_SUBMIT_POSTS = new EcasConfigurationConstant("reSubmitPosts");

    /**
     * Indicates the class that is used to redirect requests.
     */
    public static final EcasConfigurationConstant HTTP_REDIRECTOR = new EcasConfigurationConstant("httpRedirector");

    /**
     * Indicates the initial login URL.
     */
    public static final EcasConfigurationConstant INIT_LOGIN_URL = new EcasConfigurationConstant("initLoginUrl");

    /**
     * Determines if non-ECAS JEE subjects are trusted or not.
     */
    public static final EcasConfigurationConstant TRUST_NON_ECAS_JEE_SUBJECT = new EcasConfigurationConstant("trustNonEcasJEESubject");

    /**
     * indicates which ticket types are accepted.
     */
    public static final EcasConfigurationConstant ACCEPTED_TICKET_TYPES = new EcasConfigurationConstant("acceptedTicketTypes");

    /**
     * indicates the assurance level.
     */
    public static final EcasConfigurationConstant ASSURANCE_LEVEL = new EcasConfigurationConstant("assuranceLevel");

    /**
     * Set the proxy granting protocol.
     */
    public static final EcasConfigurationConstant PROXY_GRANTING_PROTOCOL = new EcasConfigurationConstant("proxyGrantingProtocol");

    /**
     * Indicates the trusted certificates.
     */
    public static final EcasConfigurationConstant TRUSTED_CERTIFICATES = new EcasConfigurationConstant("trustedCertificates");

    /**
     * An individual trusted certificate.
     */
    public static final EcasConfigurationConstant TRUSTED_CERTIFICATE = new EcasConfigurationConstant("trustedCertificate");

    /**
     * indicates the direct ECas server host name.
     */
    public static final EcasConfigurationConstant ECAS_SERVER_DIRECT_HOST_NAME = new EcasConfigurationConstant("ecasServerDirectHostName");

    /**
     * indicates the direct ECas server one way SSL port.
     */
    public static final EcasConfigurationConstant ECAS_SERVER_DIRECT_ONE_WAY_SSL_PORT = new EcasConfigurationConstant("ecasServerDirectOneWaySslPort");

    /**
     * indicates the direct ECas server two way SSL port.
     */
    public static final EcasConfigurationConstant ECAS_SERVER_DIRECT_TWO_WAY_SSL_PORT = new EcasConfigurationConstant("ecasServerDirectTwoWaySslPort");

    /**
     * indicates the Reverse Proxy ECas server host name
     */
    public static final EcasConfigurationConstant ECAS_SERVER_REVERSE_PROXY_HOST_NAME = new EcasConfigurationConstant("ecasServerReverseProxyHostName");

    /**
     * indicates the Reverse Proxy ECas server port
     */
    public static final EcasConfigurationConstant ECAS_SERVER_REVERSE_PROXY_PORT = new EcasConfigurationConstant("ecasServerReverseProxyPort");

    /**
     * indicates the application security level
     */
    public static final EcasConfigurationConstant APPLICATION_SECURITY_LEVEL = new EcasConfigurationConstant("applicationSecurityLevel");

    /**
     * indicates if the client's filter is to request a Private Service Ticket.
     */
    public static final EcasConfigurationConstant NEGOTIATE_PRIVATE_SERVICE_TICKET = new EcasConfigurationConstant("negotiatePrivateServiceTicket");

    /**
     * Indicates if advanced HTTP session management is enabled.
     */
    public static final EcasConfigurationConstant ADVANCED_HTTP_SESSION_MANAGEMENT = new EcasConfigurationConstant("advancedHttpSessionManagement");

    /**
     * Defines how the ticket resolution is to be performed.
     */
    public static final EcasConfigurationConstant TICKET_RESOLVER = new EcasConfigurationConstant("ticketResolver");

    /**
     * Defines the components that are used when redirecting the user to the source calling page
     */
    public static final EcasConfigurationConstant REDIRECTION_INTERCEPTORS = new EcasConfigurationConstant("redirectionInterceptors");

    /**
     * Indicates the type mapper used for the extended user details.
     */
    public static final EcasConfigurationConstant EXTENDED_USER_DETAILS_TYPE_MAPPER = new EcasConfigurationConstant("extendedUserDetailsTypeMapper");

    /**
     * Indicates the callback URL used for single logout.
     */
    public static final EcasConfigurationConstant SINGLE_LOGOUT_CALLBACK_URL = new EcasConfigurationConstant("singleLogoutCallbackUrl");

    /**
     * The configurationAdapterSelector is used to select which extra ConfigurationAdapter to use.
     */
    public static final EcasConfigurationConstant CONFIGURATION_ADAPTER_SELECTOR = new EcasConfigurationConstant("configurationAdapterSelector");

    /**
     * The base URL used to build the callback URL, if any such URL is to be build.
     */
    public static final EcasConfigurationConstant BASE_CALLBACK_URL = new EcasConfigurationConstant("baseCallbackUrl");

    /**
     * Make this contructor private to prevent outside classes instantiating this enum.
     */
    private EcasConfigurationConstant(final String name) {
        // Each construction also runs the ordinal initializer below, so the order of the constant
        // declarations fixes every ordinal.
        super(name);
    }

    /**
     * The ordinal value for this instance (according to its declaration position)
     */
    private static int nextOrdinal = 0;

    /**
     * Counts from the default zero as the constants are built, before the explicit initializer of
     * nextOrdinal runs: ECAS_PREFIX gets 0, ACCEPT_STRENGTHS 1, GROUPS 4 and BASE_CALLBACK_URL 56.
     * The value is serialized and used as an index into VALUES. A new constant must therefore be
     * declared and listed in VALUES at the same position, and reordering changes what previously
     * serialized forms resolve to.
     */
    private final int ordinal = nextOrdinal++;

    /**
     * The array of all possible values of this enumerated type
     */
    private static final EcasConfigurationConstant[] VALUES = {
            ECAS_PREFIX,
            ACCEPT_STRENGTHS,
            APPLICATION_SERVER,
            AUTHORIZED_PROXIES,
            GROUPS,
            PROXY_CALLBACK_URL,
            PROXY_CHAIN_TRUST_HANDLER,
            SERVER_PORT,
            SERVER_SSL_PORT,
            MAX_CONNECTIONS,
            CONNECTION_TIMEOUT,
            STRICT_SSL_HOSTNAME_VERIFICATION,
            EXTRA_GROUP_HANDLER,
            AUTH_EVENT_LISTENERS,
            CONFIGURATION_ORDER,
            ECAS_BASE_URL,
            INIT_SIGNATURE_URL,
            SIGNATURE_URL,
            RETRIEVE_SIGNATURE_URL,
            TRANSACTION_URL,
            CERTIFICATE_REVOCATION_URL,
            CONFIGURATION_ID,
            REQUESTING_USER_DETAILS,
            SERVER_PROTOCOL,
            SERVER_CONTEXT_ROOT,
            SERVICE_RESOLVER,
            PARAM_NAME_PREFIX,
            PARAM_VALUE_PREFIX,
            PARAMS,
            PARAM,
            NAME,
            VALUE,
            CONFIG_FILE,
            LOGIN_DATE_VALIDATOR,
            RE_SUBMIT_POSTS,
            HTTP_REDIRECTOR,
            INIT_LOGIN_URL,
            TRUST_NON_ECAS_JEE_SUBJECT,
            ACCEPTED_TICKET_TYPES,
            ASSURANCE_LEVEL,
            PROXY_GRANTING_PROTOCOL,
            TRUSTED_CERTIFICATES,
            TRUSTED_CERTIFICATE,
            ECAS_SERVER_DIRECT_HOST_NAME,
            ECAS_SERVER_DIRECT_ONE_WAY_SSL_PORT,
            ECAS_SERVER_DIRECT_TWO_WAY_SSL_PORT,
            ECAS_SERVER_REVERSE_PROXY_HOST_NAME,
            ECAS_SERVER_REVERSE_PROXY_PORT,
            APPLICATION_SECURITY_LEVEL,
            NEGOTIATE_PRIVATE_SERVICE_TICKET,
            ADVANCED_HTTP_SESSION_MANAGEMENT,
            TICKET_RESOLVER,
            REDIRECTION_INTERCEPTORS,
            EXTENDED_USER_DETAILS_TYPE_MAPPER,
            SINGLE_LOGOUT_CALLBACK_URL,
            CONFIGURATION_ADAPTER_SELECTOR,
            BASE_CALLBACK_URL
    };

    /**
     * Singular key also accepted for {@link #ACCEPT_STRENGTHS}.
     */
    private static final String ACCEPT_STRENGTH_KEY = "acceptStrength";

    /**
     * Map of all instances of known enums keyed by their key.
     */
    private static final Map FROM_KEY;

    /**
     * Map of all instances of known enums keyed by their parameter.
     */
    private static final Map FROM_PARAM;

    /**
     * This static block is where the initialisation of the map to keys and parameters occurs.
     */
    static {
        // Populate the immediately initialised map of all enum instances, skipping the prefix itself.
        final Map keys = new HashMap(VALUES.length);
        // Both maps end with 57 entries when no keys collide: 56 constants, all but the prefix,
        // plus the singular alias. The VALUES.length capacity of 57 is only a starting size.
        final Map params = new HashMap(VALUES.length);

        // Starts at 1 because VALUES[0] is ECAS_PREFIX, which gets no entry of its own in either
        // map.
        for (int i = 1; i < VALUES.length; i++) {
            // If two constants lower-case to the same text, the later put wins and the earlier
            // constant can no longer be found by key.
            keys.put(VALUES[i].toString().toLowerCase(Locale.ENGLISH), VALUES[i]);
            // The parameter key is the lower-cased prefix, a dot and the lower-cased key. For i =
            // 4 it is the prefix text followed by "." and the text of GROUPS, all in lower case.
            params.put(ECAS_PREFIX.toString().toLowerCase(Locale.ENGLISH) + "." + VALUES[i].toString().toLowerCase(Locale.ENGLISH), VALUES[i]);
        }

        // also accept the singular form of acceptStrengths
        keys.put(ACCEPT_STRENGTH_KEY.toLowerCase(Locale.ENGLISH), ACCEPT_STRENGTHS);
        // The alias is added in both maps, so "AcceptStrength", lower-cased to "acceptstrength",
        // and its prefixed form return the same instance as the plural key.
        params.put(ECAS_PREFIX.toString().toLowerCase(Locale.ENGLISH) + "." + ACCEPT_STRENGTH_KEY.toLowerCase(Locale.ENGLISH), ACCEPT_STRENGTHS);

        // Both maps are filled while private to this block and published only once wrapped as
        // unmodifiable, so no caller sees them partly built or can change them.
        FROM_KEY = Collections.unmodifiableMap(keys);
        FROM_PARAM = Collections.unmodifiableMap(params);
    }

    /**
     * Method for deserialization to return the instance of this enum class corresponding to the deserialized object.
     */
    Object readResolve() throws ObjectStreamException {
        // The serialized ordinal selects the shared instance: ordinal 4 returns VALUES[4], GROUPS,
        // so deserialized keys still compare equal by ==.
        return VALUES[ordinal]; // Canonicalize
    }

    /**
     * 
     * This method converts an known key value from a string to an instance.
     * 
     * @param key
     *            the string representation of a known enum instance
     * 
     * @return an EcasConfigurationConstant that matches the key, or null if none matches
     */
    public static EcasConfigurationConstant fromKey(final String key) {
        // Input is trimmed and lower-cased with Locale.ENGLISH before the lookup, so " ServerPort
        // " is looked up as "serverport"; a null key throws NullPointerException here.
        final EcasConfigurationConstant result = (EcasConfigurationConstant) FROM_KEY.get(key.trim().toLowerCase(Locale.ENGLISH));
        if (null != result) {
            return result;
        }
        // Reached only when no exact key matched, so the bare PARAM_NAME_PREFIX text was already
        // found above and this test catches longer keys that begin with it. The test runs on the
        // key as given, without the trim and lower-casing used for the lookup. Only keys already
        // in lower case with no leading spaces match here.
        if (key.startsWith(PARAM_NAME_PREFIX.toString().toLowerCase(Locale.ENGLISH))) {
            return PARAM_NAME_PREFIX;
        }
        // Checked after the name prefix, so a key beginning with both prefixes resolves to
        // PARAM_NAME_PREFIX.
        if (key.startsWith(PARAM_VALUE_PREFIX.toString().toLowerCase(Locale.ENGLISH))) {
            return PARAM_VALUE_PREFIX;
        }

        // Callers get null, not an exception, for an unknown key, unlike the valueOf methods of
        // the other constant classes here.
        return null;
    }

    /**
     * 
     * This method converts an known parameter name (prefixed with {@link #ECAS_PREFIX}) from a string to an instance.
     * 
     * @param parameter
     *            the string representation of a known enum instance
     * 
     * @return an EcasConfigurationConstant that matches the parameter, or null if none matches
     */
    public static EcasConfigurationConstant fromParameter(final String parameter) {
        // Same normalisation as fromKey, but against FROM_PARAM, whose every key contains the dot
        // added after the prefix. A bare key without a dot, such as "groups", is never found here.
        final EcasConfigurationConstant result = (EcasConfigurationConstant) FROM_PARAM.get(parameter.trim().toLowerCase(Locale.ENGLISH));
        if (null != result) {
            return result;
        }
        // Builds the full prefix on each call from the lower-cased ECAS_PREFIX, a dot and the
        // lower-cased PARAM_NAME_PREFIX. As in fromKey, it tests the parameter as given rather
        // than its trimmed, lower-cased form.
        if (parameter.startsWith(ECAS_PREFIX.toString().toLowerCase(Locale.ENGLISH) + "." + PARAM_NAME_PREFIX.toString().toLowerCase(Locale.ENGLISH))) {
            return PARAM_NAME_PREFIX;
        }
        // Same construction for the value prefix. A parameter beginning with ECAS_PREFIX but
        // matching neither test, nor any map key, falls through to null.
        if (parameter.startsWith(ECAS_PREFIX.toString().toLowerCase(Locale.ENGLISH) + "." + PARAM_VALUE_PREFIX.toString().toLowerCase(Locale.ENGLISH))) {
            return PARAM_VALUE_PREFIX;
        }

        return null;
    }
}
