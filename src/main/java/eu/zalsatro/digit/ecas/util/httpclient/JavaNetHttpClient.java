/*
 * Builds HTTP clients on java.net connections. A self-typed builder collects the ECAS host and
 * port, extra trusted certificates, hostname checking and a connection limit. Its validate step
 * turns these into a user agent, an SSL socket factory and a hostname verifier, getting the
 * factory and user agent from two abstract hooks that both receive the same embedded factory.
 * Validate also writes the JVM-wide http.keepAlive, http.maxConnections and http.agent system
 * properties, so every builder in the process shares them.
 */
package eu.zalsatro.digit.ecas.util.httpclient;

import eu.zalsatro.digit.ecas.util.httpclient.protocol.AbstractEmbeddedSSLSocketFactory;
import eu.zalsatro.digit.ecas.util.httpclient.protocol.EmbeddedHostnameVerifier;
import eu.zalsatro.digit.ecas.util.httpclient.protocol.EmbeddedSSLSocketFactory;
import eu.zalsatro.digit.ecas.util.httpclient.protocol.SSLSocketFactoryWrapper;

import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

abstract class JavaNetHttpClient extends JDKHttpClient {

	/**
	 * Shared by all builders in the JVM; it starts at 5 and validate only ever raises it, so
	 * http.maxConnections never drops below the largest value any builder has asked for.
	 */
	private static final AtomicInteger MAX_CONNECTIONS = new AtomicInteger(5);

	protected JavaNetHttpClient(final JavaNetBuilder<?, ?> builder) {
		super(builder);
	}

	/**
	 * Builder for {@link JavaNetHttpClient JavaNetHttpClients}.
	 *
	 * @param <B> the concrete builder type to be returned.
	 * @param <T> the built type.
	 */
	abstract static class JavaNetBuilder<B extends JavaNetBuilder<B, T>, T extends JavaNetHttpClient> extends JDKHttpBuilder<B, T> {
		/**
		 * Defaults to 0 when never set; since validate takes the larger of this and the shared
		 * counter, 0 leaves the limit unchanged.
		 */
		private int maxConnections;
		private boolean verifyHostname;
		private String ecasHostname;
		private int ecasPort;
		private List<X509Certificate> additionalTrustedCertificates;
		private KeyStore keyStore;
		private String keyAlias;
		private char[] keyPassPhrase;

		public final B maxConnections(final int maxConnections) {
			this.maxConnections = maxConnections;
			// The unchecked cast holds only when a subclass binds B to its own type, as
			// LaxBouncyCastleHttpClient.Builder does.
			return (B) this;
		}

		public final B verifyHostname(final boolean verifyHostname) {
			this.verifyHostname = verifyHostname;
			return (B) this;
		}

		public final B ecasHostname(final String ecasHostname) {
			this.ecasHostname = ecasHostname;
			return (B) this;
		}

		public final B ecasPort(final int ecasPort) {
			this.ecasPort = ecasPort;
			return (B) this;
		}

		public final B additionalTrustedCertificates(final List<X509Certificate> additionalTrustedCertificates) {
			this.additionalTrustedCertificates = additionalTrustedCertificates;
			return (B) this;
		}

		public final B keyStore(final KeyStore keyStore) {
			this.keyStore = keyStore;
			return (B) this;
		}

		public final B keyAlias(final String keyAlias) {
			this.keyAlias = keyAlias;
			return (B) this;
		}

		public final B keyPassPhrase(final char[] keyPassPhrase) {
			this.keyPassPhrase = keyPassPhrase;
			return (B) this;
		}

		protected int getMaxConnections() {
			return maxConnections;
		}

		protected boolean isVerifyHostname() {
			return verifyHostname;
		}

		protected String getEcasHostname() {
			return ecasHostname;
		}

		protected int getEcasPort() {
			return ecasPort;
		}

		protected List<X509Certificate> getAdditionalTrustedCertificates() {
			return additionalTrustedCertificates;
		}

		protected KeyStore getKeyStore() {
			return keyStore;
		}

		protected String getKeyAlias() {
			return keyAlias;
		}

		protected char[] getKeyPassPhrase() {
			return keyPassPhrase;
		}

		/**
		 * Passes the ECAS host, port and extra trusted certificates on; subclasses may override
		 * this to supply a different embedded factory.
		 */
		protected AbstractEmbeddedSSLSocketFactory newEmbeddedSSLSocketFactory() {
			return new EmbeddedSSLSocketFactory(
				getEcasHostname(),
				getEcasPort(),
				getAdditionalTrustedCertificates()
			);
		}

		protected abstract SSLSocketFactoryWrapper newSSLSocketFactory(AbstractEmbeddedSSLSocketFactory embeddedSSLSocketFactory);

		protected abstract String getUserAgent(final AbstractEmbeddedSSLSocketFactory embeddedSSLSocketFactory);

		@Override
		protected B validate() throws IllegalArgumentException {
			// Runs the base checks first, so an IllegalArgumentException thrown there leaves the
			// system properties below untouched.
			super.validate();

			// Created once so that the user agent and the SSL socket factory are both derived from
			// the same instance.
			final AbstractEmbeddedSSLSocketFactory embeddedSSLSocketFactory = newEmbeddedSSLSocketFactory();

			userAgent(
				getUserAgent(embeddedSSLSocketFactory)
			);

			sslSocketFactory(
				newSSLSocketFactory(
					embeddedSSLSocketFactory
				)
			);

			hostnameVerifier(
				new EmbeddedHostnameVerifier(verifyHostname)
			);

			// A process-wide setting that every java.net HTTP connection in the JVM reads, not
			// only those of this client.
			System.setProperty("http.keepAlive", "true");

			// Atomically raise the shared maximum to at least this builder's value
			for (int currentMaxConnections; !MAX_CONNECTIONS.compareAndSet(currentMaxConnections = MAX_CONNECTIONS.get(), Math.max(currentMaxConnections, getMaxConnections())); ) ;
			// Example: with the counter at 5 and this builder asking for 8, the property becomes
			// "8"; a later builder asking for 3 leaves it at 8.
			System.setProperty("http.maxConnections", String.valueOf(MAX_CONNECTIONS.get()));

			// Uses the no-argument getUserAgent, which is read after userAgent(...) has been set
			// above.
			System.setProperty("http.agent", getUserAgent());

			return (B) this;
		}
	}
}
