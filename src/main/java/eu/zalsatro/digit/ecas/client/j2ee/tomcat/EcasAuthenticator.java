/*
 * Tomcat authenticator that hands protection of each request to a TomcatClient and keeps its
 * configuration as plain strings. Attribute getters and setters forward to a StringConfiguration
 * instance, except the application server, which is fixed to "tomcat", and the request character
 * encoding, which is held here. startInternal runs the base start, then installs the single
 * sign-out handler when its listener is declared, builds the client and puts its configuration in
 * the servlet context. For each request, invoke first applies the character encoding, and
 * authenticate then delegates to client.protect. The client field stays null until startInternal
 * has run with a non-null context.
 */
package eu.zalsatro.digit.ecas.client.j2ee.tomcat;

import eu.zalsatro.digit.ecas.client.configuration.ConfigurationException;
import eu.zalsatro.digit.ecas.client.configuration.StringConfiguration;
import eu.zalsatro.digit.ecas.client.configuration.StringConfigurationIntf;
import eu.zalsatro.digit.ecas.client.constants.SystemProperty;
import eu.zalsatro.digit.ecas.client.resolver.ExceptionVersion;
import eu.zalsatro.digit.ecas.client.resolver.TomcatRequestHolder;
import eu.zalsatro.digit.ecas.client.resolver.TomcatResponseHolder;
import eu.zalsatro.digit.ecas.client.session.SingleSignOutHttpSessionListener;
import eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Container;
import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.authenticator.AuthenticatorBase;
import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Implementation of the {@code org.apache.catalina.Authenticator} interface using ECAS.
 *
 * @see StringConfigurationIntf
 */
public class EcasAuthenticator extends AuthenticatorBase implements StringConfigurationIntf {

	public static final String DEFAULT_ENCODING = "UTF-8";

	/**
	 * The name of the {@code AuthenticatorBase} auth method
	 */
	public static final String ECAS_METHOD = "ECAS";
	/**
	 * Log4j logger used for debug output in setContainer and error output in authenticate.
	 */
	private static final Logger LOG = Logger.getLogger(EcasAuthenticator.class);

	/**
	 * The application server name, such as tomcat, glassfish, websphere etc
	 */
	private static final String APPLICATION_SERVER = "tomcat";

	/**
	 * Description of this implementation.
	 */
	public String getInfo() {
		// Returns the class-wide constant INFO, so every instance reports the same description.
		return INFO;
	}

	/**
	 * Reads the system property holding the Tomcat request character encoding.
	 */
	private static String getTomcatRequestCharacterEncodingSystemProperty() {
		// Read inside doPrivileged so a security manager checks this library's permissions rather
		// than the whole caller stack; the result is null when the property is unset.
		return AccessController.doPrivileged(new PrivilegedAction<String>() {
			public String run() {
				return System.getProperty(SystemProperty.TOMCAT_REQUEST_CHARACTER_ENCODING.getName());
			}
		});
	}

	/**
	 * Should the Tomcat request character encoding be set?
	 *
	 * @see javax.servlet.ServletRequest#setCharacterEncoding(String)
	 */
	public String getRequestCharacterEncoding() {
		// A null or blank value makes setRequestCharacterEncoding(Request) fall back to the system
		// property.
		return requestCharacterEncoding;
	}

	/**
	 * Should the Tomcat request character encoding be set?
	 */
	public void setRequestCharacterEncoding(final String requestCharacterEncoding) {
		// Stored without validation; an unknown charset name only shows up when a request is
		// processed, where setCharacterEncoding may throw UnsupportedEncodingException.
		this.requestCharacterEncoding = requestCharacterEncoding;
	}

	/**
	 * This and the accessors below hand the raw string straight to stringConfig, so this class
	 * neither parses nor validates any of these values.
	 */
	public String getConfigurationId() {
		return stringConfig.getConfigurationId();
	}

	public void setConfigurationId(final String configurationId) {
		stringConfig.setConfigurationId(configurationId);
	}

	public String getAcceptStrengths() {
		return stringConfig.getAcceptStrengths();
	}

	public void setAcceptStrengths(final String acceptStrengths) {
		stringConfig.setAcceptStrengths(acceptStrengths);
	}

	public String getApplicationServer() {
		// always "tomcat", not configurable
		return APPLICATION_SERVER;
	}

	public void setApplicationServer(final String applicationServer) {
		// ignored: the application server is fixed
	}

	/**
	 * The plural and singular proxy properties are separate values, each forwarded to its own
	 * StringConfiguration method.
	 */
	public String getAuthorizedProxies() {
		return stringConfig.getAuthorizedProxies();
	}

	public void setAuthorizedProxies(final String authorizedProxies) {
		stringConfig.setAuthorizedProxies(authorizedProxies);
	}

	public String getAuthorizedProxy() {
		return stringConfig.getAuthorizedProxy();
	}

	public void setAuthorizedProxy(final String authorizedProxy) {
		stringConfig.setAuthorizedProxy(authorizedProxy);
	}

	public String getConnectionTimeout() {
		return stringConfig.getConnectionTimeout();
	}

	public void setConnectionTimeout(final String connectionTimeout) {
		stringConfig.setConnectionTimeout(connectionTimeout);
	}

	public String getExtraGroupHandler() {
		return stringConfig.getExtraGroupHandler();
	}

	public void setExtraGroupHandler(final String extraGroupHandler) {
		stringConfig.setExtraGroupHandler(extraGroupHandler);
	}

	public String getGroups() {
		return stringConfig.getGroups();
	}

	public void setGroups(final String groups) {
		stringConfig.setGroups(groups);
	}

	public String getEcasBaseUrl() {
		return stringConfig.getEcasBaseUrl();
	}

	public void setEcasBaseUrl(final String ecasBaseUrl) {
		stringConfig.setEcasBaseUrl(ecasBaseUrl);
	}

	public String getLoginUrl() {
		return stringConfig.getLoginUrl();
	}

	public void setLoginUrl(final String loginUrl) {
		stringConfig.setLoginUrl(loginUrl);
	}

	public String getMaxConnections() {
		return stringConfig.getMaxConnections();
	}

	public void setMaxConnections(final String maxConnections) {
		stringConfig.setMaxConnections(maxConnections);
	}

	public String getProxyCallbackUrl() {
		return stringConfig.getProxyCallbackUrl();
	}

	public void setProxyCallbackUrl(final String proxyCallbackUrl) {
		stringConfig.setProxyCallbackUrl(proxyCallbackUrl);
	}

	public String getProxyChainTrustHandler() {
		return stringConfig.getProxyChainTrustHandler();
	}

	public void setProxyChainTrustHandler(final String proxyChainTrustHandler) {
		stringConfig.setProxyChainTrustHandler(proxyChainTrustHandler);
	}

	public String getRenew() {
		return stringConfig.getRenew();
	}

	public void setRenew(final String renew) {
		stringConfig.setRenew(renew);
	}

	public String getServerName() {
		return stringConfig.getServerName();
	}

	public void setServerName(final String serverName) {
		stringConfig.setServerName(serverName);
	}

	public String getServerPort() {
		return stringConfig.getServerPort();
	}

	public void setServerPort(final String serverPort) {
		stringConfig.setServerPort(serverPort);
	}

	public String getServerSSLPort() {
		return stringConfig.getServerSSLPort();
	}

	public void setServerSSLPort(final String serverSSLPort) {
		stringConfig.setServerSSLPort(serverSSLPort);
	}

	public String getServiceUrl() {
		return stringConfig.getServiceUrl();
	}

	public void setServiceUrl(final String serviceUrl) {
		stringConfig.setServiceUrl(serviceUrl);
	}

	public String getStrictSSLHostnameVerification() {
		return stringConfig.getStrictSSLHostnameVerification();
	}

	public void setStrictSSLHostnameVerification(final String strictSSLHostnameVerification) {
		stringConfig.setStrictSSLHostnameVerification(strictSSLHostnameVerification);
	}

	public String getValidateUrl() {
		return stringConfig.getValidateUrl();
	}

	public void setValidateUrl(final String validateUrl) {
		stringConfig.setValidateUrl(validateUrl);
	}

	public String getAuthEventListeners() {
		return stringConfig.getAuthEventListeners();
	}

	public void setAuthEventListeners(final String authEventListeners) {
		stringConfig.setAuthEventListeners(authEventListeners);
	}

	public String getProxyUrl() {
		return stringConfig.getProxyUrl();
	}

	public void setProxyUrl(final String proxyUrl) {
		stringConfig.setProxyUrl(proxyUrl);
	}

	public String getConfigurationOrder() {
		return stringConfig.getConfigurationOrder();
	}

	public void setConfigurationOrder(final String configurationOrder) {
		stringConfig.setConfigurationOrder(configurationOrder);
	}

	public String getInitSignatureUrl() {
		return stringConfig.getInitSignatureUrl();
	}

	public void setInitSignatureUrl(final String initSignatureUrl) {
		stringConfig.setInitSignatureUrl(initSignatureUrl);
	}

	public String getSignatureUrl() {
		return stringConfig.getSignatureUrl();
	}

	public void setSignatureUrl(final String signatureUrl) {
		stringConfig.setSignatureUrl(signatureUrl);
	}

	public String getRetrieveSignatureUrl() {
		return stringConfig.getRetrieveSignatureUrl();
	}

	public void setRetrieveSignatureUrl(final String retrieveSignatureUrl) {
		stringConfig.setRetrieveSignatureUrl(retrieveSignatureUrl);
	}

	public String getTransactionUrl() {
		return stringConfig.getTransactionUrl();
	}

	public void setTransactionUrl(final String transactionUrl) {
		stringConfig.setTransactionUrl(transactionUrl);
	}

	public String getCertificateRevocationUrl() {
		return stringConfig.getCertificateRevocationUrl();
	}

	public void setCertificateRevocationUrl(final String certificateRevocationUrl) {
		stringConfig.setCertificateRevocationUrl(certificateRevocationUrl);
	}

	public String getRequestingUserDetails() {
		return stringConfig.getRequestingUserDetails();
	}

	public void setRequestingUserDetails(final String requestingUserDetails) {
		stringConfig.setRequestingUserDetails(requestingUserDetails);
	}

	public String getServerProtocol() {
		return stringConfig.getServerProtocol();
	}

	public void setServerProtocol(final String serverProtocol) {
		stringConfig.setServerProtocol(serverProtocol);
	}

	////////////////////////////////////////////////////////
	public String getServerContextPath() {
		// Like the accessors above, this group only forwards to stringConfig; a new property needs
		// a matching pair here so Tomcat can set it as an attribute.
		return stringConfig.getServerContextPath();
	}

	public void setServerContextPath(final String serverContextPath) {
		stringConfig.setServerContextPath(serverContextPath);
	}

	public String getServiceResolver() {
		return stringConfig.getServiceResolver();
	}

	public void setServiceResolver(final String serviceResolver) {
		stringConfig.setServiceResolver(serviceResolver);
	}

	public String getParams() {
		return stringConfig.getParams();
	}

	public void setParams(final String params) {
		stringConfig.setParams(params);
	}

	public String getLoginDateValidator() {
		return stringConfig.getLoginDateValidator();
	}

	public void setLoginDateValidator(final String loginDateValidator) {
		stringConfig.setLoginDateValidator(loginDateValidator);
	}

	public String getReSubmitPosts() {
		return stringConfig.getReSubmitPosts();
	}

	public void setReSubmitPosts(final String reSubmitPosts) {
		stringConfig.setReSubmitPosts(reSubmitPosts);
	}

	public String getHttpRedirector() {
		return stringConfig.getHttpRedirector();
	}

	public void setHttpRedirector(final String httpRedirector) {
		stringConfig.setHttpRedirector(httpRedirector);
	}

	public String getInitLoginUrl() {
		return stringConfig.getInitLoginUrl();
	}

	public void setInitLoginUrl(final String initLoginUrl) {
		stringConfig.setInitLoginUrl(initLoginUrl);
	}

	public String getTrustNonEcasJEESubject() {
		return stringConfig.getTrustNonEcasJEESubject();
	}

	public void setTrustNonEcasJEESubject(final String trustNonEcasJEESubject) {
		stringConfig.setTrustNonEcasJEESubject(trustNonEcasJEESubject);
	}

	public String getAcceptedTicketTypes() {
		return stringConfig.getAcceptedTicketTypes();
	}

	public void setAcceptedTicketTypes(String acceptedTicketTypes) {
		stringConfig.setAcceptedTicketTypes(acceptedTicketTypes);
	}

	public String getAssuranceLevel() {
		return stringConfig.getAssuranceLevel();
	}

	public void setAssuranceLevel(String assuranceLevel) {
		stringConfig.setAssuranceLevel(assuranceLevel);
	}

	public String getProxyGrantingProtocol() {
		return stringConfig.getProxyGrantingProtocol();
	}

	public void setProxyGrantingProtocol(String proxyGrantingProtocol) {
		stringConfig.setProxyGrantingProtocol(proxyGrantingProtocol);
	}

	public String getTrustedCertificates() {
		return stringConfig.getTrustedCertificates();
	}

	/**
	 * The argument is stored under the trustedCertificates property, whatever the parameter name.
	 */
	public void setTrustedCertificates(String additionalTrustedCertificates) {
		stringConfig.setTrustedCertificates(additionalTrustedCertificates);
	}

	public String getEcasServerDirectHostName() {
		return stringConfig.getEcasServerDirectHostName();
	}

	public void setEcasServerDirectHostName(String ecasServerDirectHostName) {
		stringConfig.setEcasServerDirectHostName(ecasServerDirectHostName);
	}

	public String getEcasServerDirectOneWaySslPort() {
		return stringConfig.getEcasServerDirectOneWaySslPort();
	}

	public void setEcasServerDirectOneWaySslPort(String ecasServerDirectOneWaySslPort) {
		stringConfig.setEcasServerDirectOneWaySslPort(ecasServerDirectOneWaySslPort);
	}

	public String getEcasServerDirectTwoWaySslPort() {
		return stringConfig.getEcasServerDirectTwoWaySslPort();
	}

	public void setEcasServerDirectTwoWaySslPort(String ecasServerDirectTwoWaySslPort) {
		stringConfig.setEcasServerDirectTwoWaySslPort(ecasServerDirectTwoWaySslPort);
	}

	public String getEcasServerReverseProxyHostName() {
		return stringConfig.getEcasServerReverseProxyHostName();
	}

	public void setEcasServerReverseProxyHostName(String ecasServerReverseProxyHostName) {
		stringConfig.setEcasServerReverseProxyHostName(ecasServerReverseProxyHostName);
	}

	public String getEcasServerReverseProxyPort() {
		return stringConfig.getEcasServerReverseProxyPort();
	}

	public void setEcasServerReverseProxyPort(String ecasServerReverseProxyPort) {
		stringConfig.setEcasServerReverseProxyPort(ecasServerReverseProxyPort);
	}

	public String getApplicationSecurityLevel() {
		return stringConfig.getApplicationSecurityLevel();
	}

	public void setApplicationSecurityLevel(String applicationSecurityLevel) {
		stringConfig.setApplicationSecurityLevel(applicationSecurityLevel);
	}

	public String getNegotiatePrivateServiceTicket() {
		return stringConfig.getNegotiatePrivateServiceTicket();
	}

	public void setNegotiatePrivateServiceTicket(String negotiatePrivateServiceTicket) {
		stringConfig.setNegotiatePrivateServiceTicket(negotiatePrivateServiceTicket);
	}

	public String getAdvancedHttpSessionManagement() {
		return stringConfig.getAdvancedHttpSessionManagement();
	}

	public void setAdvancedHttpSessionManagement(String advancedHttpSessionManagement) {
		stringConfig.setAdvancedHttpSessionManagement(advancedHttpSessionManagement);
	}

	public String getTicketResolver() {
		return stringConfig.getTicketResolver();
	}

	public void setTicketResolver(String ticketResolver) {
		stringConfig.setTicketResolver(ticketResolver);
	}

	public String getRedirectionInterceptors() {
		return stringConfig.getRedirectionInterceptors();
	}

	public void setRedirectionInterceptors(String redirectionInterceptors) {
		stringConfig.setRedirectionInterceptors(redirectionInterceptors);
	}

	public String getExtendedUserDetailsTypeMapper() {
		return stringConfig.getExtendedUserDetailsTypeMapper();
	}

	public void setExtendedUserDetailsTypeMapper(String extendedUserDetailsTypeMapper) {
		stringConfig.setExtendedUserDetailsTypeMapper(extendedUserDetailsTypeMapper);
	}

	public String getSingleLogoutCallbackUrl() {
		return stringConfig.getSingleLogoutCallbackUrl();
	}

	public void setSingleLogoutCallbackUrl(String singleLogoutCallbackUrl) {
		stringConfig.setSingleLogoutCallbackUrl(singleLogoutCallbackUrl);
	}


	public String getConfigurationAdapterSelector() {
		return stringConfig.getConfigurationAdapterSelector();
	}

	public void setConfigurationAdapterSelector(String configurationAdapterSelector) {
		stringConfig.setConfigurationAdapterSelector(configurationAdapterSelector);
	}

	public String getBaseCallbackUrl() {
		return stringConfig.getBaseCallbackUrl();
	}

	public void setBaseCallbackUrl(String baseCallbackUrl) {
		stringConfig.setBaseCallbackUrl(baseCallbackUrl);
	}


	////////////////////////////////////////////////////////

	private StringConfigurationIntf stringConfig = new StringConfiguration();
	/**
	 * Assigned only in startInternal; it stays null before start or when the context is null, and
	 * authenticate dereferences it without a check.
	 */
	private TomcatClient client;

	/**
	 * Should the Tomcat request character encoding be set?
	 */
	private String requestCharacterEncoding;

	/**
	 * Returned by getInfo.
	 */
	protected static final String INFO = "eu.zalsatro.digit.ecas.client.j2ee.tomcat.EcasAuthenticator/8.0-4.36.0";

	/**
	 * Besides the base registration, this override only logs; the cast assumes the container is a
	 * Context.
	 */
	@Override
	public void setContainer(final Container container) {
		super.setContainer(container);
		if (null != container) {
			final Context context = (Context) container;
			// The guard avoids building the message string when debug logging is off.
			if (LOG.isDebugEnabled()) {
				LOG.debug("set EcasAuthenticator [" + this + "] for context [" + context.getPath() + ']');
			}
		}
	}

	/**
	 * Start this component
	 *
	 * @throws org.apache.catalina.LifecycleException if an error occurs
	 */
	protected synchronized void startInternal() throws LifecycleException {
		// The base start runs first; if it throws, no handler is installed and no client is built.
		super.startInternal();
		// context is the base class field; when it is null, start finishes without building a
		// client.
		if (null != context) {
			final ServletContext servletContext = context.getServletContext();
			// install the single sign out handler if listener installed
			final String[] applicationListeners = context.findApplicationListeners();
			// Compares each declared listener class name with SingleSignOutHttpSessionListener;
			// break installs the handler once even if the listener is declared twice.
			for (final String applicationListener : applicationListeners) {
				if (SingleSignOutHttpSessionListener.class.getName().equals(applicationListener)) {
					SingleSignOutHttpSessionListener.installSingleLogOutHandler(servletContext);
					break;
				}
			}
			// construct client
			client = getClient(servletContext, this);
			// Publishes the client's configuration in the servlet context; a
			// ConfigurationException is turned into an unchecked exception so startInternal fails.
			try {
				client.putConfigInContext(servletContext);
			}
			catch (final ConfigurationException ce) {
				// The message is the exception's toString, and ExceptionVersion.initCause attaches
				// the original as cause so the stack trace survives.
				final IllegalStateException illegalStateException = new IllegalStateException(ce.toString());
				ExceptionVersion.initCause(illegalStateException, ce);
				throw illegalStateException;
			}
		}
	}

	/**
	 * Creates the ECAS client for the given servlet context.
	 *
	 * @return the ECAS client
	 */
	TomcatClient getClient(final ServletContext servletContext, final EcasAuthenticator ecasAuthenticator) {
		// Each call builds a new TomcatClient seeded with this authenticator, whose configuration
		// the client can then read.
		return new TomcatClient(servletContext, this);
	}

	/**
	 * If custom character encoding is required set the request character encoding.
	 */
	@Override
	public void invoke(final Request request, final Response response) throws IOException, ServletException {
		// Encoding must be set before super.invoke, because under the servlet rules
		// setCharacterEncoding has no effect once parameters or the body have been read.
		setRequestCharacterEncoding(request);
		super.invoke(request, response);
	}

	protected void setRequestCharacterEncoding(final Request request) throws UnsupportedEncodingException {
		final String requestCharacterEncoding = this.getRequestCharacterEncoding();
		// An explicit attribute wins over the system property. Example: an attribute of
		// "ISO-8859-1" with the property set to "UTF-8" gives "ISO-8859-1"; a null attribute with
		// the property "UTF-8" gives "UTF-8"; if neither is set, the request is left unchanged.
		if (CommonUtils.isNotBlank(requestCharacterEncoding)) {
			request.setCharacterEncoding(requestCharacterEncoding);
		}
		else {
			final String systemProperty = getTomcatRequestCharacterEncodingSystemProperty();
			if (CommonUtils.isNotBlank(systemProperty)) {
				request.setCharacterEncoding(systemProperty);
			}
		}
	}

	/**
	 * Forwards to authenticate so both entry points give the same result.
	 */
	protected boolean doAuthenticate(final Request request, final HttpServletResponse response) throws IOException {
		return authenticate(request, response);
	}

	/**
	 * Delegates the protection of the request to the ECAS client.
	 */
	public boolean authenticate(final Request request, final HttpServletResponse response) throws IOException {
		try {
			// The response handed on is request.getResponse(), the connector Response tied to this
			// request, not the response parameter. The boolean from protect goes back to the base
			// class unchanged.
			return client.protect(new TomcatRequestHolder(request), new TomcatResponseHolder(request.getResponse()));
		}
		catch (final ServletException se) {
			// The method only declares IOException, so a ServletException is logged at ERROR and
			// rethrown as an IOException with the original attached as cause.
			final String message = "EcasAuthenticator failed: " + se;
			if (LOG.isEnabledFor(Level.ERROR)) {
				LOG.error(message, se);
			}
			final IOException ioException = new IOException(message);
			ExceptionVersion.initCause(ioException, se);
			throw ioException;
		}
		catch (final IOException ioe) {
			// IOExceptions are logged and rethrown unchanged; runtime exceptions are not caught
			// here.
			if (LOG.isEnabledFor(Level.ERROR)) {
				LOG.error("EcasAuthenticator failed: " + ioe, ioe);
			}
			throw ioe;
		}
	}

	/* (non-Javadoc)
	 * @see org.apache.catalina.authenticator.AuthenticatorBase#getAuthMethod()
	 */
	@Override
	protected String getAuthMethod() {
		// The base class receives "ECAS" as the name of this authentication method.
		return EcasAuthenticator.ECAS_METHOD;
	}

	/**
	 * @return the underlying string configuration
	 */
	protected StringConfigurationIntf getStringConfiguration() {
		// Returns the same instance the forwarding accessors use, so changes made through it show
		// up in their getters.
		return stringConfig;
	}
}
