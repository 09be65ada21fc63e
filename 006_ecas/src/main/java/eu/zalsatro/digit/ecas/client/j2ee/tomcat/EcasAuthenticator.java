/*
 * Adapts ECAS authentication to Tomcat as an AuthenticatorBase valve. Nearly every setting is a
 * string bean property held in a StringConfiguration, and this object is itself passed to
 * TomcatClient as its StringConfigurationIntf. For each request, invoke first applies the
 * configured character encoding and then hands control to AuthenticatorBase, which calls
 * authenticate. The first authenticate builds the TomcatClient from the request's servlet context
 * and stores the configuration there, under a lock guarded by a volatile flag. Every call then
 * passes wrapped request and response objects to client.protect, and failures are logged and
 * surfaced as IOException.
 */
package eu.zalsatro.digit.ecas.client.j2ee.tomcat;

import eu.zalsatro.digit.ecas.client.configuration.ConfigurationException;
import eu.zalsatro.digit.ecas.client.configuration.StringConfiguration;
import eu.zalsatro.digit.ecas.client.configuration.StringConfigurationIntf;
import eu.zalsatro.digit.ecas.client.resolver.ExceptionVersion;
import eu.zalsatro.digit.ecas.client.resolver.TomcatRequestHolder;
import eu.zalsatro.digit.ecas.client.resolver.TomcatResponseHolder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.Principal;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Container;
import org.apache.catalina.Context;
import org.apache.catalina.authenticator.AuthenticatorBase;
import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;
import org.apache.catalina.deploy.LoginConfig;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class EcasAuthenticator extends AuthenticatorBase implements StringConfigurationIntf {

	public static final String DEFAULT_ENCODING = "UTF-8";

	/**
	 * Returned by getAuthMethod as the name of the authentication method this valve provides.
	 */
	public static final String ECAS_METHOD = "ECAS";

	private static final Logger LOG = Logger.getLogger(EcasAuthenticator.class);

	/**
	 * Fixed value reported by getApplicationServer; setApplicationServer never changes it.
	 */
	private static final String APPLICATION_SERVER = "tomcat";

    /**
     * Returns INFO, the class name followed by a version tag.
     */
    public String getInfo() {
        return INFO;
    }
    
	/**
	 * The request encoding is the only setting kept on this object rather than in stringConfig;
	 * setRequestCharacterEncoding(Request) reads it before each authentication.
	 */
	public String getRequestCharacterEncoding() {
		return requestCharacterEncoding;
	}

	public void setRequestCharacterEncoding(String requestCharacterEncoding) {
		this.requestCharacterEncoding = requestCharacterEncoding;
	}

	/**
	 * From here on, each property pair forwards to stringConfig without checks or conversion.
	 * Values stay strings, so parsing and validation happen wherever they are read.
	 */
	public String getConfigurationId() {
		return stringConfig.getConfigurationId();
	}

	public void setConfigurationId(String configurationId) {
		stringConfig.setConfigurationId(configurationId);
	}

	public String getAcceptStrengths() {
		return stringConfig.getAcceptStrengths();
	}

	public void setAcceptStrengths(String acceptStrengths) {
		stringConfig.setAcceptStrengths(acceptStrengths);
	}

	/**
	 * Always "tomcat", whatever was passed to setApplicationServer.
	 */
	public String getApplicationServer() {
		return APPLICATION_SERVER;
	}

	public void setApplicationServer(String applicationServer) {
		// applicationServer is ignored because this is the eu.zalsatro.digit.ecas.client.j2ee.tomcat.EcasAuthenticator
	}

	public String getAuthorizedProxies() {
		return stringConfig.getAuthorizedProxies();
	}

	public void setAuthorizedProxies(String authorizedProxies) {
		stringConfig.setAuthorizedProxies(authorizedProxies);
	}

	public String getAuthorizedProxy() {
		return stringConfig.getAuthorizedProxy();
	}

	public void setAuthorizedProxy(String authorizedProxy) {
		stringConfig.setAuthorizedProxy(authorizedProxy);
	}

	public String getConnectionTimeout() {
		return stringConfig.getConnectionTimeout();
	}

	public void setConnectionTimeout(String connectionTimeout) {
		stringConfig.setConnectionTimeout(connectionTimeout);
	}

	public String getExtraGroupHandler() {
		return stringConfig.getExtraGroupHandler();
	}

	public void setExtraGroupHandler(String extraGroupHandler) {
		stringConfig.setExtraGroupHandler(extraGroupHandler);
	}

	public String getGroups() {
		return stringConfig.getGroups();
	}

	public void setGroups(String groups) {
		stringConfig.setGroups(groups);
	}

	public String getEcasBaseUrl() {
		return stringConfig.getEcasBaseUrl();
	}

	public void setEcasBaseUrl(String ecasBaseUrl) {
		stringConfig.setEcasBaseUrl(ecasBaseUrl);
	}

	public String getLoginUrl() {
		return stringConfig.getLoginUrl();
	}

	public void setLoginUrl(String loginUrl) {
		stringConfig.setLoginUrl(loginUrl);
	}

	public String getMaxConnections() {
		return stringConfig.getMaxConnections();
	}

	public void setMaxConnections(String maxConnections) {
		stringConfig.setMaxConnections(maxConnections);
	}

	public String getProxyCallbackUrl() {
		return stringConfig.getProxyCallbackUrl();
	}

	public void setProxyCallbackUrl(String proxyCallbackUrl) {
		stringConfig.setProxyCallbackUrl(proxyCallbackUrl);
	}

	public String getProxyChainTrustHandler() {
		return stringConfig.getProxyChainTrustHandler();
	}

	public void setProxyChainTrustHandler(String proxyChainTrustHandler) {
		stringConfig.setProxyChainTrustHandler(proxyChainTrustHandler);
	}

	public String getRenew() {
		return stringConfig.getRenew();
	}

	public void setRenew(String renew) {
		stringConfig.setRenew(renew);
	}

	public String getServerName() {
		return stringConfig.getServerName();
	}

	public void setServerName(String serverName) {
		stringConfig.setServerName(serverName);
	}

	public String getServerPort() {
		return stringConfig.getServerPort();
	}

	public void setServerPort(String serverPort) {
		stringConfig.setServerPort(serverPort);
	}

	public String getServerSSLPort() {
		return stringConfig.getServerSSLPort();
	}

	public void setServerSSLPort(String serverSSLPort) {
		stringConfig.setServerSSLPort(serverSSLPort);
	}

	public String getServiceUrl() {
		return stringConfig.getServiceUrl();
	}

	public void setServiceUrl(String serviceUrl) {
		stringConfig.setServiceUrl(serviceUrl);
	}

	public String getStrictSSLHostnameVerification() {
		return stringConfig.getStrictSSLHostnameVerification();
	}

	public void setStrictSSLHostnameVerification(String strictSSLHostnameVerification) {
		stringConfig.setStrictSSLHostnameVerification(strictSSLHostnameVerification);
	}

	public String getValidateUrl() {
		return stringConfig.getValidateUrl();
	}

	public void setValidateUrl(String validateUrl) {
		stringConfig.setValidateUrl(validateUrl);
	}

	public String getAuthEventListeners() {
		return stringConfig.getAuthEventListeners();
	}

	public void setAuthEventListeners(String authEventListeners) {
		stringConfig.setAuthEventListeners(authEventListeners);
	}

	public String getProxyUrl() {
		return stringConfig.getProxyUrl();
	}

	public void setProxyUrl(String proxyUrl) {
		stringConfig.setProxyUrl(proxyUrl);
	}

	public String getConfigurationOrder() {
		return stringConfig.getConfigurationOrder();
	}

	public void setConfigurationOrder(String configurationOrder) {
		stringConfig.setConfigurationOrder(configurationOrder);
	}

    public String getInitSignatureUrl() {
        return stringConfig.getInitSignatureUrl();
    }

    public void setInitSignatureUrl(String initSignatureUrl) {
        stringConfig.setInitSignatureUrl(initSignatureUrl);
    }

    public String getSignatureUrl() {
        return stringConfig.getSignatureUrl();
    }

    public void setSignatureUrl(String signatureUrl) {
        stringConfig.setSignatureUrl(signatureUrl);
    }

    public String getRetrieveSignatureUrl() {
        return stringConfig.getRetrieveSignatureUrl();
    }

    public void setRetrieveSignatureUrl(String retrieveSignatureUrl) {
        stringConfig.setRetrieveSignatureUrl(retrieveSignatureUrl);
    }

    public String getTransactionUrl() {
        return stringConfig.getTransactionUrl();
    }

    public void setTransactionUrl(String transactionUrl) {
        stringConfig.setTransactionUrl(transactionUrl);
    }

    public String getCertificateRevocationUrl() {
        return stringConfig.getCertificateRevocationUrl();
    }

    public void setCertificateRevocationUrl(String certificateRevocationUrl) {
        stringConfig.setCertificateRevocationUrl(certificateRevocationUrl);
    }

    public String getRequestingUserDetails() {
        return stringConfig.getRequestingUserDetails();
    }

    public void setRequestingUserDetails(String requestingUserDetails) {
        stringConfig.setRequestingUserDetails(requestingUserDetails);
    }

    public String getServerProtocol() {
        return stringConfig.getServerProtocol();
    }

    public void setServerProtocol(String serverProtocol) {
        stringConfig.setServerProtocol(serverProtocol);
    }

    public String getServerContextPath() {
        return stringConfig.getServerContextPath();
    }

    public void setServerContextPath(String serverContextPath) {
        stringConfig.setServerContextPath(serverContextPath);
    }

	public String getServiceResolver() {
		return stringConfig.getServiceResolver();
	}

	public void setServiceResolver(String serviceResolver) {
		stringConfig.setServiceResolver(serviceResolver);
	}

	public String getParams() {
		return stringConfig.getParams();
	}

	public void setParams(String params) {
		stringConfig.setParams(params);
	}

	public String getLoginDateValidator() {
		return stringConfig.getLoginDateValidator();
	}

	public void setLoginDateValidator(String loginDateValidator) {
		stringConfig.setLoginDateValidator(loginDateValidator);
	}

	public String getReSubmitPosts() {
		return stringConfig.getReSubmitPosts();
	}

	public void setReSubmitPosts(String reSubmitPosts) {
		stringConfig.setReSubmitPosts(reSubmitPosts);
	}

	public String getHttpRedirector() {
		return stringConfig.getHttpRedirector();
	}

	public void setHttpRedirector(String httpRedirector) {
		stringConfig.setHttpRedirector(httpRedirector);
	}

	public String getInitLoginUrl() {
		return stringConfig.getInitLoginUrl();
	}

	public void setInitLoginUrl(String initLoginUrl) {
		stringConfig.setInitLoginUrl(initLoginUrl);
	}

	public String getTrustNonEcasJEESubject() {
		return stringConfig.getTrustNonEcasJEESubject();
	}

	public void setTrustNonEcasJEESubject(String trustNonEcasJEESubject) {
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
	 * The value is stored as the trusted certificates setting even though the parameter is named
	 * additionalTrustedCertificates.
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

	public String getNegotiatePrivateServiceTicket()
	{
		return stringConfig.getNegotiatePrivateServiceTicket();
	}

	public void setNegotiatePrivateServiceTicket(String negotiatePrivateServiceTicket)
	{
		stringConfig.setNegotiatePrivateServiceTicket(negotiatePrivateServiceTicket);
	}

	public String getAdvancedHttpSessionManagement()
	{
		return stringConfig.getAdvancedHttpSessionManagement();
	}

	public void setAdvancedHttpSessionManagement(String advancedHttpSessionManagement)
	{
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

    /**
     * Created with the authenticator so setters called before the first request already have a
     * target; getStringConfiguration returns this same object.
     */
    private StringConfigurationIntf stringConfig = new StringConfiguration();

    /**
     * Null until the first successful setup in authenticate, and written only inside the
     * synchronized block.
     */
    private TomcatClient client;

    private String requestCharacterEncoding;

	/**
	 * Volatile so that a thread reading true also sees the client written before it; without this
	 * the unsynchronized first check could observe a half-published client.
	 */
	private volatile boolean configured;

    /**
     * Specifies descriptive info.
     */
    protected static final String INFO = "eu.zalsatro.digit.ecas.client.j2ee.tomcat.EcasAuthenticator/5.5-2.5.0";

    /**
     * Sets the container and logs the context path it is attached to.
     * @param container the context container
     */
    @Override
	public void setContainer(Container container) {
	    // The container is passed to AuthenticatorBase before logging, so the debug line runs
	    // after registration.
	    super.setContainer(container);
        // The null check also guards the cast; the container is assumed to be a Context, and for a
        // non-Context container the cast fails only while debug logging is enabled.
        if (null != container && LOG.isDebugEnabled())
            LOG.debug("set EcasAuthenticator ["+this+"] for context ["+((Context)container).getPath()+']');
    }

	/**
	 * Creates the client for the given servlet context.
     * @param servletContext
     * @param ecasAuthenticator
     * @return the client
	 */
	TomcatClient getClient(final ServletContext servletContext, final EcasAuthenticator ecasAuthenticator) {
		// Called once, from authenticate under the lock; each call builds a fresh TomcatClient,
		// which receives this authenticator as its configuration.
		return new TomcatClient(servletContext, this);
	}

    /**
     * Peforms authentication for the request.
     *  
     * <p>Sets the request character encoding on the request.</p>
     * 
     * @param request Request to process.
     * @param response Response to process.
     * @throws IOException 
     * @throws ServletException
     */
	@Override
    public void invoke(Request request, Response response)
    throws IOException, ServletException
    {
	    // Must run before super.invoke, because the servlet API ignores a new character encoding
	    // once request parameters or the body have been read.
	    setRequestCharacterEncoding(request);

	    // AuthenticatorBase takes over from here and reaches authenticate for constrained
	    // resources.
	    super.invoke(request, response);
	}

	/**
	 * Sets the request character encoding from configuration.
	 * 
	 * @param request request to set character encoding on. 
	 * @throws UnsupportedEncodingException
	 */
    protected void setRequestCharacterEncoding(Request request)
            throws UnsupportedEncodingException
    {
        // A null or blank value such as "  " leaves the request's own encoding in place; "UTF-8"
        // is applied, and a name the JVM does not know makes setCharacterEncoding throw
        // UnsupportedEncodingException.
        if (
                (null != getRequestCharacterEncoding())
                && (getRequestCharacterEncoding().trim().length() > 0)
        ) {
            // The value is passed untrimmed, so " UTF-8" passes the blank check but reaches the
            // request with its leading space.
            request.setCharacterEncoding(getRequestCharacterEncoding());
        }
    }

	/**
	 * Overload taking a plain HttpServletResponse; it forwards only when the object is a Catalina
	 * Response and rejects any other type by naming its class.
	 */
	public boolean authenticate( Request httpRequest, HttpServletResponse httpResponse, LoginConfig config) throws IOException {
		if (httpResponse instanceof Response)
			return authenticate(httpRequest, (Response)httpResponse, config);
		// not an expected behaviour
		throw new UnsupportedOperationException("Unsupported response type("+httpResponse.getClass().getName()+"): "+httpResponse);
	}

    /**
     * Performs authentication for the request.
     * 
     * @param httpRequest request to protect.
     * @param httpResponse response to assist in protecting the request.
     * @param config login configuration.
     * @return {@code true} if the request is accessible.
     * @throws IOException if an IO error occurs
     */
    public boolean authenticate(final Request httpRequest,
            final Response httpResponse, final LoginConfig config)
    throws IOException
    {
		// The try wraps both setup and protect, so failures from either path are logged the same
		// way.
		try {
		    // The servlet context is only reachable through a request, so setup waits for the
		    // first one. The lock lets only one request run this block.
		    if (!configured)  { // initialise lazily on the first request
		    synchronized (this) {
		    // Checked again under the lock because another thread may have completed setup while
		    // this one waited.
		    if (!configured)  {
				// Only reachable through a request, which is why setup is delayed until the first
				// one arrives.
				ServletContext servletContext = httpRequest.getContext().getServletContext();
				client = getClient(servletContext, this);
				try {
					client.putConfigInContext(servletContext); // put any new config in context
				} catch ( ConfigurationException ce ) {
					// ConfigurationException is wrapped because this method declares only
					// IOException. The original exception is handed to ExceptionVersion.initCause
					// together with the wrapper, and the wrapper is then caught by the IOException
					// handler below, logged and rethrown.
					IOException ioException = new IOException( ce.toString() );
					ExceptionVersion.initCause( ioException, ce );
					throw ioException;
				}
				// Set last, so if putConfigInContext throws, configured stays false and the next
				// request repeats setup with a new client.
				configured = true;
		    }
		    }
		    }
			// The holders adapt Catalina's request and response for the client. The boolean
			// returned tells AuthenticatorBase whether the request may proceed.
			return client.protect(new TomcatRequestHolder(httpRequest), new TomcatResponseHolder(httpResponse));
		} catch (final ServletException se) {
	        // A ServletException is turned into an IOException that keeps the original as its
	        // cause, so callers only have to deal with IOException.
	        String message = "EcasAuthenticator failed: "+se;
	        if (LOG.isEnabledFor(Level.ERROR)) {
	        	LOG.error(message, se);
	        }
            IOException ioException = new IOException( message );
            ExceptionVersion.initCause( ioException, se );
			throw ioException;
		} catch (final IOException ioe) {
	        // Logs and rethrows the same IOException, including any wrapper built for a
	        // ConfigurationException during setup.
	        if (LOG.isEnabledFor(Level.ERROR)) {
	        	LOG.error("EcasAuthenticator failed: "+ioe, ioe);
	        }
            throw ioe;
		}
    }

	/**
     * Return the authentication method name.
     */
    protected String getAuthMethod() {

        // Always "ECAS", the value of ECAS_METHOD.
        return (ECAS_METHOD);

    }

	/**
     * Is called when authentication succeeded.
     */
    @Override
    protected void register(Request request, Response response,
            Principal principal, String authType,
            String username, String password) {

        // Passes straight to AuthenticatorBase.register after a successful login; this override
        // adds no behaviour of its own.
        super.register(request, response, principal, authType, username, password);
    }

	/**
	 * Returns the live configuration object rather than a copy, so changes made through it show up
	 * in every getter above.
	 */
	protected StringConfigurationIntf getStringConfiguration() {
		return stringConfig;
	}

}
