/*
 * Holds immutable proxy settings for HTTP connections: a ProxySelector plus optional username and
 * password character arrays. The nested Builder turns a single proxy, a host and port, a list of
 * proxies, or a caller-supplied selector into a selector. build() then returns either the shared
 * no-proxy instance or a new configuration. Credentials are cloned on the way into a configuration
 * and again on every getter call, so callers never hold the stored arrays. The no-proxy selector
 * answers every URI with Proxy.NO_PROXY.
 */
package eu.zalsatro.digit.ecas.util.httpclient;

import eu.zalsatro.digit.ecas.util.Buildable;
import eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * HttpProxyConfiguration defines how we should configure proxy settings if present.
 */
public final class HttpProxyConfiguration {

    /**
     * Builder is used to construct an instance of {@link HttpProxyConfiguration}.
     */
    public static final class Builder implements Buildable<HttpProxyConfiguration> {
        /**
         * A proxy counts as usable only if it is non-null and is not the NO_PROXY marker. A DIRECT
         * proxy built some other way is not equal to NO_PROXY and is kept.
         */
        private static boolean isValidProxy(@Nullable final Proxy proxy) {
            return null != proxy && !Proxy.NO_PROXY.equals(proxy);
        }

        /**
         * Invalid entries are filtered out, so [null, NO_PROXY] collapses to the shared no-proxy
         * selector and build() then returns noProxy().
         */
        private static ProxySelector multiProxySelector(
                @Nullable final Iterable<Proxy> proxies) {
            if (null == proxies) {
                return NO_PROXY_SELECTOR;
            }

            final List<Proxy> proxyList = new ArrayList<Proxy>();
            for (final Proxy proxy : proxies) {
                if (isValidProxy(proxy)) {
                    proxyList.add(proxy);
                }
            }

            if (proxyList.isEmpty()) {
                return NO_PROXY_SELECTOR;
            }

            // The selector hands out the same read-only list on every select call, so a caller
            // cannot alter the proxy order for later lookups.
            final List<Proxy> unmodifiableList = Collections.unmodifiableList(proxyList);

            return new ProxySelector() {
                @Override
                @SuppressWarnings("NullableProblems")
                public List<Proxy> select(final URI uri) {
                    return unmodifiableList;
                }

                // Failures are ignored, so the returned list never changes after a connection
                // error.
                @Override
                @SuppressWarnings("NullableProblems")
                public void connectFailed(final URI uri, final SocketAddress sa,
                                          final IOException ioe) {
                }
            };
        }

        /**
         * A null or NO_PROXY argument maps to NO_PROXY_SELECTOR rather than a one-element list.
         * That keeps build() able to recognise the "no proxy" case by identity.
         */
        private static ProxySelector singleProxySelector(
                @Nullable final Proxy proxy) {
            if (!isValidProxy(proxy)) {
                return NO_PROXY_SELECTOR;
            }

            final List<Proxy> proxies = Collections.singletonList(proxy);
            return new ProxySelector() {
                @Override
                @SuppressWarnings("NullableProblems")
                public List<Proxy> select(final URI uri) {
                    return proxies;
                }

                @Override
                @SuppressWarnings("NullableProblems")
                public void connectFailed(final URI uri, final SocketAddress sa,
                                          final IOException ioe) {
                }
            };
        }

        /**
         * These stay null until set. A null selector is treated the same as NO_PROXY_SELECTOR by
         * build().
         */
        @Nullable private ProxySelector proxySelector;
        @Nullable private char[] username;
        @Nullable private char[] password;

        public Builder() {
        }

        /**
         * The selector reference is shared, but the credential arrays are cloned, so clearing them
         * in one builder does not affect the other.
         */
        public Builder(@NotNull final Builder copy) {
            this.proxySelector = copy.proxySelector;
            this.username = defensiveCopy(copy.username);
            this.password = defensiveCopy(copy.password);
        }

        /**
         * The configuration's getters already return clones, so this builder owns its own
         * credential arrays.
         */
        public Builder(@NotNull final HttpProxyConfiguration copy) {
            proxySelector = copy.getProxySelector();
            username = copy.getUsername();
            password = copy.getPassword();
        }

        @Override
        public HttpProxyConfiguration build() {
            validate();

            // The comparison is by identity. Any credentials set on the builder are dropped in
            // this branch, because the shared instance has none.
            if (null == proxySelector || HttpProxyConfiguration.NO_PROXY_SELECTOR == proxySelector) {
                return noProxy();
            } else {
                return new HttpProxyConfiguration(this);
            }
        }

        /**
         * The array is stored by reference until build(), which clones it. Changes made to it
         * before build() are therefore seen.
         */
        public Builder password(@Nullable final char[] password) {
            this.password = password;
            return this;
        }

        public Builder proxies(@Nullable final Iterable<Proxy> proxies) {
            this.proxySelector = multiProxySelector(proxies);
            return this;
        }

        public Builder proxy(@Nullable final Proxy proxy) {
            this.proxySelector = singleProxySelector(proxy);
            return this;
        }

        public Builder proxy(@NotNull final String proxyIpAddress,
                             final int proxyPort) {
            CommonUtils.checkNotNull(proxyIpAddress, "proxyIpAddress");
            proxySelector =
                    singleProxySelector(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyIpAddress, proxyPort)));
            return this;
        }

        /**
         * Unlike the other setters, this stores the selector as given with no filtering. Only null
         * or the exact NO_PROXY_SELECTOR instance leads to noProxy().
         */
        public Builder proxySelector(@Nullable final ProxySelector proxySelector) {
            this.proxySelector = proxySelector;
            return this;
        }

        public Builder username(@Nullable final char[] username) {
            this.username = username;
            return this;
        }

        private void validate() throws IllegalArgumentException {
        }
    }

    private static final List<Proxy> NO_PROXY_LIST =
            Collections.singletonList(Proxy.NO_PROXY);
    /**
     * This is declared before NO_PROXY_CONFIGURATION because static initialisers run in text
     * order. The constructor below must see it as non-null when it replaces the empty builder's
     * null selector.
     */
    private static final ProxySelector NO_PROXY_SELECTOR = new ProxySelector() {
        @Override
        @SuppressWarnings("NullableProblems")
        public List<Proxy> select(final URI uri) {
            return NO_PROXY_LIST;
        }

        @Override
        @SuppressWarnings("NullableProblems")
        public void connectFailed(final URI uri, final SocketAddress sa,
                                  final IOException ioe) {
        }
    };

    /**
     * Built from an empty builder, so it holds NO_PROXY_SELECTOR and null credentials. noProxy()
     * always returns this one instance.
     */
    private static final HttpProxyConfiguration NO_PROXY_CONFIGURATION = new HttpProxyConfiguration(new Builder());

    /**
     * @return a new builder.
     */
    @NotNull
    public static Builder builder() {
        return new Builder();
    }

    /**
     * @param copy the builder to copy.
     * @return a new builder.
     */
    @NotNull
    public static Builder builder(@NotNull final Builder copy) {
        return new Builder(copy);
    }

    /**
     * @param copy the config to copy.
     * @return a new builder.
     */
    @NotNull
    public static Builder builder(@NotNull final HttpProxyConfiguration copy) {
        return new Builder(copy);
    }

    /**
     * Null passes through as null. Otherwise a shallow clone of the char array is returned, which
     * is enough because chars are values.
     */
    @Nullable
    private static char[] defensiveCopy(@Nullable final char[] password) {
        if (null == password) {
            return null;
        } else {
            return password.clone();
        }
    }

    /**
     * @return an instance that disables proxying.
     */
    @NotNull
    public static HttpProxyConfiguration noProxy() {
        return NO_PROXY_CONFIGURATION;
    }
    @NotNull private final ProxySelector proxySelector;
    @Nullable private final char[] username;
    @Nullable private final char[] password;

    /**
     * The selector is never null after construction, which lets equals and hashCode call it
     * without null checks.
     */
    private HttpProxyConfiguration(@NotNull final Builder builder) {
        if (null == builder.proxySelector) {
            this.proxySelector = NO_PROXY_SELECTOR;
        } else {
            this.proxySelector = builder.proxySelector;
        }
        this.username = defensiveCopy(builder.username);
        this.password = defensiveCopy(builder.password);
    }

    /**
     * @return a defensive copy
     */
    @Nullable
    public char[] getPassword() {
        return defensiveCopy(this.password);
    }

    @NotNull
    public ProxySelector getProxySelector() {
        return this.proxySelector;
    }

    /**
     * @return a defensive copy
     */
    @Nullable
    public char[] getUsername() {
        return defensiveCopy(this.username);
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final HttpProxyConfiguration that = (HttpProxyConfiguration) o;

        // Selectors are compared by their own equals. The anonymous selectors in this class do not
        // override it, so two configurations match only when they share the same selector
        // instance.
        if (!proxySelector.equals(that.proxySelector)) return false;
        if (!Arrays.equals(username, that.username)) return false;
        return Arrays.equals(password, that.password);
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares, with the usual 31 multiplier, so
        // equal configurations hash alike.
        int result = proxySelector.hashCode();
        result = 31 * result + Arrays.hashCode(username);
        result = 31 * result + Arrays.hashCode(password);
        return result;
    }
}
