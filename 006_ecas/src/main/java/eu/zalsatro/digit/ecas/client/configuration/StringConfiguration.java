/*
 * Holds the client configuration as a flat set of string properties, with one private field and
 * one getter/setter pair for each setting declared by StringConfigurationIntf. Every accessor
 * reads or writes its field directly and does not parse, validate, trim or default the value. A
 * value therefore comes back exactly as it was set, and any setting never set reads as null.
 * Setters can be called in any order and in any number, because no accessor looks at another
 * field. Because the class is Serializable and holds only strings, a filled instance can be
 * written out and read back whole.
 */
package eu.zalsatro.digit.ecas.client.configuration;

import java.io.Serializable;

/**
 * Simple JavaBean class holding the configuration data.
 * The data is held as <code>String</code> typed values.
 *
 */
public class StringConfiguration implements StringConfigurationIntf, Serializable {
    /**
     * Java serialization compares this number when it reads a stream. Because the number is fixed,
     * adding another String field keeps older streams readable, and the new field comes back null.
     * Changing the number makes older streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = -3342210543916988703L;
    /**
     * Like every field below, this one starts as null and changes only through its own setter, so
     * a new instance reports every setting as unset.
     */
    private String configurationId;
    /**
     * The URL settings are kept as plain text and are never turned into URL objects here. A
     * malformed address such as "not a url" is stored and returned unchanged.
     */
    private String ecasBaseUrl;
    private String loginUrl;
    private String validateUrl;
    private String proxyUrl;
    private String serverName;
    private String serviceUrl;
    /**
     * A yes/no style setting is still held as text. Whatever is set, for example "true", "TRUE" or
     * "1", comes back verbatim, because this class never maps it to a boolean.
     */
    private String renew;
    /**
     * The singular and plural proxy fields are independent. Setting authorizedProxy leaves
     * authorizedProxies as it was, and the reverse also holds.
     */
    private String authorizedProxy;
    private String acceptStrengths;
    private String applicationServer;
    private String authorizedProxies;
    /**
     * Settings with plural names are held as one string and are not split here. For example, "a,b"
     * is returned as the single string "a,b", not as two entries.
     */
    private String groups;
    private String proxyCallbackUrl;
    private String proxyChainTrustHandler;
    /**
     * Port numbers are held as text. "8443" stays the string "8443", and a value such as "99999"
     * or "" is accepted because no range check happens in this class.
     */
    private String serverPort;
    private String serverSSLPort;
    /**
     * The numeric limits are kept as strings too, so "abc" is stored as it stands. Nothing here
     * converts these values to integers.
     */
    private String maxConnections;
    private String connectionTimeout;
    private String strictSSLHostnameVerification;
    private String extraGroupHandler;
    private String authEventListeners;
    private String configurationOrder;
    /**
     * The signature, transaction and revocation addresses are four separate fields. Filling one of
     * them leaves the others null unless they are set too.
     */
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
     * A single free-form string with no internal structure imposed by this class.
     */
    private String params;
    private String loginDateValidator;
    private String reSubmitPosts;
    private String httpRedirector;
    private String initLoginUrl;
    private String trustNonEcasJEESubject;
    private String acceptedTicketTypes;
    private String assuranceLevel;
    private String proxyGrantingProtocol;
    private String trustedCertificates;
    /**
     * The direct host name and its one-way and two-way SSL ports are three separate values, and
     * the reverse-proxy host and port are two more. Setting a host does not fill in or change any
     * port.
     */
    private String ecasServerDirectHostName;
    private String ecasServerDirectOneWaySslPort;
    private String ecasServerDirectTwoWaySslPort;
    private String ecasServerReverseProxyHostName;
    private String ecasServerReverseProxyPort;
    private String applicationSecurityLevel;
    private String negotiatePrivateServiceTicket;
    private String advancedHttpSessionManagement;
    private String ticketResolver;
    /**
     * The last field. Any new setting needs a field, a getter and a setter here, plus the matching
     * pair in StringConfigurationIntf, or the class stops compiling.
     */
    private String redirectionInterceptors;

    /** {@inheritDoc} */
    public String getConfigurationId() {
        // Returns the stored reference as it is, which is null until the setter has run.
        return this.configurationId;
    }

    /** {@inheritDoc} */
    public void setConfigurationId(final String configurationId) {
        // Replaces any earlier value. Passing null is accepted and returns the setting to the
        // unset state.
        this.configurationId = configurationId;
    }

    /** {@inheritDoc} */
    public String getAcceptStrengths() {
        return this.acceptStrengths;
    }

    /** {@inheritDoc} */
    public void setAcceptStrengths(final String acceptStrengths) {
        // Stores the given string without any format check. A later call with a different value
        // simply overwrites it.
        this.acceptStrengths = acceptStrengths;
    }

    /** {@inheritDoc} */
    public String getApplicationServer() {
        return this.applicationServer;
    }

    /** {@inheritDoc} */
    public void setApplicationServer(final String applicationServer) {
        this.applicationServer = applicationServer;
    }

    /** {@inheritDoc} */
    public String getAuthorizedProxies() {
        return this.authorizedProxies;
    }

    /** {@inheritDoc} */
    public void setAuthorizedProxies(final String authorizedProxies) {
        this.authorizedProxies = authorizedProxies;
    }

    /** {@inheritDoc} */
    public String getAuthorizedProxy() {
        return this.authorizedProxy;
    }

    /** {@inheritDoc} */
    public void setAuthorizedProxy(final String authorizedProxy) {
        this.authorizedProxy = authorizedProxy;
    }

    /** {@inheritDoc} */
    public String getConnectionTimeout() {
        // Returns the timeout text as set, for example "30". No unit is attached or implied by
        // this class.
        return this.connectionTimeout;
    }

    /** {@inheritDoc} */
    public void setConnectionTimeout(final String connectionTimeout) {
        // Accepts any string, including "" or "-1", since no numeric parsing happens here.
        this.connectionTimeout = connectionTimeout;
    }

    /** {@inheritDoc} */
    public String getExtraGroupHandler() {
        return this.extraGroupHandler;
    }

    /** {@inheritDoc} */
    public void setExtraGroupHandler(final String extraGroupHandler) {
        this.extraGroupHandler = extraGroupHandler;
    }

    /** {@inheritDoc} */
    public String getGroups() {
        return this.groups;
    }

    /** {@inheritDoc} */
    public void setGroups(final String groups) {
        this.groups = groups;
    }

    /** {@inheritDoc} */
    public String getEcasBaseUrl() {
        return this.ecasBaseUrl;
    }

    /** {@inheritDoc} */
    public void setEcasBaseUrl(final String ecasBaseUrl) {
        this.ecasBaseUrl = ecasBaseUrl;
    }

    /** {@inheritDoc} */
    public String getLoginUrl() {
        return this.loginUrl;
    }

    /** {@inheritDoc} */
    public void setLoginUrl(final String loginUrl) {
        this.loginUrl = loginUrl;
    }

    /** {@inheritDoc} */
    public String getMaxConnections() {
        return this.maxConnections;
    }

    /** {@inheritDoc} */
    public void setMaxConnections(final String maxConnections) {
        // Stores the value as given. "0", "abc" and null are all kept without complaint.
        this.maxConnections = maxConnections;
    }

    /** {@inheritDoc} */
    public String getProxyCallbackUrl() {
        return this.proxyCallbackUrl;
    }

    /** {@inheritDoc} */
    public void setProxyCallbackUrl(final String proxyCallbackUrl) {
        this.proxyCallbackUrl = proxyCallbackUrl;
    }

    /** {@inheritDoc} */
    public String getProxyChainTrustHandler() {
        return this.proxyChainTrustHandler;
    }

    /** {@inheritDoc} */
    public void setProxyChainTrustHandler(final String proxyChainTrustHandler) {
        this.proxyChainTrustHandler = proxyChainTrustHandler;
    }

    /** {@inheritDoc} */
    public String getRenew() {
        return this.renew;
    }

    /** {@inheritDoc} */
    public void setRenew(final String renew) {
        this.renew = renew;
    }

    /** {@inheritDoc} */
    public String getServerName() {
        return this.serverName;
    }

    /** {@inheritDoc} */
    public void setServerName(final String serverName) {
        this.serverName = serverName;
    }

    /** {@inheritDoc} */
    public String getServerPort() {
        return this.serverPort;
    }

    /** {@inheritDoc} */
    public void setServerPort(final String serverPort) {
        // Keeps the port as text. Setting "8080" and then reading it back gives the same string
        // "8080".
        this.serverPort = serverPort;
    }

    /** {@inheritDoc} */
    public String getServerSSLPort() {
        return this.serverSSLPort;
    }

    /** {@inheritDoc} */
    public void setServerSSLPort(final String serverSSLPort) {
        this.serverSSLPort = serverSSLPort;
    }

    /** {@inheritDoc} */
    public String getServiceUrl() {
        return this.serviceUrl;
    }

    /** {@inheritDoc} */
    public void setServiceUrl(final String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    /** {@inheritDoc} */
    public String getStrictSSLHostnameVerification() {
        // Returns the stored text rather than a boolean, so callers must interpret values such as
        // "true" or "false" themselves.
        return this.strictSSLHostnameVerification;
    }

    /** {@inheritDoc} */
    public void setStrictSSLHostnameVerification(final String strictSSLHostnameVerification) {
        this.strictSSLHostnameVerification = strictSSLHostnameVerification;
    }

    /** {@inheritDoc} */
    public String getValidateUrl() {
        return this.validateUrl;
    }

    /** {@inheritDoc} */
    public void setValidateUrl(final String validateUrl) {
        this.validateUrl = validateUrl;
    }

    /** {@inheritDoc} */
    public String getAuthEventListeners() {
        return this.authEventListeners;
    }

    /** {@inheritDoc} */
    public void setAuthEventListeners(final String authEventListeners) {
        this.authEventListeners = authEventListeners;
    }

    /** {@inheritDoc} */
    public String getProxyUrl() {
        return this.proxyUrl;
    }

    /** {@inheritDoc} */
    public void setProxyUrl(final String proxyUrl) {
        this.proxyUrl = proxyUrl;
    }

    /** {@inheritDoc} */
    public String getConfigurationOrder() {
        // Returns the raw order string. This class does not split it or check it against any known
        // sources.
        return this.configurationOrder;
    }

    /** {@inheritDoc} */
    public void setConfigurationOrder(final String configurationOrder) {
        this.configurationOrder = configurationOrder;
    }

    /** {@inheritDoc} */
    public String getInitSignatureUrl() {
        return this.initSignatureUrl;
    }

    /** {@inheritDoc} */
    public void setInitSignatureUrl(final String initSignatureUrl) {
        this.initSignatureUrl = initSignatureUrl;
    }

    /** {@inheritDoc} */
    public String getSignatureUrl() {
        return this.signatureUrl;
    }

    /** {@inheritDoc} */
    public void setSignatureUrl(final String signatureUrl) {
        this.signatureUrl = signatureUrl;
    }

    /** {@inheritDoc} */
    public String getRetrieveSignatureUrl() {
        return this.retrieveSignatureUrl;
    }

    /** {@inheritDoc} */
    public void setRetrieveSignatureUrl(final String retrieveSignatureUrl) {
        this.retrieveSignatureUrl = retrieveSignatureUrl;
    }

    /** {@inheritDoc} */
    public String getTransactionUrl() {
        return transactionUrl;
    }

    /** {@inheritDoc} */
    public void setTransactionUrl(final String transactionUrl) {
        this.transactionUrl = transactionUrl;
    }

    /** {@inheritDoc} */
    public String getCertificateRevocationUrl() {
        return certificateRevocationUrl;
    }

    /** {@inheritDoc} */
    public void setCertificateRevocationUrl(final String certificateRevocationUrl) {
        this.certificateRevocationUrl = certificateRevocationUrl;
    }

    /** {@inheritDoc} */
    public String getRequestingUserDetails() {
        return requestingUserDetails;
    }

    /** {@inheritDoc} */
    public void setRequestingUserDetails(final String requestingUserDetails) {
        this.requestingUserDetails = requestingUserDetails;
    }

    /** {@inheritDoc} */
    public String getServerProtocol() {
        return serverProtocol;
    }

    /** {@inheritDoc} */
    public void setServerProtocol(final String serverProtocol) {
        this.serverProtocol = serverProtocol;
    }

    /** {@inheritDoc} */
    public String getServerContextPath() {
        return serverContextPath;
    }

    /** {@inheritDoc} */
    public void setServerContextPath(final String serverContextPath) {
        this.serverContextPath = serverContextPath;
    }

    /** {@inheritDoc} */
    public String getServiceResolver() {
        return serviceResolver;
    }

    /** {@inheritDoc} */
    public void setServiceResolver(final String serviceResolver) {
        this.serviceResolver = serviceResolver;
    }

    /** {@inheritDoc} */
    public String getParams() {
        return params;
    }

    /** {@inheritDoc} */
    public void setParams(final String params) {
        // Stores the whole parameter string as one value, with no splitting into names and values.
        this.params = params;
    }

    /** {@inheritDoc} */
    public String getLoginDateValidator() {
        return loginDateValidator;
    }

    /** {@inheritDoc} */
    public void setLoginDateValidator(final String loginDateValidator) {
        this.loginDateValidator = loginDateValidator;
    }

    /** {@inheritDoc} */
    public String getReSubmitPosts() {
        return reSubmitPosts;
    }

    /** {@inheritDoc} */
    public void setReSubmitPosts(final String reSubmitPosts) {
        this.reSubmitPosts = reSubmitPosts;
    }

    /** {@inheritDoc} */
    public String getHttpRedirector() {
        return httpRedirector;
    }

    /** {@inheritDoc} */
    public void setHttpRedirector(final String httpRedirector) {
        this.httpRedirector = httpRedirector;
    }

    /** {@inheritDoc} */
    public String getInitLoginUrl() {
        return initLoginUrl;
    }

    /** {@inheritDoc} */
    public void setInitLoginUrl(final String initLoginUrl) {
        this.initLoginUrl = initLoginUrl;
    }

    /** {@inheritDoc} */
    public String getTrustNonEcasJEESubject() {
        return trustNonEcasJEESubject;
    }

    /** {@inheritDoc} */
    public void setTrustNonEcasJEESubject(final String trustNonEcasJEESubject) {
        // Keeps the flag as text. For example, "false" is stored, not the boolean false.
        this.trustNonEcasJEESubject = trustNonEcasJEESubject;
    }

    /** {@inheritDoc} */
    public String getAcceptedTicketTypes() {
        return acceptedTicketTypes;
    }

    /** {@inheritDoc} */
    public void setAcceptedTicketTypes(final String acceptedTicketTypes) {
        this.acceptedTicketTypes = acceptedTicketTypes;
    }

    /** {@inheritDoc} */
    public String getAssuranceLevel() {
        return assuranceLevel;
    }

    /** {@inheritDoc} */
    public void setAssuranceLevel(final String assuranceLevel) {
        this.assuranceLevel = assuranceLevel;
    }

    /** {@inheritDoc} */
    public String getProxyGrantingProtocol() {
        return proxyGrantingProtocol;
    }

    /** {@inheritDoc} */
    public void setProxyGrantingProtocol(final String proxyGrantingProtocol) {
        this.proxyGrantingProtocol = proxyGrantingProtocol;
    }

    /** {@inheritDoc} */
    public String getTrustedCertificates() {
        return trustedCertificates;
    }

    /** {@inheritDoc} */
    public void setTrustedCertificates(final String trustedCertificates) {
        this.trustedCertificates = trustedCertificates;
    }

    /** {@inheritDoc} */
    public String getEcasServerDirectHostName() {
        return ecasServerDirectHostName;
    }

    /** {@inheritDoc} */
    public void setEcasServerDirectHostName(final String ecasServerDirectHostName) {
        this.ecasServerDirectHostName = ecasServerDirectHostName;
    }

    /** {@inheritDoc} */
    public String getEcasServerDirectOneWaySslPort() {
        return ecasServerDirectOneWaySslPort;
    }

    /** {@inheritDoc} */
    public void setEcasServerDirectOneWaySslPort(final String ecasServerDirectOneWaySslPort) {
        // Stores the one-way port independently of the two-way port, so the two can differ or
        // either can stay null.
        this.ecasServerDirectOneWaySslPort = ecasServerDirectOneWaySslPort;
    }

    /** {@inheritDoc} */
    public String getEcasServerDirectTwoWaySslPort() {
        return ecasServerDirectTwoWaySslPort;
    }

    /** {@inheritDoc} */
    public void setEcasServerDirectTwoWaySslPort(final String ecasServerDirectTwoWaySslPort) {
        this.ecasServerDirectTwoWaySslPort = ecasServerDirectTwoWaySslPort;
    }

    /** {@inheritDoc} */
    public String getEcasServerReverseProxyHostName() {
        return ecasServerReverseProxyHostName;
    }

    /** {@inheritDoc} */
    public void setEcasServerReverseProxyHostName(final String ecasServerReverseProxyHostName) {
        this.ecasServerReverseProxyHostName = ecasServerReverseProxyHostName;
    }

    /** {@inheritDoc} */
    public String getEcasServerReverseProxyPort() {
        return ecasServerReverseProxyPort;
    }

    /** {@inheritDoc} */
    public void setEcasServerReverseProxyPort(final String ecasServerReverseProxyPort) {
        // Updates only the reverse-proxy port. The reverse-proxy host name keeps whatever value it
        // had.
        this.ecasServerReverseProxyPort = ecasServerReverseProxyPort;
    }

    /** {@inheritDoc} */
    public String getApplicationSecurityLevel() {
        return applicationSecurityLevel;
    }

    /** {@inheritDoc} */
    public void setApplicationSecurityLevel(final String applicationSecurityLevel) {
        this.applicationSecurityLevel = applicationSecurityLevel;
    }

    /** {@inheritDoc} */
    public String getNegotiatePrivateServiceTicket() {
        return negotiatePrivateServiceTicket;
    }

    /** {@inheritDoc} */
    public void setNegotiatePrivateServiceTicket(final String negotiatePrivateServiceTicket) {
        this.negotiatePrivateServiceTicket = negotiatePrivateServiceTicket;
    }

    /** {@inheritDoc} */
    public String getAdvancedHttpSessionManagement() {
        return advancedHttpSessionManagement;
    }

    /** {@inheritDoc} */
    public void setAdvancedHttpSessionManagement(final String advancedHttpSessionManagement) {
        this.advancedHttpSessionManagement = advancedHttpSessionManagement;
    }

    /** {@inheritDoc} */
    public String getTicketResolver() {
        return ticketResolver;
    }

    /** {@inheritDoc} */
    public void setTicketResolver(final String ticketResolver) {
        this.ticketResolver = ticketResolver;
    }

    /** {@inheritDoc} */
    public String getRedirectionInterceptors() {
        return redirectionInterceptors;
    }

    /** {@inheritDoc} */
    public void setRedirectionInterceptors(final String redirectionInterceptors) {
        // The last setter. Like every other setter, it stores the reference directly, and because
        // Java strings are immutable, the caller cannot change the stored text afterwards.
        this.redirectionInterceptors = redirectionInterceptors;
    }
}
