/*
 * Defines a fixed set of configuration-key constants for the ECAS client filter, each a singleton
 * built during class initialization, and maps text keys back to them. The static block fills two
 * case-insensitive lookup maps: one keyed by each constant's lowercased toString(), and one keyed
 * by the lowercased ECAS_PREFIX text, a dot, and that key. Both maps also carry an
 * "acceptStrength" alias for ACCEPT_STRENGTHS. fromKey and fromParameter trim and lowercase their
 * input for the exact lookup, then fall back to the param.name and param.value prefix families,
 * and otherwise return null. Serialization keeps identity through an ordinal per instance that
 * readResolve uses to index VALUES.
 */
package eu.zalsatro.digit.ecas.client.constants;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Keys for the ECAS client configuration, usable either as plain keys or prefixed as parameters.
 */
public final class EcasConfigurationConstant extends AbstractConstant implements Constant, Serializable {

    /**
     * Serial UID
     */
    private static final long serialVersionUID = -1067647231326493628L;

    /**
     * the prefix for all ECAS properties
     */
    public static final EcasConfigurationConstant ECAS_PREFIX = new EcasConfigurationConstant("eu.zalsatro.digit.ecas.client.filter");
    /**
     * the ECAS strength
     */
    public static final EcasConfigurationConstant ACCEPT_STRENGTHS = new EcasConfigurationConstant("acceptStrengths");
    public static final EcasConfigurationConstant APPLICATION_SERVER = new EcasConfigurationConstant("applicationServer");
    public static final EcasConfigurationConstant AUTHORIZED_PROXIES = new EcasConfigurationConstant("authorizedProxies");
    public static final EcasConfigurationConstant GROUPS = new EcasConfigurationConstant("groups");
    public static final EcasConfigurationConstant PROXY_CALLBACK_URL = new EcasConfigurationConstant("proxyCallbackUrl");
    public static final EcasConfigurationConstant PROXY_CHAIN_TRUST_HANDLER = new EcasConfigurationConstant("proxyChainTrustHandler");

    public static final EcasConfigurationConstant SERVER_PORT = new EcasConfigurationConstant("serverPort");
    public static final EcasConfigurationConstant SERVER_SSL_PORT = new EcasConfigurationConstant("serverSSLPort");

    public static final EcasConfigurationConstant MAX_CONNECTIONS = new EcasConfigurationConstant("maxConnections");
    public static final EcasConfigurationConstant CONNECTION_TIMEOUT = new EcasConfigurationConstant("connectionTimeout");

    public static final EcasConfigurationConstant STRICT_SSL_HOSTNAME_VERIFICATION = new EcasConfigurationConstant("strictSSLHostnameVerification");

    public static final EcasConfigurationConstant EXTRA_GROUP_HANDLER = new EcasConfigurationConstant("extraGroupHandler");

    public static final EcasConfigurationConstant AUTH_EVENT_LISTENERS = new EcasConfigurationConstant("authEventListeners");

    public static final EcasConfigurationConstant CONFIGURATION_ORDER = new EcasConfigurationConstant("configurationOrder");

    public static final EcasConfigurationConstant ECAS_BASE_URL = new EcasConfigurationConstant("ecasBaseUrl");
    public static final EcasConfigurationConstant INIT_SIGNATURE_URL = new EcasConfigurationConstant("initSignatureUrl");
    public static final EcasConfigurationConstant SIGNATURE_URL = new EcasConfigurationConstant("signatureUrl");
    public static final EcasConfigurationConstant RETRIEVE_SIGNATURE_URL = new EcasConfigurationConstant("retrieveSignatureUrl");
    public static final EcasConfigurationConstant TRANSACTION_URL = new EcasConfigurationConstant("transactionUrl");
    public static final EcasConfigurationConstant CERTIFICATE_REVOCATION_URL = new EcasConfigurationConstant("certificateRevocationUrl");

    public static final EcasConfigurationConstant CONFIGURATION_ID = new EcasConfigurationConstant("configurationId");
    public static final EcasConfigurationConstant REQUESTING_USER_DETAILS = new EcasConfigurationConstant("requestingUserDetails");

    public static final EcasConfigurationConstant SERVER_PROTOCOL = new EcasConfigurationConstant("serverProtocol");
    public static final EcasConfigurationConstant SERVER_CONTEXT_ROOT = new EcasConfigurationConstant("serverContextPath");
    public static final EcasConfigurationConstant SERVICE_RESOLVER = new EcasConfigurationConstant("serviceResolver");

    /**
     * fromKey and fromParameter also return this constant, and PARAM_VALUE_PREFIX below, for any
     * key that only starts with its lowercased text, so it stands for a family of suffixed keys as
     * well as its own exact key.
     */
    public static final EcasConfigurationConstant PARAM_NAME_PREFIX = new EcasConfigurationConstant("param.name");
    public static final EcasConfigurationConstant PARAM_VALUE_PREFIX = new EcasConfigurationConstant("param.value");
    public static final EcasConfigurationConstant PARAMS = new EcasConfigurationConstant("params");
    public static final EcasConfigurationConstant PARAM = new EcasConfigurationConstant("param");
    public static final EcasConfigurationConstant NAME = new EcasConfigurationConstant("name");
    public static final EcasConfigurationConstant VALUE = new EcasConfigurationConstant("value");

    public static final EcasConfigurationConstant CONFIG_FILE = new EcasConfigurationConstant("configFile");
    public static final EcasConfigurationConstant LOGIN_DATE_VALIDATOR = new EcasConfigurationConstant("loginDateValidator");
    public static final EcasConfigurationConstant RE_SUBMIT_POSTS = new EcasConfigurationConstant("reSubmitPosts");
    public static final EcasConfigurationConstant HTTP_REDIRECTOR = new EcasConfigurationConstant("httpRedirector");
    public static final EcasConfigurationConstant INIT_LOGIN_URL = new EcasConfigurationConstant("initLoginUrl");

	/** Trust the Subject
	 */
	public static final EcasConfigurationConstant TRUST_NON_ECAS_JEE_SUBJECT = new EcasConfigurationConstant("trustNonEcasJEESubject");

	public static final EcasConfigurationConstant ACCEPTED_TICKET_TYPES = new EcasConfigurationConstant("acceptedTicketTypes");
	public static final EcasConfigurationConstant ASSURANCE_LEVEL = new EcasConfigurationConstant("assuranceLevel");
	public static final EcasConfigurationConstant PROXY_GRANTING_PROTOCOL = new EcasConfigurationConstant("proxyGrantingProtocol");

    public static final EcasConfigurationConstant TRUSTED_CERTIFICATES = new EcasConfigurationConstant("trustedCertificates");
    public static final EcasConfigurationConstant TRUSTED_CERTIFICATE = new EcasConfigurationConstant("trustedCertificate");

    public static final EcasConfigurationConstant ECAS_SERVER_DIRECT_HOST_NAME = new EcasConfigurationConstant("ecasServerDirectHostName");
    public static final EcasConfigurationConstant ECAS_SERVER_DIRECT_ONE_WAY_SSL_PORT = new EcasConfigurationConstant("ecasServerDirectOneWaySslPort");
    public static final EcasConfigurationConstant ECAS_SERVER_DIRECT_TWO_WAY_SSL_PORT = new EcasConfigurationConstant("ecasServerDirectTwoWaySslPort");
    public static final EcasConfigurationConstant ECAS_SERVER_REVERSE_PROXY_HOST_NAME = new EcasConfigurationConstant("ecasServerReverseProxyHostName");
    public static final EcasConfigurationConstant ECAS_SERVER_REVERSE_PROXY_PORT = new EcasConfigurationConstant("ecasServerReverseProxyPort");

	public static final EcasConfigurationConstant APPLICATION_SECURITY_LEVEL = new EcasConfigurationConstant("applicationSecurityLevel");
	public static final EcasConfigurationConstant NEGOTIATE_PRIVATE_SERVICE_TICKET = new EcasConfigurationConstant("negotiatePrivateServiceTicket");
    public static final EcasConfigurationConstant ADVANCED_HTTP_SESSION_MANAGEMENT = new EcasConfigurationConstant("advancedHttpSessionManagement");
    public static final EcasConfigurationConstant TICKET_RESOLVER = new EcasConfigurationConstant("ticketResolver");
    /**
     * A constant added here must also go into VALUES at the matching position, because ordinals
     * follow declaration order and readResolve indexes VALUES by ordinal; a gap or reordering
     * would resolve a deserialized copy to a different constant.
     */
    public static final EcasConfigurationConstant REDIRECTION_INTERCEPTORS = new EcasConfigurationConstant("redirectionInterceptors");

    /**
     * Construct the Constant with the display value.
     *
     * @param display to display value for the object.
     */
    private EcasConfigurationConstant(final String display) {
        // The static fields above are the only callers, so the instance set is fixed after class
        // initialization. They run before the later nextOrdinal = 0 initializer, so the counter
        // starts at its default 0, gives 0 to ECAS_PREFIX and 1 to ACCEPT_STRENGTHS, and is set
        // back to 0 once all are built.
        super(display);
    }

    // ---------------------------------------------- Typesafe enumeration Part

    /**
     * The *ordinal* for the next new object.
     */
    private static int nextOrdinal = 0;

    /**
     * This object's ordinal.
     */
    private final int ordinal = nextOrdinal++;

    /**
     * The values for the series.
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

    };

    /**
     * Special case of accept strength since there are two ways to set it
     */
    private static final String ACCEPT_STRENGTH_KEY = "acceptStrength";

    /**
     * Map keyed by values pointing to enum objects.
     */
    private static final Map FROM_KEY;
    /**
     * Map keyed by Parameters to enum objects.
     */
    private static final Map FROM_PARAM;

    static {
        // Both maps use lowercased keys, so a lookup matches regardless of case once the caller's
        // input is lowercased the same way.
        final Map keys = new HashMap(VALUES.length);
        final Map params = new HashMap(VALUES.length);
        // index 0 is ECAS_PREFIX itself, which is not a key
        for (int i = 1; i < VALUES.length; ++i) {
            keys.put(VALUES[i].toString().toLowerCase(), VALUES[i]);
            // The parameter form is the lowercased ECAS_PREFIX text, a dot, then the lowercased
            // key, so a bare key and its prefixed parameter resolve to the same constant.
            params.put(ECAS_PREFIX.toString().toLowerCase() + "." + VALUES[i].toString().toLowerCase(), VALUES[i]);
        }

        // "acceptStrength", without the final s, is an alias. Both "acceptstrength" and the
        // lowercased ACCEPT_STRENGTHS text resolve to ACCEPT_STRENGTHS, in bare and prefixed form.
        keys.put(ACCEPT_STRENGTH_KEY.toLowerCase(), ACCEPT_STRENGTHS);
        params.put(ECAS_PREFIX.toString().toLowerCase() + "." + ACCEPT_STRENGTH_KEY.toLowerCase(), ACCEPT_STRENGTHS);

        // Wrapped read-only, so code that calls fromKey and fromParameter cannot change the
        // mappings after class initialization.
        FROM_KEY = Collections.unmodifiableMap(keys);
        FROM_PARAM = Collections.unmodifiableMap(params);
    }

    /**
     * Resolve a deserialized object to the canonical constant.
     * @return the object.
     * @exception ObjectStreamException when reading byte streams.
     */
    Object readResolve() throws ObjectStreamException {
        // A deserialized copy carries the ordinal it was written with, and returning
        // VALUES[ordinal] swaps it for the live constant, so identity comparisons with == still
        // hold. An ordinal outside VALUES throws ArrayIndexOutOfBoundsException.
        return VALUES[ordinal];
    } // method readResolve

    /**
     * Create {@link EcasConfigurationConstant} object from the {@link String} value.
     *
     * @param key is the key for the {@link EcasConfigurationConstant}
     * @return the instance of {@link EcasConfigurationConstant}
     */
    public static EcasConfigurationConstant fromKey(final String key) {
        // A null key throws NullPointerException at trim(). Surrounding spaces and letter case are
        // ignored here, e.g. " AcceptStrength " becomes "acceptstrength", hits the alias entry and
        // returns ACCEPT_STRENGTHS. The plain ECAS_PREFIX text is not in this map because the loop
        // starts at index 1.
        final EcasConfigurationConstant result = (EcasConfigurationConstant) FROM_KEY.get(key.trim().toLowerCase());

        if (null != result) {
            return result;
        }

        // This is reached only when no exact key matched. The prefix test runs on the key as
        // passed in, not on the trimmed and lowercased form, so it matches keys whose start
        // already equals the lowercased PARAM_NAME_PREFIX text, for example that text followed by
        // ".1".
        if (key.startsWith(PARAM_NAME_PREFIX.toString().toLowerCase())) {
            return PARAM_NAME_PREFIX;
        }

        // The value-prefix family is checked only after the name-prefix family fails.
        if (key.startsWith(PARAM_VALUE_PREFIX.toString().toLowerCase())) {
            return PARAM_VALUE_PREFIX;
        }

        // An unknown key yields null rather than an exception, so callers must test the result
        // before using it.
        return null;
    }

    /**
     * Create {@link EcasConfigurationConstant} object from the Parameter of {@link String} value.
     *
     * @param parameter is the parameter of the {@link EcasConfigurationConstant}
     * @return the instance of {@link EcasConfigurationConstant}
     */
    public static EcasConfigurationConstant fromParameter(final String parameter) {
        // This is the same lookup against the prefixed map. The lowercased ECAS_PREFIX text plus
        // ".acceptStrength", in any case and with surrounding spaces, returns ACCEPT_STRENGTHS.
        // The bare prefix text alone matches nothing, since index 0 was skipped.
        final EcasConfigurationConstant result = (EcasConfigurationConstant) FROM_PARAM.get(parameter.trim().toLowerCase());

        if (null != result) {
            return result;
        }

        // The prefixed name-prefix text is rebuilt on each call and tested against the untrimmed
        // parameter, mirroring the bare-key fallback in fromKey.
        if (parameter.startsWith(ECAS_PREFIX.toString().toLowerCase() + "." + PARAM_NAME_PREFIX.toString().toLowerCase())) {
            return PARAM_NAME_PREFIX;
        }

        if (parameter.startsWith(ECAS_PREFIX.toString().toLowerCase() + "." + PARAM_VALUE_PREFIX.toString().toLowerCase())) {
            return PARAM_VALUE_PREFIX;
        }

        // A bare key without the ECAS_PREFIX part also ends here as null, because only FROM_KEY
        // holds bare keys.
        return null;
    }
    
}
