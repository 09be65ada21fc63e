/*
 * Trusts a received proxy chain only when its first element belongs to the configured trusted
 * proxies. The trusted set lives in the parent class and is filled through setTrustedProxies in
 * the array constructor.
 */
package eu.zalsatro.digit.ecas.client.validation;

import java.util.List;
import java.util.Set;

/**
 * A proxy chain trust handler that checks that the first parent of a proxy chain is
 * in a set of trusted parents.
 */
public final class FirstParentProxyChainTrustHandler
        extends AbstractAuthorizedProxyChainTrustHandler {

    private static final long serialVersionUID = -8553016425297445566L;

    public FirstParentProxyChainTrustHandler() {
        super();
    }

    public FirstParentProxyChainTrustHandler(final String[] trustedProxies) {
        super();

        setTrustedProxies(trustedProxies);
    }

    protected boolean authorizeProxyChain(final Set trustedProxies,
                                          final List receivedProxyChain) {
        // Only element 0 is checked; later chain entries never affect the result.
        return trustedProxies.contains(receivedProxyChain.get(0));
    }
}
