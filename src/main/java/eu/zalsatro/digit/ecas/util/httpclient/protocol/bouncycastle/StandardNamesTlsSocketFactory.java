/*
 * Creates TLS sockets that all share one session context per factory, so sessions cached by one
 * connection can be found by later sockets from the same factory. A factory holds either one fixed
 * configuration, assembled through Builder, or a configuration selector passed to of(); exactly
 * one of the two fields is non-null. Every createSocket variant turns this into a selector with
 * getSelector and hands it, with the shared session context, to a StandardNamesTlsSocket. The
 * default-reporting getters read the selector's default or the fixed configuration. beforeConnect
 * and afterConnect set and clear a per-thread URI around a connection.
 */
package eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle;

import eu.zalsatro.digit.ecas.util.Buildable;
import eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils;
import eu.zalsatro.digit.ecas.util.httpclient.UrlConnectionListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.UnknownHostException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Set;

import javax.net.ssl.SSLSocketFactory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A {@link SSLSocketFactory} implementation.
 */
public final class StandardNamesTlsSocketFactory extends SSLSocketFactory implements UrlConnectionListener {
    /**
     * Mutable builder that forwards each setter to a configuration builder and returns itself for
     * chaining; the configuration is only assembled when build creates the factory.
     */
    public static final class Builder implements Buildable<StandardNamesTlsSocketFactory> {
        @NotNull
        private final StandardNamesTlsSocketConfiguration.Builder configurationBuilder;

        public Builder() {
            configurationBuilder = StandardNamesTlsSocketConfiguration.builder();
        }

        /**
         * Starts from a configuration builder derived from the given builder's, so later setters
         * on the new builder go to that derived configuration builder.
         */
        public Builder(@NotNull final Builder copy) {
            CommonUtils.checkNotNull(copy, "copy");
            configurationBuilder = StandardNamesTlsSocketConfiguration.builder(copy.configurationBuilder);
        }

        public Builder(@NotNull final StandardNamesTlsSocketFactory copy) {
            CommonUtils.checkNotNull(copy, "copy");
            // A factory made with of() has no fixed configuration, only a selector, so there is
            // nothing to seed a builder from.
            if (null != copy.configuration) {
                configurationBuilder = StandardNamesTlsSocketConfiguration.builder(copy.configuration);
            } else {
                throw new IllegalArgumentException("Cannot create a Builder from a Selector");
            }
        }

        public Builder(@NotNull final StandardNamesTlsSocketConfiguration copy) {
            CommonUtils.checkNotNull(copy, "copy");
            configurationBuilder = StandardNamesTlsSocketConfiguration.builder(copy);
        }

        public Builder(@NotNull final StandardNamesTlsSocketConfiguration.Builder copy) {
            CommonUtils.checkNotNull(copy, "copy");
            configurationBuilder = StandardNamesTlsSocketConfiguration.builder(copy);
        }

        public Builder acceptInsecureRenegotiation(final boolean acceptInsecureRenegotiation) {
            configurationBuilder.acceptInsecureRenegotiation(acceptInsecureRenegotiation);
            return this;
        }

        public Builder acceptInsecureSessionResumption(final boolean acceptInsecureSessionResumption) {
            configurationBuilder.acceptInsecureSessionResumption(acceptInsecureSessionResumption);
            return this;
        }

        /**
         * Each call yields a new factory with its own session context, so factories built from the
         * same builder never share cached sessions.
         */
        public StandardNamesTlsSocketFactory build() {
            return new StandardNamesTlsSocketFactory(this);
        }

        @Deprecated
        public Builder certificateTrustSelector(@Nullable final CertificateTrustSelector certificateTrustSelector) {
            configurationBuilder.certificateTrustSelector(certificateTrustSelector);
            return this;
        }

        public Builder certificateTrustSelector(final ExtendedCertificateTrustSelector certificateTrustSelector) {
            configurationBuilder.certificateTrustSelector(certificateTrustSelector);
            return this;
        }

        @Deprecated
        public Builder clientTrustManager(@Nullable final ClientTrustManager clientTrustManager) {
            configurationBuilder.clientTrustManager(clientTrustManager);
            return this;
        }

        public Builder clientTrustManager(final @Nullable ExtendedClientTrustManager clientTrustManager) {
            configurationBuilder.clientTrustManager(clientTrustManager);
            return this;
        }

        /**
         * Each setting comes in a typed form and a String form; both forward to the matching
         * configuration-builder method, which interprets the String names.
         */
        public Builder enabledAlpnProtocolNames(@Nullable final JsseAlpnProtocolName... enabledAlpnProtocolNames) {
            configurationBuilder.enabledAlpnProtocolNames(enabledAlpnProtocolNames);
            return this;
        }

        public Builder enabledAlpnProtocolNames(@Nullable final String... enabledAlpnProtocolNames) {
            configurationBuilder.enabledAlpnProtocolNames(enabledAlpnProtocolNames);
            return this;
        }

        public Builder enabledCipherSuites(final JsseCipherSuite... enabledCipherSuites) {
            configurationBuilder.enabledCipherSuites(enabledCipherSuites);
            return this;
        }

        public Builder enabledCipherSuites(@Nullable final String... enabledCipherSuites) {
            configurationBuilder.enabledCipherSuites(enabledCipherSuites);
            return this;
        }

        public Builder enabledHashAlgorithms(final JsseHashAlgorithm... enabledHashAlgorithms) {
            configurationBuilder.enabledHashAlgorithms(enabledHashAlgorithms);
            return this;
        }

        public Builder enabledHashAlgorithms(@Nullable final String... enabledHashAlgorithms) {
            configurationBuilder.enabledHashAlgorithms(enabledHashAlgorithms);
            return this;
        }

        public Builder enabledNamedCurves(final JsseNamedCurve... enabledNamedCurves) {
            configurationBuilder.enabledNamedCurves(enabledNamedCurves);
            return this;
        }

        public Builder enabledNamedCurves(@Nullable final String... enabledNamedCurves) {
            configurationBuilder.enabledNamedCurves(enabledNamedCurves);
            return this;
        }

        public Builder enabledProtocols(JsseProtocolVersion... enabledProtocols) {
            configurationBuilder.enabledProtocols(enabledProtocols);
            return this;
        }

        public Builder enabledProtocols(@Nullable final String... enabledProtocols) {
            configurationBuilder.enabledProtocols(enabledProtocols);
            return this;
        }

        public Builder enabledSignatureAlgorithms(final JsseSignatureAlgorithm... enabledSignatureAlgorithms) {
            configurationBuilder.enabledSignatureAlgorithms(enabledSignatureAlgorithms);
            return this;
        }

        public Builder enabledSignatureAlgorithms(@Nullable final String... enabledSignatureAlgorithms) {
            configurationBuilder.enabledSignatureAlgorithms(enabledSignatureAlgorithms);
            return this;
        }

        public Builder enabledSignatureAndHashAlgorithms(final JsseSignatureAndHashAlgorithm... enabledSignatureAndHashAlgorithms) {
            configurationBuilder.enabledSignatureAndHashAlgorithms(enabledSignatureAndHashAlgorithms);
            return this;
        }

        public Builder enabledSignatureAndHashAlgorithms(@Nullable final String... enabledSignatureAndHashAlgorithms) {
            configurationBuilder.enabledSignatureAndHashAlgorithms(enabledSignatureAndHashAlgorithms);
            return this;
        }

        public Builder identityCertificateChain(@Nullable final X509Certificate... identityCertificateChain) {
            configurationBuilder.identityCertificateChain(identityCertificateChain);
            return this;
        }

        /**
         * Any CertificateException raised by the configuration builder while taking the String
         * entries reaches the caller.
         */
        public Builder identityCertificateChain(@Nullable final String... identityCertificateChain) throws CertificateException {
            configurationBuilder.identityCertificateChain(identityCertificateChain);
            return this;
        }

        /**
         * Used together with the identity certificate chain set through the other identity
         * setters.
         */
        public Builder identityPrivateKey(@Nullable final PrivateKey identityPrivateKey) {
            configurationBuilder.identityPrivateKey(identityPrivateKey);
            return this;
        }

        public Builder trustedCertificates(@Nullable final X509Certificate... trustedCertificates) {
            configurationBuilder.trustedCertificates(trustedCertificates);
            return this;
        }

        public Builder trustedCertificates(@Nullable final Collection<X509Certificate> trustedCertificates) {
            configurationBuilder.trustedCertificates(trustedCertificates);
            return this;
        }

        /**
         * Like the String chain setter, passes on the configuration builder's
         * CertificateException.
         */
        public Builder trustedCertificates(@Nullable final String... trustedCertificates) throws CertificateException {
            configurationBuilder.trustedCertificates(trustedCertificates);
            return this;
        }
    }

    /**
     * URI being connected on the current thread, set by beforeConnect and cleared by afterConnect.
     */
    static final ThreadLocal<URI> CONNECTING_URI = new ThreadLocal<>();
    /**
     * Null when the factory was made with of(); then configurationSelector is set instead.
     */
    @Nullable
    private final StandardNamesTlsSocketConfiguration configuration;
    /**
     * Null when the factory was built from a Builder.
     */
    @Nullable
    private final StandardNamesTlsSocketConfiguration.Selector configurationSelector;
    /**
     * One context per factory, shared by every socket it creates; it holds the cached sessions
     * keyed by id and by peer address.
     */
    @NotNull
    private final StandardNamesTlsSessionContext sslSessionContext;

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(@NotNull final Builder copy) {
        return new Builder(copy);
    }

    public static Builder builder(@NotNull final StandardNamesTlsSocketFactory copy) {
        return new Builder(copy);
    }

    /**
     * Builds a factory whose sockets obtain their settings from the given selector instead of one
     * fixed configuration.
     */
    @NotNull
    public static StandardNamesTlsSocketFactory of(@NotNull final StandardNamesTlsSocketConfiguration.Selector configurationSelector) {
        return new StandardNamesTlsSocketFactory(configurationSelector);
    }

    private StandardNamesTlsSocketFactory(@NotNull final Builder builder) {
        // The configuration is built once here, so later changes to the builder do not affect this
        // factory.
        configuration = builder.configurationBuilder.build();
        configurationSelector = null;
        sslSessionContext = new StandardNamesTlsSessionContext();
    }

    private StandardNamesTlsSocketFactory(@NotNull final StandardNamesTlsSocketConfiguration.Selector configurationSelector) {
        // Rejects a null selector, which keeps the invariant that one of the two configuration
        // fields is set.
        CommonUtils.checkNotNull(configurationSelector, "configurationSelector");
        this.configurationSelector = configurationSelector;
        configuration = null;
        sslSessionContext = new StandardNamesTlsSessionContext();
    }

    /**
     * Clears the value whatever uri is passed. It must run on the same thread as beforeConnect, or
     * the URI stays attached to that thread, which matters where threads are pooled and reused.
     */
    public void afterConnect(@NotNull final URI uri) {
        CONNECTING_URI.remove();
    }

    /**
     * Overwrites any URI already recorded for this thread, so nested connects on one thread keep
     * only the latest.
     */
    public void beforeConnect(@NotNull final URI uri) {
        CONNECTING_URI.set(uri);
    }

    @Override
    public final Socket createSocket() {
        // Returns an unconnected socket; connecting it later goes through the socket's own
        // connect.
        return new StandardNamesTlsSocket(getSelector(), sslSessionContext);
    }

    @Override
    public final Socket createSocket(final String host, final int port) throws IOException, UnknownHostException {
        return new StandardNamesTlsSocket(getSelector(), sslSessionContext, host, port);
    }

    @Override
    public final Socket createSocket(final InetAddress host, final int port) throws IOException {
        return new StandardNamesTlsSocket(getSelector(), sslSessionContext, host, port);
    }

    @Override
    public final Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // The plain socket is wrapped. If it is not yet connected, the wrapper connects to host
        // and port; otherwise TLS is layered straight onto the existing connection.
        final StandardNamesTlsSocket tlsSocket = new StandardNamesTlsSocket(getSelector(), sslSessionContext, socket);
        if (!tlsSocket.isConnected()) {
            tlsSocket.connect(new InetSocketAddress(host, port));
        } else {
            tlsSocket.applySecurityLayer();
        }
        return tlsSocket;
    }

    @Override
    public final Socket createSocket(final String host, final int port, final InetAddress localHost, final int localPort) throws IOException, UnknownHostException {
        return new StandardNamesTlsSocket(getSelector(), sslSessionContext, host, port, localHost, localPort);
    }

    @Override
    public final Socket createSocket(final InetAddress address, final int port, final InetAddress localAddress, final int localPort) throws IOException {
        return new StandardNamesTlsSocket(getSelector(), sslSessionContext, address, port, localAddress, localPort);
    }

    @Override
    public Socket createSocket(@NotNull final Socket socket, @NotNull final InputStream consumed, final boolean autoClose) throws IOException {
        final StandardNamesTlsSocket tlsSocket =
                new StandardNamesTlsSocket(getSelector(), sslSessionContext, socket);
        tlsSocket.applySecurityLayer(new SequenceInputStream(consumed, socket.getInputStream()), socket.getOutputStream());
        return tlsSocket;
    }

    @Nullable
    public ClientTrustManager getClientTrustManager() {
        // Reads the default configuration, so a selector-based factory reports its selector's
        // default.
        return getDefaultConfiguration().getIdentityAndTrust().getClientTrustManager();
    }

    /**
     * Single point that picks the selector's default or the fixed configuration; every reporting
     * getter goes through it.
     */
    private StandardNamesTlsSocketConfiguration getDefaultConfiguration() {
        final StandardNamesTlsSocketConfiguration defaultConfiguration;
        if (null != configurationSelector) {
            defaultConfiguration = configurationSelector.getDefault();
        } else {
            defaultConfiguration = configuration;
        }
        return defaultConfiguration;
    }

    @Override
    public final String[] getDefaultCipherSuites() {
        // Converts the enabled cipher suite values into their string names for the
        // SSLSocketFactory API.
        return JsseMapper.toJsseNames(getDefaultConfiguration().getEnabledCipherSuites());
    }

    public final String[] getEnabledAlpnProtocolNames() {
        return JsseMapper.toJsseNames(getDefaultConfiguration().getEnabledAlpnProtocolNames());
    }

    /**
     * Same source as getSupportedProtocols, returned as a set of names instead of an array.
     */
    public final Set<String> getEnabledProtocolSet() {
        return JsseMapper.toJsseNameSet(getDefaultConfiguration().getEnabledProtocols());
    }

    @NotNull
    private StandardNamesTlsSocketConfiguration.Selector getSelector() {
        final StandardNamesTlsSocketConfiguration.Selector selector;
        if (null != configurationSelector) {
            selector = configurationSelector;
        } else {
            selector = StandardNamesTlsSocketConfiguration.selector(configuration);
        }
        return selector;
    }

    @Override
    public final String[] getSupportedCipherSuites() {
        // Reports only the enabled suites, so supported and default lists are always the same.
        return getDefaultCipherSuites();
    }

    public final String[] getSupportedProtocols() {
        // Reports the enabled protocols as the supported ones.
        return JsseMapper.toJsseNames(getDefaultConfiguration().getEnabledProtocols());
    }

    @NotNull
    public Set<X509Certificate> getTrustedCertificates() {
        // Like getClientTrustManager, reads the default configuration's identity-and-trust
        // settings.
        return getDefaultConfiguration().getIdentityAndTrust().getTrustedCertificates();
    }

}
