/*
 * Holds every ECAS client setting as a plain String, with one private field and a get/set pair per
 * setting. Nothing is parsed, trimmed, defaulted or checked: a setter stores exactly the reference
 * it is given, null and empty strings included. A getter returns null until its setter has run.
 * Settings that SpringConfiguration takes as Integer, Boolean, enum, collection or handler objects
 * appear here only as text, so turning them into typed values is left to whatever reads this
 * object. Calls may come in any order, and the last call to a setter wins.
 */
package eu.zalsatro.digit.ecas.client.configuration;

import java.io.Serializable;

/**
 * ECAS string configuration.
 */
public class StringConfiguration implements StringConfigurationIntf, Serializable {

    /**
     * Pins the serialization version. All fields are Strings, so the object serializes with no
     * extra handling. Changing this number stops instances written earlier from being read back.
     */
    private static final long serialVersionUID = -3342210543916988703L;

    private String configurationId;

    /**
     * URL settings are kept as raw strings and are not parsed as URLs, so a malformed value is
     * stored without error.
     */
    private String ecasBaseUrl;

    private String loginUrl;

    private String validateUrl;

    private String proxyUrl;

    private String serverName;

    private String serviceUrl;

    private String renew;

    private String authorizedProxy;

    /**
     * Holds several values in one string, where SpringConfiguration.setAcceptStrengths takes a
     * List. How entries are separated is not defined in this class; the same holds for groups,
     * authorizedProxies, authEventListeners and the other list-shaped settings.
     */
    private String acceptStrengths;

    private String applicationServer;

    private String authorizedProxies;

    private String groups;

    private String proxyCallbackUrl;

    /**
     * For handler-type settings such as this one, only the text is kept; this class creates and
     * looks up no instance.
     */
    private String proxyChainTrustHandler;

    /**
     * Numeric text such as "8443". A value like "abc" is stored just the same, because no
     * conversion happens here.
     */
    private String serverPort;

    private String serverSSLPort;

    private String maxConnections;

    private String connectionTimeout;

    /**
     * A Boolean setting held as text. "true", "TRUE" and "yes" are all stored as given, and which
     * of them count as true is decided by the reader.
     */
    private String strictSSLHostnameVerification;

    private String extraGroupHandler;

    private String authEventListeners;

    /**
     * Plain text where SpringConfiguration takes a ConfigurationChain object.
     */
    private String configurationOrder;

    private String initSignatureUrl;

    private String signatureUrl;

    private String retrieveSignatureUrl;

    private String transactionUrl;

    private String certificateRevocationUrl;

    private String requestingUserDetails;

    private String serverProtocol;

    private String serverContextPath;

    private String serviceResolver;

    /**
     * A map-shaped setting (SpringConfiguration.setParams takes a Map) held as a single string.
     */
    private String params;

    private String loginDateValidator;

    private String reSubmitPosts;

    private String httpRedirector;

    private String initLoginUrl;

    private String trustNonEcasJEESubject;

    private String acceptedTicketTypes;

    /**
     * Free text here, while SpringConfiguration takes an AssuranceLevel enum, so an unknown level
     * name is not rejected at this point; proxyGrantingProtocol and applicationSecurityLevel work
     * the same way.
     */
    private String assuranceLevel;

    private String proxyGrantingProtocol;

    private String trustedCertificates;

    private String ecasServerDirectHostName;

    private String ecasServerDirectOneWaySslPort;

    private String ecasServerDirectTwoWaySslPort;

    private String ecasServerReverseProxyHostName;

    private String ecasServerReverseProxyPort;

    private String applicationSecurityLevel;

    private String negotiatePrivateServiceTicket;

    private String advancedHttpSessionManagement;

    private String ticketResolver;

    private String redirectionInterceptors;

    private String extendedUserDetailsTypeMapper;

    private String singleLogoutCallbackUrl;

    private String configurationAdapterSelector;

    private String baseCallbackUrl;





    /**
     * Getters hand back the stored reference as is. A null result means the setter was never
     * called or was called with null.
     */
    @Override
    public String getConfigurationId() {
        return configurationId;
    }

    /**
     * No trimming or validation. A second call replaces the first value outright.
     */
    @Override
    public void setConfigurationId(String configurationId) {
        this.configurationId = configurationId;
    }

    @Override
    public String getAcceptStrengths() {
        return acceptStrengths;
    }

    @Override
    public void setAcceptStrengths(String acceptStrengths) {
        this.acceptStrengths = acceptStrengths;
    }

    @Override
    public String getApplicationServer() {
        return applicationServer;
    }

    @Override
    public void setApplicationServer(String applicationServer) {
        this.applicationServer = applicationServer;
    }

    @Override
    public String getAuthorizedProxies() {
        return authorizedProxies;
    }

    @Override
    public void setAuthorizedProxies(String authorizedProxies) {
        this.authorizedProxies = authorizedProxies;
    }

    @Override
    public String getAuthorizedProxy() {
        return authorizedProxy;
    }

    @Override
    public void setAuthorizedProxy(String authorizedProxy) {
        this.authorizedProxy = authorizedProxy;
    }

    @Override
    public String getConnectionTimeout() {
        return connectionTimeout;
    }

    @Override
    public void setConnectionTimeout(String connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    @Override
    public String getExtraGroupHandler() {
        return extraGroupHandler;
    }

    @Override
    public void setExtraGroupHandler(String extraGroupHandler) {
        this.extraGroupHandler = extraGroupHandler;
    }

    @Override
    public String getGroups() {
        return groups;
    }

    @Override
    public void setGroups(String groups) {
        this.groups = groups;
    }

    @Override
    public String getEcasBaseUrl() {
        return ecasBaseUrl;
    }

    @Override
    public void setEcasBaseUrl(String ecasBaseUrl) {
        this.ecasBaseUrl = ecasBaseUrl;
    }

    @Override
    public String getLoginUrl() {
        return loginUrl;
    }

    @Override
    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    @Override
    public String getMaxConnections() {
        return maxConnections;
    }

    @Override
    public void setMaxConnections(String maxConnections) {
        this.maxConnections = maxConnections;
    }

    @Override
    public String getProxyCallbackUrl() {
        return proxyCallbackUrl;
    }

    @Override
    public void setProxyCallbackUrl(String proxyCallbackUrl) {
        this.proxyCallbackUrl = proxyCallbackUrl;
    }

    @Override
    public String getProxyChainTrustHandler() {
        return proxyChainTrustHandler;
    }

    @Override
    public void setProxyChainTrustHandler(String proxyChainTrustHandler) {
        this.proxyChainTrustHandler = proxyChainTrustHandler;
    }

    @Override
    public String getRenew() {
        return renew;
    }

    /**
     * The parameter is named renewStr, but the JavaBeans property is still renew, because it comes
     * from the method names getRenew and setRenew.
     */
    @Override
    public void setRenew(String renewStr) {
        this.renew = renewStr;
    }

    @Override
    public String getServerName() {
        return serverName;
    }

    @Override
    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    @Override
    public String getServerPort() {
        return serverPort;
    }

    /**
     * "8080" stays a string. Nothing here checks that the value is numeric or lies within the port
     * range 0 to 65535.
     */
    @Override
    public void setServerPort(String serverPort) {
        this.serverPort = serverPort;
    }

    @Override
    public String getServerSSLPort() {
        return serverSSLPort;
    }

    @Override
    public void setServerSSLPort(String serverSSLPort) {
        this.serverSSLPort = serverSSLPort;
    }

    @Override
    public String getServiceUrl() {
        return serviceUrl;
    }

    @Override
    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    @Override
    public String getStrictSSLHostnameVerification() {
        return strictSSLHostnameVerification;
    }

    @Override
    public void setStrictSSLHostnameVerification(String strictSSLHostnameVerification) {
        this.strictSSLHostnameVerification = strictSSLHostnameVerification;
    }

    @Override
    public String getValidateUrl() {
        return validateUrl;
    }

    @Override
    public void setValidateUrl(String validateUrl) {
        this.validateUrl = validateUrl;
    }

    @Override
    public String getAuthEventListeners() {
        return authEventListeners;
    }

    @Override
    public void setAuthEventListeners(String authEventListeners) {
        this.authEventListeners = authEventListeners;
    }

    @Override
    public String getProxyUrl() {
        return proxyUrl;
    }

    @Override
    public void setProxyUrl(String proxyUrl) {
        this.proxyUrl = proxyUrl;
    }

    @Override
    public String getConfigurationOrder() {
        return configurationOrder;
    }

    @Override
    public void setConfigurationOrder(String configurationOrder) {
        this.configurationOrder = configurationOrder;
    }

    @Override
    public String getInitSignatureUrl() {
        return initSignatureUrl;
    }

    @Override
    public void setInitSignatureUrl(String initSignatureUrl) {
        this.initSignatureUrl = initSignatureUrl;
    }

    @Override
    public String getSignatureUrl() {
        return signatureUrl;
    }

    @Override
    public void setSignatureUrl(String signatureUrl) {
        this.signatureUrl = signatureUrl;
    }

    @Override
    public String getRetrieveSignatureUrl() {
        return retrieveSignatureUrl;
    }

    @Override
    public void setRetrieveSignatureUrl(String retrieveSignatureUrl) {
        this.retrieveSignatureUrl = retrieveSignatureUrl;
    }

    @Override
    public String getTransactionUrl() {
        return transactionUrl;
    }

    @Override
    public void setTransactionUrl(String transactionUrl) {
        this.transactionUrl = transactionUrl;
    }

    @Override
    public String getCertificateRevocationUrl() {
        return certificateRevocationUrl;
    }

    @Override
    public void setCertificateRevocationUrl(String certificateRevocationUrl) {
        this.certificateRevocationUrl = certificateRevocationUrl;
    }

    @Override
    public String getRequestingUserDetails() {
        return requestingUserDetails;
    }

    @Override
    public void setRequestingUserDetails(String requestingUserDetails) {
        this.requestingUserDetails = requestingUserDetails;
    }

    @Override
    public String getServerProtocol() {
        return serverProtocol;
    }

    @Override
    public void setServerProtocol(String serverProtocol) {
        this.serverProtocol = serverProtocol;
    }

    @Override
    public String getServerContextPath() {
        return serverContextPath;
    }

    @Override
    public void setServerContextPath(String serverContextPath) {
        this.serverContextPath = serverContextPath;
    }

    @Override
    public String getServiceResolver() {
        return serviceResolver;
    }

    @Override
    public void setServiceResolver(String serviceResolver) {
        this.serviceResolver = serviceResolver;
    }

    @Override
    public String getParams() {
        return params;
    }

    @Override
    public void setParams(String params) {
        this.params = params;
    }

    @Override
    public String getLoginDateValidator() {
        return loginDateValidator;
    }

    /**
     * Stores the text under loginDateValidator even though the parameter is named
     * loginDateValidatorStr; as with the other handler settings, no validator object is involved.
     */
    @Override
    public void setLoginDateValidator(String loginDateValidatorStr) {
        this.loginDateValidator = loginDateValidatorStr;
    }

    @Override
    public String getReSubmitPosts() {
        return reSubmitPosts;
    }

    @Override
    public void setReSubmitPosts(String reSubmitPosts) {
        this.reSubmitPosts = reSubmitPosts;
    }

    @Override
    public String getHttpRedirector() {
        return httpRedirector;
    }

    @Override
    public void setHttpRedirector(String httpRedirector) {
        this.httpRedirector = httpRedirector;
    }

    @Override
    public String getInitLoginUrl() {
        return initLoginUrl;
    }

    @Override
    public void setInitLoginUrl(String initLoginUrl) {
        this.initLoginUrl = initLoginUrl;
    }

    @Override
    public String getTrustNonEcasJEESubject() {
        return trustNonEcasJEESubject;
    }

    @Override
    public void setTrustNonEcasJEESubject(String trustNonEcasJEESubject) {
        this.trustNonEcasJEESubject = trustNonEcasJEESubject;
    }

    @Override
    public String getAcceptedTicketTypes() {
        return acceptedTicketTypes;
    }

    /**
     * Unlike the Set that SpringConfiguration takes, a string such as "A,A" keeps its repeated
     * entry; duplicates can be removed only when the text is split.
     */
    @Override
    public void setAcceptedTicketTypes(String acceptedTicketTypes) {
        this.acceptedTicketTypes = acceptedTicketTypes;
    }

    @Override
    public String getAssuranceLevel() {
        return assuranceLevel;
    }

    @Override
    public void setAssuranceLevel(String assuranceLevel) {
        this.assuranceLevel = assuranceLevel;
    }

    @Override
    public String getProxyGrantingProtocol() {
        return proxyGrantingProtocol;
    }

    @Override
    public void setProxyGrantingProtocol(String proxyGrantingProtocol) {
        this.proxyGrantingProtocol = proxyGrantingProtocol;
    }

    @Override
    public String getTrustedCertificates() {
        return trustedCertificates;
    }

    @Override
    public void setTrustedCertificates(String trustedCertificates) {
        this.trustedCertificates = trustedCertificates;
    }

    @Override
    public String getEcasServerDirectHostName() {
        return ecasServerDirectHostName;
    }

    @Override
    public void setEcasServerDirectHostName(String ecasServerDirectHostName) {
        this.ecasServerDirectHostName = ecasServerDirectHostName;
    }

    @Override
    public String getEcasServerDirectOneWaySslPort() {
        return ecasServerDirectOneWaySslPort;
    }

    @Override
    public void setEcasServerDirectOneWaySslPort(String ecasServerDirectOneWaySslPort) {
        this.ecasServerDirectOneWaySslPort = ecasServerDirectOneWaySslPort;
    }

    @Override
    public String getEcasServerDirectTwoWaySslPort() {
        return ecasServerDirectTwoWaySslPort;
    }

    @Override
    public void setEcasServerDirectTwoWaySslPort(String ecasServerDirectTwoWaySslPort) {
        this.ecasServerDirectTwoWaySslPort = ecasServerDirectTwoWaySslPort;
    }

    @Override
    public String getEcasServerReverseProxyHostName() {
        return ecasServerReverseProxyHostName;
    }

    @Override
    public void setEcasServerReverseProxyHostName(String ecasServerReverseProxyHostName) {
        this.ecasServerReverseProxyHostName = ecasServerReverseProxyHostName;
    }

    @Override
    public String getEcasServerReverseProxyPort() {
        return ecasServerReverseProxyPort;
    }

    @Override
    public void setEcasServerReverseProxyPort(String ecasServerReverseProxyPort) {
        this.ecasServerReverseProxyPort = ecasServerReverseProxyPort;
    }

    /**
     * Returns the level name exactly as it was set. Case and spelling are not normalised to the
     * ApplicationSecurityLevel constants.
     */
    @Override
    public String getApplicationSecurityLevel() {
        return applicationSecurityLevel;
    }

    @Override
    public void setApplicationSecurityLevel(String applicationSecurityLevel) {
        this.applicationSecurityLevel = applicationSecurityLevel;
    }

    @Override
    public String getNegotiatePrivateServiceTicket() {
        return negotiatePrivateServiceTicket;
    }

    @Override
    public void setNegotiatePrivateServiceTicket(String negotiatePrivateServiceTicket) {
        this.negotiatePrivateServiceTicket = negotiatePrivateServiceTicket;
    }

    @Override
    public String getAdvancedHttpSessionManagement() {
        return advancedHttpSessionManagement;
    }

    @Override
    public void setAdvancedHttpSessionManagement(String advancedHttpSessionManagement) {
        this.advancedHttpSessionManagement = advancedHttpSessionManagement;
    }

    @Override
    public String getTicketResolver() {
        return ticketResolver;
    }

    @Override
    public void setTicketResolver(String ticketResolver) {
        this.ticketResolver = ticketResolver;
    }

    @Override
    public String getRedirectionInterceptors() {
        return redirectionInterceptors;
    }

    @Override
    public void setRedirectionInterceptors(String redirectionInterceptors) {
        this.redirectionInterceptors = redirectionInterceptors;
    }

    @Override
    public String getExtendedUserDetailsTypeMapper() {
        return extendedUserDetailsTypeMapper;
    }

    @Override
    public void setExtendedUserDetailsTypeMapper(String extendedUserDetailsTypeMapper) {
        this.extendedUserDetailsTypeMapper = extendedUserDetailsTypeMapper;
    }

    @Override
    public String getSingleLogoutCallbackUrl() {
        return singleLogoutCallbackUrl;
    }

    @Override
    public void setSingleLogoutCallbackUrl(String singleLogoutCallbackUrl) {
        this.singleLogoutCallbackUrl = singleLogoutCallbackUrl;
    }

    /**
     * Returns text, whereas SpringConfiguration's method of the same name returns a
     * ConfigurationAdapterSelector object.
     */
    @Override
    public String getConfigurationAdapterSelector() {
        return configurationAdapterSelector;
    }

    @Override
    public void setConfigurationAdapterSelector(String configurationAdapterSelector) {
        this.configurationAdapterSelector = configurationAdapterSelector;
    }

    @Override
    public String getBaseCallbackUrl() {
        return baseCallbackUrl;
    }

    /**
     * Sets the value directly on this object. SpringConfiguration redeclares only
     * getBaseCallbackUrl for this setting. As with every other setter here, the given reference is
     * stored unchanged.
     */
    @Override
    public void setBaseCallbackUrl(String baseCallbackUrl) {
        this.baseCallbackUrl = baseCallbackUrl;
    }


}
