package eu.zalsatro.digit.ecas.client.configuration;

import eu.zalsatro.digit.ecas.client.constants.ApplicationSecurityLevel;
import eu.zalsatro.digit.ecas.client.constants.AssuranceLevel;
import eu.zalsatro.digit.ecas.client.constants.DefaultValue;
import eu.zalsatro.digit.ecas.client.constants.EcasConfigurationConstant;
import eu.zalsatro.digit.ecas.client.constants.ProxyGrantingProtocol;
import eu.zalsatro.digit.ecas.client.constants.Strength;
import eu.zalsatro.digit.ecas.client.constants.TicketType;
import eu.zalsatro.digit.ecas.client.http.HttpRedirector;
import eu.zalsatro.digit.ecas.client.resolver.service.ServiceResolver;
import eu.zalsatro.digit.ecas.client.resolver.ticket.TicketResolver;
import eu.zalsatro.digit.ecas.client.session.SingleSignOutHandler;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfig;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfigIntf;
import eu.zalsatro.digit.ecas.client.validation.ExtendedUserDetailsTypeMapper;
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
 * Configuration specific to an ECAS application.
 * <p/>
 * <h4>Supported properties</h4>
 * <table border="1" width="100%" summary="Supported properties">
 * <thead>
 * <tr>
 * <th><strong>ECAS parameter name</strong></th>
 * <th><strong>Description</strong></th>
 * </tr>
 * </thead>
 * <tbody>
 * <tr>
 * <td valign="top">serverPort</td>
 * <td>The TCP port of the server.</td>
 * </tr>
 * <tr>
 * <td valign="top">serverSSLPort</td>
 * <td>The SSL TCP port of the server.</td>
 * </tr>
 * <tr>
 * <td valign="top">serviceUrl</td>
 * <td>The URL of this application as seen by an external user.</td>
 * </tr>
 * <tr>
 * <td valign="top">serverContextPath</td>
 * <td>The path of the application context.</td>
 * </tr>
 * <tr>
 * <td valign="top">proxyCallbackUrl</td>
 * <td>The proxy callback URL of this application.</td>
 * </tr>
 * <tr>
 * <td valign="top">applicationServer</td>
 * <td>Defaults to <code>weblogic</code>. The application server this application is running on.</td>
 * </tr>
 * <tr>
 * <td valign="top">maxConnections</td>
 * <td>Maximum number of allowed HTTP Client connections in total, i.e. for all clients (Default is
 * 2).</td>
 * </tr>
 * <tr>
 * <td valign="top">connectionTimeout</td>
 * <td>User specified IO timeout in milliseconds (Default is 180000, i.e. 3 minutes).</td>
 * </tr>
 * <tr>
 * <td valign="top">strictSSLHostnameVerification</td>
 * <td>Indicates if the SSL hostname verification will be strict.</td>
 * </tr>
 * <tr>
 * <td valign="top">proxyChainTrustHandler</td>
 * <td>Self defined <b>ProxyChainTrustHandlerIntf</b> implementation.</td>
 * </tr>
 * <tr>
 * <td valign="top">groups</td>
 * <td>A comma separated list of the required groups.</td>
 * </tr>
 * <tr>
 * <td valign="top">acceptStrengths</td>
 * <td>A comma separated list of the acceptable authentication strengths.</td>
 * </tr>
 * <tr>
 * <td valign="top">forcingRenew</td>
 * <td>True means users <b>will</b> be re-prompted for their login credentials.</td>
 * </tr>
 * <tr>
 * <td valign="top">authorizedProxies</td>
 * <td>A comma separated list of the proxy URLs that this application will allow tickets from.</td>
 * </tr>
 * <tr>
 * <td valign="top">ecasBaseUrl</td>
 * <td>The URL of ECAS Server instance.</td>
 * </tr>
 * <tr>
 * <td valign="top">loginUrl</td>
 * <td>The URL of ECAS login page.</td>
 * </tr>
 * <tr>
 * <td valign="top">validateUrl</td>
 * <td>The URL used to validate the ticket.</td>
 * </tr>
 * <tr>
 * <td valign="top">proxyUrl</td>
 * <td>The URL used to retrieve a proxy ticket for the given proxy granting ticket.</td>
 * </tr>
 * <tr>
 * <td valign="middle">extraGroupHandler</td>
 * <td>An implementation of <b>ExtraGroupHandlerIntf</b> used to retrieve additional groups for the user
 * using some means other than ECAS.</td>
 * </tr>
 * <tr>
 * <td valign="top">authEventListeners</td>
 * <td>List of user defined authentication event listeners called after the user authenticates.</td>
 * </tr>
 * <tr>
 * <td valign="top">configurationOrder</td>
 * <td>Order of this configuration in the <b>configuration chain</b>.</td>
 * </tr>
 * </tbody>
 * </table>
 */
public class EcasConfiguration extends CasConfiguration implements EcasConfigurationIntf, Serializable {

	/** For the purposes of reserialization. */
	private static final long serialVersionUID = 915365224508265682L;

	/* Parameters to get from an ECAS or CAS property file. */

	/** ECAS config parameters prefix. */
	public static final String ECAS_PREFIX = EcasConfigurationConstant.ECAS_PREFIX.toString();

	/** Key for the server port. */
	public static final String SERVER_PORT_KEY = EcasConfigurationConstant.SERVER_PORT.toString();
	/** Parameter name of the server port. */
	public static final String SERVER_PORT_PARAM = new StringBuffer().append(ECAS_PREFIX).append('.').append(SERVER_PORT_KEY).toString();

	/** Key for the SSL server port. */
	public static final String SERVER_SSL_PORT_KEY = EcasConfigurationConstant.SERVER_SSL_PORT.toString();
	/** Parameter name of the SSL server port. */
	public static final String SERVER_SSL_PORT_PARAM = new StringBuffer().append(ECAS_PREFIX).append('.').append(SERVER_SSL_PORT_KEY).toString();

	/** Key for the list of proxies that we should trust when accumulating a proxy chain. */
	public static final String AUTHORIZED_PROXIES_KEY = EcasConfigurationConstant.AUTHORIZED_PROXIES.toString();
	/** Parameter name of the list of proxies that we should trust when accumulating a proxy chain. */
	public static final String AUTHORIZED_PROXIES_PARAM = new StringBuffer().append(ECAS_PREFIX).append('.').append(AUTHORIZED_PROXIES_KEY).toString();
	/** Key for a trusted proxy. */
	public static final String PROXY_KEY = "proxy";
	/** Proxy delimeter. */
	public static final String PROXY_DELIM = ",";

	/** Key for ProxyChainTrustHandler. */
	public static final String PROXY_CHAIN_TRUST_HANDLER_KEY = EcasConfigurationConstant.PROXY_CHAIN_TRUST_HANDLER.toString();
	/** Parameter name of ProxyChainTrustHandler. */
	public static final String PROXY_CHAIN_TRUST_HANDLER_PARAM = new StringBuffer().append(ECAS_PREFIX).append('.').append(PROXY_CHAIN_TRUST_HANDLER_KEY).toString();

	/** Key for proxy callback URL. */
	public static final String PROXY_CALLBACK_URL_KEY = EcasConfigurationConstant.PROXY_CALLBACK_URL.toString();
	/** Parameter name of proxy callback URL. */
	public static final String PROXY_CALLBACK_URL_PARAM = new StringBuffer().append(ECAS_PREFIX).append('.').append(PROXY_CALLBACK_URL_KEY).toString();

	/** Key for Application Server. */
	public static final String APPLICATION_SERVER_KEY = EcasConfigurationConstant.APPLICATION_SERVER.toString();
	/** Parameter name of Application Server. */
	public static final String APPLICATION_SERVER_PARAM = new StringBuffer().append(ECAS_PREFIX).append('.').append(APPLICATION_SERVER_KEY).toString();
	/** Application Server default value. */
	public static final String APPLICATION_SERVER_DEFAULT_VALUE = "weblogic";

	/** Key for additional groups of the user. */
	public static final String GROUPS_KEY = EcasConfigurationConstant.GROUPS.toString();
	/** Parameter name of the additional groups of the user. */
	public static final String GROUPS_PARAM = new StringBuffer().append(ECAS_PREFIX).append('.').append(GROUPS_KEY).toString();
	/** Key for a group. */
	public static final String GROUP_KEY = "group";
	/** Group delimeter. */
	public static final String GROUP_DELIM = ",";

	/** Key for accepted authentication strengths for the authentication tickets. */
	public static final String ACCEPT_STRENGTHS_KEY = EcasConfigurationConstant.ACCEPT_STRENGTHS.toString();
	/** Key for the acceptable authentication strength. */
	public static final String ACCEPT_STRENGTH_KEY = "acceptStrength";
	/** Parameter name for accepted authentication strengthts for the authentication tickets. */
	public static final String ACCEPT_STRENGTHS_PARAM = new StringBuffer().append(ECAS_PREFIX).append('.').append(ACCEPT_STRENGTHS_KEY).toString();
	/** Parameter name for the acceptable authentication strength. */
	public static final String ACCEPT_STRENGTH_PARAM = new StringBuffer().append(ECAS_PREFIX).append('.').append(ACCEPT_STRENGTH_KEY).toString();
	/** Key for an accepted strength of the ticket. */
	public static final String STRENGTH_KEY = "strength";
	/** Strength delimeter. */
	public static final String STRENGTH_DELIM = ",";

	/** Key for max number of HTTP connections. */
	public static final String MAX_CONNECTIONS_KEY = EcasConfigurationConstant.MAX_CONNECTIONS.toString();
	/** Parameter name of max number of HTTP connections. */
	public static final String MAX_CONNECTIONS_PARAM = new StringBuffer().append(ECAS_PREFIX).append('.').append(MAX_CONNECTIONS_KEY).toString();
	/** Max number of HTTP connections default value. */
	public static final int MAX_CONNECTIONS_DEFAULT_VALUE = 2;

	/** Key for connection timeout. */
	public static final String CONNECTION_TIMEOUT_KEY = EcasConfigurationConstant.CONNECTION_TIMEOUT.toString();
	/** Parameter name of connection timeout. */
	public static final String CONNECTION_TIMEOUT_PARAM = new StringBuffer().append(ECAS_PREFIX).append('.').append(CONNECTION_TIMEOUT_KEY).toString();
	/** Connection timeout default value. */
	public static final int CONNECTION_TIMEOUT_DEFAULT_VALUE = 180000;

	/** Key for a flag to configure if the hostname of the SSL Server is verified strictly. */
	public static final String STRICT_SSL_HOSTNAME_VERIFICATION_KEY = EcasConfigurationConstant.STRICT_SSL_HOSTNAME_VERIFICATION.toString();
	/** Parameter name of a flag to configure if the hostname of the SSL Server is verified strictly. */
	public static final String STRICT_SSL_HOSTNAME_VERIFICATION_PARAM = new StringBuffer().append(ECAS_PREFIX).append('.').append(STRICT_SSL_HOSTNAME_VERIFICATION_KEY).toString();
	/** Default value of the flag to configure if the hostname of the SSL Server is verified strictly. */
	public static final Boolean STRICT_SSL_HOSTNAME_VERIFICATION_DEFAULT_VALUE = Boolean.TRUE;

	/** Key for extra group handler. */
	public static final String EXTRA_GROUP_HANDLER_KEY = EcasConfigurationConstant.EXTRA_GROUP_HANDLER.toString();
	/** Parameter name of extra group handler. */
	public static final String EXTRA_GROUP_HANDLER_PARAM = new StringBuffer().append(ECAS_PREFIX).append('.').append(EXTRA_GROUP_HANDLER_KEY).toString();

	/** Key for register comma separated auth event listeners. */
	public static final String AUTH_EVENT_LISTENERS_KEY = EcasConfigurationConstant.AUTH_EVENT_LISTENERS.toString();
	/** Parameter name of the parameter to register comma separated auth event listeners. */
	public static final String AUTH_EVENT_LISTENERS_PARAM = new StringBuffer().append(ECAS_PREFIX).append('.').append(AUTH_EVENT_LISTENERS_KEY).toString();
	/** Authetication event listeners delimeter. */
	public static final String AUTH_EVENT_LISTENERS_DELIM = ",";
	/** Authetication event listener. */
	public static final String LISTENER_KEY = "listener";

	/** Key for configuration order. */
	public static final String CONFIGURATION_ORDER_KEY = EcasConfigurationConstant.CONFIGURATION_ORDER.toString();
	/** Parameter name of the configuration order. */
	public static final String CONFIGURATION_ORDER_PARAM = new StringBuffer().append(ECAS_PREFIX).append('.').append(CONFIGURATION_ORDER_KEY).toString();
	/** Configuration order default value. */
	public static final ConfigurationChain CONFIGURATION_ORDER_DEFAULT_VALUE = ConfigurationChain.Default.INSTANCE;

	/** Key for ECAS base URL. */
	public static final String ECAS_BASE_URL_KEY = EcasConfigurationConstant.ECAS_BASE_URL.toString();
	/** Parameter name of the ECAS base URL. */
	public static final String ECAS_BASE_URL_PARAM = new StringBuffer().append(ECAS_PREFIX).append('.').append(ECAS_BASE_URL_KEY).toString();
	/** ECAS base URL default value. */
	public static final String ECAS_BASE_URL_DEFAULT_VALUE = "https://ecas.example:7002";

	/** Key for init signature URL. */
	public static final String INIT_SIGNATURE_URL_KEY = EcasConfigurationConstant.INIT_SIGNATURE_URL.toString();
	/** Parameter name of the init signature URL. */
	public static final String INIT_SIGNATURE_URL_PARAM = new StringBuffer().append(ECAS_PREFIX).append('.').append(INIT_SIGNATURE_URL_KEY).toString();
	/** Init signature URL default value. */
	public static final String INIT_SIGNATURE_URL_DEFAULT_VALUE = "/cas/signature/init";

	/** Key for signature URL. */
	public static final String SIGNATURE_URL_KEY = EcasConfigurationConstant.SIGNATURE_URL.toString();
	/** Parameter name of the signature URL. */
	public static final String SIGNATURE_URL_PARAM = new StringBuffer().append(ECAS_PREFIX).append('.').append(SIGNATURE_URL_KEY).toString();
	/** Signature URL default value. */
	public static final String SIGNATURE_URL_DEFAULT_VALUE = "/cas/signature/sign.do";

	/** Key for retrieve signature URL. */
	public static final String RETRIEVE_SIGNATURE_URL_KEY = EcasConfigurationConstant.RETRIEVE_SIGNATURE_URL.toString();
	/** Parameter name of the retrieve signature URL. */
	public static final String RETRIEVE_SIGNATURE_URL_PARAM = new StringBuffer().append(ECAS_PREFIX).append('.').append(RETRIEVE_SIGNATURE_URL_KEY).toString();
	/** Retrieve signature URL default value. */
	public static final String RETRIEVE_SIGNATURE_URL_DEFAULT_VALUE = "/cas/signature/get";

	/** Key for transaction URL. */
	public static final String TRANSACTION_URL_KEY = EcasConfigurationConstant.TRANSACTION_URL.toString();
	/** Parameter name of the transaction URL. */
	public static final String TRANSACTION_URL_PARAM = new StringBuffer().append(ECAS_PREFIX).append('.').append(TRANSACTION_URL_KEY).toString();
	/** Transaction URL default value. */
	public static final String TRANSACTION_URL_DEFAULT_VALUE = "/cas/transaction/sign";

	/** Key for certificate revocation URL. */
	public static final String CERTIFICATE_REVOCATION_URL_KEY = EcasConfigurationConstant.CERTIFICATE_REVOCATION_URL.toString();
	/** Parameter name of the certificate revocation URL. */
	public static final String CERTIFICATE_REVOCATION_URL_PARAM = new StringBuffer().append(ECAS_PREFIX).append('.').append(CERTIFICATE_REVOCATION_URL_KEY).toString();
	/** Certificate revocation URL default value. */
	public static final String CERTIFICATE_REVOCATION_URL_DEFAULT_VALUE = "/cas/signature/certValidate";

	/** Key for ECAS configuration name. */
	public static final String CONFIGURATION_ID_KEY = EcasConfigurationConstant.CONFIGURATION_ID.toString();
	/** Parameter name of the ECAS configuration name. */
	public static final String CONFIGURATION_ID_PARAM = new StringBuffer().append(ECAS_PREFIX).append('.').append(CONFIGURATION_ID_KEY).toString();

	/** Key for flag to request user details. */
	public static final String REQUESTING_USER_DETAILS_KEY = EcasConfigurationConstant.REQUESTING_USER_DETAILS.toString();
	/** Parameter name of the flag to request user details. */
	public static final String REQUESTING_USER_DETAILS_PARAM = new StringBuffer().append(ECAS_PREFIX).append('.').append(REQUESTING_USER_DETAILS_KEY).toString();

	/** Key for server protocol. */
	public static final String SERVER_PROTOCOL_KEY = EcasConfigurationConstant.SERVER_PROTOCOL.toString();
	/** Parameter name of the server protocol. */
	public static final String SERVER_PROTOCOL_PARAM = new StringBuffer().append(ECAS_PREFIX).append('.').append(SERVER_PROTOCOL_KEY).toString();

	/** Key for server context root. */
	public static final String SERVER_CONTEXT_ROOT_KEY = EcasConfigurationConstant.SERVER_CONTEXT_ROOT.toString();
	/** Parameter name of the server context root. */
	public static final String SERVER_CONTEXT_ROOT_PARAM = new StringBuffer().append(ECAS_PREFIX).append('.').append(SERVER_CONTEXT_ROOT_KEY).toString();

	/** Key for service resolver. */
	public static final String SERVICE_RESOLVER_KEY = EcasConfigurationConstant.SERVICE_RESOLVER.toString();
	/** Parameter name of the service resolver. */
	public static final String SERVICE_RESOLVER_PARAM = new StringBuffer().append(ECAS_PREFIX).append('.').append(SERVICE_RESOLVER_KEY).toString();

	/** Key for parameter name prefix used to pass parameters to ECAS with user info. */
	public static final String PARAM_NAME_PREFIX_KEY = EcasConfigurationConstant.PARAM_NAME_PREFIX.toString();
	/** Parameter name of the parameter name prefix used to pass parameters to ECAS with user info. */
	public static final String PARAM_NAME_PREFIX_PARAM = new StringBuffer().append(ECAS_PREFIX).append('.').append(PARAM_NAME_PREFIX_KEY).toString();

	/** Key for parameter value prefix used to pass parameters to ECAS with user info. */
	public static final String PARAM_VALUE_PREFIX_KEY = EcasConfigurationConstant.PARAM_VALUE_PREFIX.toString();
	/** Parameter name of the parameter value prefix used to pass parameters to ECAS with user info. */
	public static final String PARAM_VALUE_PREFIX_PARAM = new StringBuffer().append(ECAS_PREFIX).append('.').append(PARAM_VALUE_PREFIX_KEY).toString();

	/** Key for optional login date validator. */
	public static final String LOGIN_DATE_VALIDATOR_KEY = EcasConfigurationConstant.LOGIN_DATE_VALIDATOR.toString();
	/** Parameter name of the optional login date validator. */
	public static final String LOGIN_DATE_VALIDATOR_PARAM = new StringBuffer().append(ECAS_PREFIX).append('.').append(LOGIN_DATE_VALIDATOR_KEY).toString();

	/** Key for POST re-submission. */
	public static final String RE_SUBMIT_POSTS_KEY = EcasConfigurationConstant.RE_SUBMIT_POSTS.toString();
	/** Parameter name of the POST re-submission. */
	public static final String RE_SUBMIT_POSTS_PARAM = new StringBuffer().append(ECAS_PREFIX).append('.').append(RE_SUBMIT_POSTS_KEY).toString();
	/** POST re-submission default value. */
	public static final Boolean RE_SUBMIT_POSTS_DEFAULT_VALUE = Boolean.FALSE;

	/** Key for httpRedirector interface implementation. */
	public static final String HTTP_REDIRECTOR_KEY = EcasConfigurationConstant.HTTP_REDIRECTOR.toString();
	/** Parameter name of the httpRedirector interface implementation. */
	public static final String HTTP_REDIRECTOR_PARAM = new StringBuffer().append(ECAS_PREFIX).append('.').append(HTTP_REDIRECTOR_KEY).toString();

	/** Key for init login URL. */
	public static final String INIT_LOGIN_URL_KEY = EcasConfigurationConstant.INIT_LOGIN_URL.toString();
	/** Parameter name of the init login URL. */
	public static final String INIT_LOGIN_URL_PARAM = new StringBuffer().append(ECAS_PREFIX).append('.').append(INIT_LOGIN_URL_KEY).toString();
	/** Init login URL default value. */
	public static final String INIT_LOGIN_URL_DEFAULT_VALUE = "/cas/login/init";

	/** Key for a flag to make filter trust the principal of JEE environment even if it was authenticated without ECAS. */
	public static final String TRUST_NON_ECAS_JEE_SUBJECT_KEY = EcasConfigurationConstant.TRUST_NON_ECAS_JEE_SUBJECT.toString();
	/** Parameter name of a flag to make filter trust the principal of JEE environment even if it was authenticated without ECAS. */
	public static final String TRUST_NON_ECAS_JEE_SUBJECT_PARAM = new StringBuffer().append(ECAS_PREFIX).append('.').append(TRUST_NON_ECAS_JEE_SUBJECT_KEY).toString();
	/** A flag to make filter trust the principal of JEE environment even if it was authenticated without ECAS default value. */
	public static final Boolean TRUST_NON_ECAS_JEE_SUBJECT_DEFAULT_VALUE = Boolean.FALSE;

	/** Key for accepted ticket types. */
	public static final String ACCEPTED_TICKET_TYPES_KEY = EcasConfigurationConstant.ACCEPTED_TICKET_TYPES.toString();
	/** Key for the accepted ticket type. */
	public static final String TICKET_TYPE_KEY = "ticketType";
	/** Parameter name for accepted ticket types. */
	public static final String ACCEPTED_TICKET_TYPES_PARAM = new StringBuffer().append(ECAS_PREFIX).append('.').append(ACCEPTED_TICKET_TYPES_KEY).toString();
	/** Ticket type delimeter. */
	public static final String ACCEPTED_TICKET_TYPES_DELIM = ",";
	/** Accepted ticket types default value. */
	public static final Set ACCEPTED_TICKET_TYPES_DEFAULT_VALUE;

	// Set default accepted ticket types: service and proxy.
	static {
		// The default set is built once for the whole class, and every new instance starts with
		// this same object in acceptedTicketTypes. Wrapping it with Collections.unmodifiableSet
		// stops one configuration from changing the default for all others: add or remove through
		// the wrapper throws UnsupportedOperationException. Code that needs other ticket types
		// must pass a new set to setAcceptedTicketTypes. HashSet gives no fixed iteration order,
		// so the two types may print in either order in toString.
		final Set ticketTypes = new HashSet();
		ticketTypes.add(TicketType.SERVICE_TICKET);
		ticketTypes.add(TicketType.PROXY_TICKET);
		// The constant is final and gets its value only here, when the class is initialised. No
		// instance can exist before this line runs, so every field initializer that reads the
		// constant sees the wrapped set, never null.
		ACCEPTED_TICKET_TYPES_DEFAULT_VALUE = Collections.unmodifiableSet(ticketTypes);
	}

	/** Key for assurance level. */
	public static final String ASSURANCE_LEVEL_KEY = EcasConfigurationConstant.ASSURANCE_LEVEL.toString();
	/** Parameter name of the assurance level. */
	public static final String ASSURANCE_LEVEL_PARAM = new StringBuffer().append(ECAS_PREFIX).append('.').append(ASSURANCE_LEVEL_KEY).toString();
	/** Assurance level default value. */
	public static final AssuranceLevel ASSURANCE_LEVEL_DEFAULT_VALUE = AssuranceLevel.TOP;

	/** Key for proxy granting protocol. */
	public static final String PROXY_GRANTING_PROTOCOL_KEY = EcasConfigurationConstant.PROXY_GRANTING_PROTOCOL.toString();
	/** Parameter name of the proxy granting protocol. */
	public static final String PROXY_GRANTING_PROTOCOL_PARAM = new StringBuffer().append(ECAS_PREFIX).append('.').append(PROXY_GRANTING_PROTOCOL_KEY).toString();
	/** Proxy granting protocol default value. */
	public static final ProxyGrantingProtocol PROXY_GRANTING_PROTOCOL_DEFAULT_VALUE = null;

	/** Key for set of trusted certificates. */
	public static final String TRUSTED_CERTIFICATES_KEY = EcasConfigurationConstant.TRUSTED_CERTIFICATES.toString();
	/** Parameter name for set of trusted certificates. */
	public static final String TRUSTED_CERTIFICATES_PARAM = new StringBuffer().append(ECAS_PREFIX).append('.').append(TRUSTED_CERTIFICATES_KEY).toString();
	/** Name of trusted certificate key. */
	public static final String TRUSTED_CERTIFICATE_KEY = EcasConfigurationConstant.TRUSTED_CERTIFICATE.toString();
	/** Trusted certificates delimeter. */
	public static final String TRUSTED_CERTIFICATE_DELIM = ",";

	/** Key for ECAS host name. */
	public static final String ECAS_SERVER_DIRECT_HOST_NAME_KEY = EcasConfigurationConstant.ECAS_SERVER_DIRECT_HOST_NAME.toString();
	/** Parameter name for ECAS host name. */
	public static final String ECAS_SERVER_DIRECT_HOST_NAME_PARAM = new StringBuffer().append(ECAS_PREFIX).append('.').append(ECAS_SERVER_DIRECT_HOST_NAME_KEY).toString();
	/** Default value for ECAS host name. */
	public static final String ECAS_SERVER_DIRECT_HOST_NAME_DEFAULT_VALUE = DefaultValue.ECAS_SERVER_DIRECT_HOST_NAME.toString();

	/** Key for ECAS one-way SSL port. */
	public static final String ECAS_SERVER_DIRECT_ONE_WAY_SSL_PORT_KEY = EcasConfigurationConstant.ECAS_SERVER_DIRECT_ONE_WAY_SSL_PORT.toString();
	/** Parameter name for ECAS one-way SSL port. */
	public static final String ECAS_SERVER_DIRECT_ONE_WAY_SSL_PORT_PARAM = new StringBuffer().append(ECAS_PREFIX).append('.').append(ECAS_SERVER_DIRECT_ONE_WAY_SSL_PORT_KEY).toString();
	/** Default value for ECAS one-way SSL port. */
	public static final int ECAS_SERVER_DIRECT_ONE_WAY_SSL_PORT_DEFAULT_VALUE = 7002;

	/** Key for ECAS direct two-way SSL port. */
	public static final String ECAS_SERVER_DIRECT_TWO_WAY_SSL_PORT_KEY = EcasConfigurationConstant.ECAS_SERVER_DIRECT_TWO_WAY_SSL_PORT.toString();
	/** Parameter name for ECAS direct two-way SSL port. */
	public static final String ECAS_SERVER_DIRECT_TWO_WAY_SSL_PORT_PARAM = new StringBuffer().append(ECAS_PREFIX).append('.').append(ECAS_SERVER_DIRECT_TWO_WAY_SSL_PORT_KEY).toString();
	/** Default value for ECAS direct two-way SSL port. */
	public static final int ECAS_SERVER_DIRECT_TWO_WAY_SSL_PORT_DEFAULT_VALUE = 7003;

	/** Key for ECAS reverse proxy host name. */
	public static final String ECAS_SERVER_REVERSE_PROXY_HOST_NAME_KEY = EcasConfigurationConstant.ECAS_SERVER_REVERSE_PROXY_HOST_NAME.toString();
	/** Parameter name for ECAS reverse proxy host name. */
	public static final String ECAS_SERVER_REVERSE_PROXY_HOST_NAME_PARAM = new StringBuffer().append(ECAS_PREFIX).append('.').append(ECAS_SERVER_REVERSE_PROXY_HOST_NAME_KEY).toString();

	/** Key for ECAS reverse proxy port. */
	public static final String ECAS_SERVER_REVERSE_PROXY_PORT_KEY = EcasConfigurationConstant.ECAS_SERVER_REVERSE_PROXY_PORT.toString();
	/** Parameter name for ECAS reverse proxy port. */
	public static final String ECAS_SERVER_REVERSE_PROXY_PORT_PARAM = new StringBuffer().append(ECAS_PREFIX).append('.').append(ECAS_SERVER_REVERSE_PROXY_PORT_KEY).toString();

	/** Key for application security level. */
	public static final String APPLICATION_SECURITY_LEVEL_KEY = EcasConfigurationConstant.APPLICATION_SECURITY_LEVEL.toString();
	/** Parameter name of the application security level. */
	public static final String APPLICATION_SECURITY_LEVEL_PARAM = new StringBuffer().append(ECAS_PREFIX).append('.').append(APPLICATION_SECURITY_LEVEL_KEY).toString();
	/** Application security level default value. */
	public static final ApplicationSecurityLevel APPLICATION_SECURITY_LEVEL_DEFAULT_VALUE = ApplicationSecurityLevel.NO_SECURITY;

	/** Key for a flag to make filter negotiate private service tickets. */
	public static final String NEGOTIATE_PRIVATE_SERVICE_TICKET_KEY = EcasConfigurationConstant.NEGOTIATE_PRIVATE_SERVICE_TICKET.toString();
	/** Parameter name of a flag to make filter negotiate private service tickets. */
	public static final String NEGOTIATE_PRIVATE_SERVICE_TICKET_PARAM = new StringBuffer().append(ECAS_PREFIX).append('.').append(NEGOTIATE_PRIVATE_SERVICE_TICKET_KEY).toString();
	/** A flag to make filter negotiate private service tickets default value. */
	public static final Boolean NEGOTIATE_PRIVATE_SERVICE_TICKET_DEFAULT_VALUE = Boolean.FALSE;

	/** Key for a flag to make filter manage session as part of its manual ticket validation functionality. */
	public static final String ADVANCED_HTTP_SESSION_MANAGEMENT_KEY = EcasConfigurationConstant.ADVANCED_HTTP_SESSION_MANAGEMENT.toString();
	/** Parameter name of a flag to make filter manage session as part of its manual ticket validation functionality. */
	public static final String ADVANCED_HTTP_SESSION_MANAGEMENT_PARAM = new StringBuffer().append(ECAS_PREFIX).append('.').append(ADVANCED_HTTP_SESSION_MANAGEMENT_KEY).toString();
	/** A flag to make filter manage session as part of its manual ticket validation functionality default value. */
	public static final Boolean ADVANCED_HTTP_SESSION_MANAGEMENT_DEFAULT_VALUE = Boolean.TRUE;

	/** Key for ticket resolver. */
	public static final String TICKET_RESOLVER_KEY = EcasConfigurationConstant.TICKET_RESOLVER.toString();
	/** Parameter name of the ticket resolver. */
	public static final String TICKET_RESOLVER_PARAM = new StringBuffer().append(ECAS_PREFIX).append('.').append(TICKET_RESOLVER_KEY).toString();

	/** Key for redirection interceptors. */
	public static final String REDIRECTION_INTERCEPTORS_KEY = EcasConfigurationConstant.REDIRECTION_INTERCEPTORS.toString();
	/** Parameter name for redirection interceptors. */
	public static final String REDIRECTION_INTERCEPTORS_PARAM = new StringBuffer().append(ECAS_PREFIX).append('.').append(REDIRECTION_INTERCEPTORS_KEY).toString();
	/** Redirection interceptors delimeter. */
	public static final String REDIRECTION_INTERCEPTORS_DELIM = ",";
	/** Single redirection interceptor key. */
	public static final String REDIRECTION_INTERCEPTOR_KEY = "redirectionInterceptor";

	/** Key for Extended User Details implementation class. */
	public static final String EXTENDED_USER_DETAILS_TYPE_MAPPER_KEY = EcasConfigurationConstant.EXTENDED_USER_DETAILS_TYPE_MAPPER.toString();
	/** Parameter name for Extended User Details implementation class. */
	public static final String EXTENDED_USER_DETAILS_TYPE_MAPPER_PARAM = new StringBuffer().append(ECAS_PREFIX).append('.').append(EXTENDED_USER_DETAILS_TYPE_MAPPER_KEY).toString();

	/** Key for single logout callback URL. */
	public static final String SINGLE_LOGOUT_CALLBACK_URL_KEY = EcasConfigurationConstant.SINGLE_LOGOUT_CALLBACK_URL.toString();
	/** Parameter name for single logout callback URL. */
	public static final String SINGLE_LOGOUT_CALLBACK_URL_PARAM = new StringBuffer().append(ECAS_PREFIX).append('.').append(SINGLE_LOGOUT_CALLBACK_URL_KEY).toString();

	/** Key for configuration adapter selector. */
	public static final String CONFIGURATION_ADAPTER_SELECTOR_KEY = EcasConfigurationConstant.CONFIGURATION_ADAPTER_SELECTOR.toString();
	/** Parameter name for configuration adapter selector. */
	public static final String CONFIGURATION_ADAPTER_SELECTOR_PARAM = new StringBuffer().append(ECAS_PREFIX).append('.').append(CONFIGURATION_ADAPTER_SELECTOR_KEY).toString();

	/** Key for base callback URL. */
	public static final String BASE_CALLBACK_URL_KEY = EcasConfigurationConstant.BASE_CALLBACK_URL.toString();
	/** Parameter name for base callback URL. */
	public static final String BASE_CALLBACK_URL_PARAM = new StringBuffer().append(ECAS_PREFIX).append('.').append(BASE_CALLBACK_URL_KEY).toString();

	/* Properties found in an ECAS property file. */

	/** Unique identifier for an ECAS configuration. */
	private String configurationId;

	/** Strengths of authentication we will accept. */
	private List acceptStrengths;

	/** Application server that ECAS Client is running on. */
	private String applicationServer = APPLICATION_SERVER_DEFAULT_VALUE;

	/** Proxies this application trusts. */
	private List authorizedProxies;

	/** Any additional groups (other than ECAS groups) that this user belongs to. */
	private List groups;

	/** The proxy callback URL. */
	private String proxyCallbackUrl;

	/** use to validate proxy chain trust. */
	private ProxyChainTrustHandlerIntf proxyChainTrustHandler;

	/** The application server TCP port. */
	private Integer serverPort;

	/** The application server SSL port. */
	private Integer serverSSLPort;

	/** Maximum number of allowed HTTP Client connections in total, i.e. for all client (Default is 2). */
	private Integer maxConnections = new Integer(MAX_CONNECTIONS_DEFAULT_VALUE);

	/** User specified IO timeout in milliseconds. */
	private Integer connectionTimeout = new Integer(CONNECTION_TIMEOUT_DEFAULT_VALUE);

	/** Flag used to configure if the hostname of the SSL Server must be verified strictly. */
	private Boolean strictSSLHostnameVerification = STRICT_SSL_HOSTNAME_VERIFICATION_DEFAULT_VALUE;

	/** Handler retrieving the additional (other than ECAS) groups of the user. */
	private ExtraGroupHandlerIntf extraGroupHandler;

	/** Used to store if URL should be secure. */
	private SecureURLConfig secureURLConfig;

	/** List of AuthenticationEventListenerIntf implementations called after user authenticates. */
	private List authEventListeners;

	/** Configuration order for the <b>configuration chain</b> mechanism. */
	private ConfigurationChain configurationOrder = CONFIGURATION_ORDER_DEFAULT_VALUE;

	/** The base URL for ECAS to contact. */
	private String ecasBaseUrl = ECAS_BASE_URL_DEFAULT_VALUE;

	/** Init signature URL. */
	private String initSignatureUrl = INIT_SIGNATURE_URL_DEFAULT_VALUE;

	/** Signature URL. */
	private String signatureUrl = SIGNATURE_URL_DEFAULT_VALUE;

	/** Retrieve signature URL. */
	private String retrieveSignatureUrl = RETRIEVE_SIGNATURE_URL_DEFAULT_VALUE;

	/** Transaction URL. */
	private String transactionUrl = TRANSACTION_URL_DEFAULT_VALUE;

	/** Certificate revocation URL. */
	private String certificateRevocationUrl = CERTIFICATE_REVOCATION_URL_DEFAULT_VALUE;

	/** specify if user details shall be returned in service token. */
	private Boolean requestingUserDetails;

	/** Protocol in use by this application server. */
	private String serverProtocol;

	/** Application's context root path. */
	private String serverContextPath;

	/** ServiceResolver implementation used to calculate service url. */
	private ServiceResolver serviceResolver;

	/** User defined params to be sent to login url. */
	private Map params;

	/** Implementation of the LoginDateValidatorIntf interface. */
	private LoginDateValidatorIntf loginDateValidator;

	/** Flag to turn on the re-submission of POSTs. */
	private Boolean reSubmitPosts = RE_SUBMIT_POSTS_DEFAULT_VALUE;

	/** Custom HttpRedirector implementation. */
	private HttpRedirector httpRedirector;

	/** Init login URL. */
	private String initLoginUrl = INIT_LOGIN_URL_DEFAULT_VALUE;

	/** Flag to make filter trust the principal of JEE environment even if it was authenticated without ECAS. */
	private Boolean trustNonEcasJEESubject = TRUST_NON_ECAS_JEE_SUBJECT_DEFAULT_VALUE;

	/** Types of ticket that will be accepted by this application. */
	private Set acceptedTicketTypes = ACCEPTED_TICKET_TYPES_DEFAULT_VALUE;

	/** Assurance level for this application. */
	private AssuranceLevel assuranceLevel = ASSURANCE_LEVEL_DEFAULT_VALUE;

	/** Protocol used for granting proxy tickets. */
	private ProxyGrantingProtocol proxyGrantingProtocol = PROXY_GRANTING_PROTOCOL_DEFAULT_VALUE;

	/** The list of trusted certificates. */
	private List trustedCertificates;

	/** ECAS configuration files in the configuration chain. */
	private final List configurationFiles = new ArrayList();

	/** ECAS host name used for direct TLS interaction. */
	private String ecasServerDirectHostName = ECAS_SERVER_DIRECT_HOST_NAME_DEFAULT_VALUE;

	/** ECAS one-way SSL port. */
	private Integer ecasServerDirectOneWaySslPort = new Integer(ECAS_SERVER_DIRECT_ONE_WAY_SSL_PORT_DEFAULT_VALUE);

	/** ECAS direct two-way SSL port. */
	private Integer ecasServerDirectTwoWaySslPort = new Integer(ECAS_SERVER_DIRECT_TWO_WAY_SSL_PORT_DEFAULT_VALUE);

	/** ECAS host name exposed by the reverse proxy. */
	private String ecasServerReverseProxyHostName;

	/** ECAS port exposed by the reverse proxy. */
	private Integer ecasServerReverseProxyPort;

	/** Handler for logout requests. */
	private SingleSignOutHandler singleSignOutHandler;

	/** Flag that indicate whether Single Logout feature is enabled or not. */
	private Boolean singleLogOutEnabled;

	/** The application security level. */
	private ApplicationSecurityLevel applicationSecurityLevel = APPLICATION_SECURITY_LEVEL_DEFAULT_VALUE;

	/** used to make filter negotiate private service tickets. */
	private Boolean negotiatePrivateServiceTicket = NEGOTIATE_PRIVATE_SERVICE_TICKET_DEFAULT_VALUE;

	/** used to make filter manage session as part of its manual ticket validation functionality. */
	private Boolean advancedHttpSessionManagement = ADVANCED_HTTP_SESSION_MANAGEMENT_DEFAULT_VALUE;

	/** Ticket resolver implementation extracting the current authentication ticket from the HTTP request. */
	private TicketResolver ticketResolver;

	/** Redirection interceptors to be executed before redirection to ECAS server. */
	private List redirectionInterceptors;

	/** Extended user Details type mapper. */
	private ExtendedUserDetailsTypeMapper extendedUserDetailsTypeMapper;

	/** Single logout callback URL. */
	private String singleLogoutCallbackUrl;

	/** Configuration adapter selector. */
	private ConfigurationAdapterSelector configurationAdapterSelector;

	/** The base callback URL for service. */
	private String baseCallbackUrl;

	/** Has this bean been correctly populated, false by default. */
	private boolean populated;

	/**
	 * Build an ECAS instance specific configuration.
	 */
	public EcasConfiguration() {
	}

	/**
	 * Build an ECAS instance specific configuration.
	 *
	 * @param configuration
	 *            copy initial values from this configuration
	 */
	EcasConfiguration(final EcasConfigurationIntf configuration) {
		// Each value is taken over as the reference the source's getter returns, and nothing is
		// copied here. Lists, maps, sets and handler objects therefore end up shared with the
		// source, and changing one of them in place changes both configurations. The populated
		// flag is not carried over, so the new instance reports isPopulated() false until
		// populated() is called on it.
		this.configurationId = configuration.getConfigurationId();
		// Assigned directly rather than through setAcceptStrengths, so Strength.validate is not
		// run again on the copied list; the list is stored exactly as the source returns it.
		this.acceptStrengths = configuration.getAcceptStrengths();
		this.authorizedProxies = configuration.getAuthorizedProxies();
		this.groups = configuration.getGroups();
		this.applicationServer = configuration.getApplicationServer();
		this.proxyCallbackUrl = configuration.getProxyCallbackUrl();
		this.serverPort = configuration.getServerPort();
		this.serverSSLPort = configuration.getServerSSLPort();
		// Every value, null included, overwrites the default set by the field initializer. A
		// source that returns null for maxConnections gives a copy holding null there rather than
		// 2, and the same holds for the timeout, the ports and the flags.
		this.maxConnections = configuration.getMaxConnections();
		this.connectionTimeout = configuration.getConnectionTimeout();
		this.strictSSLHostnameVerification = configuration.getStrictSSLHostnameVerification();
		this.proxyChainTrustHandler = configuration.getProxyChainTrustHandler();
		this.extraGroupHandler = configuration.getExtraGroupHandler();
		this.secureURLConfig = configuration.getSecureURLConfig();
		this.setServerName(configuration.getServerName());
		this.setServiceUrl(configuration.getServiceUrl());
		this.setAuthorizedProxy(configuration.getAuthorizedProxy());
		this.setForcingRenew(configuration.isForcingRenew());
		this.authEventListeners = configuration.getAuthEventListeners();
		this.configurationOrder = configuration.getConfigurationOrder();

		this.ecasServerDirectHostName = configuration.getEcasServerDirectHostName();
		this.ecasServerDirectOneWaySslPort = configuration.getEcasServerDirectOneWaySslPort();
		this.ecasServerDirectTwoWaySslPort = configuration.getEcasServerDirectTwoWaySslPort();
		this.ecasServerReverseProxyHostName = configuration.getEcasServerReverseProxyHostName();
		this.ecasServerReverseProxyPort = configuration.getEcasServerReverseProxyPort();

		this.ecasBaseUrl = configuration.getEcasBaseUrl();
		this.setLoginUrl(configuration.getLoginUrl());
		this.setValidateUrl(configuration.getValidateUrl());
		this.setProxyUrl(configuration.getProxyUrl());
		this.setInitSignatureUrl(configuration.getInitSignatureUrl());
		this.setSignatureUrl(configuration.getSignatureUrl());
		this.setRetrieveSignatureUrl(configuration.getRetrieveSignatureUrl());
		this.setTransactionUrl(configuration.getTransactionUrl());
		this.setCertificateRevocationUrl(configuration.getCertificateRevocationUrl());
		this.setInitLoginUrl(configuration.getInitLoginUrl());

		this.requestingUserDetails = configuration.isRequestingUserDetails();
		this.serverProtocol = configuration.getServerProtocol();
		this.serverContextPath = configuration.getServerContextPath();
		this.serviceResolver = configuration.getServiceResolver();
		this.params = configuration.getParams();
		this.loginDateValidator = configuration.getLoginDateValidator();
		this.reSubmitPosts = configuration.getReSubmitPosts();
		this.httpRedirector = configuration.getHttpRedirector();

		this.trustNonEcasJEESubject = configuration.getTrustNonEcasJEESubject();
		// The source's set is kept as is. When that set is ACCEPTED_TICKET_TYPES_DEFAULT_VALUE,
		// the copy holds the same unmodifiable set, and add or remove on it throws
		// UnsupportedOperationException.
		this.acceptedTicketTypes = configuration.getAcceptedTicketTypes();
		this.assuranceLevel = configuration.getAssuranceLevel();
		this.proxyGrantingProtocol = configuration.getProxyGrantingProtocol();
		this.trustedCertificates = configuration.getTrustedCertificates();

		this.singleSignOutHandler = configuration.getSingleSignOutHandler();
		this.singleLogOutEnabled = configuration.getSingleLogOutEnabled();

		this.applicationSecurityLevel = configuration.getApplicationSecurityLevel();
		this.negotiatePrivateServiceTicket = configuration.getNegotiatePrivateServiceTicket();
		this.advancedHttpSessionManagement = configuration.getAdvancedHttpSessionManagement();
		this.ticketResolver = configuration.getTicketResolver();
		this.redirectionInterceptors = configuration.getRedirectionInterceptors();
		this.extendedUserDetailsTypeMapper = configuration.getExtendedUserDetailsTypeMapper();
		this.singleLogoutCallbackUrl = configuration.getSingleLogoutCallbackUrl();
		this.baseCallbackUrl = configuration.getBaseCallbackUrl();
		this.configurationAdapterSelector = configuration.getConfigurationAdapterSelector();

		// The files are added to this instance's own final list, so unlike the other collections
		// this one is a separate list object and only its elements are shared with the source. A
		// null result leaves the list empty; the field itself is never null.
		final List configurationFiles = ConfigurationFiles.getConfigurationFiles(configuration);
		if (null != configurationFiles) {
			this.configurationFiles.addAll(configurationFiles);
		}
	}

	/**
	 * Null until setConfigurationId is called or a copy is made. equals compares it first, and
	 * hashCode starts from its hash.
	 */
	public String getConfigurationId() {
		return this.configurationId;
	}

	/**
	 * Set unique configuration name.
	 *
	 * @param configurationId
	 *            unique configuration name
	 */
	void setConfigurationId(final String configurationId) {
		// Setters are package-private, so only code in this package can change a configuration
		// after construction. None of them copies or checks its argument, except
		// setAcceptStrengths, which runs Strength.validate on a non-null list.
		this.configurationId = configurationId;
	}

	/**
	 * Returns the stored list itself. Changing it in place changes this configuration, its
	 * equality and its hash code.
	 */
	public List getAcceptStrengths() {
		return this.acceptStrengths;
	}

	/**
	 * Set list of accepted strengths of autentication.
	 *
	 * @param acceptStrengths
	 *            accepted strengths of authentication
	 */
	void setAcceptStrengths(List acceptStrengths) {
		// validate only a non-null list
		if (null != acceptStrengths) {
			// The list that Strength.validate returns is the one stored, so callers must not
			// assume the field holds the very list they passed in. A null argument skips
			// validation and is stored as null; toString then omits the entry, and equals matches
			// it only with another null.
			acceptStrengths = Strength.validate(acceptStrengths);
		}
		this.acceptStrengths = acceptStrengths;
	}

	/**
	 * Starts as APPLICATION_SERVER_DEFAULT_VALUE. A null passed to the setter replaces the
	 * default, and toString then prints applicationServer="null".
	 */
	public String getApplicationServer() {
		return this.applicationServer;
	}

	/**
	 * Set application server running this application.
	 *
	 * @param applicationServer
	 *            application server name
	 */
	void setApplicationServer(final String applicationServer) {
		this.applicationServer = applicationServer;
	}

	public List getAuthorizedProxies() {
		return this.authorizedProxies;
	}

	/**
	 * Set list of proxies this application trusts.
	 *
	 * @param authorizedProxies
	 *            list url of authorized proxies
	 */
	void setAuthorizedProxies(final List authorizedProxies) {
		// The list is stored by reference; later changes made by the caller show through this
		// configuration.
		this.authorizedProxies = authorizedProxies;
	}

	public List getGroups() {
		return this.groups;
	}

	/**
	 * Set list of additional groups of this application.
	 *
	 * @param groups
	 *            list of additional groups
	 */
	void setGroups(final List groups) {
		this.groups = groups;
	}

	public String getProxyCallbackUrl() {
		return this.proxyCallbackUrl;
	}

	/**
	 * Set callback url for proxy granting ticket.
	 *
	 * @param proxyCallbackUrl
	 *            callback url for proxy granting ticket
	 */
	void setProxyCallbackUrl(final String proxyCallbackUrl) {
		this.proxyCallbackUrl = proxyCallbackUrl;
	}

	public ProxyChainTrustHandlerIntf getProxyChainTrustHandler() {
		return this.proxyChainTrustHandler;
	}

	/**
	 * Set ProxyChainTrustHandler.
	 *
	 * @param proxyChainTrustHandler
	 *            ProxyChainTrustHandler implementation
	 */
	void setProxyChainTrustHandler(final ProxyChainTrustHandlerIntf proxyChainTrustHandler) {
		this.proxyChainTrustHandler = proxyChainTrustHandler;
	}

	public Integer getServerPort() {
		return this.serverPort;
	}

	/**
	 * Set the TCP port that the application server host is listening on.
	 *
	 * @param serverPort
	 *            port of the application server
	 */
	void setServerPort(final Integer serverPort) {
		this.serverPort = serverPort;
	}

	public Integer getServerSSLPort() {
		return this.serverSSLPort;
	}

	/**
	 * Set the SSL enabled TCP port that the application server host is listening on.
	 *
	 * @param serverSSLPort
	 *            SSL port of the application server
	 */
	void setServerSSLPort(final Integer serverSSLPort) {
		this.serverSSLPort = serverSSLPort;
	}

	/**
	 * Starts at MAX_CONNECTIONS_DEFAULT_VALUE, which is 2. The setter does no range check, so
	 * zero, negative and null values are stored as given.
	 */
	public Integer getMaxConnections() {
		return this.maxConnections;
	}

	/**
	 * Set the max number of HTTP client connections.
	 *
	 * @param maxConnections
	 *            max number of HTTP client connections
	 */
	void setMaxConnections(final Integer maxConnections) {
		this.maxConnections = maxConnections;
	}

	/**
	 * Starts at CONNECTION_TIMEOUT_DEFAULT_VALUE, 180000 ms, i.e. 3 minutes. The setter does no
	 * range check, so zero, negative and null values are kept as given.
	 */
	public Integer getConnectionTimeout() {
		return this.connectionTimeout;
	}

	/**
	 * Set IO timeout (in milliseconds) for HTTP Client.
	 *
	 * @param connectionTimeout
	 *            IO timeout in milliseconds
	 */
	void setConnectionTimeout(final Integer connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	/**
	 * Starts as Boolean.TRUE. The setter also accepts null, which toString then omits.
	 */
	public Boolean getStrictSSLHostnameVerification() {
		return this.strictSSLHostnameVerification;
	}

	/**
	 * Set the flag to configure if the hostname of the SSL Server is verified strictly.
	 *
	 * @param strictSSLHostnameVerification
	 *            flag to configure if the hostname of the SSL Server is verified strictly
	 */
	void setStrictSSLHostnameVerification(final Boolean strictSSLHostnameVerification) {
		this.strictSSLHostnameVerification = strictSSLHostnameVerification;
	}

	public ExtraGroupHandlerIntf getExtraGroupHandler() {
		return this.extraGroupHandler;
	}

	/**
	 * Set ExtraGroupHandler.
	 */
	void setExtraGroupHandler(final ExtraGroupHandlerIntf extraGroupHandler) {
		this.extraGroupHandler = extraGroupHandler;
	}

	public SecureURLConfig getSecureURLConfig() {
		return this.secureURLConfig;
	}

	/**
	 * Set is secure URL.
	 *
	 * @param secureURLConfig
	 *            config property
	 */
	void setSecureURLConfig(final SecureURLConfig secureURLConfig) {
		this.secureURLConfig = secureURLConfig;
	}

	public List getAuthEventListeners() {
		return this.authEventListeners;
	}

	/**
	 * Set List of AuthenticationEventListenerIntf implementations called after user authenticates.
	 *
	 * @param authEventListeners
	 *            List of AuthenticationEventListenerIntf implementations after user authenticates
	 */
	void setAuthEventListeners(final List authEventListeners) {
		this.authEventListeners = authEventListeners;
	}

	/**
	 * Starts as ConfigurationChain.Default.INSTANCE; the setter accepts null, which toString
	 * prints as the text null.
	 */
	public ConfigurationChain getConfigurationOrder() {
		return this.configurationOrder;
	}

	/**
	 * Set configuration order.
	 *
	 * @param configurationOrder
	 *            configuration order
	 */
	void setConfigurationOrder(final ConfigurationChain configurationOrder) {
		this.configurationOrder = configurationOrder;
	}

	/**
	 * Starts as ECAS_BASE_URL_DEFAULT_VALUE; any value, null included, replaces it.
	 */
	public String getEcasBaseUrl() {
		return this.ecasBaseUrl;
	}

	/**
	 * Set ECAS base URL property.
	 *
	 * @param ecasBaseUrl
	 *            config property
	 */
	void setEcasBaseUrl(final String ecasBaseUrl) {
		this.ecasBaseUrl = ecasBaseUrl;
	}

	public String getInitSignatureUrl() {
		return this.initSignatureUrl;
	}

	/**
	 * Set init signature URL property.
	 *
	 * @param initSignatureUrl
	 *            config property
	 */
	void setInitSignatureUrl(final String initSignatureUrl) {
		this.initSignatureUrl = initSignatureUrl;
	}

	public String getSignatureUrl() {
		return this.signatureUrl;
	}

	/**
	 * Set signature URL property.
	 *
	 * @param signatureUrl
	 *            config property
	 */
	void setSignatureUrl(final String signatureUrl) {
		this.signatureUrl = signatureUrl;
	}

	public String getRetrieveSignatureUrl() {
		return this.retrieveSignatureUrl;
	}

	/**
	 * Set retrieve signature URL property.
	 *
	 * @param retrieveSignatureUrl
	 *            config property
	 */
	void setRetrieveSignatureUrl(final String retrieveSignatureUrl) {
		this.retrieveSignatureUrl = retrieveSignatureUrl;
	}

	public String getTransactionUrl() {
		return this.transactionUrl;
	}

	/**
	 * Set transaction URL property.
	 *
	 * @param transactionUrl
	 *            config property
	 */
	void setTransactionUrl(final String transactionUrl) {
		this.transactionUrl = transactionUrl;
	}

	public String getCertificateRevocationUrl() {
		return this.certificateRevocationUrl;
	}

	/**
	 * Set certificate revocation URL property.
	 *
	 * @param certificateRevocationUrl
	 *            config property
	 */
	void setCertificateRevocationUrl(final String certificateRevocationUrl) {
		this.certificateRevocationUrl = certificateRevocationUrl;
	}

	/**
	 * Despite the is prefix this returns a Boolean. It has no default and stays null until set, so
	 * a caller that unboxes it must check for null first.
	 */
	public Boolean isRequestingUserDetails() {
		return this.requestingUserDetails;
	}

	/**
	 * Unlike the other setters this one is public, so code outside the package can change this
	 * value, and with it the result of equals and hashCode.
	 */
	public void setRequestingUserDetails(final Boolean requestingUserDetails) {
		this.requestingUserDetails = requestingUserDetails;
	}

	public String getServerProtocol() {
		return this.serverProtocol;
	}

	/**
	 * Set application's protocol.
	 *
	 * @param serverProtocol
	 *            application's protocol
	 */
	void setServerProtocol(final String serverProtocol) {
		this.serverProtocol = serverProtocol;
	}

	public String getServerContextPath() {
		return this.serverContextPath;
	}

	/**
	 * Set application's context root path.
	 *
	 * @param serverContextPath
	 *            application's context root path
	 */
	void setServerContextPath(final String serverContextPath) {
		this.serverContextPath = serverContextPath;
	}

	public ServiceResolver getServiceResolver() {
		return this.serviceResolver;
	}

	/**
	 * Set specific ServiceResolver implementation instance.
	 *
	 * @param serviceResolver
	 *            ServiceResolver instance to use
	 */
	void setServiceResolver(final ServiceResolver serviceResolver) {
		this.serviceResolver = serviceResolver;
	}

	/**
	 * No default, so this is null until set. The map is returned as stored, so callers share it
	 * with this configuration.
	 */
	public Map getParams() {
		return this.params;
	}

	/**
	 * Set User defined params to be sent to login url.
	 *
	 * @param params
	 *            param map
	 */
	void setParams(final Map params) {
		this.params = params;
	}

	public LoginDateValidatorIntf getLoginDateValidator() {
		return this.loginDateValidator;
	}

	/**
	 * Set optional login date validator.
	 *
	 * @param loginDateValidator
	 *            optional login date validator
	 */
	void setLoginDateValidator(final LoginDateValidatorIntf loginDateValidator) {
		this.loginDateValidator = loginDateValidator;
	}

	/**
	 * Starts as Boolean.FALSE; null is accepted and then left out of toString.
	 */
	public Boolean getReSubmitPosts() {
		return this.reSubmitPosts;
	}

	/**
	 * Set POST re-submission.
	 *
	 * @param reSubmitPosts
	 *            <code>true</code> to enable POST re-submission
	 */
	void setReSubmitPosts(final Boolean reSubmitPosts) {
		this.reSubmitPosts = reSubmitPosts;
	}

	public HttpRedirector getHttpRedirector() {
		return this.httpRedirector;
	}

	/**
	 * Set HttpRedirector.
	 *
	 * @param httpRedirector
	 *            HttpRedirector implementation
	 */
	void setHttpRedirector(final HttpRedirector httpRedirector) {
		this.httpRedirector = httpRedirector;
	}

	public String getInitLoginUrl() {
		return this.initLoginUrl;
	}

	/**
	 * Set init login URL property.
	 *
	 * @param initLoginUrl
	 *            config property
	 */
	void setInitLoginUrl(final String initLoginUrl) {
		this.initLoginUrl = initLoginUrl;
	}

	/**
	 * Starts as Boolean.FALSE. toString shows it only when it is true.
	 */
	public Boolean getTrustNonEcasJEESubject() {
		return this.trustNonEcasJEESubject;
	}

	/**
	 * Set a flag to make filter trust the principal of JEE environment even if it was authenticated without ECAS.
	 *
	 * @param trustNonEcasJEESubject
	 *            flag to trust a non-ECAS JEE principal
	 */
	void setTrustNonEcasJEESubject(final Boolean trustNonEcasJEESubject) {
		this.trustNonEcasJEESubject = trustNonEcasJEESubject;
	}

	/**
	 * Returns the stored set itself. Until setAcceptedTicketTypes is called, this is the shared
	 * unmodifiable default, and any add or remove on it throws UnsupportedOperationException.
	 */
	public Set getAcceptedTicketTypes() {
		return this.acceptedTicketTypes;
	}

	/**
	 * Set accepted ticket types.
	 *
	 * @param acceptedTicketTypes
	 *            accepted ticket types
	 */
	void setAcceptedTicketTypes(final Set acceptedTicketTypes) {
		this.acceptedTicketTypes = acceptedTicketTypes;
	}

	/**
	 * Starts as AssuranceLevel.TOP.
	 */
	public AssuranceLevel getAssuranceLevel() {
		return this.assuranceLevel;
	}

	/**
	 * Set assurance level for this application.
	 *
	 * @param assuranceLevel
	 *            assurance level for the application
	 */
	void setAssuranceLevel(final AssuranceLevel assuranceLevel) {
		this.assuranceLevel = assuranceLevel;
	}

	/**
	 * PROXY_GRANTING_PROTOCOL_DEFAULT_VALUE is null, so this stays null until set, and toString
	 * leaves it out.
	 */
	public ProxyGrantingProtocol getProxyGrantingProtocol() {
		return this.proxyGrantingProtocol;
	}

	/**
	 * Set proxy granting protocol for this application.
	 *
	 * @param proxyGrantingProtocol
	 *            proxy granting protocol for the application
	 */
	void setProxyGrantingProtocol(final ProxyGrantingProtocol proxyGrantingProtocol) {
		this.proxyGrantingProtocol = proxyGrantingProtocol;
	}

	public List getTrustedCertificates() {
		return this.trustedCertificates;
	}

	/**
	 * Set list of trusted certificates.
	 *
	 * @param trustedCertificates
	 *            list of trusted certificates.
	 */
	void setTrustedCertificates(final List trustedCertificates) {
		this.trustedCertificates = trustedCertificates;
	}

	public String getEcasServerDirectHostName() {
		return this.ecasServerDirectHostName;
	}

	/**
	 * Set ECAS host name used for direct TLS interaction.
	 *
	 * @param ecasServerDirectHostName
	 *            ECAS host name used for direct TLS interaction.
	 */
	void setEcasServerDirectHostName(final String ecasServerDirectHostName) {
		this.ecasServerDirectHostName = ecasServerDirectHostName;
	}

	/**
	 * Starts at ECAS_SERVER_DIRECT_ONE_WAY_SSL_PORT_DEFAULT_VALUE; the setter accepts any Integer,
	 * null included.
	 */
	public Integer getEcasServerDirectOneWaySslPort() {
		return this.ecasServerDirectOneWaySslPort;
	}

	/**
	 * Set ECAS one-way SSL port.
	 *
	 * @param ecasServerDirectOneWaySslPort
	 *            ECAS one-way SSL port
	 */
	void setEcasServerDirectOneWaySslPort(final Integer ecasServerDirectOneWaySslPort) {
		this.ecasServerDirectOneWaySslPort = ecasServerDirectOneWaySslPort;
	}

	/**
	 * Starts at ECAS_SERVER_DIRECT_TWO_WAY_SSL_PORT_DEFAULT_VALUE; the setter accepts any Integer,
	 * null included.
	 */
	public Integer getEcasServerDirectTwoWaySslPort() {
		return this.ecasServerDirectTwoWaySslPort;
	}

	/**
	 * Set ECAS direct two-way SSL port.
	 *
	 * @param ecasServerDirectTwoWaySslPort
	 *            ECAS direct two-way SSL port
	 */
	void setEcasServerDirectTwoWaySslPort(final Integer ecasServerDirectTwoWaySslPort) {
		this.ecasServerDirectTwoWaySslPort = ecasServerDirectTwoWaySslPort;
	}

	/**
	 * No default, so null until set; toString omits it while null.
	 */
	public String getEcasServerReverseProxyHostName() {
		return this.ecasServerReverseProxyHostName;
	}

	/**
	 * Set ECAS host name exposed by the reverse proxy.
	 *
	 * @param ecasServerReverseProxyHostName
	 *            ECAS host name exposed by the reverse proxy.
	 */
	void setEcasServerReverseProxyHostName(final String ecasServerReverseProxyHostName) {
		this.ecasServerReverseProxyHostName = ecasServerReverseProxyHostName;
	}

	/**
	 * No default, so null until set; toString omits it while null.
	 */
	public Integer getEcasServerReverseProxyPort() {
		return this.ecasServerReverseProxyPort;
	}

	/**
	 * Set ECAS port exposed by the reverse proxy.
	 *
	 * @param ecasServerReverseProxyPort
	 *            ECAS port exposed by the reverse proxy.
	 */
	void setEcasServerReverseProxyPort(final Integer ecasServerReverseProxyPort) {
		this.ecasServerReverseProxyPort = ecasServerReverseProxyPort;
	}

	public SingleSignOutHandler getSingleSignOutHandler() {
		return this.singleSignOutHandler;
	}

	/**
	 * No default, so null until set. toString reports null as false, but callers reading the
	 * Boolean must check for null before unboxing.
	 */
	public Boolean getSingleLogOutEnabled() {
		return this.singleLogOutEnabled;
	}

	/**
	 * Set handler for logout requests.
	 *
	 * @param singleSignOutHandler
	 *            SingleSignOutHandler instance
	 */
	void setSingleSignOutHandler(final SingleSignOutHandler singleSignOutHandler) {
		this.singleSignOutHandler = singleSignOutHandler;
	}

	/**
	 * Set flag that indicates whether Single Logout feature is enabled or not.
	 *
	 * @param singleLogOutEnabled
	 *            <code>true</code> if Single Logout is enabled.
	 */
	void setSingleLogOutEnabled(final Boolean singleLogOutEnabled) {
		this.singleLogOutEnabled = singleLogOutEnabled;
	}

	/**
	 * A new Builder is created on every call and handed this instance, so each call yields a
	 * separate validation config object and nothing is cached on this configuration.
	 */
	@Override
	public EcasValidationConfigIntf getValidationConfig() {
		return new EcasValidationConfig.Builder(this).build();
	}

	/**
	 * Returns the internal list itself. The field is final, so callers can add or remove entries
	 * but never replace the list. Those entries are not considered by equals or hashCode, so
	 * changing them alters neither.
	 */
	public List getConfigurationFiles() {
		return this.configurationFiles;
	}

	/**
	 * Starts as ApplicationSecurityLevel.NO_SECURITY.
	 */
	public ApplicationSecurityLevel getApplicationSecurityLevel() {
		return this.applicationSecurityLevel;
	}

	/**
	 * Set the application security level.
	 *
	 * @param applicationSecurityLevel
	 *            the application security level
	 */
	void setApplicationSecurityLevel(final ApplicationSecurityLevel applicationSecurityLevel) {
		this.applicationSecurityLevel = applicationSecurityLevel;
	}

	/**
	 * Starts as Boolean.FALSE.
	 */
	public Boolean getNegotiatePrivateServiceTicket() {
		return this.negotiatePrivateServiceTicket;
	}

	/**
	 * Set the flag to make filter negotiate private service tickets.
	 *
	 * @param negotiatePrivateServiceTicket
	 *            flag to make filter negotiate private service tickets.
	 */
	void setNegotiatePrivateServiceTicket(final Boolean negotiatePrivateServiceTicket) {
		this.negotiatePrivateServiceTicket = negotiatePrivateServiceTicket;
	}

	/**
	 * Starts as Boolean.TRUE, the only one of these filter flags that is on by default.
	 */
	public Boolean getAdvancedHttpSessionManagement() {
		return this.advancedHttpSessionManagement;
	}

	/**
	 * Set the flag to make filter manage session as part of its manual ticket validation functionality.
	 *
	 * @param advancedHttpSessionManagement
	 *            flag to make filter manage session as part of its manual ticket validation functionality.
	 */
	void setAdvancedHttpSessionManagement(final Boolean advancedHttpSessionManagement) {
		this.advancedHttpSessionManagement = advancedHttpSessionManagement;
	}

	public TicketResolver getTicketResolver() {
		return this.ticketResolver;
	}

	/**
	 * Set the ticket resolver implementation.
	 *
	 * @param ticketResolver
	 *            ticket resolver implementation.
	 */
	void setTicketResolver(final TicketResolver ticketResolver) {
		this.ticketResolver = ticketResolver;
	}

	/**
	 * Returns the stored list itself; list order is significant for equals.
	 */
	public List getRedirectionInterceptors() {
		return this.redirectionInterceptors;
	}

	/**
	 * Set list of redirection interceptors to be executed before redirection to ECAS server.
	 *
	 * @param redirectionInterceptors
	 *            List of redirection interceptors
	 */
	void setRedirectionInterceptors(final List redirectionInterceptors) {
		this.redirectionInterceptors = redirectionInterceptors;
	}

	/**
	 * Set extended user Details type mapper.
	 *
	 * @param extendedUserDetailsTypeMapper
	 *            extended user details type mapper
	 */
	void setExtendedUserDetailsTypeMapper(final ExtendedUserDetailsTypeMapper extendedUserDetailsTypeMapper) {
		this.extendedUserDetailsTypeMapper = extendedUserDetailsTypeMapper;
	}

	public ExtendedUserDetailsTypeMapper getExtendedUserDetailsTypeMapper() {
		return this.extendedUserDetailsTypeMapper;
	}

	public String getSingleLogoutCallbackUrl() {
		return this.singleLogoutCallbackUrl;
	}

	/**
	 * Set single logout callback URL.
	 *
	 * @param singleLogoutCallbackUrl
	 *            single logout callback URL
	 */
	void setSingleLogoutCallbackUrl(final String singleLogoutCallbackUrl) {
		this.singleLogoutCallbackUrl = singleLogoutCallbackUrl;
	}

	public ConfigurationAdapterSelector getConfigurationAdapterSelector() {
		return this.configurationAdapterSelector;
	}

	/**
	 * Set configuration adapter selector.
	 *
	 * @param configurationAdapterSelector
	 *            configuration adapter selector
	 */
	void setConfigurationAdapterSelector(final ConfigurationAdapterSelector configurationAdapterSelector) {
		this.configurationAdapterSelector = configurationAdapterSelector;
	}

	public String getBaseCallbackUrl() {
		return this.baseCallbackUrl;
	}

	/**
	 * Set base callback URL.
	 *
	 * @param baseCallbackUrl
	 *            callback url
	 */
	void setBaseCallbackUrl(final String baseCallbackUrl) {
		this.baseCallbackUrl = baseCallbackUrl;
	}

	/**
	 * Has this bean been correctly populated? FALSE by default.
	 *
	 * @return boolean
	 */
	boolean isPopulated() {
		// Starts false and only ever goes to true in this class; nothing here resets it. It is
		// excluded from equals, hashCode and toString, and the copy constructor does not carry it
		// over.
		return this.populated;
	}

	/**
	 * Flag this bean as populated.
	 */
	void populated() {
		// Calling it again has no further effect; the flag stays true.
		this.populated = true;
	}

	/**
	 * Equality uses getClass() rather than instanceof, so an instance of a subclass is never equal
	 * to a plain EcasConfiguration, even when every compared value matches. The populated flag and
	 * the configurationFiles list take no part here. Two configurations loaded through different
	 * file chains therefore compare equal when their settings agree. Any field added to or removed
	 * from this method must be changed in hashCode the same way, or equal objects could hash
	 * differently.
	 */
	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		// Null and objects of any other class are rejected before the cast below, so the cast
		// cannot throw ClassCastException.
		if ((o == null) || (this.getClass() != o.getClass())) {
			return false;
		}

		final EcasConfiguration ecasConfiguration = (EcasConfiguration) o;

		// Each test returns false at the first value that differs. Null on both sides counts as a
		// match; null on one side only counts as a difference.
		if (this.configurationId != null ? !this.configurationId.equals(ecasConfiguration.configurationId)
				: ecasConfiguration.configurationId != null) {
			return false;
		}
		// Values kept in CasConfiguration are compared through their getters. The same getters
		// feed hashCode, toString and the copy constructor.
		if (this.getServerName() != null ? !this.getServerName().equals(ecasConfiguration.getServerName())
				: ecasConfiguration.getServerName() != null) {
			return false;
		}
		if (this.getServiceUrl() != null ? !this.getServiceUrl().equals(ecasConfiguration.getServiceUrl())
				: ecasConfiguration.getServiceUrl() != null) {
			return false;
		}
		if (this.serverPort != null ? !this.serverPort.equals(ecasConfiguration.serverPort) : ecasConfiguration.serverPort != null) {
			return false;
		}
		if (this.serverSSLPort != null ? !this.serverSSLPort.equals(ecasConfiguration.serverSSLPort)
				: ecasConfiguration.serverSSLPort != null) {
			return false;
		}
		if (this.getLoginUrl() != null ? !this.getLoginUrl().equals(ecasConfiguration.getLoginUrl())
				: ecasConfiguration.getLoginUrl() != null) {
			return false;
		}
		if (this.getValidateUrl() != null ? !this.getValidateUrl().equals(ecasConfiguration.getValidateUrl())
				: ecasConfiguration.getValidateUrl() != null) {
			return false;
		}
		if (this.getProxyUrl() != null ? !this.getProxyUrl().equals(ecasConfiguration.getProxyUrl())
				: ecasConfiguration.getProxyUrl() != null) {
			return false;
		}
		// List equality is element by element in order, so the same groups listed in a different
		// order make two configurations unequal. The same holds for the strengths, proxies,
		// listeners, certificates and interceptors below.
		if (this.groups != null ? !this.groups.equals(ecasConfiguration.groups) : ecasConfiguration.groups != null) {
			return false;
		}
		if (this.acceptStrengths != null ? !this.acceptStrengths.equals(ecasConfiguration.acceptStrengths)
				: ecasConfiguration.acceptStrengths != null) {
			return false;
		}
		if (this.isForcingRenew() != null ? !this.isForcingRenew().equals(ecasConfiguration.isForcingRenew())
				: ecasConfiguration.isForcingRenew() != null) {
			return false;
		}
		if (this.applicationServer != null ? !this.applicationServer.equals(ecasConfiguration.applicationServer)
				: ecasConfiguration.applicationServer != null) {
			return false;
		}
		if (this.getAuthorizedProxy() != null ? !this.getAuthorizedProxy().equals(ecasConfiguration.getAuthorizedProxy())
				: ecasConfiguration.getAuthorizedProxy() != null) {
			return false;
		}
		if (this.authorizedProxies != null ? !this.authorizedProxies.equals(ecasConfiguration.authorizedProxies)
				: ecasConfiguration.authorizedProxies != null) {
			return false;
		}
		if (this.proxyCallbackUrl != null ? !this.proxyCallbackUrl.equals(ecasConfiguration.proxyCallbackUrl)
				: ecasConfiguration.proxyCallbackUrl != null) {
			return false;
		}
		// Handler, resolver and validator objects are compared with their own equals. Where a
		// class keeps Object.equals, two configurations match only when they hold the very same
		// instance.
		if (this.proxyChainTrustHandler != null ? !this.proxyChainTrustHandler.equals(ecasConfiguration.proxyChainTrustHandler)
				: ecasConfiguration.proxyChainTrustHandler != null) {
			return false;
		}
		if (this.maxConnections != null ? !this.maxConnections.equals(ecasConfiguration.maxConnections)
				: ecasConfiguration.maxConnections != null) {
			return false;
		}
		if (this.connectionTimeout != null ? !this.connectionTimeout.equals(ecasConfiguration.connectionTimeout)
				: ecasConfiguration.connectionTimeout != null) {
			return false;
		}
		if (this.strictSSLHostnameVerification != null ? !this.strictSSLHostnameVerification.equals(ecasConfiguration.strictSSLHostnameVerification)
				: ecasConfiguration.strictSSLHostnameVerification != null) {
			return false;
		}
		if (this.extraGroupHandler != null ? !this.extraGroupHandler.equals(ecasConfiguration.extraGroupHandler)
				: ecasConfiguration.extraGroupHandler != null) {
			return false;
		}
		if (this.secureURLConfig != null ? !this.secureURLConfig.equals(ecasConfiguration.secureURLConfig)
				: ecasConfiguration.secureURLConfig != null) {
			return false;
		}
		if (this.authEventListeners != null ? !this.authEventListeners.equals(ecasConfiguration.authEventListeners)
				: ecasConfiguration.authEventListeners != null) {
			return false;
		}
		if (this.configurationOrder != null ? !this.configurationOrder.equals(ecasConfiguration.configurationOrder)
				: ecasConfiguration.configurationOrder != null) {
			return false;
		}

		if (this.ecasBaseUrl != null ? !this.ecasBaseUrl.equals(ecasConfiguration.ecasBaseUrl) : ecasConfiguration.ecasBaseUrl != null) {
			return false;
		}
		if (this.initSignatureUrl != null ? !this.initSignatureUrl.equals(ecasConfiguration.initSignatureUrl)
				: ecasConfiguration.initSignatureUrl != null) {
			return false;
		}
		if (this.signatureUrl != null ? !this.signatureUrl.equals(ecasConfiguration.signatureUrl) : ecasConfiguration.signatureUrl != null) {
			return false;
		}
		if (this.retrieveSignatureUrl != null ? !this.retrieveSignatureUrl.equals(ecasConfiguration.retrieveSignatureUrl)
				: ecasConfiguration.retrieveSignatureUrl != null) {
			return false;
		}
		if (this.transactionUrl != null ? !this.transactionUrl.equals(ecasConfiguration.transactionUrl)
				: ecasConfiguration.transactionUrl != null) {
			return false;
		}
		if (this.certificateRevocationUrl != null ? !this.certificateRevocationUrl.equals(ecasConfiguration.certificateRevocationUrl)
				: ecasConfiguration.certificateRevocationUrl != null) {
			return false;
		}

		if (this.requestingUserDetails != null ? !this.requestingUserDetails.equals(ecasConfiguration.requestingUserDetails)
				: ecasConfiguration.requestingUserDetails != null) {
			return false;
		}
		if (this.serverProtocol != null ? !this.serverProtocol.equals(ecasConfiguration.serverProtocol)
				: ecasConfiguration.serverProtocol != null) {
			return false;
		}
		if (this.serverContextPath != null ? !this.serverContextPath.equals(ecasConfiguration.serverContextPath)
				: ecasConfiguration.serverContextPath != null) {
			return false;
		}
		if (this.serviceResolver != null ? !this.serviceResolver.equals(ecasConfiguration.serviceResolver)
				: ecasConfiguration.serviceResolver != null) {
			return false;
		}
		// Map equality compares entries regardless of order, so two parameter maps with the same
		// pairs match.
		if (this.params != null ? !this.params.equals(ecasConfiguration.params) : ecasConfiguration.params != null) {
			return false;
		}
		if (this.loginDateValidator != null ? !this.loginDateValidator.equals(ecasConfiguration.loginDateValidator)
				: ecasConfiguration.loginDateValidator != null) {
			return false;
		}
		if (this.reSubmitPosts != null ? !this.reSubmitPosts.equals(ecasConfiguration.reSubmitPosts) : ecasConfiguration.reSubmitPosts != null) {
			return false;
		}
		if (this.httpRedirector != null ? !this.httpRedirector.equals(ecasConfiguration.httpRedirector)
				: ecasConfiguration.httpRedirector != null) {
			return false;
		}
		if (this.initLoginUrl != null ? !this.initLoginUrl.equals(ecasConfiguration.initLoginUrl) : ecasConfiguration.initLoginUrl != null) {
			return false;
		}
		if (this.trustNonEcasJEESubject != null ? !this.trustNonEcasJEESubject.equals(ecasConfiguration.trustNonEcasJEESubject)
				: ecasConfiguration.trustNonEcasJEESubject != null) {
			return false;
		}
		// Set equality is by membership, so the order in which ticket types were added does not
		// matter, unlike the lists above.
		if (this.acceptedTicketTypes != null ? !this.acceptedTicketTypes.equals(ecasConfiguration.acceptedTicketTypes)
				: ecasConfiguration.acceptedTicketTypes != null) {
			return false;
		}
		if (this.assuranceLevel != null ? !this.assuranceLevel.equals(ecasConfiguration.assuranceLevel)
				: ecasConfiguration.assuranceLevel != null) {
			return false;
		}
		if (this.proxyGrantingProtocol != null ? !this.proxyGrantingProtocol.equals(ecasConfiguration.proxyGrantingProtocol)
				: ecasConfiguration.proxyGrantingProtocol != null) {
			return false;
		}
		if (this.trustedCertificates != null ? !this.trustedCertificates.equals(ecasConfiguration.trustedCertificates)
				: ecasConfiguration.trustedCertificates != null) {
			return false;
		}

		if (this.ecasServerDirectHostName != null ? !this.ecasServerDirectHostName.equals(ecasConfiguration.ecasServerDirectHostName)
				: ecasConfiguration.ecasServerDirectHostName != null) {
			return false;
		}
		if (this.ecasServerDirectOneWaySslPort != null ? !this.ecasServerDirectOneWaySslPort.equals(ecasConfiguration.ecasServerDirectOneWaySslPort)
				: ecasConfiguration.ecasServerDirectOneWaySslPort != null) {
			return false;
		}
		if (this.ecasServerDirectTwoWaySslPort != null ? !this.ecasServerDirectTwoWaySslPort.equals(ecasConfiguration.ecasServerDirectTwoWaySslPort)
				: ecasConfiguration.ecasServerDirectTwoWaySslPort != null) {
			return false;
		}
		if (this.ecasServerReverseProxyHostName != null ? !this.ecasServerReverseProxyHostName.equals(ecasConfiguration.ecasServerReverseProxyHostName)
				: ecasConfiguration.ecasServerReverseProxyHostName != null) {
			return false;
		}
		if (this.ecasServerReverseProxyPort != null ? !this.ecasServerReverseProxyPort.equals(ecasConfiguration.ecasServerReverseProxyPort)
				: ecasConfiguration.ecasServerReverseProxyPort != null) {
			return false;
		}
		if (this.singleSignOutHandler != null ? !this.singleSignOutHandler.equals(ecasConfiguration.singleSignOutHandler)
				: ecasConfiguration.singleSignOutHandler != null) {
			return false;
		}
		// Read through the getter here, while hashCode reads the field directly. Both see the same
		// value because the getter returns the field unchanged; any change to the getter must keep
		// the two consistent.
		if (this.getSingleLogOutEnabled() != null ? !this.getSingleLogOutEnabled().equals(ecasConfiguration.getSingleLogOutEnabled())
				: ecasConfiguration.getSingleLogOutEnabled() != null) {
			return false;
		}
		if (this.applicationSecurityLevel != null ? !this.applicationSecurityLevel.equals(ecasConfiguration.applicationSecurityLevel)
				: ecasConfiguration.applicationSecurityLevel != null) {
			return false;
		}
		if (this.negotiatePrivateServiceTicket != null ? !this.negotiatePrivateServiceTicket.equals(ecasConfiguration.negotiatePrivateServiceTicket)
				: ecasConfiguration.negotiatePrivateServiceTicket != null) {
			return false;
		}
		if (this.advancedHttpSessionManagement != null ? !this.advancedHttpSessionManagement.equals(ecasConfiguration.advancedHttpSessionManagement)
				: ecasConfiguration.advancedHttpSessionManagement != null) {
			return false;
		}
		if (this.ticketResolver != null ? !this.ticketResolver.equals(ecasConfiguration.ticketResolver) : ecasConfiguration.ticketResolver != null) {
			return false;
		}
		if (this.redirectionInterceptors != null ? !this.redirectionInterceptors.equals(ecasConfiguration.redirectionInterceptors)
				: ecasConfiguration.redirectionInterceptors != null) {
			return false;
		}
		if (this.extendedUserDetailsTypeMapper != null ? !this.extendedUserDetailsTypeMapper.equals(ecasConfiguration.extendedUserDetailsTypeMapper)
				: ecasConfiguration.extendedUserDetailsTypeMapper != null) {
			return false;
		}
		if (this.singleLogoutCallbackUrl != null ? !this.singleLogoutCallbackUrl.equals(ecasConfiguration.singleLogoutCallbackUrl)
				: ecasConfiguration.singleLogoutCallbackUrl != null) {
			return false;
		}
		if (this.configurationAdapterSelector != null ? !this.configurationAdapterSelector.equals(ecasConfiguration.configurationAdapterSelector)
				: ecasConfiguration.configurationAdapterSelector != null) {
			return false;
		}
		if (this.baseCallbackUrl != null ? !this.baseCallbackUrl.equals(ecasConfiguration.baseCallbackUrl)
				: ecasConfiguration.baseCallbackUrl != null) {
			return false;
		}

		return true;
	}

	/**
	 * Each step computes result = 29 * result + h, with 0 used for a null field. Worked example:
	 * if configurationId hashes to 1 and the server name to 2, the first two steps give 1 and then
	 * 29 * 1 + 2 = 31. The int arithmetic wraps silently on overflow, which is harmless for a
	 * hash. The fields covered are exactly those compared in equals. Because every field can be
	 * changed through the setters, an instance changed after it was put in a HashSet, or used as a
	 * HashMap key, can no longer be found there.
	 */
	@Override
	public int hashCode() {
		int result = this.configurationId != null ? this.configurationId.hashCode() : 0;
		result = 29 * result + (this.getServerName() != null ? this.getServerName().hashCode() : 0);
		result = 29 * result + (this.getServiceUrl() != null ? this.getServiceUrl().hashCode() : 0);
		result = 29 * result + (this.serverPort != null ? this.serverPort.hashCode() : 0);
		result = 29 * result + (this.serverSSLPort != null ? this.serverSSLPort.hashCode() : 0);
		// ecasBaseUrl appears earlier here than in equals. The order of terms may differ freely;
		// only the set of fields must match equals.
		result = 29 * result + (this.ecasBaseUrl != null ? this.ecasBaseUrl.hashCode() : 0);
		result = 29 * result + (this.getLoginUrl() != null ? this.getLoginUrl().hashCode() : 0);
		result = 29 * result + (this.getValidateUrl() != null ? this.getValidateUrl().hashCode() : 0);
		result = 29 * result + (this.getProxyUrl() != null ? this.getProxyUrl().hashCode() : 0);
		result = 29 * result + (this.groups != null ? this.groups.hashCode() : 0);
		result = 29 * result + (this.acceptStrengths != null ? this.acceptStrengths.hashCode() : 0);
		result = 29 * result + (this.isForcingRenew() != null ? this.isForcingRenew().hashCode() : 0);
		result = 29 * result + (this.applicationServer != null ? this.applicationServer.hashCode() : 0);
		result = 29 * result + (this.getAuthorizedProxy() != null ? this.getAuthorizedProxy().hashCode() : 0);
		result = 29 * result + (this.authorizedProxies != null ? this.authorizedProxies.hashCode() : 0);
		result = 29 * result + (this.proxyCallbackUrl != null ? this.proxyCallbackUrl.hashCode() : 0);
		result = 29 * result + (this.proxyChainTrustHandler != null ? this.proxyChainTrustHandler.hashCode() : 0);
		result = 29 * result + (this.maxConnections != null ? this.maxConnections.hashCode() : 0);
		result = 29 * result + (this.connectionTimeout != null ? this.connectionTimeout.hashCode() : 0);
		result = 29 * result + (this.strictSSLHostnameVerification != null ? this.strictSSLHostnameVerification.hashCode() : 0);
		result = 29 * result + (this.extraGroupHandler != null ? this.extraGroupHandler.hashCode() : 0);
		result = 29 * result + (this.secureURLConfig != null ? this.secureURLConfig.hashCode() : 0);
		result = 29 * result + (this.authEventListeners != null ? this.authEventListeners.hashCode() : 0);
		result = 29 * result + (this.configurationOrder != null ? this.configurationOrder.hashCode() : 0);

		result = 29 * result + (this.initSignatureUrl != null ? this.initSignatureUrl.hashCode() : 0);
		result = 29 * result + (this.signatureUrl != null ? this.signatureUrl.hashCode() : 0);
		result = 29 * result + (this.retrieveSignatureUrl != null ? this.retrieveSignatureUrl.hashCode() : 0);
		result = 29 * result + (this.transactionUrl != null ? this.transactionUrl.hashCode() : 0);
		result = 29 * result + (this.certificateRevocationUrl != null ? this.certificateRevocationUrl.hashCode() : 0);

		result = 29 * result + (this.requestingUserDetails != null ? this.requestingUserDetails.hashCode() : 0);
		result = 29 * result + (this.serverProtocol != null ? this.serverProtocol.hashCode() : 0);
		result = 29 * result + (this.serverContextPath != null ? this.serverContextPath.hashCode() : 0);
		result = 29 * result + (this.serviceResolver != null ? this.serviceResolver.hashCode() : 0);
		result = 29 * result + (this.params != null ? this.params.hashCode() : 0);
		result = 29 * result + (this.loginDateValidator != null ? this.loginDateValidator.hashCode() : 0);
		result = 29 * result + (this.reSubmitPosts != null ? this.reSubmitPosts.hashCode() : 0);
		result = 29 * result + (this.httpRedirector != null ? this.httpRedirector.hashCode() : 0);
		result = 29 * result + (this.initLoginUrl != null ? this.initLoginUrl.hashCode() : 0);
		result = 29 * result + (this.trustNonEcasJEESubject != null ? this.trustNonEcasJEESubject.hashCode() : 0);
		result = 29 * result + (this.acceptedTicketTypes != null ? this.acceptedTicketTypes.hashCode() : 0);
		result = 29 * result + (this.assuranceLevel != null ? this.assuranceLevel.hashCode() : 0);
		result = 29 * result + (this.proxyGrantingProtocol != null ? this.proxyGrantingProtocol.hashCode() : 0);
		result = 29 * result + (this.trustedCertificates != null ? this.trustedCertificates.hashCode() : 0);

		result = 29 * result + (this.ecasServerDirectHostName != null ? this.ecasServerDirectHostName.hashCode() : 0);
		result = 29 * result + (this.ecasServerDirectOneWaySslPort != null ? this.ecasServerDirectOneWaySslPort.hashCode() : 0);
		result = 29 * result + (this.ecasServerDirectTwoWaySslPort != null ? this.ecasServerDirectTwoWaySslPort.hashCode() : 0);
		result = 29 * result + (this.ecasServerReverseProxyHostName != null ? this.ecasServerReverseProxyHostName.hashCode() : 0);
		result = 29 * result + (this.ecasServerReverseProxyPort != null ? this.ecasServerReverseProxyPort.hashCode() : 0);
		result = 29 * result + (this.singleSignOutHandler != null ? this.singleSignOutHandler.hashCode() : 0);
		// The field is read directly here, whereas equals uses getSingleLogOutEnabled(); both give
		// the same value.
		result = 29 * result + (this.singleLogOutEnabled != null ? this.singleLogOutEnabled.hashCode() : 0);

		result = 29 * result + (this.applicationSecurityLevel != null ? this.applicationSecurityLevel.hashCode() : 0);
		result = 29 * result + (this.negotiatePrivateServiceTicket != null ? this.negotiatePrivateServiceTicket.hashCode() : 0);
		result = 29 * result + (this.advancedHttpSessionManagement != null ? this.advancedHttpSessionManagement.hashCode() : 0);
		result = 29 * result + (this.ticketResolver != null ? this.ticketResolver.hashCode() : 0);
		result = 29 * result + (this.redirectionInterceptors != null ? this.redirectionInterceptors.hashCode() : 0);
		result = 29 * result + (this.extendedUserDetailsTypeMapper != null ? this.extendedUserDetailsTypeMapper.hashCode() : 0);
		result = 29 * result + (this.singleLogoutCallbackUrl != null ? this.singleLogoutCallbackUrl.hashCode() : 0);
		result = 29 * result + (this.configurationAdapterSelector != null ? this.configurationAdapterSelector.hashCode() : 0);
		result = 29 * result + (this.baseCallbackUrl != null ? this.baseCallbackUrl.hashCode() : 0);
		return result;
	}

	/**
	 * Lists the settings one per line. Most entries are skipped when null. The URL entries,
	 * applicationServer, configurationOrder and the signature URLs are printed without a null
	 * check, so a null there shows as the text null.
	 */
	@Override
	public String toString() {
		// Every entry is prefixed with Line.EOL and a tab, so each setting starts on its own
		// indented line.
		final String formatting = new StringBuffer().append(Line.EOL).append("\t").toString();
		final StringBuffer sbuf = new StringBuffer();
		// System.identityHashCode is used rather than hashCode, so the label differs between
		// distinct but equal instances and needs no pass over every field.
		sbuf.append(this.getClass().getName()).append('@').append(System.identityHashCode(this)).append("{");
		// getImplementationVersion returns null when the package carries no implementation
		// version, which prints as version="null".
		sbuf.append(formatting).append("version=\"").append(this.getClass().getPackage().getImplementationVersion()).append("\"");
		if (null != this.configurationId) {
			sbuf.append(formatting).append("configurationId=\"").append(this.configurationId).append("\"");
		}
		if (null != this.ecasBaseUrl) {
			sbuf.append(formatting).append("ecasBaseUrl=\"").append(this.ecasBaseUrl).append("\"");
		}
		sbuf.append(formatting).append("initLoginUrl=\"").append(this.getInitLoginUrl()).append("\"");
		sbuf.append(formatting).append("loginUrl=\"").append(this.getLoginUrl()).append("\"");
		sbuf.append(formatting).append("validateUrl=\"").append(this.getValidateUrl()).append("\"");
		sbuf.append(formatting).append("proxyUrl=\"").append(this.getProxyUrl()).append("\"");
		// When a serviceUrl is set, the server-side entries (protocol, server name, ports, context
		// path) are left out. They print only when no serviceUrl is present.
		if (null != this.getServiceUrl()) {
			sbuf.append(formatting).append("serviceUrl=\"").append(this.getServiceUrl()).append("\"");
		} else {
			if (null != this.serverProtocol) {
				// Protocol, ports and context path are printed without quotes, unlike most other
				// entries.
				sbuf.append(formatting).append("serverProtocol=").append(this.serverProtocol);
			}
			sbuf.append(formatting).append("serverName=\"").append(this.getServerName()).append("\"");
			if (null != this.serverPort) {
				sbuf.append(formatting).append("serverPort=").append(this.serverPort);
			}
			if (null != this.serverSSLPort) {
				sbuf.append(formatting).append("serverSSLPort=").append(this.serverSSLPort);
			}
			if (null != this.serverContextPath) {
				sbuf.append(formatting).append("serverContextPath=").append(this.serverContextPath);
			}
		}
		if (null != this.isForcingRenew()) {
			sbuf.append(formatting).append("renew=\"").append(this.isForcingRenew()).append("\"");
		}
		if (null != this.acceptStrengths) {
			sbuf.append(formatting).append("acceptStrengths=\"").append(this.acceptStrengths).append("\"");
		}
		if (null != this.groups) {
			sbuf.append(formatting).append("groups=\"").append(this.groups).append("\"");
		} else {
			// A null groups list prints as "groups: none" rather than being skipped, unlike the
			// other null lists.
			sbuf.append(formatting).append("groups: none");
		}
		sbuf.append(formatting).append("applicationServer=\"").append(this.applicationServer).append("\"");
		if (null != this.getAuthorizedProxy()) {
			sbuf.append(formatting).append("authorizedProxy=\"").append(this.getAuthorizedProxy()).append("\"");
		}
		if (null != this.authorizedProxies) {
			sbuf.append(formatting).append("authorizedProxies=\"").append(this.authorizedProxies).append("\"");
		}
		if (null != this.proxyCallbackUrl) {
			sbuf.append(formatting).append("proxyCallbackUrl=\"").append(this.proxyCallbackUrl).append("\"");
		}
		if (null != this.proxyChainTrustHandler) {
			sbuf.append(formatting).append("proxyChainTrustHandler=\"").append(this.proxyChainTrustHandler).append("\"");
		}
		if (null != this.maxConnections) {
			sbuf.append(formatting).append("maxConnections=\"").append(this.maxConnections).append("\"");
		}
		if (null != this.connectionTimeout) {
			// The value is in milliseconds. With the default 180000 this prints 180000
			// milliseconds, which is 180 seconds or 3 minutes.
			sbuf.append(formatting).append("connectionTimeout=\"").append(this.connectionTimeout).append("\" milliseconds");
		}
		if (null != this.strictSSLHostnameVerification) {
			sbuf.append(formatting).append("strictSSLHostnameVerification=\"");
			sbuf.append(this.strictSSLHostnameVerification).append("\"");
		}
		if (null != this.extraGroupHandler) {
			sbuf.append(formatting).append("extraGroupHandler=\"").append(this.extraGroupHandler).append("\"");
		}
		if (null != this.secureURLConfig) {
			sbuf.append(formatting).append("secureURL=\"").append(this.secureURLConfig).append("\"");
		}
		if (null != this.authEventListeners) {
			sbuf.append(formatting).append("authEventListeners=\"").append(this.authEventListeners).append("\"");
		}
		// Printed without a null check; a null order shows as the text null.
		sbuf.append(formatting).append("configurationOrder=\"").append(this.configurationOrder).append("\"");
		sbuf.append(formatting).append("initSignatureUrl=\"").append(this.initSignatureUrl).append("\"");
		sbuf.append(formatting).append("signatureUrl=\"").append(this.signatureUrl).append("\"");
		sbuf.append(formatting).append("retrieveSignatureUrl=\"").append(this.retrieveSignatureUrl).append("\"");
		sbuf.append(formatting).append("transactionUrl=\"").append(this.transactionUrl).append("\"");
		sbuf.append(formatting).append("certificateRevocationUrl=\"").append(this.certificateRevocationUrl).append("\"");
		if (null != this.requestingUserDetails) {
			sbuf.append(formatting).append("isRequestingUserDetails=\"").append(this.requestingUserDetails).append("\"");
		}
		if (null != this.serviceResolver) {
			sbuf.append(formatting).append("serviceResolver=\"").append(this.serviceResolver).append("\"");
		}
		if (null != this.params) {
			sbuf.append(formatting).append("custom params=\"").append(this.params).append("\"");
		}
		if (null != this.loginDateValidator) {
			sbuf.append(formatting).append("loginDateValidator=\"").append(this.loginDateValidator).append("\"");
		}
		if (null != this.reSubmitPosts) {
			sbuf.append(formatting).append("reSubmitPosts=\"").append(this.reSubmitPosts).append("\"");
		}
		if (null != this.httpRedirector) {
			sbuf.append(formatting).append("httpRedirector=\"").append(this.httpRedirector).append("\"");
		}
		// The null check must come first. The && operator unboxes the Boolean only when the check
		// passes; without it a null flag would throw NullPointerException. The entry appears only
		// when the flag is true, so false and null both print nothing.
		if (null != this.trustNonEcasJEESubject && this.trustNonEcasJEESubject) {
			sbuf.append(formatting).append("trustNonEcasJEESubject=\"").append(this.trustNonEcasJEESubject).append("\"");
		}
		if (null != this.acceptedTicketTypes) {
			// The set is printed without quotes, in whatever order it iterates.
			sbuf.append(formatting).append("acceptedTicketTypes=").append(this.acceptedTicketTypes);
		}
		if (null != this.assuranceLevel) {
			sbuf.append(formatting).append("assuranceLevel=\"").append(this.assuranceLevel).append("\"");
		}
		if (null != this.proxyGrantingProtocol) {
			sbuf.append(formatting).append("proxyGrantingProtocol=\"").append(this.proxyGrantingProtocol).append("\"");
		}
		if (null != this.trustedCertificates) {
			sbuf.append(formatting).append("trustedCertificates=\"").append(this.trustedCertificates).append("\"");
		}
		if (null != this.ecasServerDirectHostName) {
			sbuf.append(formatting).append("ecasServerDirectHostName=\"").append(this.ecasServerDirectHostName).append("\"");
		}
		if (null != this.ecasServerDirectOneWaySslPort) {
			sbuf.append(formatting).append("ecasServerDirectOneWaySslPort=\"").append(this.ecasServerDirectOneWaySslPort).append("\"");
		}
		if (null != this.ecasServerDirectTwoWaySslPort) {
			sbuf.append(formatting).append("ecasServerDirectTwoWaySslPort=\"").append(this.ecasServerDirectTwoWaySslPort).append("\"");
		}
		if (null != this.ecasServerReverseProxyHostName) {
			sbuf.append(formatting).append("ecasServerReverseProxyHostName=\"").append(this.ecasServerReverseProxyHostName).append("\"");
		}
		if (null != this.ecasServerReverseProxyPort) {
			sbuf.append(formatting).append("ecasServerReverseProxyPort=\"").append(this.ecasServerReverseProxyPort).append("\"");
		}
		if (null != this.singleSignOutHandler) {
			sbuf.append(formatting).append("singleSignOutHandler=\"").append(this.singleSignOutHandler).append("\"");
		}
		// Always printed, with null shown as false. The null check guards the unboxing in the same
		// way as for trustNonEcasJEESubject.
		sbuf.append(formatting).append("isSingleLogOutEnabled=").append(null != this.singleLogOutEnabled && this.singleLogOutEnabled);
		if (null != this.applicationSecurityLevel) {
			sbuf.append(formatting).append("applicationSecurityLevel=\"").append(this.applicationSecurityLevel).append("\"");
		}
		if (null != this.negotiatePrivateServiceTicket) {
			sbuf.append(formatting).append("negotiatePrivateServiceTicket=\"").append(this.negotiatePrivateServiceTicket).append("\"");
		}
		if (null != this.advancedHttpSessionManagement) {
			sbuf.append(formatting).append("advancedHttpSessionManagement=\"").append(this.advancedHttpSessionManagement).append("\"");
		}
		if (null != this.ticketResolver) {
			sbuf.append(formatting).append("ticketResolver=\"").append(this.ticketResolver).append("\"");
		}
		if (null != this.redirectionInterceptors) {
			sbuf.append(formatting).append("redirectionInterceptors=\"").append(this.redirectionInterceptors).append("\"");
		}
		if (null != this.extendedUserDetailsTypeMapper) {
			sbuf.append(formatting).append("extendedUserDetailsTypeMapper=\"").append(this.extendedUserDetailsTypeMapper).append("\"");
		}
		if (null != this.singleLogoutCallbackUrl) {
			sbuf.append(formatting).append("singleLogoutCallbackUrl=\"").append(this.singleLogoutCallbackUrl).append("\"");
		}
		if (null != this.configurationAdapterSelector) {
			sbuf.append(formatting).append("configurationAdapterSelector=\"").append(this.configurationAdapterSelector).append("\"");
		}
		if (null != this.baseCallbackUrl) {
			sbuf.append(formatting).append("baseCallbackUrl=\"").append(this.baseCallbackUrl).append("\"");
		}
		sbuf.append("}");
		return sbuf.toString();
	}
}
