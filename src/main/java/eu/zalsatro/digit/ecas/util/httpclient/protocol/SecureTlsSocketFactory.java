package eu.zalsatro.digit.ecas.util.httpclient.protocol;

import eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle.JsseCipherSuite;
import eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle.JsseHashAlgorithm;
import eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle.JsseNamedCurve;
import eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle.JsseProtocolVersion;
import eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle.JsseSignatureAlgorithm;
import eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle.StandardNamesTlsSocketFactory;

import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Set;

import javax.net.ssl.SSLSocketFactory;

public final class SecureTlsSocketFactory {
  private static StandardNamesTlsSocketFactory.Builder newBuilder(final KeyStore identityKeyStore, final char[] identityKeyPassPhrase, final KeyStore trustStore) throws KeyStoreException {
    PrivateKey identityPrivateKey = null;
    X509Certificate[] identityCertificateChain = null;

    // Every private key entry that can be recovered with the pass phrase is taken; the last one found wins.
    if (null != identityKeyStore) {
      final Enumeration<String> aliases = identityKeyStore.aliases();
      while (aliases.hasMoreElements()) {
        final String alias = aliases.nextElement();
        if (identityKeyStore.isKeyEntry(alias)) {
          try {
            final Key key = identityKeyStore.getKey(alias, identityKeyPassPhrase);
            if (!(key instanceof PrivateKey)) {
              continue;
            }

            identityPrivateKey = (PrivateKey) key;

            final Certificate[] certificateChain = identityKeyStore.getCertificateChain(alias);
            if (certificateChain instanceof X509Certificate[]) {
              identityCertificateChain = (X509Certificate[]) certificateChain;
            } else {
              identityCertificateChain = new X509Certificate[certificateChain.length];
              for (int i = 0; i < certificateChain.length; ++i) {
                identityCertificateChain[i] = (X509Certificate) certificateChain[i];
              }
            }

          } catch (final UnrecoverableKeyException uke) {
          } catch (final NoSuchAlgorithmException nsae) {
            throw new KeyStoreException("Unable to recover key \"" + alias + "\" from identityKeyStore: " + nsae, nsae);
          }
        }
      }
    }

    Set<X509Certificate> trustedCertificates = null;
    if (null != trustStore) {
      trustedCertificates = TrustStoreUtil.getAllCertificatesFromTrustStore(trustStore);
    }

    return newBuilder(trustedCertificates, identityPrivateKey, identityCertificateChain);
  }

  private static StandardNamesTlsSocketFactory.Builder newBuilder(Collection<X509Certificate> trustedCertificates, final PrivateKey identityPrivateKey,
      final X509Certificate... identityCertificateChain) {

    final StandardNamesTlsSocketFactory.Builder builder = StandardNamesTlsSocketFactory.builder();

    if (null == trustedCertificates) {
      trustedCertificates = TrustStoreUtil.getDefaultTrustedCertificates();
    }
    builder.trustedCertificates(trustedCertificates);
    builder.identityPrivateKey(identityPrivateKey);
    builder.identityCertificateChain(identityCertificateChain);

    return builder;
  }

  private static SSLSocketFactory newLaxSslSocketFactory(final StandardNamesTlsSocketFactory.Builder builder,
      final boolean acceptInsecureRenegotiation,
      final boolean acceptInsecureSessionResumption,
      final JsseProtocolVersion... protocolVersions) {
    builder.enabledCipherSuites(JsseCipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,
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
        JsseCipherSuite.TLS_RSA_WITH_ARIA_128_CBC_SHA256);

    builder.enabledProtocols(protocolVersions);

    builder.enabledHashAlgorithms(JsseHashAlgorithm.getAllHashAlgorithmsInPreferredOrder());
    builder.enabledSignatureAlgorithms(JsseSignatureAlgorithm.getAllSignatureAlgorithmsInPreferredOrder());

    builder.enabledNamedCurves(JsseNamedCurve.getAllNamedCurvesInPreferredOrder());

    builder.acceptInsecureRenegotiation(acceptInsecureRenegotiation);
    builder.acceptInsecureSessionResumption(acceptInsecureSessionResumption);

    return builder.build();
  }

  /**
   * Creates a new SSLSocketFactory instance configured using the given key and trust stores that supports a wide range of cipher suites.
   *
   * @param identityKeyStore            May be null to offer no client authentication.
   * @param identityKeyPassPhrase       The passphrase for decrypting the key in question if any.
   * @param trustStore                  May be null to use the default trust store.
   * @param acceptInsecureRenegotiation Whether insecure renegotiation is accepted.
   * @param protocolVersions            The protocol versions to enable.
   * @return A new SSLSocketFactory instance as described above.
   * @throws KeyStoreException Thrown if the given <code>identityKeyStore</code> cannot be read or a key cannot be recovered from it.
   */
  public static SSLSocketFactory newLaxSslSocketFactory(final KeyStore identityKeyStore, final char[] identityKeyPassPhrase, final KeyStore trustStore, final boolean acceptInsecureRenegotiation,
      final JsseProtocolVersion... protocolVersions) throws KeyStoreException {
    final StandardNamesTlsSocketFactory.Builder builder = newBuilder(identityKeyStore, identityKeyPassPhrase, trustStore);
    return newLaxSslSocketFactory(builder, acceptInsecureRenegotiation, false, protocolVersions);
  }

  /**
   * Creates a new SSLSocketFactory instance configured using the given key and trust stores that supports a wide range of cipher suites.
   *
   * @param identityKeyStore                May be null to offer no client authentication.
   * @param identityKeyPassPhrase           The passphrase for decrypting the key in question if any.
   * @param trustStore                      May be null to use the default trust store.
   * @param acceptInsecureRenegotiation     Whether insecure renegotiation is accepted.
   * @param acceptInsecureSessionResumption Whether insecure session resumption is accepted.
   * @param protocolVersions                The protocol versions to enable.
   * @return A new SSLSocketFactory instance as described above.
   * @throws KeyStoreException Thrown if the given <code>identityKeyStore</code> cannot be read or a key cannot be recovered from it.
   */
  public static SSLSocketFactory newLaxSslSocketFactory(final KeyStore identityKeyStore, final char[] identityKeyPassPhrase, final KeyStore trustStore,
      final boolean acceptInsecureRenegotiation,
      final boolean acceptInsecureSessionResumption,
      final JsseProtocolVersion... protocolVersions)
      throws KeyStoreException {
    final StandardNamesTlsSocketFactory.Builder builder = newBuilder(identityKeyStore, identityKeyPassPhrase, trustStore);
    return newLaxSslSocketFactory(builder, acceptInsecureRenegotiation, acceptInsecureSessionResumption, protocolVersions);
  }

  /**
   * Creates a new SSLSocketFactory instance configured with the given trusted certificates that supports a wide range of cipher suites.
   *
   * @param trustedCertificates         The certificates to trust; may be null to use the default trusted certificates.
   * @param identityPrivateKey          The private key the user should authenticate with if any. If null, no client authentication is offered.
   * @param identityCertificateChain    The certificate chain belonging to the private key.
   * @param acceptInsecureRenegotiation Whether insecure renegotiation is accepted.
   * @param protocolVersions            The protocol versions to enable.
   * @return A new SSLSocketFactory instance as described above.
   */
  public static SSLSocketFactory newLaxSslSocketFactory(final Collection<X509Certificate> trustedCertificates, final PrivateKey identityPrivateKey,
      final X509Certificate[] identityCertificateChain, final boolean acceptInsecureRenegotiation, final JsseProtocolVersion... protocolVersions) {

    final StandardNamesTlsSocketFactory.Builder builder = newBuilder(trustedCertificates, identityPrivateKey, identityCertificateChain);
    return newLaxSslSocketFactory(builder, acceptInsecureRenegotiation, false, protocolVersions);
  }

  /**
   * Creates a new lax SSLSocketFactory instance that trusts the default certificate authorities and offers no client authentication. TLSv1.2, TLSv1.1 and TLSv1 are enabled and
   * insecure renegotiation is accepted.
   *
   * @return The created SSLSocketFactory.
   */
  public static SSLSocketFactory newLaxSslSocketFactoryWithDefaultTrust() {
    return newLaxSslSocketFactoryWithDefaultTrust(null, (X509Certificate[]) null);
  }

  /**
   * Creates a new lax SSLSocketFactory instance that trusts the default certificate authorities and authenticates the client with a private key from the given key store. TLSv1.2,
   * TLSv1.1 and TLSv1 are enabled and insecure renegotiation is accepted.
   *
   * @param identityKeyStore      May be null to offer no client authentication.
   * @param identityKeyPassPhrase The passphrase used for all key entries.
   * @return The created SSLSocketFactory.
   * @throws KeyStoreException Thrown if the given <code>identityKeyStore</code> cannot be read or a key cannot be recovered from it.
   */
  public static SSLSocketFactory newLaxSslSocketFactoryWithDefaultTrust(final KeyStore identityKeyStore, final char[] identityKeyPassPhrase) throws KeyStoreException {
    return newLaxSslSocketFactory(identityKeyStore, identityKeyPassPhrase, null, true, JsseProtocolVersion.TLSv1_2, JsseProtocolVersion.TLSv1_1, JsseProtocolVersion.TLSv1);
  }

  /**
   * Creates a new lax SSLSocketFactory instance that trusts the default certificate authorities and authenticates the client with the given private key. TLSv1.2, TLSv1.1 and TLSv1
   * are enabled and insecure renegotiation is accepted.
   *
   * @param identityPrivateKey       The private key the user should authenticate with if any.
   * @param identityCertificateChain The certificate chain belonging to the private key.
   * @return The created SSLSocketFactory;
   */
  public static SSLSocketFactory newLaxSslSocketFactoryWithDefaultTrust(final PrivateKey identityPrivateKey, final X509Certificate... identityCertificateChain) {
    return newLaxSslSocketFactory(null, identityPrivateKey, identityCertificateChain, true, JsseProtocolVersion.TLSv1_2, JsseProtocolVersion.TLSv1_1, JsseProtocolVersion.TLSv1);
  }

  /**
   * Creates a new SSLSocketFactory instance configured with the given trusted certificates that supports a wide range of cipher suites and only TLSv1. Insecure renegotiation is
   * accepted.
   *
   * @param trustedCertificates      The certificates to trust; may be null to use the default trusted certificates.
   * @param identityPrivateKey       The private key the user should authenticate with if any. If null, no client authentication is offered.
   * @param identityCertificateChain The certificate chain belonging to the private key.
   * @return A new SSLSocketFactory instance as described above.
   */
  public static SSLSocketFactory newLaxTLSv10SocketFactory(final Collection<X509Certificate> trustedCertificates, final PrivateKey identityPrivateKey, final X509Certificate... identityCertificateChain) {

    final StandardNamesTlsSocketFactory.Builder builder = newBuilder(trustedCertificates, identityPrivateKey, identityCertificateChain);
    return newLaxSslSocketFactory(builder, true, false, JsseProtocolVersion.TLSv1);
  }

  /**
   * Creates a new lax SSLSocketFactory instance that trusts the default certificate authorities, offers no client authentication and supports only TLSv1.
   *
   * @return The created SSLSocketFactory.
   */
  public static SSLSocketFactory newLaxTLSv10SocketFactoryWithDefaultTrust() {
    return newLaxTLSv10SocketFactory(null, null, (X509Certificate[]) null);
  }

  /**
   * Creates a new lax SSLSocketFactory instance that trusts the default certificate authorities, offers no client authentication and supports only TLSv1.
   *
   * @return The created SSLSocketFactory.
   */
  public static SSLSocketFactory newLaxTLSv1SocketFactoryWithDefaultTrust() {
    final StandardNamesTlsSocketFactory.Builder builder = newBuilder(null, (PrivateKey) null, (X509Certificate[]) null);
    return newLaxSslSocketFactory(builder, true, false, JsseProtocolVersion.TLSv1);
  }

  private static SSLSocketFactory newTls12SocketFactory(final StandardNamesTlsSocketFactory.Builder builder) {
    builder.enabledCipherSuites(JsseCipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,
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
        JsseCipherSuite.TLS_DHE_RSA_WITH_AES_256_CCM_8);

    builder.enabledProtocols(JsseProtocolVersion.TLSv1_2);

    builder.enabledHashAlgorithms(JsseHashAlgorithm.getAllHashAlgorithmsInPreferredOrder());
    builder.enabledSignatureAlgorithms(JsseSignatureAlgorithm.getAllSignatureAlgorithmsInPreferredOrder());

    builder.enabledNamedCurves(JsseNamedCurve.getFipsApprovedNamedCurves());

    return builder.build();
  }

  /**
   * Creates a new SSLSocketFactory instance configured using the given key and trust stores that supports only TLSv1.2 with a restricted set of cipher suites.
   *
   * @param identityKeyStore      May be null to offer no client authentication.
   * @param identityKeyPassPhrase The passphrase for decrypting the key in question if any.
   * @param trustStore            May be null to use the default trust store.
   * @return A new SSLSocketFactory instance as described above.
   * @throws KeyStoreException Thrown if the given <code>identityKeyStore</code> cannot be read or a key cannot be recovered from it.
   */
  public static SSLSocketFactory newTls12SocketFactory(final KeyStore identityKeyStore, final char[] identityKeyPassPhrase, final KeyStore trustStore) throws KeyStoreException {
    final StandardNamesTlsSocketFactory.Builder builder = newBuilder(identityKeyStore, identityKeyPassPhrase, trustStore);
    return newTls12SocketFactory(builder);
  }

  /**
   * Creates a new SSLSocketFactory instance configured with the given trusted certificates that supports only TLSv1.2 with a restricted set of cipher suites.
   *
   * @param trustedCertificates      The certificates to trust; may be null to use the default trusted certificates.
   * @param identityPrivateKey       The private key the user should authenticate with if any. If null, no client authentication is offered.
   * @param identityCertificateChain The certificate chain belonging to the private key.
   * @return A new SSLSocketFactory instance as described above.
   */
  public static SSLSocketFactory newTls12SocketFactory(final Collection<X509Certificate> trustedCertificates, final PrivateKey identityPrivateKey, final X509Certificate... identityCertificateChain) {

    final StandardNamesTlsSocketFactory.Builder builder = newBuilder(trustedCertificates, identityPrivateKey, identityCertificateChain);
    return newTls12SocketFactory(builder);
  }

  /**
   * Creates a new SSLSocketFactory instance that trusts the default certificate authorities, offers no client authentication and supports only TLSv1.2.
   *
   * @return The created SSLSocketFactory.
   */
  public static SSLSocketFactory newTls12SocketFactoryWithDefaultTrust() {
    return newTls12SocketFactoryWithDefaultTrust(null, (X509Certificate[]) null);
  }

  /**
   * Creates a new SSLSocketFactory instance that trusts the default certificate authorities, authenticates the client with a private key from the given key store and supports only
   * TLSv1.2.
   *
   * @param identityKeyStore      May be null to offer no client authentication.
   * @param identityKeyPassPhrase The passphrase used for all key entries.
   * @return The created SSLSocketFactory.
   * @throws KeyStoreException Thrown if the given <code>identityKeyStore</code> cannot be read or a key cannot be recovered from it.
   */
  public static SSLSocketFactory newTls12SocketFactoryWithDefaultTrust(final KeyStore identityKeyStore, final char[] identityKeyPassPhrase) throws KeyStoreException {
    return newTls12SocketFactory(identityKeyStore, identityKeyPassPhrase, null);
  }

  /**
   * Creates a new SSLSocketFactory instance that trusts the default certificate authorities, authenticates the client with the given private key and supports only TLSv1.2.
   *
   * @param identityPrivateKey       The private key the user should authenticate with if any.
   * @param identityCertificateChain The certificate chain belonging to the private key.
   * @return The created SSLSocketFactory;
   */
  public static SSLSocketFactory newTls12SocketFactoryWithDefaultTrust(final PrivateKey identityPrivateKey, final X509Certificate... identityCertificateChain) {
    return newTls12SocketFactory(null, identityPrivateKey, identityCertificateChain);
  }

  private SecureTlsSocketFactory() {
  }
}
