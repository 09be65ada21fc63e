package eu.zalsatro.digit.ecas.client.configuration;

/**
 * A read-only interface to the CAS part of the configuration.
 * 
 */
public interface CasConfigurationIntf extends Configuration {
    
    /**
     * Gets the authorized proxy property.
     *
     * @return the authorized proxy.
     */
    public String getAuthorizedProxy();

    /**
     * Gets the login URL.
     * @return the login URL.
     */
    public String getLoginUrl();

    /**
     * Gets the Boolean representing the "renew" property value.
     * @return A Boolean representing the forcingRenew property.
     */
    public Boolean isForcingRenew();

    /**
     * Gets the server name.
     * @return server name.
     */
    public String getServerName();

    /**
     * Gets the service URL.
     *
     * @return service URL.
     */
    public String getServiceUrl();

    /**
     * Gets the validate URL.
     *
     * @return the validate URL.
     */
    public String getValidateUrl();

    /**
     * Gets the proxy URL.
     *
     * @return the proxy URL.
     */
    public String getProxyUrl();
}
