/*
 * A SpringConfiguration variant whose constructor sets each inherited property listed below back
 * to null right after the parent constructor has run. An instance therefore carries only the
 * values later assigned through its setters. ChainableDependencyInjectionConfigurator hands such
 * an instance to a ConfigurationOverwriter, which applies it on top of the configuration built so
 * far in the chain.
 */
package eu.zalsatro.digit.ecas.client.configuration;

/**
 * A SpringConfiguration whose properties all start out as null.
 */
public class ChainableSpringConfiguration extends SpringConfiguration{
    private static final long serialVersionUID = -4731279491773720696L;    

    /**
     * Takes no arguments so it can be created as a bean and filled through setters. The null
     * resets below run after super(), which Java always runs first, so they replace anything the
     * parent constructor assigned to these properties.
     */
    public ChainableSpringConfiguration() {
        super();

//We reset all the properties to null so that only the values explicitly set on this bean are kept

        setAcceptStrengths(null);
        setApplicationServer(null);
        setAuthorizedProxies(null);
        setGroups(null);
        setProxyCallbackUrl(null);
        setProxyChainTrustHandler(null);
        setServerPort(null);
        setServerSSLPort(null);
        setMaxConnections(null);
        setConnectionTimeout(null);
        setStrictSSLHostnameVerification(null);
        setExtraGroupHandler(null);
        setSecureURLConfig(null);
        setAuthEventListeners(null);  
        // Clearing the configuration order here does not affect chaining, because
        // ChainableDependencyInjectionConfigurator reads the order from the container
        // configuration, not from this bean.
        setConfigurationOrder(null); 
        
        //Service-based Signature parameters
        setEcasBaseUrl(null);
        setInitSignatureUrl(null);
        setSignatureUrl(null);
        setRetrieveSignatureUrl(null);
        setTransactionUrl(null);
        setCertificateRevocationUrl(null);
        setConfigurationId(null);
        setRequestingUserDetails(null);

        //Internal ECAS client configuration
        setServerProtocol(null);
        setServerContextPath(null);
        setServiceResolver(null);
        setParams(null);
        setLoginDateValidator(null);
        setAuthorizedProxy(null);
        setLoginUrl(null);
        setForcingRenew(null);
        setServerName(null);
        setServiceUrl(null);
        setValidateUrl(null);
        setProxyUrl(null);
        setReSubmitPosts(null);
        setHttpRedirector(null);
        setInitLoginUrl(null);
        setTrustNonEcasJEESubject(null);

        //Strength parameters
        setAcceptedTicketTypes(null);
        setAssuranceLevel(null);
        setProxyGrantingProtocol(null);

        //Trusted certificates repository
        setTrustedCertificates(null);

        //Embedded Ecas configuration triplets
        setEcasServerDirectHostName(null);
        setEcasServerDirectOneWaySslPort(null);
        setEcasServerDirectTwoWaySslPort(null);
        setEcasServerReverseProxyHostName(null);
        setEcasServerReverseProxyPort(null);
        setSingleSignOutHandler(null);
        setApplicationSecurityLevel(null);

        setNegotiatePrivateServiceTicket(null);

        setAdvancedHttpSessionManagement(null);
        
        //Ticket resolver
        setTicketResolver(null);
        
        //Redirection Interceptors
        setRedirectionInterceptors(null);
        
        return;
    }
    
}
