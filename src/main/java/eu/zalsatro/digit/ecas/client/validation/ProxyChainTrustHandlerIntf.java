package eu.zalsatro.digit.ecas.client.validation;

import eu.zalsatro.digit.ecas.client.jaas.InvalidProxyChainException;

/**
 * Interface for validating the ECAS proxy chain.
 */
public interface ProxyChainTrustHandlerIntf {

    // ****************************************
    // Public Properties
    // ****************************************

    /**
     * Returns the list of trusted proxies. This list may contain wildcard that will be interpreted by individual implementations.
     * @return the list of trusted proxies.
     */
    String[] getTrustedProxies();

    /**
     * Sets the list of trusted proxies. This list may contain wildcard that will be interpreted by individual implementations.
     * @param trustedProxies a list of string implementing the proxies trusted by the client.
     */
    void setTrustedProxies(String[] trustedProxies);

    // ****************************************
    // Methods
    // ****************************************

    /**
     * Implementation specific validation method.
     *
     * @param proxyChain the chain of proxies (in order first to last proxy) to be validated.
     * @throws InvalidProxyChainException if the proxy chain is considered invalid.
     */
    void validate(String[] proxyChain) throws InvalidProxyChainException;

}   // ProxyChainTrustHandlerIntf{}
