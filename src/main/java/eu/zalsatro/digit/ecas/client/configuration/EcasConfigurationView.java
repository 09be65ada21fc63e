/*
 * Copies the settings of an EcasConfigurationIntf into final fields once, at construction, and
 * afterwards only hands them back through getters. On the way in, four settings lists, the custom
 * parameter map and the ticket type set are wrapped read-only. ECAS server URLs given as relative
 * paths are made absolute against a front-end or back-end base taken from EcasServerLocator, and
 * relative proxy and single-logout callback URLs are joined to an optional base callback URL. A
 * URL of the wrong shape makes the constructor throw, so no view exists for such a configuration.
 * equals compares nearly every stored field, hashCode uses five of them, and toString builds a
 * multi-line dump.
 */
package eu.zalsatro.digit.ecas.client.configuration;

import eu.zalsatro.digit.ecas.client.constants.ApplicationSecurityLevel;
import eu.zalsatro.digit.ecas.client.constants.AssuranceLevel;
import eu.zalsatro.digit.ecas.client.constants.EcasConfigurationConstant;
import eu.zalsatro.digit.ecas.client.constants.ProxyGrantingProtocol;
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
import eu.zalsatro.digit.ecas.util.commons.collections.Collections4;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Immutable view / snapshot of an {@link EcasConfiguration}
 */
public final class EcasConfigurationView implements EcasConfigurationIntf, Serializable {
    //-------------------------- CONSTANTS --------------------------

    private static final long serialVersionUID = 3931233090553897193L;

    //-------------------------- MEMBER VARIABLES --------------------------

    private final int cachedHashCode;
    /**
     * Fields from here on are assigned once in the constructor and never changed; getters return
     * them as stored. Most nulls from the source pass through unchanged, and configurationFiles is
     * the one field that turns a null into an empty list.
     */
    private final String applicationServer;
    private final String proxyCallbackUrl;
    private final String ecasBaseUrl;
    private final String loginUrl;
    private final String serviceUrl;
    private final String proxyUrl;
    /**
     * Resolved against the back-end base, as are proxyUrl, initSignatureUrl, retrieveSignatureUrl,
     * transactionUrl, certificateRevocationUrl and initLoginUrl. Only loginUrl and signatureUrl
     * use the front-end base.
     */
    private final String validateUrl;
    private final String serverName;
    private final String authorizedProxy;
    private final String initSignatureUrl;
    private final String signatureUrl;
    private final String retrieveSignatureUrl;
    private final String transactionUrl;
    private final String certificateRevocationUrl;
    /**
     * Optional. It is the first field checked in equals and the first input to hashCode, and
     * toString prints it only when it is set.
     */
    private final String configurationId;
    private final String serverProtocol;
    private final String serverContextPath;
    private final String initLoginUrl;
    private final String ecasServerDirectHostName;
    private final String ecasServerReverseProxyHostName;
    /**
     * Taken from EcasServerLocator, not directly from the source configuration, and used during
     * construction to absolutize relative ECAS URLs. This field and ecasFrontEndBaseUrl are left
     * out of equals, hashCode and toString, so two views differ here only through the URLs
     * resolved from them.
     */
    private final String ecasBackEndBaseUrl;
    private final String ecasFrontEndBaseUrl;
    private final String singleLogoutCallbackUrl;
    private final String baseCallbackUrl;
    private final Integer serverPort;
    private final Integer serverSSLPort;
    private final Integer maxConnections;
    private final Integer connectionTimeout;
    private final Integer ecasServerDirectOneWaySslPort;
    private final Integer ecasServerDirectTwoWaySslPort;
    private final Integer ecasServerReverseProxyPort;
    /**
     * This list and the next three are read-only wrappers from unmodifiableList, or null when the
     * source returned null; any attempt to change them through the wrapper throws
     * UnsupportedOperationException.
     */
    private final List acceptStrengths;
    private final List authorizedProxies;
    private final List groups;
    private final List authEventListeners;
    private final Boolean strictSSLHostnameVerification;
    private final Boolean forcingRenew;
    private final Boolean requestingUserDetails;
    private final Boolean reSubmitPosts;
    private final Boolean trustNonEcasJEESubject;
    private final Boolean negotiatePrivateServiceTicket;
    private final Boolean advancedHttpSessionManagement;
    private final Boolean singleLogOutEnabled;
    private final ProxyChainTrustHandlerIntf proxyChainTrustHandler;
    private final ExtraGroupHandlerIntf extraGroupHandler;
    private final SecureURLConfig secureURLConfig;
    private final ConfigurationChain configurationOrder;
    private final ServiceResolver serviceResolver;
    /**
     * Read-only wrapper over the source's custom parameters, or null. It is compared by map
     * content in equals.
     */
    private final Map params;
    private final LoginDateValidatorIntf loginDateValidator;
    private final HttpRedirector httpRedirector;
    /**
     * Read-only wrapper over the source's accepted ticket types, or null. It is compared by set
     * content in equals.
     */
    private final Set acceptedTicketTypes;
    private final AssuranceLevel assuranceLevel;
    private final ProxyGrantingProtocol proxyGrantingProtocol;
    private final List trustedCertificates;
    private final SingleSignOutHandler singleSignOutHandler;
    private final ApplicationSecurityLevel applicationSecurityLevel;
    private final TicketResolver ticketResolver;
    private final List redirectionInterceptors;
    private final ExtendedUserDetailsTypeMapper extendedUserDetailsTypeMapper;
    private final ConfigurationAdapterSelector configurationAdapterSelector;
    /**
     * Obtained through ConfigurationFiles from the whole source configuration rather than from a
     * getter on it. A null result is replaced by the empty list.
     */
    private final List configurationFiles;

    //-------------------------- CONSTRUCTORS --------------------------

    /**
     * Creates an immutable view / snapshot of an EcasConfiguration
     * @param configuration the EcasConfiguration to wrap
     */
    public EcasConfigurationView(EcasConfigurationIntf configuration) {
        // Strings, Integers, Booleans and enum-typed values are immutable, so copying them here
        // fixes their values. Handler and resolver objects are stored as shared references, so
        // their own internal state is not frozen by this view.
        this.configurationId = configuration.getConfigurationId();
        // unmodifiableList passes null through instead of failing. This matters because equals and
        // toString both test these lists for null.
        this.acceptStrengths = unmodifiableList(configuration.getAcceptStrengths());
        this.authorizedProxies = unmodifiableList(configuration.getAuthorizedProxies());
        this.groups = unmodifiableList(configuration.getGroups());
        this.applicationServer = configuration.getApplicationServer();
        this.serverPort = configuration.getServerPort();
        this.serverSSLPort = configuration.getServerSSLPort();
        // Connection settings stay boxed, so an unset value remains null rather than becoming 0,
        // and toString then leaves it out.
        this.maxConnections = configuration.getMaxConnections();
        this.connectionTimeout = configuration.getConnectionTimeout();
        this.strictSSLHostnameVerification = configuration.getStrictSSLHostnameVerification();
        this.proxyChainTrustHandler = configuration.getProxyChainTrustHandler();
        this.extraGroupHandler = configuration.getExtraGroupHandler();
        this.secureURLConfig = configuration.getSecureURLConfig();
        this.serverName = configuration.getServerName();
        this.serviceUrl = configuration.getServiceUrl();
        this.authorizedProxy = configuration.getAuthorizedProxy();
        // Flags stay boxed Booleans: null means the source gave no value, and for most flags
        // toString tells that apart from false by omitting the entry.
        this.forcingRenew = configuration.isForcingRenew();
        this.authEventListeners = unmodifiableList(configuration.getAuthEventListeners());
        this.configurationOrder = configuration.getConfigurationOrder();
        this.ecasServerDirectHostName = configuration.getEcasServerDirectHostName();
        this.ecasServerDirectOneWaySslPort = configuration.getEcasServerDirectOneWaySslPort();
        this.ecasServerDirectTwoWaySslPort = configuration.getEcasServerDirectTwoWaySslPort();
        this.ecasServerReverseProxyHostName = configuration.getEcasServerReverseProxyHostName();
        this.ecasServerReverseProxyPort = configuration.getEcasServerReverseProxyPort();
        this.ecasBaseUrl = configuration.getEcasBaseUrl();

        // The locator is built from the full source configuration. Its two bases must be stored
        // before the URL lines below run, because the front-end and back-end helpers read these
        // fields. If the bases were assigned later, those reads would see null and every relative
        // ECAS URL would throw IllegalStateException.
        EcasServerLocator ecasServerLocator = new EcasServerLocator.Builder(configuration).build();
        this.ecasBackEndBaseUrl = ecasServerLocator.getEcasBackEndBaseUrl();
        this.ecasFrontEndBaseUrl = ecasServerLocator.getEcasFrontEndBaseUrl();

        this.loginUrl = getEcasFrontEndAbsoluteUrl(configuration.getLoginUrl());
        this.validateUrl = getEcasBackEndAbsoluteUrl(configuration.getValidateUrl());
        this.proxyUrl = getEcasBackEndAbsoluteUrl(configuration.getProxyUrl());
        this.initSignatureUrl = getEcasBackEndAbsoluteUrl(configuration.getInitSignatureUrl());
        // Besides loginUrl, this signature URL is the only one resolved against the front-end
        // base; the remaining signature, transaction and revocation URLs use the back end.
        this.signatureUrl = getEcasFrontEndAbsoluteUrl(configuration.getSignatureUrl());
        this.retrieveSignatureUrl = getEcasBackEndAbsoluteUrl(configuration.getRetrieveSignatureUrl());
        this.transactionUrl = getEcasBackEndAbsoluteUrl(configuration.getTransactionUrl());
        this.certificateRevocationUrl = getEcasBackEndAbsoluteUrl(configuration.getCertificateRevocationUrl());
        this.initLoginUrl = getEcasBackEndAbsoluteUrl(configuration.getInitLoginUrl());

        this.requestingUserDetails = configuration.isRequestingUserDetails();
        this.serverProtocol = configuration.getServerProtocol();
        this.serverContextPath = configuration.getServerContextPath();
        this.serviceResolver = configuration.getServiceResolver();
        // The map is wrapped, not turned into an empty map. A null map stays null, so callers of
        // getParams must handle null.
        Map customParams = configuration.getParams();
        if (null != customParams) {
            this.params = Collections.unmodifiableMap(customParams);
        } else {
            this.params = null;
        }
        this.loginDateValidator = configuration.getLoginDateValidator();
        this.reSubmitPosts = configuration.getReSubmitPosts();
        this.httpRedirector = configuration.getHttpRedirector();
        this.trustNonEcasJEESubject = configuration.getTrustNonEcasJEESubject();
        // Uses the same null-preserving read-only wrapping as params, here applied to the set of
        // ticket types.
        Set ticketTypes = configuration.getAcceptedTicketTypes();
        if (null != ticketTypes) {
        	ticketTypes = Collections.unmodifiableSet(ticketTypes);
        } 
        this.acceptedTicketTypes = ticketTypes;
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

        // The base callback URL is stored unchanged and is only applied to the two callbacks
        // below.
        this.baseCallbackUrl = configuration.getBaseCallbackUrl();
        // Both callback URLs go into a temporary map keyed by their configuration constant names.
        // This lets computeCallbackUrls check and rewrite them in one loop, and lets its error
        // message name the offending property.
        Map callbackUrls = new HashMap();
        callbackUrls.put(EcasConfigurationConstant.PROXY_CALLBACK_URL.toString(), configuration.getProxyCallbackUrl());
        callbackUrls.put(EcasConfigurationConstant.SINGLE_LOGOUT_CALLBACK_URL.toString(), configuration.getSingleLogoutCallbackUrl());
        
        // computeCallbackUrls rewrites the map in place and returns the same map. For example,
        // base "/ctx" and proxy callback "/proxyCallback" give "/ctx/proxyCallback", while a null
        // base leaves "/proxyCallback" unchanged.
        callbackUrls = computeCallbackUrls(baseCallbackUrl, callbackUrls);
        // The values read back are Strings or null, as put above, so the casts match what was
        // stored.
        this.proxyCallbackUrl = (String) callbackUrls.get(EcasConfigurationConstant.PROXY_CALLBACK_URL.toString());
        this.singleLogoutCallbackUrl = (String) callbackUrls.get(EcasConfigurationConstant.SINGLE_LOGOUT_CALLBACK_URL.toString());
        
        this.configurationAdapterSelector = configuration.getConfigurationAdapterSelector();

        List configurationFiles = ConfigurationFiles.getConfigurationFiles(configuration);
        
        if (null != configurationFiles) {
			// Only a non-null list is passed on to be stored as an unmodifiable list. The result
			// takes part in equals and is printed by toString.
			this.configurationFiles = Collections4.unmodifiableCopyAsList(configurationFiles);
		} else {
			// A null source yields the shared immutable empty list, so in that case
			// getConfigurationFiles returns an empty list instead of null.
			this.configurationFiles = Collections.EMPTY_LIST;
		}

        // The source configuration's hash code taken here; hashCode does not use it.
        this.cachedHashCode = configuration.hashCode();
    }

    //-------------------------- PRIVATE METHODS --------------------------

    private List unmodifiableList(List original) {
        // Null in, null out. Any other list comes back as a read-only wrapper whose mutating
        // methods throw UnsupportedOperationException.
        if (null == original) {
            return null;
        }
        return Collections.unmodifiableList(original);
    }

    /**
     * Returns the optional configuration id.
     *
     * @return the optional configuration id
     */
    public String getConfigurationId() {
        return configurationId;
    }

    /**
     * Returns the optional single authorized proxy for this application.
     * @return the authorized proxy for this application
     */
    public String getAuthorizedProxy() {
        return authorizedProxy;
    }

    /**
     * Returns the e-cas login url
     * @return the url to the ecas login server
     */
    public String getLoginUrl() {
        // Already absolute: during construction a relative value was joined to the front-end base.
        return loginUrl;
    }

    /**
     * Returns if the renew parameter needs to be forced in the request
     * @return  if the renew parameter needs to be forced in the request
     */
    public Boolean isForcingRenew() {
        return forcingRenew;
    }

    /**
     * Returns the servername
     * @return the servername
     */
    public String getServerName() {
        return serverName;
    }

    /**
     * Returns the service url
     * @return the service url
     */
    public String getServiceUrl() {
        return serviceUrl;
    }

    /**
     * Returns the validate url to validate tickets
     * @return the validate url
     */
    public String getValidateUrl() {
        // Already absolute: during construction a relative value was joined to the back-end base.
        return validateUrl;
    }

    /**
     * Returns the accepted ticket strengths
     * @return the accepted ticket strengths
     */
    public List getAcceptStrengths() {
        // Read-only list, or null when the source configuration had none.
        return acceptStrengths;
    }

    /**
     * Returns the name of the servlet container / application server.
     *
     * @return the application server name
     */
    public String getApplicationServer() {
        return applicationServer;
    }

    /**
     * Returns the authorized proxies
     * @return the authorized proxies
     */
    public List getAuthorizedProxies() {
        return authorizedProxies;
    }

    /**
     * Returns the groups
     * @return the groups
     */
    public List getGroups() {
        // Read-only list or null. toString shows a null here as the text "groups: none".
        return groups;
    }

    /**
     * Returns the proxy callback url
     * @return the proxy callback url
     */
    public String getProxyCallbackUrl() {
        // Final form after computeCallbackUrls. It may still be relative when no base callback URL
        // was set, and it is null when no proxy callback was configured.
        return proxyCallbackUrl;
    }

    /**
     * Returns the proxy chain handler
     * @return the proxy chain handler
     */
    public ProxyChainTrustHandlerIntf getProxyChainTrustHandler() {
        return proxyChainTrustHandler;
    }

    /**
     * Returns the server port
     * @return the server port
     */
    public Integer getServerPort() {
        return serverPort;
    }

    /**
     * Returns the ssl server port
     * @return the ssl server port
     */
    public Integer getServerSSLPort() {
        return serverSSLPort;
    }

    /**
     * Return the max connections
     * @return max connections
     */
    public Integer getMaxConnections() {
        return maxConnections;
    }

    /**
     * Returns the socket connection timeout
     * @return the socket connection timeout
     */
    public Integer getConnectionTimeout() {
        return connectionTimeout;
    }

    /**
     * Returns if strict ssl hostname verification is done
     * @return if strict ssl hostname verification is done
     */
    public Boolean getStrictSSLHostnameVerification() {
        return strictSSLHostnameVerification;
    }

    /**
     * Returns the extra group handler
     * @return the extra group handler
     */
    public ExtraGroupHandlerIntf getExtraGroupHandler() {
        return extraGroupHandler;
    }

    /**
     * Returns the secure url config
     * @return the secure url config
     */
    public SecureURLConfig getSecureURLConfig() {
        return secureURLConfig;
    }

    /**
     * Returns the authentication listeners
     * @return the authentication listeners
     */
    public List getAuthEventListeners() {
        return authEventListeners;
    }

    /**
     * Returns the proxy url
     * @return the proxy url
     */
    public String getProxyUrl() {
        // Absolute URL resolved against the back-end base.
        return proxyUrl;
    }

    /**
     * Returns the configuration order
     * @return the configuration order
     */
    public ConfigurationChain getConfigurationOrder() {
        return configurationOrder;
    }

    /**
     * Returns the base ECAS
     * @return a url to the ecas base
     */
    public String getEcasBaseUrl() {
        // Returned exactly as configured. The ECAS URLs in this view were resolved against the
        // locator's two bases, not against this value directly.
        return ecasBaseUrl;
    }

    /**
     * Returns the init signature url
     * @return the init signature url
     */
    public String getInitSignatureUrl() {
        // Resolved against the back-end base during construction, like the retrieve, transaction
        // and certificate revocation URLs.
        return initSignatureUrl;
    }

    /**
     * Returns the signature url
     * @return the signature url
     */
    public String getSignatureUrl() {
        // Resolved against the front-end base during construction.
        return signatureUrl;
    }

    /**
     * Returns the url to retrieve the signature
     * @return the url to retrieve the signature
     */
    public String getRetrieveSignatureUrl() {
        return retrieveSignatureUrl;
    }

    /**
     * Returns the transaction url
     * @return the transaction url
     */
    public String getTransactionUrl() {
        return transactionUrl;
    }

    /**
     * Returns the certificate revocation
     * @return the certificate revocation url
     */
    public String getCertificateRevocationUrl() {
        return certificateRevocationUrl;
    }

    /**
     * Return true if full user details are requested during validation
     * @return if full user details are requested during validation
     */
    public Boolean isRequestingUserDetails() {
        return requestingUserDetails;
    }

    /**
     * Returns the server protocol
     * @return The server protocol
     */
    public String getServerProtocol() {
        return serverProtocol;
    }

    /**
     * Returns The context path of the ECAS client application
     * @return The context path
     */
    public String getServerContextPath() {
        return serverContextPath;
    }

    /**
     * The custom service resolver
     * @return the custom service resolver
     */
    public ServiceResolver getServiceResolver() {
        return serviceResolver;
    }

    /**
     * Returns the optional custom params
     * @return the optional custom params
     */
    public Map getParams() {
        // Read-only map or null; no empty default is substituted.
        return params;
    }

    /**
     * Returns the extra login date validator implementation
     * @return the extra login date validator implementation
     */
    public LoginDateValidatorIntf getLoginDateValidator() {
        return loginDateValidator;
    }

    /**
     * Returns the reSubmitPosts flag
     * @return the reSubmitPosts flag
     */
    public Boolean getReSubmitPosts() {
        return reSubmitPosts;
    }

    /**
     * Return the instance of the http redirector
     * @return the instance of the http redirector
     */
    public HttpRedirector getHttpRedirector() {
        return httpRedirector;
    }

    /**
     * Returns the url to the init login page
     * @return the init login page url
     */
    public String getInitLoginUrl() {
        // Resolved against the back-end base, although the login URL itself uses the front end.
        return initLoginUrl;
    }

    /**
     * Returns the trustNonEcasJEESubject flag
     * @return The trustNonEcasJEESubject
     */
    public Boolean getTrustNonEcasJEESubject() {
        return trustNonEcasJEESubject;
    }

    /**
     * Returns the accepted ticket types
     * @return the accepted ticket types
     */
    public Set getAcceptedTicketTypes() {
        // Read-only set or null.
        return acceptedTicketTypes;
    }

    /**
     * Returns the assurance level
     * @return the assurance level
     */
    public AssuranceLevel getAssuranceLevel() {
        return assuranceLevel;
    }

    /**
     * Returns the proxy granting protocol
     * @return The proxy granting protocol
     */
    public ProxyGrantingProtocol getProxyGrantingProtocol() {
        return proxyGrantingProtocol;
    }

    /**
     * Returns the trusted certificates
     * @return the trusted certificates
     */
    public List getTrustedCertificates() {
        return trustedCertificates;
    }

    /**
     * Returns the validation config
     * @return The validation config
     */
    public EcasValidationConfigIntf getValidationConfig() {
        // A new builder is created from this view on every call, and nothing is cached in this
        // class. Callers that need one shared validation config should keep the result.
        return new EcasValidationConfig.Builder(this).build();
    }

    /**
     * Returns the ECAS server hostname used for direct communication.
     * @return the ECAS server hostname used for direct communication.
     */
    public String getEcasServerDirectHostName() {
        return ecasServerDirectHostName;
    }

    /**
     * Returns the One Way SSL port of an ECAS server
     * @return the One Way SSL port of an ECAS server
     */
    public Integer getEcasServerDirectOneWaySslPort() {
        return ecasServerDirectOneWaySslPort;
    }

    /**
     * Returns the Two Way SSL port of an ECAS server
     * @return the Two Way SSL port of an ECAS server
     */
    public Integer getEcasServerDirectTwoWaySslPort() {
        return ecasServerDirectTwoWaySslPort;
    }

    /**
     * Returns the ECAS server hostname used for reverse proxied communication.
     * @return the reverse proxied ECAS server hostname
     */
    public String getEcasServerReverseProxyHostName() {
        return ecasServerReverseProxyHostName;
    }

    /**
     * Returns the reverse proxied ECAS server port
     * @return the reverse proxied ECAS server port
     */
    public Integer getEcasServerReverseProxyPort() {
        return ecasServerReverseProxyPort;
    }

    /**
     * Return the SingleSignOutHandler
     * @return the implementation of the single sign out handler
     */
    public SingleSignOutHandler getSingleSignOutHandler() {
        return singleSignOutHandler;
    }

    /**
     * Returns if single logout is enabled
     * @return if single logout is enabled
     */
    public Boolean getSingleLogOutEnabled() {
        // May be null. toString prints a null here as false, but this getter returns the null as
        // is.
        return singleLogOutEnabled;
    }

    /**
     * Returns the application security level
     * @return The application security level
     */
    public ApplicationSecurityLevel getApplicationSecurityLevel() {
        return applicationSecurityLevel;
    }

    /**
     * Returns if this configuration request PS tickets
     * @return if this configuration request PS tickets
     */
    public Boolean getNegotiatePrivateServiceTicket() {
        return negotiatePrivateServiceTicket;
    }

    /**
     * Returns if advanced http session management is enabled on this configuration.
     *
     * @return true if advanced http session management is enabled
     */
    public Boolean getAdvancedHttpSessionManagement() {
        return advancedHttpSessionManagement;
    }

    /**
     * Returns the ticket resolver
     * @return the ticket resolver
     */
    public TicketResolver getTicketResolver() {
        return ticketResolver;
    }

    /**
     * Returns the redirection interceptors if any
     * @return a list of RedirectionInterceptor
     */
    public List getRedirectionInterceptors() {
        return redirectionInterceptors;
    }

    /**
     * Returns the ExtendedUserDetailsTypeMapper if any
     * @return the ExtendedUserDetailsTypeMapper
     */
    public ExtendedUserDetailsTypeMapper getExtendedUserDetailsTypeMapper() {
        return extendedUserDetailsTypeMapper;
    }

    /**
     * Returns the full singleLogoutCallbackUrl
     * @return the full singleLogoutCallbackUrl
     */
    public String getSingleLogoutCallbackUrl() {
        // Final form after computeCallbackUrls, under the same rules as the proxy callback URL:
        // relative paths are prefixed only when a base callback URL exists.
        return singleLogoutCallbackUrl;
    }

    /**
     * Returns the config selector
     * @return the config selector
     */
    public ConfigurationAdapterSelector getConfigurationAdapterSelector() {
        return configurationAdapterSelector;
    }

    /**
     * Returned as configured; it has been applied only to the two callback URLs, not to itself.
     */
    public String getBaseCallbackUrl() {
        return baseCallbackUrl;
    }

    /**
     * Joins relative paths to the back-end base from EcasServerLocator. It serves every ECAS URL
     * except the login and signature URLs.
     */
    private String getEcasBackEndAbsoluteUrl(String absoluteOrRelativeURL) {
        return getEcasAbsoluteUrl(getEcasBackEndBaseUrl(), absoluteOrRelativeURL);
    }

    /**
     * Front-end counterpart of the helper above, used only for the login and signature URLs.
     */
    private String getEcasFrontEndAbsoluteUrl(String absoluteOrRelativeURL) {
        return getEcasAbsoluteUrl(getEcasFrontEndBaseUrl(), absoluteOrRelativeURL);
    }

    private String getEcasAbsoluteUrl(String ecasBaseUrl, String absoluteOrRelativeURL) {
        if (absoluteOrRelativeURL.startsWith("/")) {
            // relative URL
            if (null == ecasBaseUrl) {
                // A relative path needs a base. When the locator gave none, the message names the
                // ECAS base URL key and quotes the relative URL, so the missing setting can be
                // found.
                throw new IllegalStateException("An '" + EcasConfiguration.ECAS_BASE_URL_KEY
                        + "' configuration parameter is mandatory when using "
                        + "relative ECAS server URLs such as \"" + absoluteOrRelativeURL + "\"");
            }
            // Plain concatenation: base X and path "/p" give X followed by "/p", with no slash
            // added or removed.
            return ecasBaseUrl + absoluteOrRelativeURL;
        } else if (absoluteOrRelativeURL.startsWith("https://")) {
            // absolute URL
            return absoluteOrRelativeURL;
        } else {
            // Also reached by an empty string or a scheme-relative value that does not begin with
            // a slash.
            throw new IllegalArgumentException('"' + absoluteOrRelativeURL + "\" is not a valid ECAS URL");
        }
    }
    
    /**
     * Walks the map entries and rewrites relative values in place through Map.Entry.setValue.
     * HashMap allows this during iteration because no keys change. The same map object is
     * returned.
     */
    private Map computeCallbackUrls(String baseCallbackUrl, Map callbackUrls) {
    	for (Iterator i = callbackUrls.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			String absoluteOrRelativeCallbackUrl = (String) entry.getValue();
			// A null callback is skipped and stays null, so an unset callback is not an error.
			if (null == absoluteOrRelativeCallbackUrl) {
				// no callback URL set for this event
				continue;
			} else if (absoluteOrRelativeCallbackUrl.startsWith("/")) {
			// relative URL
	            if (null != baseCallbackUrl) {
					// The base is only checked when a relative callback needs it, and a null base
					// leaves the relative value untouched. So an unusual base alongside only
					// absolute or null callbacks does not fail.
					if (baseCallbackUrl.startsWith("https://") || baseCallbackUrl.startsWith("http://")
							|| baseCallbackUrl.startsWith("/")) {
						entry.setValue(baseCallbackUrl + absoluteOrRelativeCallbackUrl);
					} else {
						throw new IllegalArgumentException('"' + baseCallbackUrl + "\" is not a valid base callback URL");
					}
	            }
	        } else if (absoluteOrRelativeCallbackUrl.startsWith("https://")
					|| absoluteOrRelativeCallbackUrl.startsWith("http://")) {
	            // absolute URL, kept as is
	        } else {
	            // Any other shape, such as a bare host name, fails here, and the message names the
	            // property key taken from the map entry.
	            throw new IllegalArgumentException('"' + absoluteOrRelativeCallbackUrl + "\" is not a valid callback URL for"
							+ " the \"" + entry.getKey() + "\" property");
	        }
    	}
		return callbackUrls;
	}
    
    /**
     * Read by the URL helpers during construction. These base URLs are private and have no public
     * getter.
     */
    private String getEcasBackEndBaseUrl() {
        return ecasBackEndBaseUrl;
    }

    private String getEcasFrontEndBaseUrl() {
        return ecasFrontEndBaseUrl;
    }

    /**
     * Package-private accessor. It returns the stored unmodifiable list, or the empty list when
     * the source had none.
     */
    List getConfigurationFiles() {
    	return configurationFiles;
    }

    //-------------------------- OVERRIDE METHODS --------------------------

    public boolean equals(Object o) {
        // Compares field by field with null-safe checks. Every stored field takes part except
        // cachedHashCode and the two locator base URLs, which matter only through the URLs
        // resolved from them.
        if (this == o) return true;
        // Uses getClass equality, not instanceof. Because the class is final, this rejects every
        // other type, including other EcasConfigurationIntf implementations with the same
        // settings.
        if (o == null || getClass() != o.getClass()) return false;

        EcasConfigurationView ecasConfiguration = (EcasConfigurationView) o;

        // Each check treats two nulls as equal and a null against a non-null as different. The
        // first mismatch returns false, so the order of checks affects only speed.
        if (configurationId != null ? !configurationId.equals(ecasConfiguration.configurationId) : ecasConfiguration.configurationId != null) return false;
        if (getServerName() != null ? !getServerName().equals(ecasConfiguration.getServerName()) : ecasConfiguration.getServerName() != null) return false;
        if (getServiceUrl() != null ? !getServiceUrl().equals(ecasConfiguration.getServiceUrl()) : ecasConfiguration.getServiceUrl() != null) return false;
        if (serverPort != null ? !serverPort.equals(ecasConfiguration.serverPort) : ecasConfiguration.serverPort != null) return false;
        if (serverSSLPort != null ? !serverSSLPort.equals(ecasConfiguration.serverSSLPort) : ecasConfiguration.serverSSLPort != null) return false;
        if (ecasBaseUrl != null ? !ecasBaseUrl.equals(ecasConfiguration.ecasBaseUrl) : ecasConfiguration.ecasBaseUrl != null) return false;
        if (getLoginUrl() != null ? !getLoginUrl().equals(ecasConfiguration.getLoginUrl()) : ecasConfiguration.getLoginUrl() != null)
            return false;
        if (getValidateUrl() != null ? !getValidateUrl().equals(ecasConfiguration.getValidateUrl()) : ecasConfiguration.getValidateUrl() != null)
            return false;
        if (getProxyUrl() != null ? !getProxyUrl().equals(ecasConfiguration.getProxyUrl()) : ecasConfiguration.getProxyUrl() != null)
            return false;
        // Lists, maps and sets are compared by content through their read-only wrappers, so two
        // views over lists with equal elements in equal order are equal.
        if (groups != null ? !groups.equals(ecasConfiguration.groups) : ecasConfiguration.groups != null) return false;
        if (acceptStrengths != null ? !acceptStrengths.equals(ecasConfiguration.acceptStrengths) : ecasConfiguration.acceptStrengths != null)
            return false;
        if (isForcingRenew() != null ? !isForcingRenew().equals(ecasConfiguration.isForcingRenew()) : ecasConfiguration.isForcingRenew() != null)
            return false;
        if (applicationServer != null ? !applicationServer.equals(ecasConfiguration.applicationServer) : ecasConfiguration.applicationServer != null)
            return false;
        if (getAuthorizedProxy() != null ? !getAuthorizedProxy().equals(ecasConfiguration.getAuthorizedProxy()) : ecasConfiguration.getAuthorizedProxy() != null)
            return false;
        if (authorizedProxies != null ? !authorizedProxies.equals(ecasConfiguration.authorizedProxies) : ecasConfiguration.authorizedProxies != null)
            return false;
        if (proxyCallbackUrl != null ? !proxyCallbackUrl.equals(ecasConfiguration.proxyCallbackUrl) : ecasConfiguration.proxyCallbackUrl != null)
            return false;
        // Handler objects are compared with their own equals, which is reference identity unless
        // their classes override it. Two views built from configurations holding distinct but
        // equivalent handlers are then unequal.
        if (proxyChainTrustHandler != null ? !proxyChainTrustHandler.equals(ecasConfiguration.proxyChainTrustHandler) : ecasConfiguration.proxyChainTrustHandler != null)
            return false;
        if (maxConnections != null ? !maxConnections.equals(ecasConfiguration.maxConnections) : ecasConfiguration.maxConnections != null)
            return false;
        if (connectionTimeout != null ? !connectionTimeout.equals(ecasConfiguration.connectionTimeout) : ecasConfiguration.connectionTimeout != null)
            return false;
        if (strictSSLHostnameVerification != null ? !strictSSLHostnameVerification.equals(ecasConfiguration.strictSSLHostnameVerification) : ecasConfiguration.strictSSLHostnameVerification != null)
            return false;
        if (extraGroupHandler != null ? !extraGroupHandler.equals(ecasConfiguration.extraGroupHandler) : ecasConfiguration.extraGroupHandler != null)
            return false;
        if (secureURLConfig != null ? !secureURLConfig.equals(ecasConfiguration.secureURLConfig) : ecasConfiguration.secureURLConfig != null)
            return false;
        if (authEventListeners != null ? !authEventListeners.equals(ecasConfiguration.authEventListeners) : ecasConfiguration.authEventListeners != null)
            return false;
        if (configurationOrder != null ? !configurationOrder.equals(ecasConfiguration.configurationOrder) : ecasConfiguration.configurationOrder != null)
            return false;
        if (initSignatureUrl != null ? !initSignatureUrl.equals(ecasConfiguration.initSignatureUrl) : ecasConfiguration.initSignatureUrl != null)
            return false;
        if (signatureUrl != null ? !signatureUrl.equals(ecasConfiguration.signatureUrl) : ecasConfiguration.signatureUrl != null)
            return false;
        if (retrieveSignatureUrl != null ? !retrieveSignatureUrl.equals(ecasConfiguration.retrieveSignatureUrl) : ecasConfiguration.retrieveSignatureUrl != null)
            return false;
        if (transactionUrl != null ? !transactionUrl.equals(ecasConfiguration.transactionUrl) : ecasConfiguration.transactionUrl != null)
            return false;
        if (certificateRevocationUrl != null ? !certificateRevocationUrl.equals(ecasConfiguration.certificateRevocationUrl) : ecasConfiguration.certificateRevocationUrl != null)
            return false;

        if (requestingUserDetails != null ? !requestingUserDetails.equals(ecasConfiguration.requestingUserDetails) : ecasConfiguration.requestingUserDetails != null)
            return false;
        if (serverProtocol != null ? !serverProtocol.equals(ecasConfiguration.serverProtocol) : ecasConfiguration.serverProtocol != null)
            return false;
        if (serverContextPath != null ? !serverContextPath.equals(ecasConfiguration.serverContextPath) : ecasConfiguration.serverContextPath != null)
            return false;
        if (serviceResolver != null ? !serviceResolver.equals(ecasConfiguration.serviceResolver) : ecasConfiguration.serviceResolver != null)
            return false;
        if (params != null ? !params.equals(ecasConfiguration.params) : ecasConfiguration.params != null)
            return false;

        if (loginDateValidator != null ? !loginDateValidator.equals(ecasConfiguration.loginDateValidator) : ecasConfiguration.loginDateValidator != null)
            return false;

        if (reSubmitPosts != null ? !reSubmitPosts.equals(ecasConfiguration.reSubmitPosts) : ecasConfiguration.reSubmitPosts != null)
            return false;
        
        if (httpRedirector != null ? !httpRedirector.equals(ecasConfiguration.httpRedirector) : ecasConfiguration.httpRedirector != null)
            return false;

        if (initLoginUrl != null ? !initLoginUrl.equals(ecasConfiguration.initLoginUrl) : ecasConfiguration.initLoginUrl != null)
            return false;

        if (trustNonEcasJEESubject != null ? !trustNonEcasJEESubject.equals(ecasConfiguration.trustNonEcasJEESubject) : ecasConfiguration.trustNonEcasJEESubject != null)
            return false;
        if (acceptedTicketTypes != null ? !acceptedTicketTypes.equals(ecasConfiguration.acceptedTicketTypes) : ecasConfiguration.acceptedTicketTypes != null)
        	return false;
        if (assuranceLevel != null ? !assuranceLevel.equals(ecasConfiguration.assuranceLevel) : ecasConfiguration.assuranceLevel != null)
            return false;
        if (proxyGrantingProtocol != null ? !proxyGrantingProtocol.equals(ecasConfiguration.proxyGrantingProtocol) : ecasConfiguration.proxyGrantingProtocol != null)
            return false;
        if (trustedCertificates != null ? !trustedCertificates.equals(ecasConfiguration.trustedCertificates) : ecasConfiguration.trustedCertificates != null)
            return false;
        if (ecasServerDirectHostName != null ? !ecasServerDirectHostName.equals(ecasConfiguration.ecasServerDirectHostName) : ecasConfiguration.ecasServerDirectHostName != null)
            return false;
        if (ecasServerDirectOneWaySslPort != null ? !ecasServerDirectOneWaySslPort.equals(ecasConfiguration.ecasServerDirectOneWaySslPort) : ecasConfiguration.ecasServerDirectOneWaySslPort != null)
            return false;
        if (ecasServerDirectTwoWaySslPort != null ? !ecasServerDirectTwoWaySslPort.equals(ecasConfiguration.ecasServerDirectTwoWaySslPort) : ecasConfiguration.ecasServerDirectTwoWaySslPort != null)
            return false;
        if (ecasServerReverseProxyHostName != null ? !ecasServerReverseProxyHostName.equals(ecasConfiguration.ecasServerReverseProxyHostName) : ecasConfiguration.ecasServerReverseProxyHostName != null)
            return false;
        if (ecasServerReverseProxyPort != null ? !ecasServerReverseProxyPort.equals(ecasConfiguration.ecasServerReverseProxyPort) : ecasConfiguration.ecasServerReverseProxyPort != null)
            return false;
        if (singleSignOutHandler != null ? !singleSignOutHandler.equals(ecasConfiguration.singleSignOutHandler) : ecasConfiguration.singleSignOutHandler != null)
            return false;
        if (singleLogOutEnabled != null ? !singleLogOutEnabled.equals(ecasConfiguration.singleLogOutEnabled) : ecasConfiguration.singleLogOutEnabled != null)
            return false;
        if (applicationSecurityLevel != null ? !applicationSecurityLevel.equals(ecasConfiguration.applicationSecurityLevel) : ecasConfiguration.applicationSecurityLevel != null)
            return false;
        if (negotiatePrivateServiceTicket != null ? !negotiatePrivateServiceTicket.equals(ecasConfiguration.negotiatePrivateServiceTicket) : ecasConfiguration.negotiatePrivateServiceTicket != null)
            return false;
        if (advancedHttpSessionManagement != null ? !advancedHttpSessionManagement.equals(ecasConfiguration.advancedHttpSessionManagement) : ecasConfiguration.advancedHttpSessionManagement != null)
            return false;
        if (ticketResolver != null ? !ticketResolver.equals(ecasConfiguration.ticketResolver) : ecasConfiguration.ticketResolver != null)
            return false;
        if (redirectionInterceptors != null ? !redirectionInterceptors.equals(ecasConfiguration.redirectionInterceptors) : ecasConfiguration.redirectionInterceptors != null)
            return false;
        if (extendedUserDetailsTypeMapper != null ? !extendedUserDetailsTypeMapper.equals(ecasConfiguration.extendedUserDetailsTypeMapper) : ecasConfiguration.extendedUserDetailsTypeMapper != null)
            return false;
        if (singleLogoutCallbackUrl != null ? !singleLogoutCallbackUrl.equals(ecasConfiguration.singleLogoutCallbackUrl) : ecasConfiguration.singleLogoutCallbackUrl != null)
            return false;
        if (configurationAdapterSelector != null ? !configurationAdapterSelector.equals(ecasConfiguration.configurationAdapterSelector) : ecasConfiguration.configurationAdapterSelector != null)
            return false;
        if (baseCallbackUrl != null ? !baseCallbackUrl.equals(ecasConfiguration.baseCallbackUrl) : ecasConfiguration.baseCallbackUrl != null)
        	return false;
        if (configurationFiles != null ? !configurationFiles.equals(ecasConfiguration.configurationFiles) : ecasConfiguration.configurationFiles != null)
        	return false;
        return true;
    }

    /**
     * Derived from a subset of the fields checked in equals, so equal views hash alike.
     */
    public int hashCode() {
        // Uses the usual 31-multiplier scheme. With all five fields null the result is 0, and with
        // only configurationId set to a string whose hash is h the result is 31^4 * h = 923521 *
        // h, wrapping on int overflow.
        int result = configurationId != null ? configurationId.hashCode() : 0;
        result = 31 * result + (serverName != null ? serverName.hashCode() : 0);
        result = 31 * result + (serviceUrl != null ? serviceUrl.hashCode() : 0);
        result = 31 * result + (ecasBaseUrl != null ? ecasBaseUrl.hashCode() : 0);
        result = 31 * result + (loginUrl != null ? loginUrl.hashCode() : 0);
        return result;
    }

    /**
     * {@inheritDoc}
     */
    public String toString() {
        // Every entry starts on its own line, indented by one tab after Line.EOL.
        String formatting = Line.EOL + "\t";
        StringBuffer sbuf = new StringBuffer();
        // The identity hash is used here because hashCode is the same for equal views.
        sbuf.append(getClass().getName()).append('@').append(System.identityHashCode(this)).append("{");

        // Always show library version number
        sbuf.append(formatting).append("version=\"").append(getClass().getPackage().getImplementationVersion()).append("\"");
        
        // Entries for optional fields are added only when they are set, so a short dump means most
        // settings were left unset.
        if (null != configurationId) {
            sbuf.append(formatting).append("configurationId=\"").append(configurationId).append("\"");
        }

       	if (null != ecasBaseUrl) {
           sbuf.append(formatting).append("ecasBaseUrl=\"").append(ecasBaseUrl).append("\"");
           // the ECAS URLs are displayed in any case even if they also result from ecasBaseUrl
        }
       	
        // These four URLs are printed even when null and then show the text null.
        sbuf.append(formatting).append("initLoginUrl=\"").append(getInitLoginUrl()).append("\"");
        sbuf.append(formatting).append("loginUrl=\"").append(getLoginUrl()).append("\"");
        sbuf.append(formatting).append("validateUrl=\"").append(getValidateUrl()).append("\"");
        sbuf.append(formatting).append("proxyUrl=\"").append(getProxyUrl()).append("\"");
        
        // A service URL replaces the server parts. Protocol, name, ports and context path are
        // printed only when no serviceUrl is set, and serverName is then printed even if it is
        // null.
        if (null != getServiceUrl()) {
            sbuf.append(formatting).append("serviceUrl=\"").append(getServiceUrl()).append("\"");
        } else {
            if (null != serverProtocol) {
                sbuf.append(formatting).append("serverProtocol=").append(serverProtocol);
            }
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
        
        if (null != isForcingRenew()) {
            sbuf.append(formatting).append("renew=\"").append(isForcingRenew()).append("\"");
        }
        if (null != acceptStrengths) {
            sbuf.append(formatting).append("acceptStrengths=\"").append(acceptStrengths).append("\"");
        }
        // A null group list is shown as "groups: none" rather than omitted.
        if (null != groups) {
            sbuf.append(formatting).append("groups=\"").append(groups).append("\"");
        } else {
            sbuf.append(formatting).append("groups: none");
        }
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
            // The timeout value is labelled in milliseconds in the output.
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
            sbuf.append(formatting).append("secureURL=\"").append(secureURLConfig).append("\"");
        }
        if (null != authEventListeners) {
            sbuf.append(formatting).append("authEventListeners=\"").append(authEventListeners).append("\"");
        }
        // The configuration order and the five signature, transaction and revocation URLs are
        // printed unconditionally, so unset ones show as null.
        sbuf.append(formatting).append("configurationOrder=\"").append(configurationOrder).append("\"");
        sbuf.append(formatting).append("initSignatureUrl=\"").append(initSignatureUrl).append("\"");
        sbuf.append(formatting).append("signatureUrl=\"").append(signatureUrl).append("\"");
        sbuf.append(formatting).append("retrieveSignatureUrl=\"").append(retrieveSignatureUrl).append("\"");
        sbuf.append(formatting).append("transactionUrl=\"").append(transactionUrl).append("\"");
        sbuf.append(formatting).append("certificateRevocationUrl=\"").append(certificateRevocationUrl).append("\"");

        if (null != requestingUserDetails) {
            sbuf.append(formatting).append("isRequestingUserDetails=\"").append(requestingUserDetails).append("\"");
        }
        if (null != serviceResolver) {
            sbuf.append(formatting).append("serviceResolver=\"").append(serviceResolver).append("\"");
        }
        if (null != params) {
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
        // The trust flag is printed only when it is true; null and false are both omitted.
        if (null != trustNonEcasJEESubject && trustNonEcasJEESubject.booleanValue()) {
            sbuf.append(formatting).append("trustNonEcasJEESubject=\"").append(trustNonEcasJEESubject).append("\"");
        }
        if (null != acceptedTicketTypes) {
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
        // Always printed as a plain boolean, with null shown as false.
        sbuf.append(formatting).append("isSingleLogOutEnabled=").append((null != singleLogOutEnabled && singleLogOutEnabled.booleanValue()));
        
        if (null != applicationSecurityLevel) {
            sbuf.append(formatting).append("applicationSecurityLevel=\"").append(applicationSecurityLevel).append("\"");
        }
        if (null != negotiatePrivateServiceTicket) {
            sbuf.append(formatting).append("negotiatePrivateServiceTicket=\"").append(negotiatePrivateServiceTicket).append("\"");
        }
        if (null != advancedHttpSessionManagement) {
            sbuf.append(formatting).append("advancedHttpSessionManagement=\"").append(advancedHttpSessionManagement).append("\"");
        }
        if (null != ticketResolver) {
            sbuf.append(formatting).append("ticketResolver=\"").append(ticketResolver).append("\"");
        }
        if (null != redirectionInterceptors) {
            sbuf.append(formatting).append("redirectionInterceptors=\"").append(redirectionInterceptors).append("\"");
        }
        if (null != extendedUserDetailsTypeMapper) {
            sbuf.append(formatting).append("extendedUserDetailsTypeMapper=\"").append(extendedUserDetailsTypeMapper).append("\"");
        }
        if (null != singleLogoutCallbackUrl) {
            sbuf.append(formatting).append("singleLogoutCallbackUrl=\"").append(singleLogoutCallbackUrl).append("\"");
        }
        if (null != configurationAdapterSelector) {
            sbuf.append(formatting).append("configurationAdapterSelector=\"").append(configurationAdapterSelector).append("\"");
        }
        if (null != baseCallbackUrl) {
        	sbuf.append(formatting).append("baseCallbackUrl=\"").append(baseCallbackUrl).append("\"");
        }

        // A null source list was turned into the empty list in the constructor, so this entry then
        // prints as [].
        if (null != configurationFiles) {
			sbuf.append(formatting).append("configurationFiles=\"").append(configurationFiles).append("\"");
		}

        // The closing brace follows the last entry on the same line.
        sbuf.append("}");
        return sbuf.toString();
    }
}
