/*
 * Serializable base for proxy chain trust handlers: it keeps a configurable array of trusted
 * proxies and leaves the checking of a given proxy chain to subclasses.
 */
package eu.zalsatro.digit.ecas.client.validation;

import eu.zalsatro.digit.ecas.client.jaas.InvalidProxyChainException;

import java.io.Serializable;

/**
 * ProxyChainTrustHandlerIntf implementation stub that stores the trusted proxies.
 * 
 */
public abstract class AbstractProxyChainTrustHandler implements ProxyChainTrustHandlerIntf, Serializable {

    private static final long serialVersionUID = -8404684471390573135L;

    private String[] trustedProxies;

    public String[] getTrustedProxies() {
        // Returns a clone, so callers cannot change the stored array; null stays null.
        return null == this.trustedProxies ? null : this.trustedProxies.clone();
    }

    public void setTrustedProxies(final String[] trustedProxies) {
        // Stores a clone, so later changes to the caller's array have no effect here.
        this.trustedProxies = null == trustedProxies ? null : trustedProxies.clone();
    }

    /**
     * {@inheritDoc}
     */
    public abstract void validate(String[] proxies) throws InvalidProxyChainException;

}
