/*
 * Trust handler that accepts a received proxy chain only when every proxy in it is an exact member
 * of the trusted set. The trusted set and the chain arrive as arguments from the inherited flow.
 * No wildcard matching or depth limit is applied here.
 */
package eu.zalsatro.digit.ecas.client.validation;

import java.util.List;
import java.util.Set;

/**
 * This is a simple {@link ProxyChainTrustHandlerIntf} implementation that just checks the proxy chain against the list of trusted
 * proxies. It may be useful to implement your own handler to check the depth of the proxy chain. This might be required especially when
 * at least one of the proxies is actually a group of load-balanced instances of the same application.
 */
public final class ProxyChainTrustHandler extends AbstractAuthorizedProxyChainTrustHandler {

    /**
     * Serialization UID.
     */
    private static final long serialVersionUID = 5419909862024662863L;


    // ****************************************
    // Constructor & Life CycleMethods
    // ****************************************

    /**
     * Constructs a new instance of this class
     */
    public ProxyChainTrustHandler() {
        // NOP
    }

    /**
     * Constructs a new instance of this class
     */
    public ProxyChainTrustHandler(final String[] trustedProxies) {
        setTrustedProxies(trustedProxies);
    }

    // ****************************************
    // Implementation
    // ****************************************

    protected boolean authorizeProxyChain(final Set trustedProxies, final List receivedProxyChain) {
        // Order does not matter and duplicates are allowed, and an empty chain skips the loop and
        // is authorized. Example: with trusted {A, B}, the chain [A, C] returns false when it
        // reaches C.
        final int n = receivedProxyChain.size();
        for (int i = 0; i < n; ++i) {
            if (!trustedProxies.contains(receivedProxyChain.get(i))) {
                return false;
            }

        }

        return true;
    }

}   // ProxyChainTrustHandler{}
