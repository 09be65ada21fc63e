/*
 * Provides a concrete java.net HTTP client whose TLS sockets come from a BouncyCastle-based
 * factory. Its builder fills JavaNetHttpClient's two hooks. One wraps the embedded ECAS socket
 * factory in an EmbeddedBouncyCastleTlsSocketFactory, set up with a fixed cipher-suite list,
 * protocol versions TLS 1.2 down to TLS 1.0, and the curves from
 * JsseNamedCurve.getAllNamedCurves(). The other builds a user agent from that same embedded
 * factory. The client class itself adds nothing beyond JavaNetHttpClient.
 */
package eu.zalsatro.digit.ecas.util.httpclient;

import eu.zalsatro.digit.ecas.util.httpclient.protocol.AbstractEmbeddedSSLSocketFactory;
import eu.zalsatro.digit.ecas.util.httpclient.protocol.EmbeddedBouncyCastleTlsSocketFactory;
import eu.zalsatro.digit.ecas.util.httpclient.protocol.SSLSocketFactoryWrapper;
import eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle.JsseCipherSuite;
import eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle.JsseNamedCurve;
import eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle.JsseProtocolVersion;

/**
 * Lax BouncyCastle HTTP Client.
 */
final class LaxBouncyCastleHttpClient extends JavaNetHttpClient {

	/**
	 * Private, so instances come only from Builder.newInstance, which passes the builder's
	 * settings up to JavaNetHttpClient.
	 */
	private LaxBouncyCastleHttpClient(final Builder builder) {
		super(builder);
	}

	/**
	 * Lax BouncyCastle HTTP Client Builder.
	 */
	static final class Builder extends JavaNetBuilder<Builder, LaxBouncyCastleHttpClient> {
		/**
		 * The suite array is grouped as follows. First come ECDHE and DHE key exchange with AEAD
		 * ciphers (GCM, CCM, ChaCha20-Poly1305), 256-bit before 128-bit. Next come plain RSA key
		 * exchange suites with AEAD ciphers. Last come CBC suites, with ECDHE before plain RSA and
		 * 256-bit before 128-bit within each. Entries and their order are passed as given to
		 * EmbeddedBouncyCastleTlsSocketFactory.
		 */
		@Override
		protected final SSLSocketFactoryWrapper newSSLSocketFactory(final AbstractEmbeddedSSLSocketFactory embeddedSSLSocketFactory) {
			// The embedded factory from validate is passed last, so this wrapper is built around
			// the same host, port and trusted certificates used for the user agent. The caller
			// receives the result of getSSLSocketFactory rather than the BouncyCastle factory
			// object itself.
			return new EmbeddedBouncyCastleTlsSocketFactory(
				new JsseCipherSuite[]{
					JsseCipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,
					JsseCipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384,
					JsseCipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_CCM,
					JsseCipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_CCM_8,
					JsseCipherSuite.TLS_ECDHE_RSA_WITH_CAMELLIA_256_GCM_SHA384,
					JsseCipherSuite.TLS_ECDHE_ECDSA_WITH_CAMELLIA_256_GCM_SHA384,
					JsseCipherSuite.TLS_ECDHE_RSA_WITH_ARIA_256_GCM_SHA384,
					JsseCipherSuite.TLS_ECDHE_ECDSA_WITH_ARIA_256_GCM_SHA384,
					JsseCipherSuite.TLS_ECDHE_RSA_WITH_CHACHA20_POLY1305_SHA256,
					JsseCipherSuite.TLS_ECDHE_ECDSA_WITH_CHACHA20_POLY1305_SHA256,
					JsseCipherSuite.TLS_DHE_RSA_WITH_AES_256_CCM,
					JsseCipherSuite.TLS_DHE_RSA_WITH_AES_256_CCM_8,
					JsseCipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
					JsseCipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
					JsseCipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_CCM,
					JsseCipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_CCM_8,
					JsseCipherSuite.TLS_ECDHE_RSA_WITH_CAMELLIA_128_GCM_SHA256,
					JsseCipherSuite.TLS_ECDHE_ECDSA_WITH_CAMELLIA_128_GCM_SHA256,
					JsseCipherSuite.TLS_ECDHE_RSA_WITH_ARIA_128_GCM_SHA256,
					JsseCipherSuite.TLS_ECDHE_ECDSA_WITH_ARIA_128_GCM_SHA256,
					JsseCipherSuite.TLS_DHE_RSA_WITH_AES_128_CCM,
					JsseCipherSuite.TLS_DHE_RSA_WITH_AES_128_CCM_8,
					JsseCipherSuite.TLS_RSA_WITH_AES_256_GCM_SHA384,
					JsseCipherSuite.TLS_RSA_WITH_CAMELLIA_256_GCM_SHA384,
					JsseCipherSuite.TLS_RSA_WITH_ARIA_256_GCM_SHA384,
					JsseCipherSuite.TLS_RSA_WITH_AES_256_CCM,
					JsseCipherSuite.TLS_RSA_WITH_AES_256_CCM_8,
					JsseCipherSuite.TLS_RSA_WITH_AES_128_GCM_SHA256,
					JsseCipherSuite.TLS_RSA_WITH_CAMELLIA_128_GCM_SHA256,
					JsseCipherSuite.TLS_RSA_WITH_ARIA_128_GCM_SHA256,
					JsseCipherSuite.TLS_RSA_WITH_AES_128_CCM,
					JsseCipherSuite.TLS_RSA_WITH_AES_128_CCM_8,
					JsseCipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384,
					JsseCipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA,
					JsseCipherSuite.TLS_ECDHE_RSA_WITH_CAMELLIA_256_CBC_SHA384,
					JsseCipherSuite.TLS_ECDHE_RSA_WITH_ARIA_256_CBC_SHA384,
					JsseCipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384,
					JsseCipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA,
					JsseCipherSuite.TLS_ECDHE_ECDSA_WITH_CAMELLIA_256_CBC_SHA384,
					JsseCipherSuite.TLS_ECDHE_ECDSA_WITH_ARIA_256_CBC_SHA384,
					JsseCipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256,
					JsseCipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,
					JsseCipherSuite.TLS_ECDHE_RSA_WITH_CAMELLIA_128_CBC_SHA256,
					JsseCipherSuite.TLS_ECDHE_RSA_WITH_ARIA_128_CBC_SHA256,
					JsseCipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256,
					JsseCipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA,
					JsseCipherSuite.TLS_ECDHE_ECDSA_WITH_CAMELLIA_128_CBC_SHA256,
					JsseCipherSuite.TLS_ECDHE_ECDSA_WITH_ARIA_128_CBC_SHA256,
					JsseCipherSuite.TLS_RSA_WITH_AES_256_CBC_SHA256,
					JsseCipherSuite.TLS_RSA_WITH_AES_256_CBC_SHA,
					JsseCipherSuite.TLS_RSA_WITH_CAMELLIA_256_CBC_SHA256,
					JsseCipherSuite.TLS_RSA_WITH_CAMELLIA_256_CBC_SHA,
					JsseCipherSuite.TLS_RSA_WITH_ARIA_256_CBC_SHA384,
					JsseCipherSuite.TLS_RSA_WITH_AES_128_CBC_SHA256,
					JsseCipherSuite.TLS_RSA_WITH_AES_128_CBC_SHA,
					JsseCipherSuite.TLS_RSA_WITH_CAMELLIA_128_CBC_SHA256,
					JsseCipherSuite.TLS_RSA_WITH_CAMELLIA_128_CBC_SHA,
					JsseCipherSuite.TLS_RSA_WITH_ARIA_128_CBC_SHA256
				},

				new JsseProtocolVersion[]{
					JsseProtocolVersion.TLSv1_2,
					JsseProtocolVersion.TLSv1_1,
					JsseProtocolVersion.TLSv1
				},

				JsseNamedCurve.getAllNamedCurves(),

				true,

				false,

				embeddedSSLSocketFactory
			).getSSLSocketFactory();
		}

		/**
		 * Combines the fixed name "EcasHttpClient" and the BouncyCastle flavour constant with the
		 * local address and server details taken from the embedded factory.
		 */
		@Override
		protected String getUserAgent(final AbstractEmbeddedSSLSocketFactory embeddedSSLSocketFactory) {
			return Java5UserAgent.getName(
				"EcasHttpClient",
				BouncyCastleVersion.USER_AGENT_FLAVOUR,
				embeddedSSLSocketFactory.getLocalAddress(),
				embeddedSSLSocketFactory.getServerDetails()
			);
		}

		/**
		 * Hands this builder, with all its collected settings, to the private constructor.
		 */
		@Override
		protected LaxBouncyCastleHttpClient newInstance() {
			return new LaxBouncyCastleHttpClient(this);
		}
	}
}
