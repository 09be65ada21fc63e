/*
 * Checks a received chain of proxy names against a configured set of trusted proxies, and leaves
 * the acceptance rule itself to a subclass. setTrustedProxies lower-cases the names and publishes
 * an unmodifiable set under the object lock. validate and getTrustedProxies copy that reference
 * under the same lock and then work outside it. validate lower-cases the received chain the same
 * way, so matching ignores case, and throws InvalidProxyChainException with a readable listing
 * when no proxy is trusted or the subclass refuses the chain.
 */
package eu.zalsatro.digit.ecas.client.validation;

import eu.zalsatro.digit.ecas.client.jaas.InvalidProxyChainException;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;
import eu.zalsatro.digit.ecas.util.ArraysUtil;
import eu.zalsatro.digit.ecas.util.Line;
import eu.zalsatro.digit.ecas.util.StringArrays;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public abstract class AbstractAuthorizedProxyChainTrustHandler implements ProxyChainTrustHandlerIntf, Serializable {
  private static final long serialVersionUID = -2489733742825235440L;

  private static final Logger LOG = ClientFactory.getInstance().getLogger(AbstractAuthorizedProxyChainTrustHandler.class);

  /**
   * The fixed English locale keeps lower-casing independent of the platform default, so
   * "PROXY.Host" always becomes "proxy.host" on both the configured side and the received side.
   */
  private static final String normalizeProxy(String proxy) {
        return proxy.toLowerCase(Locale.ENGLISH);
    }

  /**
   * Null until setTrustedProxies runs, then either the shared empty set or an unmodifiable set of
   * lower-cased names; it is replaced and never mutated, so a copied reference stays consistent.
   */
  private Set trustedProxies;

  /**
   * Called only with a non-empty trusted set and the lower-cased, unmodifiable chain in received
   * order; returning false makes validate throw.
   */
  protected abstract boolean authorizeProxyChain(Set trustedProxies, List proxyChain);

  public final String[] getTrustedProxies() {
        final Set trustedProxies;
        final int n;

        // The reference and its size are read together so the array is sized for the same set that
        // is copied.
        synchronized(this) {
            trustedProxies = this.trustedProxies;

            if(null == trustedProxies || trustedProxies.isEmpty()) {
                return ArraysUtil.EMPTY_STRING_ARRAY;
            }
            n = trustedProxies.size();
        }

        // Copying outside the lock works because a published set is never changed; the order
        // follows the hash set, not the configured order.
        return (String[])trustedProxies.toArray(new String[n]);
    }

  public final void setTrustedProxies(String[] trustedProxies) {

        // A null or empty array clears the trust list, after which validate rejects every
        // non-empty chain.
        if(null == trustedProxies || trustedProxies.length == 0) {
            synchronized(this) {
                this.trustedProxies = Collections.EMPTY_SET;
            }
            return;
        }

        // Duplicates that differ only in case collapse, e.g. {"A", "a"} is stored as {"a"}.
        final Set params = new HashSet(trustedProxies.length);
        for(int i = 0; i < trustedProxies.length; i++) {
            String trustedProxy = trustedProxies[i];
            trustedProxy = normalizeProxy(trustedProxy);
            params.add(trustedProxy);
        }
        final Set unmodifiableParams = Collections.unmodifiableSet(params);

        synchronized(this) {
            this.trustedProxies = unmodifiableParams;
        }
    }

  public final void validate(String[] proxyChain) throws InvalidProxyChainException {
        // No chain means the call came without a proxy, so it is accepted without looking at the
        // trusted set.
        if(null == proxyChain || proxyChain.length <= 0) {
            return;
        }

        final Set trustedProxies;
        synchronized(this) {
            trustedProxies = this.trustedProxies;
        }

        // Read once so both debug messages follow the same decision.
        final boolean debugEnabled = LOG.isDebugEnabled();
        if(debugEnabled) {
            LOG.debug(
                    "Received proxy chain to validate:" + Line.EOL + renderReceivedProxyChain(proxyChain) +
                    "Authorized proxies:" + Line.EOL + renderTrustedProxies(trustedProxies));
        }

        // Covers both a handler that was never configured (null) and one configured with nothing,
        // so any proxied call is refused.
        if(null == trustedProxies || trustedProxies.isEmpty()) {
            throw new InvalidProxyChainException(
                "This application rejects ECAS proxies (no trusted ECAS proxies configured) but a ProxyChain was used:" + Line.EOL +
                StringArrays.renderStringArray(proxyChain, "\t-EcasProxy"),
                proxyChain);
        }

        final List proxyChainList;
        {
            final int n = proxyChain.length;
            final List aProxyChainList = new ArrayList(n);

            for(int i = 0; i < n; i++) {
                aProxyChainList.add(normalizeProxy(proxyChain[i]));
            }
            proxyChainList = Collections.unmodifiableList(aProxyChainList);
        }

        if(authorizeProxyChain(trustedProxies, proxyChainList)) {
            if(debugEnabled) {
                LOG.debug("Authorized received proxy chain:" + Line.EOL + renderReceivedProxyChain(proxyChain));
            }
            return;
        }

        // The message shows the chain as received, with its original case, next to the lower-cased
        // trusted names.
        throw new InvalidProxyChainException(
                "Untrusted Proxy Chain: received:" + Line.EOL + renderReceivedProxyChain(proxyChain) +
                "while the application is configured to authorize only:" + Line.EOL + renderTrustedProxies(trustedProxies),
            proxyChain);
    }

  /**
   * Produces one line per trusted proxy with line breaks only between entries, or a fixed line
   * when the set is null or empty.
   */
  private static String renderTrustedProxies(Set trustedProxies) {
        if(null != trustedProxies && !trustedProxies.isEmpty()) {
            final StringBuffer sb = new StringBuffer(200);
            final Iterator i = trustedProxies.iterator();
            while(i.hasNext()) {
                final String trustedProxy = (String)i.next();
                sb.append("\t-Trusted EcasProxy: \"").append(trustedProxy).append("\"");
                if(i.hasNext()) {
                    sb.append(Line.EOL);
                }
            }
            return sb.toString();
        }
        return "\tNo Trusted EcasProxy configured";
    }

  private static String renderReceivedProxyChain(String[] proxyChain) {
        return StringArrays.renderStringArray(proxyChain, "\t-Received EcasProxy");
    }

  static Class class$(String className) {
        try { return Class.forName(className); } catch(ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
    }
}
