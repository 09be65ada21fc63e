package eu.zalsatro.digit.ecas.client.validation;

import java.util.List;
import java.util.Set;

/**
 * A implementation of a Proxy Chain Trust Handler that validates a proxy chain by verifying that
 * the proxy chain contains only trusted proxies.
 *
 */
public final class ProxyChainTrustHandler extends AbstractAuthorizedProxyChainTrustHandler {
    private static final long serialVersionUID = 5419909862024662863L;

    /**
     * Default constructor.
     */
    public ProxyChainTrustHandler() {
        super();
    }

    /**
     * Constructor that will accept any valid proxies from the trusted list.
     *
     * @param trustedProxies the trusted proxies
     */
    public ProxyChainTrustHandler(final String[] trustedProxies) {
        super();
        setTrustedProxies(trustedProxies);
    }

    /**
     * Every received proxy must be in the trusted set; position and duplicates do not matter. An
     * empty chain has nothing to reject and is accepted.
     */
    @Override
    protected boolean authorizeProxyChain(final Set trustedProxies, final List receivedProxyChain) {
        // Loop through the received proxies, examining each one
        // as listed in the proxy chain,
        // and indicate that the proxy ticket will be validated
        // if all proxies in the chain are trusted.
        final int n = receivedProxyChain.size();
        for (int i = 0; i < n; i++) {
            // If the next proxy in the chain is not trusted,
            // return false.
            if (!trustedProxies.contains(receivedProxyChain.get(i))) {
                // A single untrusted proxy anywhere in the chain rejects the whole chain.
                return false;
            }
        }
        return true;
    }
}
