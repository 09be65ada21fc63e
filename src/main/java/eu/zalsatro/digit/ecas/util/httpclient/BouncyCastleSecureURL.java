/*
 * A Java5SecureURL whose HTTP client is a BouncyCastleHttpClient. The constructor hands every
 * setting to the superclass unchanged, and the newHttpClient override turns the same kind of
 * settings into a client through BouncyCastleHttpClient.Builder, so secure connections made
 * through this URL type use the BouncyCastle TLS socket factory and its user agent.
 */
package eu.zalsatro.digit.ecas.util.httpclient;

import java.security.cert.X509Certificate;
import java.util.List;

/**
 * SecureURL using the BouncyCastle implementation of SSL/TLS.
 */
public final class BouncyCastleSecureURL extends Java5SecureURL {
  /**
   *
   * Creates a new instance of BouncyCastleSecureURL.
   *
   * @param maxConnections           the maximum number of concurrently
   *                                 open URLs
   * @param verifyHostname           should the hostname in certificates be
   *                                 verified
   * @param connectTimeout           the connection timeout value
   * @param readTimeout              the read timeout value
   * @param ecasHostname             the name of the ECAS host
   * @param ecasPort                 the port number of the ECAS endpoint
   * @param additionalTrustedCertificates
   *                                 the list of additionally trusted
   *                                 certificates, or <code>null</code>
   */
  public BouncyCastleSecureURL(final int    maxConnections,
                               final boolean verifyHostname,
                               final int    connectTimeout,
                               final int    readTimeout,
                               final String ecasHostname,
                               final int    ecasPort,
                               final List<X509Certificate> additionalTrustedCertificates) {
    // Arguments are passed through in the same order, including a null certificate list, which the
    // constructor documents as allowed.
    super(maxConnections,
          verifyHostname,
          connectTimeout,
          readTimeout,
          ecasHostname,
          ecasPort,
          additionalTrustedCertificates);
  }

  /**
   * Factory hook of Java5SecureURL; each argument maps one-to-one onto a builder setter, and the
   * two timeouts are in milliseconds.
   */
  @Override
  protected JDKHttpClient newHttpClient(final int             maxConnections,
                                    final boolean         verifyHostname,
                                    final int             connectTimeoutMillis,
                                    final int             readTimeoutMillis,
                                    final String          ecasHostname,
                                    final int             ecasPort,
                                    final List<X509Certificate> additionalTrustedCertificates) {
    // Each setter returns the builder's own type through its B parameter, so the calls chain; the
    // certificate list is passed along as given, null included.
    return new BouncyCastleHttpClient.Builder()
               .maxConnections(maxConnections)
               .verifyHostname(verifyHostname)
               .connectTimeoutMillis(connectTimeoutMillis)
               .readTimeoutMillis(readTimeoutMillis)
               .ecasHostname(ecasHostname)
               .ecasPort(ecasPort)
               .additionalTrustedCertificates(additionalTrustedCertificates)
               .build();
  }
}
