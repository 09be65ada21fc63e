/*
 * Creates TLS client sockets of type StandardNamesTlsSocket for JSSE-style callers, driven either
 * by one fixed configuration (through Builder) or by a configuration Selector (through of). Every
 * socket receives a selector, either the stored one or one made from the single configuration,
 * together with a session context that is shared by all sockets of this factory. The nested
 * Builder forwards each setting to a configuration builder, and build() turns that into the
 * factory's one configuration. beforeConnect and afterConnect bracket a connection by storing and
 * then clearing the target URI in a per-thread slot visible within the package. The query methods
 * all answer from the default configuration.
 */
package eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle;

import eu.zalsatro.digit.ecas.util.Buildable;
import eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils;
import eu.zalsatro.digit.ecas.util.httpclient.UrlConnectionListener;

import java.io.IOException;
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
 * An {@link SSLSocketFactory} which creates {@link StandardNamesTlsSocket}
 * instances, configured either by a single configuration or by a
 * configuration selector.
 *
 * @see StandardNamesTlsSocket
 */
public final class StandardNamesTlsSocketFactory
      extends SSLSocketFactory implements UrlConnectionListener {
   /**
    * A regular builder of {@link StandardNamesTlsSocketFactory} instances.
    *
    * @see Buildable
    */
   public static final class Builder implements Buildable<StandardNamesTlsSocketFactory> {
      /**
       * Every setter delegates here; the copy constructors obtain theirs from
       * StandardNamesTlsSocketConfiguration.builder(...) instead of assigning the source's field.
       */
      @NotNull
      private final StandardNamesTlsSocketConfiguration.Builder configurationBuilder;

      public Builder() {
         configurationBuilder = StandardNamesTlsSocketConfiguration.builder();
      }

      public Builder(@NotNull final Builder copy) {
         CommonUtils.checkNotNull(copy, "copy");
         this.configurationBuilder = StandardNamesTlsSocketConfiguration.builder(copy.configurationBuilder);
      }

      /**
       * Only a factory made from a single configuration can seed a builder. A selector-based
       * factory has a null configuration, so there is nothing to copy and IllegalArgumentException
       * is thrown.
       */
      public Builder(@NotNull final StandardNamesTlsSocketFactory copy) {
         CommonUtils.checkNotNull(copy, "copy");
         if (null != copy.configuration) {
            this.configurationBuilder = StandardNamesTlsSocketConfiguration.builder(copy.configuration);
         } else {
            throw new IllegalArgumentException("Cannot create a Builder from a Selector");
         }
      }

      public Builder(@NotNull final StandardNamesTlsSocketConfiguration copy) {
         CommonUtils.checkNotNull(copy, "copy");
         this.configurationBuilder = StandardNamesTlsSocketConfiguration.builder(copy);
      }

      public Builder(@NotNull final StandardNamesTlsSocketConfiguration.Builder copy) {
         CommonUtils.checkNotNull(copy, "copy");
         this.configurationBuilder = StandardNamesTlsSocketConfiguration.builder(copy);
      }

      /**
       * Like every setter below, this hands the value to the configuration builder and returns
       * this so calls can chain. Any checking of the value is left to the configuration builder.
       */
      public Builder acceptInsecureRenegotiation(final boolean acceptInsecureRenegotiation) {
         configurationBuilder.acceptInsecureRenegotiation(acceptInsecureRenegotiation);
         return this;
      }

      @Override
      public StandardNamesTlsSocketFactory build() {
         // Each call runs the private constructor, which builds a configuration from the current
         // builder state and creates a new session context, so two build() calls give factories
         // that share no sessions.
         return new StandardNamesTlsSocketFactory(this);
      }

      /**
       * Deprecated overload that accepts the older CertificateTrustSelector type; the
       * ExtendedCertificateTrustSelector overload below is the non-deprecated path.
       */
      @Deprecated
      public Builder certificateTrustSelector(
            CertificateTrustSelector certificateTrustSelector) {
         configurationBuilder.certificateTrustSelector(certificateTrustSelector);
         return this;
      }

      public Builder certificateTrustSelector(
            ExtendedCertificateTrustSelector certificateTrustSelector) {
         configurationBuilder.certificateTrustSelector(certificateTrustSelector);
         return this;
      }

      /**
       * Deprecated overload for the older ClientTrustManager type; the ExtendedClientTrustManager
       * overload follows.
       */
      @Deprecated
      public Builder clientTrustManager(ClientTrustManager clientTrustManager) {
         configurationBuilder.clientTrustManager(clientTrustManager);
         return this;
      }

      public Builder clientTrustManager(ExtendedClientTrustManager clientTrustManager) {
         configurationBuilder.clientTrustManager(clientTrustManager);
         return this;
      }

      public Builder enabledAlpnProtocolNames(
            final JsseAlpnProtocolName... enabledAlpnProtocolNames) {
         configurationBuilder.enabledAlpnProtocolNames(enabledAlpnProtocolNames);
         return this;
      }

      public Builder enabledAlpnProtocolNames(final String... enabledAlpnProtocolNames) {
         configurationBuilder.enabledAlpnProtocolNames(enabledAlpnProtocolNames);
         return this;
      }

      public Builder enabledCipherSuites(final JsseCipherSuite... enabledCipherSuites) {
         configurationBuilder.enabledCipherSuites(enabledCipherSuites);
         return this;
      }

      public Builder enabledCipherSuites(final String... enabledCipherSuites) {
         configurationBuilder.enabledCipherSuites(enabledCipherSuites);
         return this;
      }

      public Builder enabledHashAlgorithms(final JsseHashAlgorithm... enabledHashAlgorithms) {
         configurationBuilder.enabledHashAlgorithms(enabledHashAlgorithms);
         return this;
      }

      public Builder enabledHashAlgorithms(final String... enabledHashAlgorithms) {
         configurationBuilder.enabledHashAlgorithms(enabledHashAlgorithms);
         return this;
      }

      public Builder enabledNamedCurves(final JsseNamedCurve... enabledNamedCurves) {
         configurationBuilder.enabledNamedCurves(enabledNamedCurves);
         return this;
      }

      public Builder enabledNamedCurves(final String... enabledNamedCurves) {
         configurationBuilder.enabledNamedCurves(enabledNamedCurves);
         return this;
      }

      public Builder enabledProtocols(final JsseProtocolVersion... enabledProtocols) {
         configurationBuilder.enabledProtocols(enabledProtocols);
         return this;
      }

      public Builder enabledProtocols(final String... enabledProtocols) {
         configurationBuilder.enabledProtocols(enabledProtocols);
         return this;
      }

      public Builder enabledSignatureAlgorithms(
            final JsseSignatureAlgorithm... enabledSignatureAlgorithms) {
         configurationBuilder.enabledSignatureAlgorithms(enabledSignatureAlgorithms);
         return this;
      }

      public Builder enabledSignatureAlgorithms(
            final String... enabledSignatureAlgorithms) {
         configurationBuilder.enabledSignatureAlgorithms(enabledSignatureAlgorithms);
         return this;
      }

      public Builder enabledSignatureAndHashAlgorithms(
            final JsseSignatureAndHashAlgorithm... enabledSignatureAndHashAlgorithms) {
         configurationBuilder.enabledSignatureAndHashAlgorithms(enabledSignatureAndHashAlgorithms);
         return this;
      }

      public Builder enabledSignatureAndHashAlgorithms(
            final String... enabledSignatureAndHashAlgorithms) {
         configurationBuilder.enabledSignatureAndHashAlgorithms(enabledSignatureAndHashAlgorithms);
         return this;
      }

      public Builder identityCertificateChain(
            final X509Certificate... identityCertificateChain) {
         configurationBuilder.identityCertificateChain(identityCertificateChain);
         return this;
      }

      /**
       * The strings are converted by the configuration builder, so a malformed certificate raises
       * CertificateException when this is called rather than at build().
       */
      public Builder identityCertificateChain(final String... identityCertificateChain)
            throws CertificateException {
         configurationBuilder.identityCertificateChain(identityCertificateChain);
         return this;
      }

      public Builder identityPrivateKey(final PrivateKey identityPrivateKey) {
         configurationBuilder.identityPrivateKey(identityPrivateKey);
         return this;
      }

      public Builder trustedCertificates(final X509Certificate... trustedCertificates) {
         configurationBuilder.trustedCertificates(trustedCertificates);
         return this;
      }

      public Builder trustedCertificates(
            final Collection<X509Certificate> trustedCertificates) {
         configurationBuilder.trustedCertificates(trustedCertificates);
         return this;
      }

      /**
       * As with the identity chain, string certificates are converted here and can fail with
       * CertificateException on this call.
       */
      public Builder trustedCertificates(final String... trustedCertificates)
            throws CertificateException {
         configurationBuilder.trustedCertificates(trustedCertificates);
         return this;
      }
   }

   /* default */final static ThreadLocal<URI> CONNECTING_URI = new ThreadLocal<>();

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
    * The only way to get a selector-based factory; such a factory cannot later be copied with
    * builder(StandardNamesTlsSocketFactory).
    */
   @NotNull
   public static StandardNamesTlsSocketFactory of(
         @NotNull final StandardNamesTlsSocketConfiguration.Selector configurationSelector) {
      return new StandardNamesTlsSocketFactory(configurationSelector);
   }

   /**
    * Exactly one of configuration and configurationSelector is non-null: the Builder constructor
    * sets only the first, and the selector constructor sets only the second.
    */
   @Nullable
   private final StandardNamesTlsSocketConfiguration configuration;

   @Nullable
   private final StandardNamesTlsSocketConfiguration.Selector configurationSelector;

   /**
    * One per factory, passed to every socket it creates, so all of those sockets use the same
    * session context.
    */
   @NotNull
   private final StandardNamesTlsSessionContext sslSessionContext;

   private StandardNamesTlsSocketFactory(@NotNull final Builder builder) {
      configuration = builder.configurationBuilder.build();
      configurationSelector = null;
      sslSessionContext = new StandardNamesTlsSessionContext();
   }

   private StandardNamesTlsSocketFactory(
         @NotNull final StandardNamesTlsSocketConfiguration.Selector configurationSelector) {
      // The Builder path needs no such check because its configuration always comes from build().
      CommonUtils.checkNotNull(configurationSelector, "configurationSelector");
      this.configurationSelector = configurationSelector;
      configuration = null;
      this.sslSessionContext = new StandardNamesTlsSessionContext();
   }

   /**
    * Clears this thread's URI so it does not linger on a pooled thread; the uri argument is not
    * consulted.
    */
   @Override
   public void afterConnect(@NotNull final URI uri) {
      CONNECTING_URI.remove();
   }

   /**
    * Stores the URI in a ThreadLocal, so only code on this same thread sees it until afterConnect
    * removes it; calls must pair beforeConnect then afterConnect on one thread.
    */
   @Override
   public void beforeConnect(@NotNull final URI uri) {
      CONNECTING_URI.set(uri);
   }

   @Override
   public final Socket createSocket() {
      // Returns an unconnected socket; connecting it later is up to the caller.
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
   public final Socket createSocket(
         final Socket socket,
         final String host,
         final int port,
         final boolean autoClose) throws IOException {
      // Connect the wrapping socket if needed, otherwise apply TLS on the existing connection
      final StandardNamesTlsSocket tlsSocket = new StandardNamesTlsSocket(getSelector(), sslSessionContext, socket);
      // The new socket's isConnected() picks the path. new InetSocketAddress(host, port) tries to
      // resolve host at this point.
      if (!tlsSocket.isConnected()) {
         tlsSocket.connect(new InetSocketAddress(host, port));
      } else {
         tlsSocket.applySecurityLayer();
      }
      return tlsSocket;
   }

   @Override
   public final Socket createSocket(
         final String host,
         final int port,
         final InetAddress localHost,
         final int localPort) throws IOException, UnknownHostException {
      return new StandardNamesTlsSocket(getSelector(), sslSessionContext, host, port, localHost, localPort);
   }

   @Override
   public final Socket createSocket(
         final InetAddress address,
         final int port,
         final InetAddress localAddress,
         final int localPort) throws IOException {
      return new StandardNamesTlsSocket(getSelector(), sslSessionContext, address, port, localAddress, localPort);
   }

   /**
    * Gets the SSL client trust manager of the default configuration.
    *
    * @return The SSL client trust manager, may be {@code null}.
    */
   @Nullable
   public ClientTrustManager getClientTrustManager() {
      // Uses the selector's default in selector mode, otherwise the single configuration; any null
      // in that chain is not guarded here.
      return getDefaultConfiguration().getIdentityAndTrust().getClientTrustManager();
   }

   /**
    * A selector, when present, always wins, which matches the constructors setting only one of the
    * two fields.
    */
   private StandardNamesTlsSocketConfiguration getDefaultConfiguration() {
      final StandardNamesTlsSocketConfiguration defaultConfiguration;
      if (null != configurationSelector) {
         defaultConfiguration = configurationSelector.getDefault();
      } else {
         defaultConfiguration = this.configuration;
      }
      return defaultConfiguration;
   }

   /**
    * @return The JSSE names of the cipher suites enabled in the default configuration.
    */
   @Override
   public final String[] getDefaultCipherSuites() {
      // Converts the default configuration's enabled suites into their JSSE string names through
      // JsseMapper.
      return JsseMapper.toJsseNames(
            getDefaultConfiguration().getEnabledCipherSuites());
   }

   /**
    * Gets the enabled application layer protocol names.
    *
    * @return The JSSE names of the enabled application layer protocols.
    */
   public final String[] getEnabledAlpnProtocolNames() {
      // The names come from the default configuration only; a selector may choose other
      // configurations for individual sockets.
      return JsseMapper.toJsseNames(
            getDefaultConfiguration().getEnabledAlpnProtocolNames());
   }

   /**
    * Same data as getSupportedProtocols, but as a set of JSSE names.
    */
   public final Set<String> getEnabledProtocolSet() {
      return JsseMapper.toJsseNameSet(
            getDefaultConfiguration().getEnabledProtocols());
   }

   /**
    * Sockets always take a selector. In single-configuration mode one is obtained from
    * StandardNamesTlsSocketConfiguration.selector(configuration) on every call, so both modes
    * share one socket code path.
    */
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

   /**
    * @return The same cipher suites as {@link #getDefaultCipherSuites()}.
    */
   @Override
   public final String[] getSupportedCipherSuites() {
      // The supported list is identical to the default list; both come from the default
      // configuration's enabled suites.
      return getDefaultCipherSuites();
   }

   public final String[] getSupportedProtocols() {
      // Reports the enabled protocols of the default configuration as JSSE names.
      return JsseMapper.toJsseNames(
            getDefaultConfiguration().getEnabledProtocols());
   }

   @NotNull
   public Set<X509Certificate> getTrustedCertificates() {
      // Reads the trust set of the default configuration, like getClientTrustManager.
      return this.getDefaultConfiguration().getIdentityAndTrust().getTrustedCertificates();
   }
}
