/*
 * Applies a ChainableSpringConfiguration as an override layer on an EcasConfiguration. Every
 * property the override holds as non-null is written to the base through its setter, and every
 * null property leaves the base value as it was. The base object is changed in place and the same
 * instance is returned, so the caller gets no separate result object. Because it implements
 * ConfigurationPopulator, it can stand wherever a populator step is expected, and the override
 * object is only read, never changed.
 */
package eu.zalsatro.digit.ecas.client.configuration;

/**
 * Internal utility class to overwrite values in an EcasConfiguration with the non-null parameters of a
 * ChainableSpringConfiguration.
 */
class ConfigurationOverwriter implements ConfigurationPopulator {
    /**
     * The configuration to use to populate the EcasConfigurationIntf object.
     */
    private final ChainableSpringConfiguration overwriteConfiguration;

    /**
     * Constructs an instance from an instance of a ChainableSpringConfiguration.
     */
    ConfigurationOverwriter(final ChainableSpringConfiguration overwriteConfiguration) {
        super();

        // Only the reference is kept and the getters run at populate time, so changes made to the
        // override object after construction show up on the next call.
        this.overwriteConfiguration = overwriteConfiguration;
    }

    /**
     * A null override throws NullPointerException at the first getter. A null base throws only
     * once some override property is non-null; if every override property is null, the null base
     * is returned.
     */
    public EcasConfiguration populate(final EcasConfiguration baseConfiguration)
            throws ConfigurationException {
        /* merge single properties */
        if (null != overwriteConfiguration.getAcceptStrengths()) {
            // Each getter is called twice, once for the test and once for the value, so the
            // override's getters are expected to return the same value on both calls.
            baseConfiguration.setAcceptStrengths(overwriteConfiguration.getAcceptStrengths());
        }
        if (null != overwriteConfiguration.getApplicationServer()) {
            // The null check is the only condition; the base value is replaced even when it
            // already equals the override value.
            baseConfiguration.setApplicationServer(overwriteConfiguration.getApplicationServer());
        }
        if (null != overwriteConfiguration.getAuthorizedProxies()) {
            // Only null is skipped, so an empty but non-null value returned here still replaces
            // the base value rather than leaving it.
            baseConfiguration.setAuthorizedProxies(overwriteConfiguration.getAuthorizedProxies());
        }
        if (null != overwriteConfiguration.getGroups()) {
            baseConfiguration.setGroups(overwriteConfiguration.getGroups());
        }
        if (null != overwriteConfiguration.getProxyCallbackUrl()) {
            baseConfiguration.setProxyCallbackUrl(overwriteConfiguration.getProxyCallbackUrl());
        }
        if (null != overwriteConfiguration.getProxyChainTrustHandler()) {
            baseConfiguration.setProxyChainTrustHandler(overwriteConfiguration.getProxyChainTrustHandler());
        }
        if (null != overwriteConfiguration.getServerPort()) {
            // Ports arrive as objects compared with null; any non-null number, including 0 or -1,
            // is copied without a range check.
            baseConfiguration.setServerPort(overwriteConfiguration.getServerPort());
        }
        if (null != overwriteConfiguration.getServerSSLPort()) {
            baseConfiguration.setServerSSLPort(overwriteConfiguration.getServerSSLPort());
        }
        if (null != overwriteConfiguration.getMaxConnections()) {
            // Connection limits and timeouts follow the same rule, so a non-null zero from the
            // override is written to the base as is.
            baseConfiguration.setMaxConnections(overwriteConfiguration.getMaxConnections());
        }
        if (null != overwriteConfiguration.getConnectionTimeout()) {
            baseConfiguration.setConnectionTimeout(overwriteConfiguration.getConnectionTimeout());
        }
        if (null != overwriteConfiguration.getStrictSSLHostnameVerification()) {
            // Boolean settings have three states: Boolean.FALSE is non-null, so an override of
            // false replaces a base true, and only null keeps the base value.
            baseConfiguration.setStrictSSLHostnameVerification(overwriteConfiguration.getStrictSSLHostnameVerification());
        }
        if (null != overwriteConfiguration.getExtraGroupHandler()) {
            baseConfiguration.setExtraGroupHandler(overwriteConfiguration.getExtraGroupHandler());
        }
        if (null != overwriteConfiguration.getSecureURLConfig()) {
            baseConfiguration.setSecureURLConfig(overwriteConfiguration.getSecureURLConfig());
        }
        if (null != overwriteConfiguration.getAuthEventListeners()) {
            baseConfiguration.setAuthEventListeners(overwriteConfiguration.getAuthEventListeners());
        }
        if (null != overwriteConfiguration.getConfigurationOrder()) {
            // The configuration order is overwritten as a whole like any other property; the
            // entries of the two orders are not combined.
            baseConfiguration.setConfigurationOrder(overwriteConfiguration.getConfigurationOrder());
        }

        if (null != overwriteConfiguration.getEcasBaseUrl()) {
            // URL strings are copied as given, with no format or emptiness check, so an empty
            // string replaces a base URL.
            baseConfiguration.setEcasBaseUrl(overwriteConfiguration.getEcasBaseUrl());
        }
        if (null != overwriteConfiguration.getInitSignatureUrl()) {
            baseConfiguration.setInitSignatureUrl(overwriteConfiguration.getInitSignatureUrl());
        }
        if (null != overwriteConfiguration.getSignatureUrl()) {
            baseConfiguration.setSignatureUrl(overwriteConfiguration.getSignatureUrl());
        }
        if (null != overwriteConfiguration.getRetrieveSignatureUrl()) {
            baseConfiguration.setRetrieveSignatureUrl(overwriteConfiguration.getRetrieveSignatureUrl());
        }
        if (null != overwriteConfiguration.getTransactionUrl()) {
            baseConfiguration.setTransactionUrl(overwriteConfiguration.getTransactionUrl());
        }

        if (null != overwriteConfiguration.getCertificateRevocationUrl()) {
            baseConfiguration.setCertificateRevocationUrl(overwriteConfiguration.getCertificateRevocationUrl());
        }

        if (null != overwriteConfiguration.getConfigurationId()) {
            baseConfiguration.setConfigurationId(overwriteConfiguration.getConfigurationId());
        }

        if (null != overwriteConfiguration.isRequestingUserDetails()) {
            // isRequestingUserDetails is compared with null, so it returns a wrapper Boolean here;
            // the same holds for isForcingRenew below.
            baseConfiguration.setRequestingUserDetails(overwriteConfiguration.isRequestingUserDetails());
        }

        if (null != overwriteConfiguration.getServerProtocol()) {
            baseConfiguration.setServerProtocol(overwriteConfiguration.getServerProtocol());
        }

        if (null != overwriteConfiguration.getServerContextPath()) {
            baseConfiguration.setServerContextPath(overwriteConfiguration.getServerContextPath());
        }

        if (null != overwriteConfiguration.getServiceResolver()) {
            baseConfiguration.setServiceResolver(overwriteConfiguration.getServiceResolver());
        }

        if (null != overwriteConfiguration.getParams()) {
            // The override's params object goes whole to setParams; no key-by-key merge happens in
            // this method.
            baseConfiguration.setParams(overwriteConfiguration.getParams());
        }

        if (null != overwriteConfiguration.getLoginDateValidator()) {
            baseConfiguration.setLoginDateValidator(overwriteConfiguration.getLoginDateValidator());
        }

        if (null != overwriteConfiguration.getHttpRedirector()) {
            baseConfiguration.setHttpRedirector(overwriteConfiguration.getHttpRedirector());
        }

        if (null != overwriteConfiguration.getAuthorizedProxy()) {
            // authorizedProxy and authorizedProxies are tested separately, so an override may set
            // one while the base keeps its own value for the other.
            baseConfiguration.setAuthorizedProxy(overwriteConfiguration.getAuthorizedProxy());
        }

        if (null != overwriteConfiguration.getLoginUrl()) {
            baseConfiguration.setLoginUrl(overwriteConfiguration.getLoginUrl());
        }

        if (null != overwriteConfiguration.isForcingRenew()) {
            baseConfiguration.setForcingRenew(overwriteConfiguration.isForcingRenew());
        }

        if (null != overwriteConfiguration.getServerName()) {
            baseConfiguration.setServerName(overwriteConfiguration.getServerName());
        }

        if (null != overwriteConfiguration.getServiceUrl()) {
            baseConfiguration.setServiceUrl(overwriteConfiguration.getServiceUrl());
        }

        if (null != overwriteConfiguration.getValidateUrl()) {
            baseConfiguration.setValidateUrl(overwriteConfiguration.getValidateUrl());
        }

        if (null != overwriteConfiguration.getProxyUrl()) {
            baseConfiguration.setProxyUrl(overwriteConfiguration.getProxyUrl());
        }

        if (null != overwriteConfiguration.getReSubmitPosts()) {
            baseConfiguration.setReSubmitPosts(overwriteConfiguration.getReSubmitPosts());
        }

        if (null != overwriteConfiguration.getInitLoginUrl()) {
            baseConfiguration.setInitLoginUrl(overwriteConfiguration.getInitLoginUrl());
        }

        if (null != overwriteConfiguration.getTrustNonEcasJEESubject()) {
            baseConfiguration.setTrustNonEcasJEESubject(overwriteConfiguration.getTrustNonEcasJEESubject());
        }

        if (null != overwriteConfiguration.getAcceptedTicketTypes()) {
            // Accepted ticket types are handed over in one setter call, replacing the base's value
            // instead of adding to it.
            baseConfiguration.setAcceptedTicketTypes(overwriteConfiguration.getAcceptedTicketTypes());
        }

        if (null != overwriteConfiguration.getAssuranceLevel()) {
            baseConfiguration.setAssuranceLevel(overwriteConfiguration.getAssuranceLevel());
        }

        if (null != overwriteConfiguration.getProxyGrantingProtocol()) {
            baseConfiguration.setProxyGrantingProtocol(overwriteConfiguration.getProxyGrantingProtocol());
        }

        if (null != overwriteConfiguration.getTrustedCertificates()) {
            baseConfiguration.setTrustedCertificates(overwriteConfiguration.getTrustedCertificates());
        }

        if (null != overwriteConfiguration.getEcasServerDirectHostName()) {
            // The direct host name and its two SSL ports are separate checks; overriding the host
            // alone keeps the base's ports.
            baseConfiguration.setEcasServerDirectHostName(overwriteConfiguration.getEcasServerDirectHostName());
        }

        if (null != overwriteConfiguration.getEcasServerDirectOneWaySslPort()) {
            baseConfiguration.setEcasServerDirectOneWaySslPort(overwriteConfiguration.getEcasServerDirectOneWaySslPort());
        }

        if (null != overwriteConfiguration.getEcasServerDirectTwoWaySslPort()) {
            baseConfiguration.setEcasServerDirectTwoWaySslPort(overwriteConfiguration.getEcasServerDirectTwoWaySslPort());
        }

        if (null != overwriteConfiguration.getEcasServerReverseProxyHostName()) {
            // The reverse proxy host and port are likewise copied independently of each other.
            baseConfiguration.setEcasServerReverseProxyHostName(overwriteConfiguration.getEcasServerReverseProxyHostName());
        }

        if (null != overwriteConfiguration.getEcasServerReverseProxyPort()) {
            baseConfiguration.setEcasServerReverseProxyPort(overwriteConfiguration.getEcasServerReverseProxyPort());
        }

        if (null != overwriteConfiguration.getApplicationSecurityLevel()) {
            // Security levels are overwritten without any comparison with the base, so an override
            // may lower a level as well as raise it.
            baseConfiguration.setApplicationSecurityLevel(overwriteConfiguration.getApplicationSecurityLevel());
        }

        if (null != overwriteConfiguration.getNegotiatePrivateServiceTicket()) {
            baseConfiguration.setNegotiatePrivateServiceTicket(overwriteConfiguration.getNegotiatePrivateServiceTicket());
        }

        if (null != overwriteConfiguration.getAdvancedHttpSessionManagement()) {
            baseConfiguration.setAdvancedHttpSessionManagement(overwriteConfiguration.getAdvancedHttpSessionManagement());
        }

        if (null != overwriteConfiguration.getTicketResolver()) {
            baseConfiguration.setTicketResolver(overwriteConfiguration.getTicketResolver());
        }

        if (null != overwriteConfiguration.getRedirectionInterceptors()) {
            baseConfiguration.setRedirectionInterceptors(overwriteConfiguration.getRedirectionInterceptors());
        }

        if (null != overwriteConfiguration.getExtendedUserDetailsTypeMapper()) {
            baseConfiguration.setExtendedUserDetailsTypeMapper(overwriteConfiguration.getExtendedUserDetailsTypeMapper());
        }

        if (null != overwriteConfiguration.getSingleLogoutCallbackUrl()) {
            baseConfiguration.setSingleLogoutCallbackUrl(overwriteConfiguration.getSingleLogoutCallbackUrl());
        }

        if (null != overwriteConfiguration.getConfigurationAdapterSelector()) {
            baseConfiguration.setConfigurationAdapterSelector(overwriteConfiguration.getConfigurationAdapterSelector());
        }

        if (null != overwriteConfiguration.getBaseCallbackUrl()) {
            // Only the properties tested in this method are copied; the base keeps every other
            // value whatever the override holds.
            baseConfiguration.setBaseCallbackUrl(overwriteConfiguration.getBaseCallbackUrl());
        }

        // Returning the same instance lets the result feed the next populator just like any other
        // populator's output.
        return baseConfiguration;
    }
}
