/*
 * Builds a read-only snapshot of an ECAS client configuration. The constructor reads each setting
 * once from a source EcasConfigurationIntf, wraps its lists, map and set in unmodifiable views,
 * and makes every ECAS server URL absolute. A server locator built from the source supplies two
 * base URLs, one back-end and one front-end. A relative path gets one of these as a prefix, a
 * value starting with http is kept, and anything else throws, so a bad URL stops construction.
 * After every setting is stored, the view passes itself to the validation-config builder and then
 * records the source's hash; equals, hashCode and toString work only on the stored fields.
 */
package eu.zalsatro.digit.ecas.client.configuration;

import eu.zalsatro.digit.ecas.client.constants.AssuranceLevel;
import eu.zalsatro.digit.ecas.client.constants.ProxyGrantingProtocol;
import eu.zalsatro.digit.ecas.client.http.HttpRedirector;
import eu.zalsatro.digit.ecas.client.resolver.service.ServiceResolver;
import eu.zalsatro.digit.ecas.client.session.SingleSignOutHandler;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfig;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfigIntf;
import eu.zalsatro.digit.ecas.client.validation.ExtraGroupHandlerIntf;
import eu.zalsatro.digit.ecas.client.validation.LoginDateValidatorIntf;
import eu.zalsatro.digit.ecas.client.validation.ProxyChainTrustHandlerIntf;
import eu.zalsatro.digit.ecas.util.Line;
import eu.zalsatro.digit.ecas.util.SecureURLConfig;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Read-only view of an ECAS configuration.
 */
public final class EcasConfigurationView implements EcasConfigurationIntf, Serializable {

    /**
     * The serial version UID of this class. Needed for serialization.
     */
    private static final long serialVersionUID = 3931233090553897193L;

    /**
     * Holds the source configuration's hash from construction time; hashCode does not use it.
     */
    private final int                          cachedHashCode;
    private final String                       applicationServer;
    private final String                       proxyCallbackUrl;
    /**
     * Kept exactly as the source returns it. Relative URLs are not prefixed with this value; they
     * use the two locator results further down, so this field is for display, equality and the
     * getter only.
     */
    private final String                       ecasBaseUrl;
    /**
     * Always absolute after construction, because the constructor resolves it against the
     * front-end base. It is also one of the five values that feed hashCode.
     */
    private final String                       loginUrl;
    private final String                       serviceUrl;
    private final String                       proxyUrl;
    /**
     * Absolute after construction, resolved against the back-end base. The same holds for
     * proxyUrl, initSignatureUrl, retrieveSignatureUrl, transactionUrl, certificateRevocationUrl
     * and initLoginUrl.
     */
    private final String                       validateUrl;
    private final String                       serverName;
    private final String                       authorizedProxy;
    private final String                       initSignatureUrl;
    private final String                       signatureUrl;
    private final String                       retrieveSignatureUrl;
    private final String                       transactionUrl;
    private final String                       certificateRevocationUrl;
    /**
     * Compared first in equals and used as the starting value of hashCode. toString prints it only
     * when it is non-null.
     */
    private final String                       configurationId;
    private final String                       serverProtocol;
    private final String                       serverContextPath;
    private final String                       initLoginUrl;
    private final String                       ecasServerDirectHostName;
    private final String                       ecasServerReverseProxyHostName;
    /**
     * Prefix for relative back-end URLs, as resolved by the server locator. The constructor reads
     * it through getEcasBackEndBaseUrl, so it must be assigned before any back-end URL is
     * resolved. No public getter returns it, and equals, hashCode and toString ignore it.
     */
    private final String                       ecasBackEndBaseUrl;
    /**
     * Prefix for relative front-end URLs, used only for loginUrl and signatureUrl. It follows the
     * same ordering rule as the back-end base and is likewise left out of equals, hashCode and
     * toString.
     */
    private final String                       ecasFrontEndBaseUrl;

    /**
     * May be null. toString prints it only in the branch where serviceUrl is null, and then only
     * when it is set.
     */
    private final Integer                      serverPort;
    private final Integer                      serverSSLPort;
    private final Integer                      maxConnections;
    private final Integer                      connectionTimeout;
    private final Integer                      ecasServerDirectOneWaySslPort;
    private final Integer                      ecasServerDirectTwoWaySslPort;
    private final Integer                      ecasServerReverseProxyPort;

    /**
     * All four lists in this group are unmodifiable views over the source lists, or null where the
     * source returned null.
     */
    private final List                         acceptStrengths;
    private final List                         authorizedProxies;
    private final List                         groups;
    private final List                         authEventListeners;

    private final Boolean                      strictSSLHostnameVerification;
    private final Boolean                      forcingRenew;
    private final Boolean                      requestingUserDetails;
    private final Boolean                      reSubmitPosts;
    /**
     * Holds null, false or true. toString prints it only when it is true.
     */
    private final Boolean                      trustNonEcasJEESubject;

    private final ProxyChainTrustHandlerIntf   proxyChainTrustHandler;
    private final ExtraGroupHandlerIntf        extraGroupHandler;
    private final SecureURLConfig              secureURLConfig;
    private final ConfigurationChain           configurationOrder;
    private final ServiceResolver              serviceResolver;
    /**
     * Unmodifiable view of the source map, or null when the source had none. A null source map is
     * never replaced by an empty map.
     */
    private final Map                          params;
    private final LoginDateValidatorIntf       loginDateValidator;
    private final HttpRedirector               httpRedirector;
    /**
     * Unmodifiable view of the source set, or null, following the same rule as params.
     */
    private final Set                          acceptedTicketTypes;
    private final AssuranceLevel               assuranceLevel;
    private final ProxyGrantingProtocol        proxyGrantingProtocol;
    /**
     * Stored as the source returns it. Unlike the four lists above, it is not wrapped in an
     * unmodifiable view.
     */
    private final List                         trustedCertificates;

    /**
     * Built once, at the end of the constructor, from this view. equals, hashCode and toString
     * ignore it, so two views compare equal however their validation configs differ.
     */
    private final EcasValidationConfigIntf     validationConfig;
    private final SingleSignOutHandler         singleSignOutHandler;

    /**
     * Reads the source through its getters. A null source fails with NullPointerException on the
     * first call. Construction also throws if any of the nine ECAS URLs is null, is relative while
     * its base URL is null, or neither starts with a slash nor with http. In each of these cases
     * no view is created.
     */
    public EcasConfigurationView(final EcasConfigurationIntf configuration) {

        // first copy simple attributes
        this.configurationId = configuration.getConfigurationId();
        // These are views, not copies. Later changes to the source lists show through these fields
        // and through the getters, while any attempt to modify the list through this object is
        // refused.
        this.acceptStrengths = unmodifiableList(configuration.getAcceptStrengths());
        this.authorizedProxies = unmodifiableList(configuration.getAuthorizedProxies());
        this.groups = unmodifiableList(configuration.getGroups());
        this.applicationServer = configuration.getApplicationServer();
        this.proxyCallbackUrl = configuration.getProxyCallbackUrl();
        this.serverPort = configuration.getServerPort();
        this.serverSSLPort = configuration.getServerSSLPort();
        this.maxConnections = configuration.getMaxConnections();
        this.connectionTimeout = configuration.getConnectionTimeout();
        this.strictSSLHostnameVerification = configuration.getStrictSSLHostnameVerification();
        this.proxyChainTrustHandler = configuration.getProxyChainTrustHandler();
        this.extraGroupHandler = configuration.getExtraGroupHandler();
        this.secureURLConfig = configuration.getSecureURLConfig();
        this.serverName = configuration.getServerName();
        this.serviceUrl = configuration.getServiceUrl();
        this.authorizedProxy = configuration.getAuthorizedProxy();
        this.forcingRenew = configuration.isForcingRenew();
        this.authEventListeners = unmodifiableList(configuration.getAuthEventListeners());
        this.configurationOrder = configuration.getConfigurationOrder();
        this.ecasServerDirectHostName = configuration.getEcasServerDirectHostName();
        this.ecasServerDirectOneWaySslPort = configuration.getEcasServerDirectOneWaySslPort();
        this.ecasServerDirectTwoWaySslPort = configuration.getEcasServerDirectTwoWaySslPort();
        this.ecasServerReverseProxyHostName = configuration.getEcasServerReverseProxyHostName();
        this.ecasServerReverseProxyPort = configuration.getEcasServerReverseProxyPort();

        // Resolve the ECAS server base URLs through a server locator
        this.ecasBaseUrl = configuration.getEcasBaseUrl();
        // The locator is built from the whole source configuration and decides both base URLs. Its
        // results are stored in fields rather than kept in a local variable, because the private
        // resolver methods read them from those fields.
        final EcasServerLocator ecasServerLocator =
            new EcasServerLocator.Builder(configuration).build();
        // These two assignments must come before the URL block below. If they came after it, the
        // private getters would read null fields, and every relative URL would throw
        // IllegalStateException.
        this.ecasBackEndBaseUrl = ecasServerLocator.getEcasBackEndBaseUrl();
        this.ecasFrontEndBaseUrl = ecasServerLocator.getEcasFrontEndBaseUrl();

        // populate URLs
        this.loginUrl = getEcasFrontEndAbsoluteUrl(configuration.getLoginUrl());
        // Only login and signature use the front-end base; the remaining seven URLs use the
        // back-end base. Each source value must be non-null, because getEcasAbsoluteUrl calls
        // startsWith on it, and each stored result is non-null for the same reason.
        this.validateUrl = getEcasBackEndAbsoluteUrl(configuration.getValidateUrl());
        this.proxyUrl = getEcasBackEndAbsoluteUrl(configuration.getProxyUrl());
        this.initSignatureUrl = getEcasBackEndAbsoluteUrl(configuration.getInitSignatureUrl());
        this.signatureUrl = getEcasFrontEndAbsoluteUrl(configuration.getSignatureUrl());
        this.retrieveSignatureUrl = getEcasBackEndAbsoluteUrl(configuration.getRetrieveSignatureUrl());
        this.transactionUrl = getEcasBackEndAbsoluteUrl(configuration.getTransactionUrl());
        this.certificateRevocationUrl =
            getEcasBackEndAbsoluteUrl(configuration.getCertificateRevocationUrl());
        // initLoginUrl goes to the back-end base, even though loginUrl went to the front-end base.
        // Swapping the helper would change which locator result it is prefixed with.
        this.initLoginUrl = getEcasBackEndAbsoluteUrl(configuration.getInitLoginUrl());

        this.requestingUserDetails = configuration.isRequestingUserDetails();
        this.serverProtocol = configuration.getServerProtocol();
        this.serverContextPath = configuration.getServerContextPath();
        this.serviceResolver = configuration.getServiceResolver();

        // A null map stays null rather than becoming an empty view. That is why getParams can
        // return null, and why equals and toString both test for null here.
        final Map customParams = configuration.getParams();
        if (null != customParams) {
            this.params = Collections.unmodifiableMap(customParams);
        } else {
            this.params = null;
        }
        this.loginDateValidator = configuration.getLoginDateValidator();
        this.reSubmitPosts = configuration.getReSubmitPosts();
        this.httpRedirector = configuration.getHttpRedirector();
        this.trustNonEcasJEESubject = configuration.getTrustNonEcasJEESubject();

        // The set follows the same pattern as params: it is wrapped only when present. This keeps
        // null distinct from an empty set in equals and in toString.
        Set ticketTypes = configuration.getAcceptedTicketTypes();
        if (null != ticketTypes) {
            ticketTypes = Collections.unmodifiableSet(ticketTypes);
        }
        this.acceptedTicketTypes = ticketTypes;

        this.assuranceLevel = configuration.getAssuranceLevel();
        this.proxyGrantingProtocol = configuration.getProxyGrantingProtocol();

        this.trustedCertificates = configuration.getTrustedCertificates();
        // Every field that the validation-config builder could read through this view's getters is
        // assigned by this point. A field assigned after the build would look null to the builder.
        this.singleSignOutHandler = configuration.getSingleSignOutHandler();

        // finally build the validation configuration view
        this.validationConfig = new EcasValidationConfig.Builder(this).build();

        // This is assigned last, after the validation config has been built from this view. A
        // read of this field during that build therefore sees 0. The value is the source
        // configuration's hash, taken once. It is not computed from the fields compared in equals,
        // and later changes to the source do not alter it.
        this.cachedHashCode = configuration.hashCode();
    }

    /**
     * Get a non-modifiable view of the given list
     * @param  original a <code>List</code> of arbitrary elements
     * @return a non-modifiable view of <code>original</code>, or <code>null</code> if <code>original</code> is null
     */
    private List unmodifiableList(final List original) {

        // Null is passed through unchanged, because Collections.unmodifiableList throws
        // NullPointerException for a null argument. Without this check, a source with no groups
        // would fail construction.
        if (null == original) {
            return null;
        }

        // Returns a view backed by the original list. Reads follow later changes to the original,
        // and any mutating call on the view throws UnsupportedOperationException.
        return Collections.unmodifiableList(original);
    }

    /**
     * @see EcasConfigurationIntf#getConfigurationId()
     */
    public String getConfigurationId() {

        // Returns the identifier taken from the source. It is the first value checked in equals
        // and the seed of hashCode.
        return this.configurationId;
    }

    /**
     * @see EcasConfigurationIntf#getAuthorizedProxy()
     */
    public String getAuthorizedProxy() {

        return this.authorizedProxy;
    }

    /**
     * @see EcasConfigurationIntf#getLoginUrl()
     */
    public String getLoginUrl() {

        // Already absolute. A relative value from the source was prefixed with the front-end base
        // in the constructor, so callers never need to resolve it again.
        return this.loginUrl;
    }

    /**
     * @see EcasConfigurationIntf#isForcingRenew()
     */
    public Boolean isForcingRenew() {

        return this.forcingRenew;
    }

    /**
     * @see EcasConfigurationIntf#getServerName()
     */
    public String getServerName() {

        return this.serverName;
    }

    /**
     * @see EcasConfigurationIntf#getServiceUrl()
     */
    public String getServiceUrl() {

        return this.serviceUrl;
    }

    /**
     * @see EcasConfigurationIntf#getValidateUrl()
     */
    public String getValidateUrl() {

        // Absolute back-end URL, resolved once at construction. Later changes to the source
        // configuration or to the locator do not change it.
        return this.validateUrl;
    }

    /**
     * @see EcasConfigurationIntf#getAcceptStrengths()
     */
    public List getAcceptStrengths() {

        // Returns the stored unmodifiable view itself, or null. Callers cannot add or remove
        // entries through it.
        return this.acceptStrengths;
    }

    /**
     * @see EcasConfigurationIntf#getApplicationServer()
     */
    public String getApplicationServer() {

        return this.applicationServer;
    }

    /**
     * @see EcasConfigurationIntf#getAuthorizedProxies()
     */
    public List getAuthorizedProxies() {

        return this.authorizedProxies;
    }

    /**
     * @see EcasConfigurationIntf#getGroups()
     */
    public List getGroups() {

        // Same view-or-null rule as the other wrapped lists. The list is compared in order by
        // equals, and toString prints a null list as groups: none.
        return this.groups;
    }

    /**
     * @see EcasConfigurationIntf#getProxyCallbackUrl()
     */
    public String getProxyCallbackUrl() {

        return this.proxyCallbackUrl;
    }

    /**
     * @see EcasConfigurationIntf#getProxyChainTrustHandler()
     */
    public ProxyChainTrustHandlerIntf getProxyChainTrustHandler() {

        return this.proxyChainTrustHandler;
    }

    /**
     * @see EcasConfigurationIntf#getServerPort()
     */
    public Integer getServerPort() {

        return this.serverPort;
    }

    /**
     * @see EcasConfigurationIntf#getServerSSLPort()
     */
    public Integer getServerSSLPort() {

        return this.serverSSLPort;
    }

    /**
     * @see EcasConfigurationIntf#getMaxConnections()
     */
    public Integer getMaxConnections() {

        return this.maxConnections;
    }

    /**
     * @see EcasConfigurationIntf#getConnectionTimeout()
     */
    public Integer getConnectionTimeout() {

        return this.connectionTimeout;
    }

    /**
     * @see EcasConfigurationIntf#getStrictSSLHostnameVerification()
     */
    public Boolean getStrictSSLHostnameVerification() {

        return this.strictSSLHostnameVerification;
    }

    /**
     * @see EcasConfigurationIntf#getExtraGroupHandler()
     */
    public ExtraGroupHandlerIntf getExtraGroupHandler() {

        return this.extraGroupHandler;
    }

    /**
     * @see EcasConfigurationIntf#getSecureURLConfig()
     */
    public SecureURLConfig getSecureURLConfig() {

        return this.secureURLConfig;
    }

    /**
     * @see EcasConfigurationIntf#getAuthEventListeners()
     */
    public List getAuthEventListeners() {

        // Returns the unmodifiable view of the source listener list, or null. Changes made to the
        // source list after construction are visible here.
        return this.authEventListeners;
    }

    /**
     * @see EcasConfigurationIntf#getProxyUrl()
     */
    public String getProxyUrl() {

        // Absolute back-end URL, resolved in the constructor.
        return this.proxyUrl;
    }

    /**
     * @see EcasConfigurationIntf#getConfigurationOrder()
     */
    public ConfigurationChain getConfigurationOrder() {

        return this.configurationOrder;
    }

    /**
     * @see EcasConfigurationIntf#getEcasBaseUrl()
     */
    public String getEcasBaseUrl() {

        // Returns the source value unchanged. It is not the locator-derived prefix actually used
        // to resolve the relative URLs.
        return this.ecasBaseUrl;
    }

    /**
     * @see EcasConfigurationIntf#getInitSignatureUrl()
     */
    public String getInitSignatureUrl() {

        // Absolute back-end URL.
        return this.initSignatureUrl;
    }

    /**
     * @see EcasConfigurationIntf#getSignatureUrl()
     */
    public String getSignatureUrl() {

        // Absolute front-end URL, resolved like loginUrl.
        return this.signatureUrl;
    }

    /**
     * @see EcasConfigurationIntf#getRetrieveSignatureUrl()
     */
    public String getRetrieveSignatureUrl() {
        // Absolute back-end URL.
        return retrieveSignatureUrl;
    }

    /**
     * @see EcasConfigurationIntf#getTransactionUrl()
     */
    public String getTransactionUrl() {
        return transactionUrl;
    }

    /**
     * @see EcasConfigurationIntf#getCertificateRevocationUrl()
     */
    public String getCertificateRevocationUrl() {

        // Absolute back-end URL, resolved like the other back-end URLs.
        return this.certificateRevocationUrl;
    }

    /**
     * @see EcasConfigurationIntf#isRequestingUserDetails()
     */
    public Boolean isRequestingUserDetails() {
        return requestingUserDetails;
    }

    /**
     * @see EcasConfigurationIntf#getServerProtocol()
     */
    public String getServerProtocol() {
        return serverProtocol;
    }

    /**
     * @see EcasConfigurationIntf#getServerContextPath()
     */
    public String getServerContextPath() {
        return serverContextPath;
    }

    /**
     * @return the {@link ServiceResolver} for this configuration.
     */
    public ServiceResolver getServiceResolver() {
        return serviceResolver;
    }

    /**
     * @return an unmodifiable view of the custom parameters, or <code>null</code> if no custom parameters have been set.
     */
    public Map getParams() {
        // Non-null only when the source supplied a map.
        return params;
    }

    /**
     * @return the {@link LoginDateValidatorIntf} for this configuration.
     */
    public LoginDateValidatorIntf getLoginDateValidator() {
        return loginDateValidator;
    }

    /**
     * @return boolean indicating re-submission of POST was set.
     */
    public Boolean getReSubmitPosts() {
        return reSubmitPosts;
    }

    /**
     * @return the {@link HttpRedirector} for this configuration.
     */
    public HttpRedirector getHttpRedirector() {
        return httpRedirector;
    }

    /**
     * @see EcasConfigurationIntf#getInitLoginUrl()
     */
    public String getInitLoginUrl() {
        // Absolute back-end URL, not front-end like loginUrl.
        return initLoginUrl;
    }

    /** @see EcasConfigurationIntf#getTrustNonEcasJEESubject() */
    public Boolean getTrustNonEcasJEESubject() {
        return trustNonEcasJEESubject;
    }

    /** @see EcasConfigurationIntf#getAcceptedTicketTypes() */
    public Set getAcceptedTicketTypes() {
        // Returns the unmodifiable view of the source set, or null.
        return acceptedTicketTypes;
    }

    /** @see EcasConfigurationIntf#getAssuranceLevel() */
    public AssuranceLevel getAssuranceLevel() {
        return assuranceLevel;
    }

    /** @see EcasConfigurationIntf#getProxyGrantingProtocol() */
    public ProxyGrantingProtocol getProxyGrantingProtocol() {
        return proxyGrantingProtocol;
    }

    /** @see EcasConfigurationIntf#getTrustedCertificates() */
    public List getTrustedCertificates() {
        // Returns the same list reference that was taken from the source, without the unmodifiable
        // wrapper used for the other lists.
        return trustedCertificates;
    }

    /**
     * @return the final {@link EcasValidationConfigIntf} embedded in this configuration view.
     */
    public EcasValidationConfigIntf getValidationConfig() {
        // Returns the same instance on every call. It was built once in the constructor from this
        // fully populated view.
        return validationConfig;
    }

    /** @see EcasConfigurationIntf#getEcasServerDirectHostName() */
    public String getEcasServerDirectHostName() {
        return ecasServerDirectHostName;
    }

    /** @see EcasConfigurationIntf#getEcasServerDirectOneWaySslPort() */
    public Integer getEcasServerDirectOneWaySslPort() {
        return ecasServerDirectOneWaySslPort;
    }

    /** @see EcasConfigurationIntf#getEcasServerDirectTwoWaySslPort() */
    public Integer getEcasServerDirectTwoWaySslPort() {
        return ecasServerDirectTwoWaySslPort;
    }

    /** @see EcasConfigurationIntf#getEcasServerReverseProxyHostName() */
    public String getEcasServerReverseProxyHostName() {
        return ecasServerReverseProxyHostName;
    }

    /** @see EcasConfigurationIntf#getEcasServerReverseProxyPort() */
    public Integer getEcasServerReverseProxyPort() {
        return ecasServerReverseProxyPort;
    }

    /** @see EcasConfigurationIntf#getSingleSignOutHandler() */
    public SingleSignOutHandler getSingleSignOutHandler() {
        return singleSignOutHandler;
    }

    /** @see Object#equals(Object) */
    public boolean equals(final Object o) {

        // The same reference skips the field-by-field walk below.
        if (this == o) {
            return true;
        }

        // Requires an exact class match. Since the class is final, only another
        // EcasConfigurationView can be equal, never another EcasConfigurationIntf implementation.
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        final EcasConfigurationView ecasConfiguration = (EcasConfigurationView) o;

        // Every check below follows one pattern: two nulls count as equal, and null against
        // non-null counts as unequal. The first mismatch returns false, so the order of checks
        // only affects how soon a difference is found.
        if (!(configurationId != null ? configurationId.equals(ecasConfiguration.configurationId)
                                      : ecasConfiguration.configurationId == null)) {
            return false;
        }

        // Several checks call getters and others read fields directly. Each getter returns its
        // field unchanged, so both forms give the same result.
        if (!(getServerName() != null ? getServerName().equals(ecasConfiguration.getServerName())
                                      : ecasConfiguration.getServerName() == null)) {
            return false;
        }

        if (!(getServiceUrl() != null ? getServiceUrl().equals(ecasConfiguration.getServiceUrl())
                                      : ecasConfiguration.getServiceUrl() == null)) {
            return false;
        }

        if (!(serverPort != null ? serverPort.equals(ecasConfiguration.serverPort)
                                 : ecasConfiguration.serverPort == null)) {
            return false;
        }

        if (!(serverSSLPort != null ? serverSSLPort.equals(ecasConfiguration.serverSSLPort)
                                    : ecasConfiguration.serverSSLPort == null)) {
            return false;
        }

        if (!(ecasBaseUrl != null ? ecasBaseUrl.equals(ecasConfiguration.ecasBaseUrl)
                                  : ecasConfiguration.ecasBaseUrl == null)) {
            return false;
        }

        if (!(getLoginUrl() != null ? getLoginUrl().equals(ecasConfiguration.getLoginUrl())
                                    : ecasConfiguration.getLoginUrl() == null)) {
            return false;
        }

        if (!(getValidateUrl() != null ? getValidateUrl().equals(ecasConfiguration.getValidateUrl())
                                       : ecasConfiguration.getValidateUrl() == null)) {
            return false;
        }

        if (!(getProxyUrl() != null ? getProxyUrl().equals(ecasConfiguration.getProxyUrl())
                                    : ecasConfiguration.getProxyUrl() == null)) {
            return false;
        }

        // List equality compares element by element and depends on order, so the same groups in a
        // different order make two views unequal.
        if (!(groups != null ? groups.equals(ecasConfiguration.groups) : ecasConfiguration.groups == null)) {
            return false;
        }

        if (!(acceptStrengths != null ? acceptStrengths.equals(ecasConfiguration.acceptStrengths)
                                      : ecasConfiguration.acceptStrengths == null)) {
            return false;
        }

        if (!(isForcingRenew() != null ? isForcingRenew().equals(ecasConfiguration.isForcingRenew())
                                       : ecasConfiguration.isForcingRenew() == null)) {
            return false;
        }

        if (!(applicationServer != null ? applicationServer.equals(ecasConfiguration.applicationServer)
                                        : ecasConfiguration.applicationServer == null)) {
            return false;
        }

        if (!(getAuthorizedProxy() != null ? getAuthorizedProxy().equals(ecasConfiguration.getAuthorizedProxy())
                                           : ecasConfiguration.getAuthorizedProxy() == null)) {
            return false;
        }

        if (!(authorizedProxies != null ? authorizedProxies.equals(ecasConfiguration.authorizedProxies)
                                        : ecasConfiguration.authorizedProxies == null)) {
            return false;
        }

        if (!(proxyCallbackUrl != null ? proxyCallbackUrl.equals(ecasConfiguration.proxyCallbackUrl)
                                       : ecasConfiguration.proxyCallbackUrl == null)) {
            return false;
        }

        // Handler objects are compared with their own equals. Where a handler class does not
        // override equals, this falls back to reference identity, so two separately built but
        // identical handlers compare unequal.
        if (!(proxyChainTrustHandler != null ? proxyChainTrustHandler.equals(ecasConfiguration.proxyChainTrustHandler)
                                             : ecasConfiguration.proxyChainTrustHandler == null)) {
            return false;
        }

        if (!(maxConnections != null ? maxConnections.equals(ecasConfiguration.maxConnections)
                                     : ecasConfiguration.maxConnections == null)) {
            return false;
        }

        if (!(connectionTimeout != null ? connectionTimeout.equals(ecasConfiguration.connectionTimeout)
                                        : ecasConfiguration.connectionTimeout == null)) {
            return false;
        }

        if (!(strictSSLHostnameVerification != null
              ? strictSSLHostnameVerification.equals(ecasConfiguration.strictSSLHostnameVerification)
              : ecasConfiguration.strictSSLHostnameVerification == null)) {
            return false;
        }

        if (!(extraGroupHandler != null ? extraGroupHandler.equals(ecasConfiguration.extraGroupHandler)
                                        : ecasConfiguration.extraGroupHandler == null)) {
            return false;
        }

        if (!(secureURLConfig != null ? secureURLConfig.equals(ecasConfiguration.secureURLConfig)
                                      : ecasConfiguration.secureURLConfig == null)) {
            return false;
        }

        if (!(authEventListeners != null ? authEventListeners.equals(ecasConfiguration.authEventListeners)
                                         : ecasConfiguration.authEventListeners == null)) {
            return false;
        }

        if (!(configurationOrder != null ? configurationOrder.equals(ecasConfiguration.configurationOrder)
                                         : ecasConfiguration.configurationOrder == null)) {
            return false;
        }

        if (!(initSignatureUrl != null ? initSignatureUrl.equals(ecasConfiguration.initSignatureUrl)
                                       : ecasConfiguration.initSignatureUrl == null)) {
            return false;
        }

        if (!(signatureUrl != null ? signatureUrl.equals(ecasConfiguration.signatureUrl)
                                   : ecasConfiguration.signatureUrl == null)) {
            return false;
        }

        if (!(retrieveSignatureUrl != null ? retrieveSignatureUrl.equals(ecasConfiguration.retrieveSignatureUrl)
                                           : ecasConfiguration.retrieveSignatureUrl == null)) {
            return false;
        }

        if (!(transactionUrl != null ? transactionUrl.equals(ecasConfiguration.transactionUrl)
                                     : ecasConfiguration.transactionUrl == null)) {
            return false;
        }

        if (!(certificateRevocationUrl != null
              ? certificateRevocationUrl.equals(ecasConfiguration.certificateRevocationUrl)
              : ecasConfiguration.certificateRevocationUrl == null)) {
            return false;
        }

        if (!(requestingUserDetails != null ? requestingUserDetails.equals(ecasConfiguration.requestingUserDetails)
                                            : ecasConfiguration.requestingUserDetails == null)) {
            return false;
        }

        if (!(serverProtocol != null ? serverProtocol.equals(ecasConfiguration.serverProtocol)
                                     : ecasConfiguration.serverProtocol == null)) {
            return false;
        }

        if (!(serverContextPath != null ? serverContextPath.equals(ecasConfiguration.serverContextPath)
                                        : ecasConfiguration.serverContextPath == null)) {
            return false;
        }

        if (!(serviceResolver != null ? serviceResolver.equals(ecasConfiguration.serviceResolver)
                                      : ecasConfiguration.serviceResolver == null)) {
            return false;
        }

        // Map equality compares entry sets, so the order in which the parameters were inserted
        // does not matter.
        if (!(params != null ? params.equals(ecasConfiguration.params) : ecasConfiguration.params == null)) {
            return false;
        }

        if (!(loginDateValidator != null ? loginDateValidator.equals(ecasConfiguration.loginDateValidator)
                                         : ecasConfiguration.loginDateValidator == null)) {
            return false;
        }

        if (!(reSubmitPosts != null ? reSubmitPosts.equals(ecasConfiguration.reSubmitPosts)
                                    : ecasConfiguration.reSubmitPosts == null)) {
            return false;
        }

        if (!(httpRedirector != null ? httpRedirector.equals(ecasConfiguration.httpRedirector)
                                     : ecasConfiguration.httpRedirector == null)) {
            return false;
        }

        if (!(initLoginUrl != null ? initLoginUrl.equals(ecasConfiguration.initLoginUrl)
                                   : ecasConfiguration.initLoginUrl == null)) {
            return false;
        }

        if (!(trustNonEcasJEESubject != null ? trustNonEcasJEESubject.equals(ecasConfiguration.trustNonEcasJEESubject)
                                   : ecasConfiguration.trustNonEcasJEESubject == null)) {
           return false;
       }

        // Set equality ignores order; only membership counts.
        if (!(acceptedTicketTypes != null ? acceptedTicketTypes.equals(ecasConfiguration.acceptedTicketTypes)
                                          : ecasConfiguration.acceptedTicketTypes == null)) {
            return false;
        }

        if (!(assuranceLevel != null ? assuranceLevel.equals(ecasConfiguration.assuranceLevel)
                                     : ecasConfiguration.assuranceLevel == null)) {
            return false;
        }

        if (!(proxyGrantingProtocol != null ? proxyGrantingProtocol.equals(ecasConfiguration.proxyGrantingProtocol)
                                            : ecasConfiguration.proxyGrantingProtocol == null)) {
            return false;
        }

        // Compared with List.equals on whatever list the source supplied, so element order matters
        // here too.
        if (!(trustedCertificates != null ? trustedCertificates.equals(ecasConfiguration.trustedCertificates)
                                          : ecasConfiguration.trustedCertificates == null)) {
            return false;
        }

        if (!(ecasServerDirectHostName != null
              ? ecasServerDirectHostName.equals(ecasConfiguration.ecasServerDirectHostName)
              : ecasConfiguration.ecasServerDirectHostName == null)) {
            return false;
        }

        if (!(ecasServerDirectOneWaySslPort != null
              ? ecasServerDirectOneWaySslPort.equals(ecasConfiguration.ecasServerDirectOneWaySslPort)
              : ecasConfiguration.ecasServerDirectOneWaySslPort == null)) {
            return false;
        }

        if (!(ecasServerDirectTwoWaySslPort != null
              ? ecasServerDirectTwoWaySslPort.equals(ecasConfiguration.ecasServerDirectTwoWaySslPort)
              : ecasConfiguration.ecasServerDirectTwoWaySslPort == null)) {
            return false;
        }

        if (!(ecasServerReverseProxyHostName != null
              ? ecasServerReverseProxyHostName.equals(ecasConfiguration.ecasServerReverseProxyHostName)
              : ecasConfiguration.ecasServerReverseProxyHostName == null)) {
            return false;
        }

        if (!(ecasServerReverseProxyPort != null
              ? ecasServerReverseProxyPort.equals(ecasConfiguration.ecasServerReverseProxyPort)
              : ecasConfiguration.ecasServerReverseProxyPort == null)) {
            return false;
        }

        // Last check in the chain. The two locator base URLs, validationConfig and cachedHashCode
        // are never compared.
        if (!(singleSignOutHandler != null ? singleSignOutHandler.equals(ecasConfiguration.singleSignOutHandler)
                                           : ecasConfiguration.singleSignOutHandler == null)) {
            return false;
        }

        return true;
    }

    /** @see Object#hashCode() */
    public int hashCode() {
        // Derived from a subset of the fields checked in equals, so equal views hash alike.
        int result = configurationId != null ? configurationId.hashCode() : 0;
        // Uses the usual 31-multiplier fold. Example: with configurationId "a" (hash 97) and the
        // other four fields null, the result is 97 × 31^4 = 89581537. A view whose five fields are
        // all null hashes to 0.
        result = 31 * result + (serverName != null ? serverName.hashCode() : 0);
        result = 31 * result + (serviceUrl != null ? serviceUrl.hashCode() : 0);
        result = 31 * result + (ecasBaseUrl != null ? ecasBaseUrl.hashCode() : 0);
        result = 31 * result + (loginUrl != null ? loginUrl.hashCode() : 0);
        // Products that exceed the int range wrap around under Java int arithmetic, so the result
        // can be negative.
        return result;
    }

    /**
     * Builds and returns a String representation of this configuration.
     * @return the String representation of this configuration with system-dependent line separators
     * @see Object#toString()
     * @see Line#EOL
     */
    public String toString() {

        // Each entry is preceded by this separator, a line break followed by one tab, so every
        // field prints on its own indented line.
        final String formatting = new StringBuffer().append(Line.EOL).append("\t").toString();
        final StringBuffer sbuf = new StringBuffer();
        // The header uses the identity hash, not hashCode, so two equal views still print
        // different headers.
        sbuf.append(getClass().getName()).append('@').append(System.identityHashCode(this)).append("{");

        // Always display ecas-client version
        sbuf.append(formatting).append("version=\"")
            .append(getClass().getPackage().getImplementationVersion()).append("\"");

        // The version entry above comes from the package manifest. When there is no
        // Implementation-Version entry, it prints as version="null".
        if (null != configurationId) {
            sbuf.append(formatting).append("configurationId=\"").append(configurationId).append("\"");
        }

        if (null != ecasBaseUrl) {
            sbuf.append(formatting).append("ecasBaseUrl=\"").append(ecasBaseUrl).append("\"");
        }

        // Always add initLoginUrl, loginUrl, validateUrl & proxyUrl
        sbuf.append(formatting).append("initLoginUrl=\"").append(getInitLoginUrl()).append("\"");
        // No null checks are needed for the resolved URLs: getEcasAbsoluteUrl returns either its
        // non-null argument or a concatenation, so after construction they are never null.
        sbuf.append(formatting).append("loginUrl=\"").append(getLoginUrl()).append("\"");
        sbuf.append(formatting).append("validateUrl=\"").append(getValidateUrl()).append("\"");
        sbuf.append(formatting).append("proxyUrl=\"").append(getProxyUrl()).append("\"");
        // An explicit service URL replaces the protocol, name, port and context-path entries.
        // Those are printed only when serviceUrl is null, and in that branch serverName is printed
        // even when it is null.
        if (null != getServiceUrl()) {
            sbuf.append(formatting).append("serviceUrl=\"").append(getServiceUrl()).append("\"");
        } else {
            if (null != serverProtocol) {
                // Protocol, ports and context path are printed without quotes, unlike most other
                // entries.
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

        // Printed under the key renew, not forcingRenew.
        if (null != isForcingRenew()) {
            sbuf.append(formatting).append("renew=\"").append(isForcingRenew()).append("\"");
        }

        if (null != acceptStrengths) {
            sbuf.append(formatting).append("acceptStrengths=\"").append(acceptStrengths).append("\"");
        }

        // A null list prints groups: none, while an empty list prints groups="[]" through the
        // list's own toString.
        if (null != groups) {
            sbuf.append(formatting).append("groups=\"").append(groups).append("\"");
        } else {
            sbuf.append(formatting).append("groups: none");
        }

        // Always add applicationServer:
        sbuf.append(formatting).append("applicationServer=\"").append(applicationServer).append("\"");

        // The single authorized proxy and the authorizedProxies list are printed separately, each
        // only when non-null.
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
            // The words milliseconds are appended after the closing quote of the timeout value.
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
            // Printed under the key secureURL, using the object's own toString.
            sbuf.append(formatting).append("secureURL=\"").append(secureURLConfig).append("\"");
        }

        if (null != authEventListeners) {
            sbuf.append(formatting).append("authEventListeners=\"").append(authEventListeners).append("\"");
        }

        // always add configurationOrder
        sbuf.append(formatting).append("configurationOrder=\"").append(configurationOrder).append("\"");

        // These five URLs have no null check, for the same reason as the four resolved URLs
        // printed above.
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
            // Printed under the key custom params, using the map's toString.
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

        // The value is unboxed only after the null test, so a null value is skipped instead of
        // throwing. A false value is skipped as well.
        if ((null != trustNonEcasJEESubject) && trustNonEcasJEESubject) {
            sbuf.append(formatting).append("trustNonEcasJEESubject=\"").append(trustNonEcasJEESubject).append("\"");
        }

        if (null != acceptedTicketTypes) {
            // The set is printed without surrounding quotes, in the format of its own toString.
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
            sbuf.append(formatting).append("ecasServerDirectHostName=\"").append(ecasServerDirectHostName)
                .append("\"");
        }

        if (null != ecasServerDirectOneWaySslPort) {
            sbuf.append(formatting).append("ecasServerDirectOneWaySslPort=\"")
                .append(ecasServerDirectOneWaySslPort).append("\"");
        }

        if (null != ecasServerDirectTwoWaySslPort) {
            sbuf.append(formatting).append("ecasServerDirectTwoWaySslPort=\"")
                .append(ecasServerDirectTwoWaySslPort).append("\"");
        }

        if (null != ecasServerReverseProxyHostName) {
            sbuf.append(formatting).append("ecasServerReverseProxyHostName=\"")
                .append(ecasServerReverseProxyHostName).append("\"");
        }

        if (null != ecasServerReverseProxyPort) {
            sbuf.append(formatting).append("ecasServerReverseProxyPort=\"").append(ecasServerReverseProxyPort)
                .append("\"");
        }

        if (null != singleSignOutHandler) {
            sbuf.append(formatting).append("singleSignOutHandler=\"").append(singleSignOutHandler)
                .append("\"");
        }

        // The closing brace comes after the last optional entry and is not preceded by a line
        // break.
        sbuf.append("}");

        return sbuf.toString();
    }

    /**
     * Gets ECAS server back-end absolute URL out of an absolute or relative one.
     * <ul>
     *      <li>If argument is absolute ({@code absoluteOrRelativeURL} starts with {@code http}) then it is returned unchanged</li>
     *      <li>If argument is relative (e.g. {@code /login}) then the back-end base url is prefixed to the
     *      relative {@code absoluteOrRelativeURL}</li>
     * </ul>
     * @param  absoluteOrRelativeURL may be either a relative or an absolute URL
     * @return an absolute ECAS back-end {@code URL}
     */
    private String getEcasBackEndAbsoluteUrl(final String absoluteOrRelativeURL) {
        // Used for the seven URLs validate, proxy, init-signature, retrieve-signature,
        // transaction, certificate-revocation and init-login, each prefixed with the back-end base
        // when it is relative.
        return getEcasAbsoluteUrl(getEcasBackEndBaseUrl(), absoluteOrRelativeURL);
    }

    /**
     * Gets ECAS server front-end absolute URL out of an absolute or relative one.<br/>
     * @param  absoluteOrRelativeURL may be either a relative or an absolute URL
     * @return an absolute ECAS front-end {@code URL}
     * @see    #getEcasBackEndAbsoluteUrl(String)
     */
    private String getEcasFrontEndAbsoluteUrl(final String absoluteOrRelativeURL) {
        // Used only for loginUrl and signatureUrl, each prefixed with the front-end base when it
        // is relative.
        return getEcasAbsoluteUrl(getEcasFrontEndBaseUrl(), absoluteOrRelativeURL);
    }

    /**
     * Example: with base B, the value "/login" becomes B followed by "/login" through plain
     * concatenation, so a base that ends with a slash produces a double slash. A value starting
     * with http, which includes https, is returned as it is and the base is ignored. Anything
     * else, such as "login" without a leading slash, throws IllegalArgumentException. A null value
     * fails at startsWith with NullPointerException.
     */
    private String getEcasAbsoluteUrl(final String ecasBaseUrl, final String absoluteOrRelativeURL) {
        if (absoluteOrRelativeURL.startsWith("/")) {
            // The base is checked only when a relative path needs it, so a configuration whose
            // URLs are all absolute works without any base URL. The error message names the
            // configuration key and the path that caused it.
            if (null == ecasBaseUrl) {
                throw new IllegalStateException(
                    new StringBuffer().append("An '")
                        .append(EcasConfiguration.ECAS_BASE_URL_KEY)
                        .append("' configuration parameter is mandatory when using relative ECAS server URLs such as \"")
                        .append(absoluteOrRelativeURL).append("\"").toString());
            }
            return new StringBuffer().append(ecasBaseUrl).append(absoluteOrRelativeURL).toString();
        } else if (absoluteOrRelativeURL.startsWith("http")) {
            // This is only a prefix test. Any string that starts with http is accepted unchanged,
            // with no further parsing or check of its form.
            return absoluteOrRelativeURL;
        } else {
            // The message quotes the rejected value. The exception propagates out of the
            // constructor, so no view is created.
            throw new IllegalArgumentException(new StringBuffer().append("\"").append(absoluteOrRelativeURL)
                .append("\" is not a valid ECAS URL").toString());
        }
    }

    /**
     * Gets ECAS server back-end base URL, as resolved by the {@link EcasServerLocator}.
     * @return a {@code String} with the base url of the ECAS server for back-end URLs
     */
    private String getEcasBackEndBaseUrl() {
        // Reads the field directly. Called before the constructor has assigned the field, it
        // returns null, which triggers the IllegalStateException path for relative URLs.
        return this.ecasBackEndBaseUrl;
    }

    /**
     * Gets ECAS server front-end base URL, as resolved by the {@link EcasServerLocator}.
     * @return a {@code String} with the base url of the ECAS server for front-end URLs
     */
    private String getEcasFrontEndBaseUrl() {
        // Follows the same rule as the back-end getter: it is valid only after the constructor has
        // stored the locator result.
        return this.ecasFrontEndBaseUrl;
    }
}
