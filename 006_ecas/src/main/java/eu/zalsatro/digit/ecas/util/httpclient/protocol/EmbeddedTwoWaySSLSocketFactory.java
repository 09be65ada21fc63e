package eu.zalsatro.digit.ecas.util.httpclient.protocol;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;

import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509ExtendedKeyManager;

/**
 * Holds the trust managers and client key managers used for two-way TLS. Both are fixed at
 * construction, and every socket factory built from them presents the same client key.
 */
public final class EmbeddedTwoWaySSLSocketFactory extends AbstractEmbeddedSSLSocketFactory
{
    private static final Logger LOG = LoggerFactory.getInstance().getLogger(
	    EmbeddedTwoWaySSLSocketFactory.class);

    private TrustManager[] trustManagers;
    private KeyManager[] keyManagers;

    /**
     * Constructor for loading a store with an embedded private key only.
     * 
     * @param keyStore
     *            Maintains collection of key/cert pairs. One key/pair is used
     *            to authenticate this client (the secret key and accompanying
     *            certificate).
     * @param keyAlias
     *            The alias of the key in the KeyStore used for the client's
     *            authentication.
     * @param keyPassPhrase
     *            The password used to protect/encrypt the key.
     */
    public EmbeddedTwoWaySSLSocketFactory(final KeyStore keyStore,
	    final String keyAlias, final char[] keyPassPhrase)
    {
	this(null, keyStore, keyAlias, keyPassPhrase);
    }

    /**
     * Constructor with additional trusted certificates.
     * 
     * @param additionalTrustedCertificates
     *            Additional certificates to trust when deciding whether to
     *            trust certificates presented by remote sites.
     * @param keyStore
     *            Maintains collection of key/cert pairs. One key/pair is used
     *            to authenticate this client (the secret key and accompanying
     *            certificate).
     * @param keyAlias
     *            The alias of the key in the KeyStore used for the client's
     *            authentication.
     * @param keyPassPhrase
     *            The password used to protect/encrypt the key.
     */
    public EmbeddedTwoWaySSLSocketFactory(
	    final List<X509Certificate> additionalTrustedCertificates,
	    final KeyStore keyStore, final String keyAlias,
	    final char[] keyPassPhrase)
    {
	// Initialise the specific truststore
	this.trustManagers = initTrustStore(additionalTrustedCertificates);
	
	// Initialise the KeyManagers
	initKeyManagers(keyStore, keyAlias, keyPassPhrase);
    }

    /**
     * Creates a {@link KeyManagerFactory} initialised either with SUNx509
     * algorithm, or else the embedded private key is retrieved from a keystore
     * loaded with said private key only.
     * <p/>
     * 
     * @param keyStore
     *            The keystore containing the client private key.
     * @param keyAlias
     *            The alias of the private key in the keystore.
     * @param keyPassPhrase
     *            The private key pass-phrase.
     */
    private void initKeyManagers(final KeyStore keyStore,
	    final String keyAlias, final char[] keyPassPhrase)
    {

	// Must be a SUNx509 algorithm.
	try
	{
	    // SunX509 is tried first over a store holding only the keyAlias entry. Any failure here, such as a key that
	    // this pass-phrase cannot recover, falls back to a manager built around keyAlias alone.
	    final KeyManagerFactory keyManagerFactory = KeyManagerFactory
		    .getInstance("SunX509");
	    final char[] clonedKeyPassPhrase = keyPassPhrase.clone();

	    final KeyStore aliasKeyStore = KeyStore.getInstance(keyStore.getType());
	    aliasKeyStore.load(null, null);
	    aliasKeyStore.setKeyEntry(keyAlias,
		    keyStore.getKey(keyAlias, clonedKeyPassPhrase),
		    clonedKeyPassPhrase, keyStore.getCertificateChain(keyAlias));
	    keyManagerFactory.init(aliasKeyStore, clonedKeyPassPhrase);
	    this.keyManagers = keyManagerFactory.getKeyManagers();

	    if (LOG.isDebugEnabled())
	    {
		LOG.debug("SunX509 KeyManagerFactory initialized: "
			+ Arrays.asList(this.keyManagers));
	    }
	} catch (final Exception ex)
	{
	    if (LOG.isWarnEnabled())
		LOG.warn(
			"SunX509 KeyManagerFactory has an issue with specified keystore: "
				+ ex, ex);

	    // This fallback manager always offers keyAlias, whatever key type or issuers the server
	    // asks for.
	    try
	    {
		// The chain and key are read once here and kept by the anonymous manager below, so later
		// changes to the keystore are not seen.
		final Certificate[] certificateChain = keyStore
			.getCertificateChain(keyAlias);
		final char[] clonedKeyPassPhrase = keyPassPhrase.clone();
		final PrivateKey privateKey;

		try
		{
		    // A non-private-key entry under keyAlias fails this cast; the outer catch then turns
		    // it into an IllegalStateException.
		    privateKey = (PrivateKey) keyStore.getKey(keyAlias,
			    clonedKeyPassPhrase);
		} finally
		{
		    // The copied pass-phrase is wiped right after use, even when getKey throws.
		    Arrays.fill(clonedKeyPassPhrase, (char) 0);
		}
		final X509ExtendedKeyManager x509extendedKeyManager = new X509ExtendedKeyManager()
		{
		    // client


		    public String[] getClientAliases(final String keyType,
			    final Principal[] issuers)
		    {
			return new String[] { keyAlias };
		    }



		    public String chooseClientAlias(final String[] keyType,
			    final Principal[] issuers, final Socket socket)
		    {
			return keyAlias;
		    }



		    // server


		    public String[] getServerAliases(final String keyType,
			    final Principal[] issuers)
		    {
			// Server-side alias selection always throws, because this factory only acts as a
			// client.
			throw new UnsupportedOperationException(
				"This SSLSocketFactory cannot be used by a server, only by a client");
		    }



		    public String chooseServerAlias(final String keyType,
			    final Principal[] issuers, final Socket socket)
		    {
			throw new UnsupportedOperationException(
				"This SSLSocketFactory cannot be used by a server, only by a client");
		    }



		    // shared


		    public X509Certificate[] getCertificateChain(
			    final String alias)
		    {
			// An array that is already X509Certificate[] is returned as is. Otherwise each element
			// is cast, which throws for any non-X.509 certificate.
			if (certificateChain instanceof X509Certificate[])
			    return ((X509Certificate[]) certificateChain);

			final X509Certificate[] chain = new X509Certificate[certificateChain.length];

			for (int i = 0; i < certificateChain.length; i++)
			{
			    chain[i] = (X509Certificate) certificateChain[i];
			}
			return chain;
		    }



		    public PrivateKey getPrivateKey(final String alias)
		    {
			// The alias argument is ignored; the one recovered key is always returned.
			return privateKey;
		    }



		    @Override
		    public String chooseEngineClientAlias(final String[] keyType,
			    final Principal[] issuers, final SSLEngine engine)
		    {
			return keyAlias;
		    }



		    @Override
		    public String chooseEngineServerAlias(final String keyType,
			    final Principal[] issuers, final SSLEngine engine)
		    {
			throw new UnsupportedOperationException(
				"This SSLSocketFactory cannot be used by a server, only by a client");
		    }

		};
		this.keyManagers = new KeyManager[] { x509extendedKeyManager };
	    } catch (final Exception ex2)
	    {
		if (LOG.isErrorEnabled())
		    LOG.error(
			    "Unable to load private key from specified keystore: "
				    + ex2, ex2);
		// Both attempts failed, so construction aborts and no half-initialised factory is
		// returned.
		throw new IllegalStateException(ex2);
	    }
	    if (LOG.isDebugEnabled())
	    {
		LOG.debug("Custom X509ExtendedKeyManager created: "
			+ Arrays.asList(this.keyManagers));
	    }
	}

    }



    // Interface Implementation


    @Override
    public SSLSocketFactory getSSLSocketFactory()
    {
	try
	{
	    // A new SSLContext is created on every call. A null SecureRandom makes init use the
	    // default source.
	    final SSLContext context = SSLContext.getInstance("TLS"); //$NON-NLS-1$
	    context.init(this.keyManagers, this.trustManagers, null);
	    return new SSLSocketFactoryWrapper(context.getSocketFactory(), null);
	} catch (KeyManagementException kme)
	{
	    throw new IllegalStateException(kme);
	} catch (NoSuchAlgorithmException nsae)
	{
	    throw new IllegalStateException(nsae);
	} catch (Exception ex)
	{
	    throw new IllegalStateException(ex);
	}
    }

}
