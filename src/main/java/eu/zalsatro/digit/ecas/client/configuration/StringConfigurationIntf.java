package eu.zalsatro.digit.ecas.client.configuration;

/**
 * Interface for manipulating configuration as Strings.
 */
public interface StringConfigurationIntf {
	/**
	 * Returns the optional Configuration ID for this configuration. 
	 *
	 * @return the configuration id.
	 */
	String getConfigurationId();
	
	/**
	 * Sets the optional Configuration ID for this configuration. 
	 *
	 * @param configurationId
	 *            the optional Configuration ID for this configuration.
	 */
	void setConfigurationId(final String configurationId);

	/**
	 * Returns the accepted assurance strengths (optional).
	 *
	 * @return the accepted assurance strengths (optional).
	 */
	String getAcceptStrengths();

	/**
	 * Sets the accepted assurance strengths (optional).
	 *
	 * @param acceptStrengths
	 *            the accepted assurance strengths (optional).
	 */
	void setAcceptStrengths(final String acceptStrengths);

	/**
	 * The app server name.
	 *
	 * @return the app server name.
	 */
	String getApplicationServer();

	/**
	 * Sets the app server name.
	 *
	 * @param applicationServer
	 *            the app server name.
	 */
	void setApplicationServer(final String applicationServer);

	/**
	 * A comma separated list of URLs that are allowed to be proxies.
	 *
	 * @return the list of URLs that are allowed to be proxies.
	 */
	String getAuthorizedProxies();

	/**
	 * Sets a comma separated list of URLs that are allowed to be proxies.
	 *
	 * @param authorizedProxies
	 *            the list of URLs that are allowed to be proxies.
	 */
	void setAuthorizedProxies(final String authorizedProxies);

	/**
	 * The authorized proxy configuration (optional).
	 *
	 * @return the authorized proxy configuration.
	 */
	String getAuthorizedProxy();

	/**
	 * Sets the authorized proxy configuration (optional).
	 *
	 * @param authorizedProxy
	 *            the authorized proxy configuration.
	 */
	void setAuthorizedProxy(final String authorizedProxy);

	/**
	 * @return the connectionTimeout
	 */
	String getConnectionTimeout();

	/**
	 * @param connectionTimeout
	 *            the connectionTimeout to set
	 */
	void setConnectionTimeout(final String connectionTimeout);

	/**
	 * The fully qualified extra group handler class name.
	 *
	 * @return the extra group handler class name.
	 */
	String getExtraGroupHandler();

	/**
	 * Sets the fully qualified extra group handler class name.
	 *
	 * @param extraGroupHandler
	 *            the extra group handler class name.
	 */
	void setExtraGroupHandler(final String extraGroupHandler);

	/**
	 * The comma separated list of groups that a user needs to be a member of
	 * for the request to be allowed.
	 *
	 * @return the list of allowed groups.
	 */
	String getGroups();

	/**
	 * @param groups
	 *            the comma separated groups list.
	 */
	void setGroups(final String groups);

	/**
	 * The base ECAS URL - the context path of ECAS. 
	 *
	 * @return the base ECAS URL.
	 */
	String getEcasBaseUrl();

	/**
	 * Sets the base ECAS URL - the context path of ECAS. 
	 *
	 * @param ecasBaseUrl
	 *            the base ECAS URL.
	 */
	void setEcasBaseUrl(final String ecasBaseUrl);

	/**
	 * The login URL relative to the ECAS base URL for the archetype to which the application 
	 * is configured. 
	 *
	 * @return the context relative login URL for the archetype of the application (e.g. /login).
	 */
	String getLoginUrl();

	/**
	 * Sets the login URL that is the location in ECAS that is the context relative URL that 
	 * applications use for an interactive authentication. 
	 *
	 * @param loginUrl
	 *            the context relative login URL for the archetype of the application.
	 */
	void setLoginUrl(final String loginUrl);

	/**
	 * The number of connections to allow.
	 * 
	 * @return the number of connections to allow.
	 */
	String getMaxConnections();

	/**
	 * Sets the number of connections to allow.
	 * 
	 * @param maxConnections
	 *            the number of connections to allow.
	 */
	void setMaxConnections(final String maxConnections);

	/**
	 * Returns the URL (without context path) to be used to callback and create a proxy ticket.
	 * 
	 * @return the ticket callback URL. Must include the protocol e.g. http, https.
	 */
	String getProxyCallbackUrl();

	/**
	 * Sets the URL (without context path) to be used to callback and create a proxy ticket.
	 * 
	 * @param proxyCallbackUrl
	 *            the ticket callback URL. Must include the protocol e.g. http, https.
	 */
	void setProxyCallbackUrl(final String proxyCallbackUrl);

	/**
	 * The name of a fully qualified proxy chain trust handler class.
	 *
	 * @return the name of the proxy chain trust handler class.
	 */
	String getProxyChainTrustHandler();

	/**
	 * Sets the name of a fully qualified proxy chain trust handler class.
	 *
	 * @param proxyChainTrustHandler
	 *            the name of the proxy chain trust handler class.
	 */
	void setProxyChainTrustHandler(final String proxyChainTrustHandler);

	/**
	 * The renew configuration, as the string "true" or "false".
	 *
	 * @return the renew configuration.
	 */
	String getRenew();

	/**
	 * Sets the renew configuration to the textual values "true" or "false".
	 * @param renew the renew configuration.
	 */
	void setRenew(final String renew);

	/**
	 * The name of the client application server - this is also referred to as the Service 
	 * for the application.
	 *
	 * @return the servers name or alias.
	 */
	String getServerName();

	/**
	 * Sets the name of the client application server.
	 * @param serverName the name of the client application server.
	 */
	void setServerName(final String serverName);

	/**
	 * The Server port.
	 *
	 * @return Returns the server port.
	 */
	String getServerPort();

	/**
	 * Sets the Server port.
	 *
	 * @param serverPort
	 *            the Server port.
	 */
	void setServerPort(final String serverPort);

	/**
	 * The Server SSL port.
	 *
	 * @return the Server SSL port.
	 */
	String getServerSSLPort();

	/**
	 * Sets the Server SSL port.
	 *
	 * @param serverSSLPort
	 *            the Server SSL context port.
	 */
	void setServerSSLPort(final String serverSSLPort);

	/**
	 * Returns the fully qualified URL of the client application as perceived by the browser.
	 *
	 * @return the service URL.
	 */
	String getServiceUrl();

	/**
	 * Sets the fully qualified URL of the client application as perceived by the browser.
	 *
	 * @param serviceUrl
	 *            the client application URL within a web browser.
	 */
	void setServiceUrl(final String serviceUrl);

	/**
	 * Whether strict SSL host name verification is required.
	 *
	 * @return "true" if strict SSL host name verification is enabled.
	 */
	String getStrictSSLHostnameVerification();

	/**
	 * Configures downstream networking SSL host name checks.
	 *
	 * @param strictSSLHostnameVerification
	 *            set to "true" for full host name validation for outbound networking calls.
	 */
	void setStrictSSLHostnameVerification(final String strictSSLHostnameVerification);

	/**
	 * The downstream validation URL that can be used for back channel communication calls.
	 *
	 * @return the downstream URL.
	 */
	String getValidateUrl();

	/**
	 * Sets the downstream validation URL that can be used for back channel communication calls.
	 *
	 * @param validateUrl
	 *            the downstream URL.
	 */
	void setValidateUrl(final String validateUrl);

    /**
	 * The fully qualified class names of the authentication event listeners.
	 *
	 * @return the list of fully qualified class names.
	 */
    String getAuthEventListeners();

	/**
	 * @param authEventListeners the list of fully qualified class names of the authentication
     *         event listeners.
	 */
	void setAuthEventListeners(final String authEventListeners);

	/**
     * Returns the proxy URL.
     *
	 * @return the proxy URL.
	 */
	String getProxyUrl();

	/**
     * Sets the proxy URL.
     *
	 * @param proxyUrl
     *            the fully qualified URL (with context path if relevant) 
	 */
	void setProxyUrl(final String proxyUrl);

    /**
     * Defines the search order of the configuration that will be used.
     *
     * @return the search order of the configuration.
     */
    String getConfigurationOrder();

    /**
     * Sets the search order of the configuration that will be used.
     *
     * @param configurationOrder the search order of the configuration.
     */
    void setConfigurationOrder(final String configurationOrder);

    /**
     * @return the initSignatureUrl
     */
	String getInitSignatureUrl();

	/**
	 * @return the signatureUrl
	 */
	String getSignatureUrl();

    /**
     * @param signatureUrl the signatureUrl to set
     */
    void setSignatureUrl(final String signatureUrl);

    /**
     * @param initSignatureUrl the initSignatureUrl to set
     */
    void setInitSignatureUrl(final String initSignatureUrl);

    /**
     * @return the retrieveSignatureUrl
     */
    String getRetrieveSignatureUrl();

    /**
     * @param retrieveSignatureUrl the retrieveSignatureUrl to set
     */
    void setRetrieveSignatureUrl(final String retrieveSignatureUrl);

    /**
     * @return the transactionUrl
     */
    String getTransactionUrl();

    /**
     * @param transactionUrl the transactionUrl to set
     */
    void setTransactionUrl(final String transactionUrl);

    /**
     * @return the certificateRevocationUrl
     */
    String getCertificateRevocationUrl();

    /**
     * @param certificateRevocationUrl the certificateRevocationUrl to set
     */
    void setCertificateRevocationUrl(final String certificateRevocationUrl);

    /**
     * @return the requestingUserDetails
     */
	String getRequestingUserDetails();

    /**
     * @param requestingUserDetails the requestingUserDetails to set
     */
    void setRequestingUserDetails(final String requestingUserDetails);

    /**
	 * Returns the protocol used by the server to host this application e.g. http or https.
	 *
	 * @return the protocol.
	 */
	String getServerProtocol();
	
	/**
	 * Sets the protocol used by the server to host this application e.g. http or https.
	 *
	 * @param serverProtocol the protocol.
	 */
	void setServerProtocol(final String serverProtocol);
	
	/**
	 * Returns the context path that is being used for an application.
	 *
	 * @return the context path.
	 */
	String getServerContextPath();
	
	/**
	 * Sets the context path that is being used for an application.
	 *
	 * @param serverContextPath the context path that is being used for an application.
	 */
	void setServerContextPath(final String serverContextPath);

    /**
     * @return the serviceResolver to use.
     */
    String getServiceResolver();

    /**
     * @param serviceResolver the serviceResolver to set
     */
    void setServiceResolver(final String serviceResolver);

    /**
     * Return a comma separated list of properties declared in the configuration.
     * 
     * @return a comma separated list of properties.
     */
    String getParams();

    /**
     * Sets a comma separated list of properties declared in the configuration.
     * 
     * @param params the comma separated list of properties.
     */
    void setParams(final String params);

    /**
     * @return the loginDateValidator
     */
    String getLoginDateValidator();

    /**
     * @param loginDateValidator the new fully qualified classname of the login 
     *        Date validator to use.
     */
    void setLoginDateValidator(final String loginDateValidator);

    /**
     * @return the reSubmitPosts
     */
    String getReSubmitPosts();

    /**
     * @param reSubmitPosts the reSubmitPosts to set
     */
    void setReSubmitPosts(final String reSubmitPosts);

    /**
     * @return the httpRedirector
     */
    String getHttpRedirector();

    /**
     * @param httpRedirector the httpRedirector to set
     */
    void setHttpRedirector(final String httpRedirector);

    /**
     * @return the initLoginUrl
     */
    String getInitLoginUrl();

    /**
     * @param initLoginUrl the initLoginUrl to set
     */
    void setInitLoginUrl(final String initLoginUrl);

    /**
     * @return the trustNonEcasSubject
     */
    String getTrustNonEcasJEESubject();

    /**
     * @param trustNonEcasSubject the trustNonEcasSubject to set
     */
    void setTrustNonEcasJEESubject(final String trustNonEcasSubject);

    /**
     * @return the acceptedTicketTypes
     */
	String getAcceptedTicketTypes();

	/**
	 * @param acceptedTicketTypes the acceptedTicketTypes to set
	 */
	void setAcceptedTicketTypes(final String acceptedTicketTypes);

    /**
     * @return the assuranceLevel
     */
    String getAssuranceLevel();

    /**
     * @param assuranceLevel the assuranceLevel to set
     */
    void setAssuranceLevel(final String assuranceLevel);

	/**
	 * @return the proxyGrantingProtocol
	 */
	String getProxyGrantingProtocol();

	/**
	 * @param proxyGrantingProtocol the proxyGrantingProtocol to set
	 */
	void setProxyGrantingProtocol(final String proxyGrantingProtocol);

    /**
     * @return The comma separated list of trusted certificate fully qualified paths.
     */
    String getTrustedCertificates();

    /**
     * @param trustedCertificates the comma separated list of trusted certificate fully qualified paths.
     */
    void setTrustedCertificates(final String trustedCertificates);

    /**
     * @return The hostname to use to overwrite the ECAS host and connect with.
     */
	String getEcasServerDirectHostName();

	/**
	 * @param ecasServerDirectHostName the hostname to use to overwrite the ECAS host and connect with.
	 */
	void setEcasServerDirectHostName(final String ecasServerDirectHostName);

	/**
	 * @return The port for 1 way SSL communications for ECAS Server Direct Configuration.
	 */
	String getEcasServerDirectOneWaySslPort();

	/**
	 * @param ecasServerDirectOneWaySslPort the port for 1 way SSL communications for ECAS Server Direct Configuration.
	 */
    void setEcasServerDirectOneWaySslPort(final String ecasServerDirectOneWaySslPort);

	/**
	 * @return The port for 2 way SSL communications for ECAS Server Direct Configuration.
	 */
    String getEcasServerDirectTwoWaySslPort();

	/**
	 * @param ecasServerDirectTwoWaySslPort the port for 2 way SSL communications for ECAS Server Direct Configuration.
	 */
    void setEcasServerDirectTwoWaySslPort(final String ecasServerDirectTwoWaySslPort);

	/**
	 * @return The hostname to use to overwrite the ECAS host and connect with for Server Reverse Proxies.
	 */
    String getEcasServerReverseProxyHostName();

	/**
	 * @param ecasServerReverseProxyHostName the hostname to use to overwrite the ECAS host and connect with for Server Reverse Proxies.
	 */
    void setEcasServerReverseProxyHostName(final String ecasServerReverseProxyHostName);

	/**
	 * @return The port for ECAS Server Reverse Proxy Configuration.
	 */
    String getEcasServerReverseProxyPort();

	/**
	 * @param ecasServerReverseProxyPort the port for ECAS Server Reverse Proxy Configuration.
	 */
    void setEcasServerReverseProxyPort(final String ecasServerReverseProxyPort);

    /**
     * @return the applicationSecurityLevel
     */
    String getApplicationSecurityLevel();

    /**
     * @param applicationSecurityLevel the applicationSecurityLevel to set
     */
    void setApplicationSecurityLevel(final String applicationSecurityLevel);

	/**
	 * @return whether private service tickets should be negotiated.
	 */
	String getNegotiatePrivateServiceTicket();

	/**
	 * @param negotiatePrivateServiceTicket whether private service tickets should be negotiated.
	 */
    void setNegotiatePrivateServiceTicket(final String negotiatePrivateServiceTicket);

	/**
	 * @return whether the advanced HTTP session management is enabled.
	 */
    String getAdvancedHttpSessionManagement();

	/**
	 * @param advancedHttpSessionManagement whether the advanced HTTP session management is enabled.
	 */
    void setAdvancedHttpSessionManagement(final String advancedHttpSessionManagement);

	/**
	 * @return the ticketResolver
	 */
	String getTicketResolver();

	/**
	 * @param ticketResolver the ticketResolver to set
	 */
	void setTicketResolver(final String ticketResolver);

	/**
	 * @return the redirectionInterceptors
	 */
	String getRedirectionInterceptors();

	/**
	 * @param redirectionInterceptors the redirectionInterceptors to set
	 */
	void setRedirectionInterceptors(final String redirectionInterceptors);

	/**
	 * @return the extendedUserDetailsTypeMapper
	 */
	String getExtendedUserDetailsTypeMapper();

	/**
	 * @param extendedUserDetailsTypeMapper the extendedUserDetailsTypeMapper to set
	 */
	void setExtendedUserDetailsTypeMapper(final String extendedUserDetailsTypeMapper);

	/**
	 * @return the singleLogoutCallbackUrl
	 */
	String getSingleLogoutCallbackUrl();

	/**
	 * @param singleLogoutCallbackUrl the singleLogoutCallbackUrl to set
	 */
	void setSingleLogoutCallbackUrl(final String singleLogoutCallbackUrl);

	/**
	 * @return the configurationAdapterSelector
	 */
	String getConfigurationAdapterSelector();

	/**
	 * @param configurationAdapterSelector the configurationAdapterSelector to set
	 */
	void setConfigurationAdapterSelector(final String configurationAdapterSelector);

	/**
	 * @return the baseCallbackUrl
	 */
	String getBaseCallbackUrl();

	/**
	 * @param baseCallbackUrl the baseCallbackUrl to set
	 */
	void setBaseCallbackUrl(final String baseCallbackUrl);
}
