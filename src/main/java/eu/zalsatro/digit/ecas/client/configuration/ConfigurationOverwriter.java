package eu.zalsatro.digit.ecas.client.configuration;

/**
 * Overwrites the fields of a configuration with the non-null values of another configuration.
 */
class ConfigurationOverwriter implements ConfigurationPopulator {

    /**
     * Its null getters mean "not set" and leave the target's value untouched.
     */
    private final ChainableSpringConfiguration overwriteConfiguration;

    /**
     * No null check is done. A null source fails on the first getter call in populate.
     */
    ConfigurationOverwriter(final ChainableSpringConfiguration overwriteConfiguration) {
        this.overwriteConfiguration = overwriteConfiguration;
    }

    /**
     * Sets every field of the passed configuration for which the overwriting configuration holds a
     * non-<code>null</code> value.
     *
     * @param cfg the configuration to populate
     * @return the populated configuration
     */
    public EcasConfiguration populate(final EcasConfiguration cfg)
            throws ConfigurationException {
        // sets the accept strengths type.
        if (null != overwriteConfiguration.getAcceptStrengths()) {
            // Only non-null values are copied. A field the overwriting configuration leaves unset
            // keeps whatever cfg already had, and no field can be cleared back to null through
            // this class.
            cfg.setAcceptStrengths(overwriteConfiguration.getAcceptStrengths());
        }

        // sets application server.
        if (null != overwriteConfiguration.getApplicationServer()) {
            cfg.setApplicationServer(overwriteConfiguration.getApplicationServer());
        }

        // sets authorized proxies.
        if (null != overwriteConfiguration.getAuthorizedProxies()) {
            // The value replaces cfg's as a whole with nothing merged, so a non-null but empty
            // value still replaces a populated one.
            cfg.setAuthorizedProxies(overwriteConfiguration.getAuthorizedProxies());
        }

        // sets group.
        if (null != overwriteConfiguration.getGroups()) {
            cfg.setGroups(overwriteConfiguration.getGroups());
        }

        // sets proxy call back URL.
        if (null != overwriteConfiguration.getProxyCallbackUrl()) {
            cfg.setProxyCallbackUrl(overwriteConfiguration.getProxyCallbackUrl());
        }

        // sets proxy chain trust handler.
        if (null != overwriteConfiguration.getProxyChainTrustHandler()) {
            cfg.setProxyChainTrustHandler(overwriteConfiguration.getProxyChainTrustHandler());
        }

        // sets server port.
        if (null != overwriteConfiguration.getServerPort()) {
            // Ports are tested only against null, so any non-null number, including zero or a
            // negative value, is copied without range checking.
            cfg.setServerPort(overwriteConfiguration.getServerPort());
        }

        // sets server SSL port.
        if (null != overwriteConfiguration.getServerSSLPort()) {
            cfg.setServerSSLPort(overwriteConfiguration.getServerSSLPort());
        }

        // sets maximum connections.
        if (null != overwriteConfiguration.getMaxConnections()) {
            cfg.setMaxConnections(overwriteConfiguration.getMaxConnections());
        }

        // sets connection timeout.
        if (null != overwriteConfiguration.getConnectionTimeout()) {
            cfg.setConnectionTimeout(overwriteConfiguration.getConnectionTimeout());
        }

        // sets hostname SSL verification
        if (null != overwriteConfiguration.getStrictSSLHostnameVerification()) {
            // Flags are wrapper objects. An explicit false is non-null and therefore overrides a
            // true already in cfg; only null leaves cfg's flag as it was.
            cfg.setStrictSSLHostnameVerification(overwriteConfiguration.getStrictSSLHostnameVerification());
        }

        // sets extra group handler.
        if (null != overwriteConfiguration.getExtraGroupHandler()) {
            cfg.setExtraGroupHandler(overwriteConfiguration.getExtraGroupHandler());
        }

        // sets secureURL configuration.
        if (null != overwriteConfiguration.getSecureURLConfig()) {
            cfg.setSecureURLConfig(overwriteConfiguration.getSecureURLConfig());
        }

        // sets authentication event listener.
        if (null != overwriteConfiguration.getAuthEventListeners()) {
            cfg.setAuthEventListeners(overwriteConfiguration.getAuthEventListeners());
        }

        // sets the configuration order.
        if (null != overwriteConfiguration.getConfigurationOrder()) {
            // The overwriting configuration's order replaces cfg's entirely; the two orders are
            // not combined.
            cfg.setConfigurationOrder(overwriteConfiguration.getConfigurationOrder());
        }

        // sets ECAS base URL.
        if (null != overwriteConfiguration.getEcasBaseUrl()) {
            cfg.setEcasBaseUrl(overwriteConfiguration.getEcasBaseUrl());
        }

        // sets init signature URL.
        if (null != overwriteConfiguration.getInitSignatureUrl()) {
            cfg.setInitSignatureUrl(overwriteConfiguration.getInitSignatureUrl());
        }

        // sets signature URL.
        if (null != overwriteConfiguration.getSignatureUrl()) {
            cfg.setSignatureUrl(overwriteConfiguration.getSignatureUrl());
        }

        // sets retrieveSignature URL.
        if (null != overwriteConfiguration.getRetrieveSignatureUrl()) {
            cfg.setRetrieveSignatureUrl(overwriteConfiguration.getRetrieveSignatureUrl());
        }

        // sets transaction URL.
        if (null != overwriteConfiguration.getTransactionUrl()) {
            cfg.setTransactionUrl(overwriteConfiguration.getTransactionUrl());
        }

        // sets certifcateRevocation URL.
        if (null != overwriteConfiguration.getCertificateRevocationUrl()) {
            cfg.setCertificateRevocationUrl(overwriteConfiguration.getCertificateRevocationUrl());
        }

        // sets configuration ID.
        if (null != overwriteConfiguration.getConfigurationId()) {
            cfg.setConfigurationId(overwriteConfiguration.getConfigurationId());
        }

        // sets whether user details will be requested.
        if (null != overwriteConfiguration.isRequestingUserDetails()) {
            cfg.setRequestingUserDetails(overwriteConfiguration.isRequestingUserDetails());
        }

        // sets server protocol.
        if (null != overwriteConfiguration.getServerProtocol()) {
            cfg.setServerProtocol(overwriteConfiguration.getServerProtocol());
        }

        // sets server context path.
        if (null != overwriteConfiguration.getServerContextPath()) {
            cfg.setServerContextPath(overwriteConfiguration.getServerContextPath());
        }

        // sets service resolver.
        if (null != overwriteConfiguration.getServiceResolver()) {
            cfg.setServiceResolver(overwriteConfiguration.getServiceResolver());
        }

        // sets global parameters.
        if (null != overwriteConfiguration.getParams()) {
            // Global parameters are replaced as a whole, so entries present only in cfg are lost
            // once a non-null value is set here.
            cfg.setParams(overwriteConfiguration.getParams());
        }

        // sets login date validator.
        if (null != overwriteConfiguration.getLoginDateValidator()) {
            cfg.setLoginDateValidator(overwriteConfiguration.getLoginDateValidator());
        }

        // sets HTTP redirector.
        if (null != overwriteConfiguration.getHttpRedirector()) {
            cfg.setHttpRedirector(overwriteConfiguration.getHttpRedirector());
        }

        // sets authorized proxy.
        if (null != overwriteConfiguration.getAuthorizedProxy()) {
            // This is copied independently of the authorized proxies above. When both are
            // non-null, both setters run in this order.
            cfg.setAuthorizedProxy(overwriteConfiguration.getAuthorizedProxy());
        }

        // sets login URL.
        if (null != overwriteConfiguration.getLoginUrl()) {
            cfg.setLoginUrl(overwriteConfiguration.getLoginUrl());
        }

        // sets force renewing.
        if (null != overwriteConfiguration.isForcingRenew()) {
            cfg.setForcingRenew(overwriteConfiguration.isForcingRenew());
        }

        // sets server name.
        if (null != overwriteConfiguration.getServerName()) {
            cfg.setServerName(overwriteConfiguration.getServerName());
        }

        // sets service URL.
        if (null != overwriteConfiguration.getServiceUrl()) {
            cfg.setServiceUrl(overwriteConfiguration.getServiceUrl());
        }

        // sets validate URL.
        if (null != overwriteConfiguration.getValidateUrl()) {
            cfg.setValidateUrl(overwriteConfiguration.getValidateUrl());
        }

        // sets proxy URL.
        if (null != overwriteConfiguration.getProxyUrl()) {
            cfg.setProxyUrl(overwriteConfiguration.getProxyUrl());
        }

        // sets re submit posts.
        if (null != overwriteConfiguration.getReSubmitPosts()) {
            cfg.setReSubmitPosts(overwriteConfiguration.getReSubmitPosts());
        }

        // sets initialisation login URL.
        if (null != overwriteConfiguration.getInitLoginUrl()) {
            cfg.setInitLoginUrl(overwriteConfiguration.getInitLoginUrl());
        }

        // sets trusted JEE subject.
        if (null != overwriteConfiguration.getTrustNonEcasJEESubject()) {
            cfg.setTrustNonEcasJEESubject(overwriteConfiguration.getTrustNonEcasJEESubject());
        }

        // sets accepted ticket types.
        if (null != overwriteConfiguration.getAcceptedTicketTypes()) {
            cfg.setAcceptedTicketTypes(overwriteConfiguration.getAcceptedTicketTypes());
        }

        // sets assurance level.
        if (null != overwriteConfiguration.getAssuranceLevel()) {
            cfg.setAssuranceLevel(overwriteConfiguration.getAssuranceLevel());
        }

        // sets proxy granting protocol.
        if (null != overwriteConfiguration.getProxyGrantingProtocol()) {
            cfg.setProxyGrantingProtocol(overwriteConfiguration.getProxyGrantingProtocol());
        }

        // sets trusted certificates.
        if (null != overwriteConfiguration.getTrustedCertificates()) {
            cfg.setTrustedCertificates(overwriteConfiguration.getTrustedCertificates());
        }

        // sets ECAS direct host name.
        if (null != overwriteConfiguration.getEcasServerDirectHostName()) {
            // Each direct-connection setting is copied on its own. A host name can be overwritten
            // while the ports keep cfg's values, or the reverse.
            cfg.setEcasServerDirectHostName(overwriteConfiguration.getEcasServerDirectHostName());
        }

        // sets ECAS one way SSL port.
        if (null != overwriteConfiguration.getEcasServerDirectOneWaySslPort()) {
            cfg.setEcasServerDirectOneWaySslPort(overwriteConfiguration.getEcasServerDirectOneWaySslPort());
        }

        // sets ECAS two way SSL port.
        if (null != overwriteConfiguration.getEcasServerDirectTwoWaySslPort()) {
            cfg.setEcasServerDirectTwoWaySslPort(overwriteConfiguration.getEcasServerDirectTwoWaySslPort());
        }

        // sets ECAS reverse proxy host name.
        if (null != overwriteConfiguration.getEcasServerReverseProxyHostName()) {
            cfg.setEcasServerReverseProxyHostName(overwriteConfiguration.getEcasServerReverseProxyHostName());
        }

        // sets ECAS reverse proxy port.
        if (null != overwriteConfiguration.getEcasServerReverseProxyPort()) {
            cfg.setEcasServerReverseProxyPort(overwriteConfiguration.getEcasServerReverseProxyPort());
        }

        // sets application security level.
        if (null != overwriteConfiguration.getApplicationSecurityLevel()) {
            cfg.setApplicationSecurityLevel(overwriteConfiguration.getApplicationSecurityLevel());
        }

        // sets private service ticket.
        if (null != overwriteConfiguration.getNegotiatePrivateServiceTicket()) {
            cfg.setNegotiatePrivateServiceTicket(overwriteConfiguration.getNegotiatePrivateServiceTicket());
        }

        // sets advanced HTTP session management.
        if (null != overwriteConfiguration.getAdvancedHttpSessionManagement()) {
            cfg.setAdvancedHttpSessionManagement(overwriteConfiguration.getAdvancedHttpSessionManagement());
        }

        // ticket resolver.
        if (null != overwriteConfiguration.getTicketResolver()) {
            cfg.setTicketResolver(overwriteConfiguration.getTicketResolver());
        }

        // sets redirection interceptors.
        if (null != overwriteConfiguration.getRedirectionInterceptors()) {
            cfg.setRedirectionInterceptors(overwriteConfiguration.getRedirectionInterceptors());
        }

        // cfg is changed in place and returned as the same instance, so callers may use either
        // reference.
        return cfg;
    }
}
