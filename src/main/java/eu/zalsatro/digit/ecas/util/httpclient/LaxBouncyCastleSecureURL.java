/*
 * Exposes a secure URL whose HTTP client is a LaxBouncyCastleHttpClient. The constructor passes
 * its seven settings to Java5SecureURL, and newHttpClient turns those same settings into a client
 * through the builder.
 */
package eu.zalsatro.digit.ecas.util.httpclient;

import java.security.cert.X509Certificate;
import java.util.List;

/**
 * Secure URL backed by a lax BouncyCastle HTTP client.
 *
 * @see LaxBouncyCastleHttpClient
 */
public final class LaxBouncyCastleSecureURL extends Java5SecureURL {
	public LaxBouncyCastleSecureURL(final int maxConnections,
									final boolean verifyHostname,
									final int connectTimeout,
									final int readTimeout,
									final String ecasHostname,
									final int ecasPort,
									final List<X509Certificate> additionalTrustedCertificates) {
		super(
			maxConnections,
			verifyHostname,
			connectTimeout,
			readTimeout,
			ecasHostname,
			ecasPort,
			additionalTrustedCertificates
		);
	}

	/**
	 * Copies each argument onto the builder setter of the same name; keyStore, keyAlias and
	 * keyPassPhrase are not set, so they keep their null defaults. Each call builds a new client
	 * from a fresh builder.
	 */
	@Override
	protected JDKHttpClient newHttpClient(final int maxConnections,
										  final boolean verifyHostname,
										  final int connectTimeoutMillis,
										  final int readTimeoutMillis,
										  final String ecasHostname,
										  final int ecasPort,
										  final List<X509Certificate> additionalTrustedCertificates) {
		return new LaxBouncyCastleHttpClient.Builder()
			.maxConnections(
				maxConnections
			)

			.verifyHostname(
				verifyHostname
			)

			.connectTimeoutMillis(
				connectTimeoutMillis
			)

			.readTimeoutMillis(
				readTimeoutMillis
			)

			.ecasHostname(
				ecasHostname
			)

			.ecasPort(
				ecasPort
			)

			.additionalTrustedCertificates(
				additionalTrustedCertificates
			)

			.build();
	}
}
