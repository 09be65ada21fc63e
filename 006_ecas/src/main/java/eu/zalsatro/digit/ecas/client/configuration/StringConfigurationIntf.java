/*
 * Declares a getter and a setter for each string-valued client setting, so callers can read or
 * fill a configuration without depending on StringConfiguration itself. Every method either
 * returns a String or takes a single String. The interface sets no rules about null or format, so
 * the implementation decides what is accepted; StringConfiguration accepts any value unchanged.
 */
package eu.zalsatro.digit.ecas.client.configuration;

/**
 * Interface to support the <code>StringConfiguration</code> class
 *
 * @see StringConfiguration
 */
public interface StringConfigurationIntf {

    /**
     * Getters here take no arguments and return the current text of one setting. In
     * StringConfiguration that text is null when the setting was never set.
     */
    String getConfigurationId();

    /**
     * Marking an interface parameter final does not bind implementers. An implementing method can
     * declare the same parameter with or without final.
     */
    void setConfigurationId(final String configurationId);

    String getAcceptStrengths();

    void setAcceptStrengths(final String acceptStrengths);

    String getApplicationServer();

    void setApplicationServer(final String applicationServer);

    /**
     * The plural and singular proxy accessors are separate pairs, so an implementation can keep
     * the two settings apart, as StringConfiguration does.
     */
    String getAuthorizedProxies();

    void setAuthorizedProxies(final String authorizedProxies);

    String getAuthorizedProxy();

    void setAuthorizedProxy(final String authorizedProxy);

    /**
     * Numeric settings such as the timeout are typed as String here, so a conversion to a number,
     * and its failure cases, fall to whoever reads the value.
     */
    String getConnectionTimeout();

    void setConnectionTimeout(final String connectionTimeout);

    String getExtraGroupHandler();

    void setExtraGroupHandler(final String extraGroupHandler);

    String getGroups();

    void setGroups(final String groups);

    String getEcasBaseUrl();

    void setEcasBaseUrl(final String ecasBaseUrl);

    String getLoginUrl();

    void setLoginUrl(final String loginUrl);

    String getMaxConnections();

    void setMaxConnections(final String maxConnections);

    String getProxyCallbackUrl();

    void setProxyCallbackUrl(final String proxyCallbackUrl);

    String getProxyChainTrustHandler();

    void setProxyChainTrustHandler(final String proxyChainTrustHandler);

    String getRenew();

    void setRenew(final String renew);

    String getServerName();

    void setServerName(final String serverName);

    String getServerPort();

    void setServerPort(final String serverPort);

    String getServerSSLPort();

    void setServerSSLPort(final String serverSSLPort);

    String getServiceUrl();

    void setServiceUrl(final String serviceUrl);

    String getStrictSSLHostnameVerification();

    void setStrictSSLHostnameVerification(final String strictSSLHostnameVerification);

    String getValidateUrl();

    void setValidateUrl(final String validateUrl);

    String getAuthEventListeners();

    void setAuthEventListeners(final String authEventListeners);

    String getProxyUrl();

    void setProxyUrl(final String proxyUrl);

    String getConfigurationOrder();

    void setConfigurationOrder(final String configurationOrder);

    /**
     * The signature getters and setters are declared out of pair order. This has no effect,
     * because Java matches implementations by name and parameter types, not by position.
     */
    String getInitSignatureUrl();

    String getSignatureUrl();

    void setSignatureUrl(final String signatureUrl);

    void setInitSignatureUrl(final String initSignatureUrl);

    String getRetrieveSignatureUrl();

    void setRetrieveSignatureUrl(final String retrieveSignatureUrl);

    String getTransactionUrl();

    void setTransactionUrl(final String transactionUrl);

    String getCertificateRevocationUrl();

    void setCertificateRevocationUrl(final String certificateRevocationUrl);

    String getRequestingUserDetails();

    void setRequestingUserDetails(final String requestingUserDetails);

    String getServerProtocol();

    void setServerProtocol(final String serverProtocol);

    String getServerContextPath();

    void setServerContextPath(final String serverContextPath);

    String getServiceResolver();

    void setServiceResolver(final String serviceResolver);

    String getParams();

    void setParams(final String params);

    String getLoginDateValidator();

    void setLoginDateValidator(final String loginDateValidator);

    String getReSubmitPosts();

    void setReSubmitPosts(final String reSubmitPosts);

    String getHttpRedirector();

    void setHttpRedirector(final String httpRedirector);

    String getInitLoginUrl();

    void setInitLoginUrl(final String initLoginUrl);

    String getTrustNonEcasJEESubject();

    void setTrustNonEcasJEESubject(final String trustNonEcasJEESubject);

    String getAcceptedTicketTypes();

    void setAcceptedTicketTypes(final String acceptedTicketTypes);

    String getAssuranceLevel();

    void setAssuranceLevel(final String assuranceLevel);

    String getProxyGrantingProtocol();

    void setProxyGrantingProtocol(final String proxyGrantingProtocol);

    String getTrustedCertificates();

    void setTrustedCertificates(final String trustedCertificates);

    String getEcasServerDirectHostName();

    void setEcasServerDirectHostName(final String ecasServerDirectHostName);

    /**
     * Returns the one way port used for connecting directly to the ECAS server.
     * @return One way SSL port.
     */
    String getEcasServerDirectOneWaySslPort();

    /**
     * Pairs with the one-way port getter above. The two-way port has its own pair below, and
     * setting one does not affect the other.
     */
    void setEcasServerDirectOneWaySslPort(final String ecasServerDirectOneWaySslPort);

    String getEcasServerDirectTwoWaySslPort();

    void setEcasServerDirectTwoWaySslPort(final String ecasServerDirectTwoWaySslPort);

    String getEcasServerReverseProxyHostName();

    void setEcasServerReverseProxyHostName(final String ecasServerReverseProxyHostName);

    String getEcasServerReverseProxyPort();

    void setEcasServerReverseProxyPort(final String ecasServerReverseProxyPort);

    String getApplicationSecurityLevel();

    void setApplicationSecurityLevel(final String applicationSecurityLevel);

    String getNegotiatePrivateServiceTicket();

    /**
     * This parameter lacks the final that the other setters carry. That makes no difference to
     * callers or implementers.
     */
    void setNegotiatePrivateServiceTicket(String negotiatePrivateServiceTicket);

    String getAdvancedHttpSessionManagement();

    void setAdvancedHttpSessionManagement(final String advancedHttpSessionManagement);

    String getTicketResolver();

    void setTicketResolver(final String ticketResolver);

    String getRedirectionInterceptors();

    /**
     * The last pair. Adding a method to this interface forces every implementer, including
     * StringConfiguration, to add a matching method.
     */
    void setRedirectionInterceptors(final String redirectionInterceptors);

}
