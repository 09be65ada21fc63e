/*
 * Builds TLS socket factories for mutual authentication, presenting one key entry of a given key
 * store as the client identity. The constructor gets trust managers from the inherited
 * initTrustStore and key managers from initKeyManagers, which isolates the alias in an in-memory
 * store. It then checks the key managers with verifyKeyManagers, which requires an RSA client
 * alias. Both arrays are kept and handed to a new TLS SSLContext on each getSSLSocketFactory call.
 * Pass phrases are used through clones that are zeroed after use, which leaves the caller's arrays
 * intact.
 */
package eu.zalsatro.digit.ecas.util.httpclient.protocol;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.container.ContainerResolver;
import eu.zalsatro.digit.ecas.client.resolver.container.ContainerResolverFactory;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;

import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509ExtendedKeyManager;
import javax.net.ssl.X509KeyManager;

/**
 * A custom SSLSocketFactory to be used for Two-Way SSL Handshakes, presenting the client certificate and private key of the given keystore alias.
 */
public final class EmbeddedTwoWaySSLSocketFactory extends AbstractEmbeddedSSLSocketFactory {

    /**
     * Zeroes the clone in finally whether init succeeds or throws; the caller's array is never
     * modified.
     */
    private static KeyManager[] retrieveKeyManagers(final KeyStore keyStore, char[] keyPassPhrase) throws NoSuchAlgorithmException, UnrecoverableKeyException, KeyStoreException {
        char[] clonedKeyPassPhrase = keyPassPhrase.clone();
        try {
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("SunX509");
            keyManagerFactory.init(keyStore, clonedKeyPassPhrase);
            return keyManagerFactory.getKeyManagers();
        } finally {
            Arrays.fill(clonedKeyPassPhrase, '\0');
            clonedKeyPassPhrase = null;
        }
    }

    private static final Logger LOG = LoggerFactory.getInstance().getLogger(EmbeddedTwoWaySSLSocketFactory.class);

    /**
     * Built once in the constructor and shared by every socket factory this instance produces.
     */
    private final TrustManager[] trustManagers;
    private final KeyManager[] keyManagers;

    /**
     * Same as the four-argument form with no additional trusted certificates.
     */
    public EmbeddedTwoWaySSLSocketFactory(final KeyStore keyStore, final String keyAlias, final char[] keyPassPhrase) {
        this(null, keyStore, keyAlias, keyPassPhrase);
    }

    public EmbeddedTwoWaySSLSocketFactory(final List<X509Certificate> additionalTrustedCertificates,
                                          final KeyStore keyStore,
                                          final String keyAlias,
                                          final char[] keyPassPhrase) {
        // Trust managers are set up first. Key managers must pass verification, so construction
        // throws IllegalStateException when no RSA client key is found.
        this.trustManagers = initTrustStore(additionalTrustedCertificates);
        this.keyManagers = verifyKeyManagers(
                initKeyManagers(keyStore, keyAlias, keyPassPhrase));
    }

    /**
     * Tries three routes in order. If the alias has no chain or no key, it builds SunX509 managers
     * over the whole key store and warns; otherwise it builds SunX509 managers over an in-memory
     * store holding only that alias. If that fails, it uses a custom key manager that always
     * offers the alias. Lookup errors become IllegalStateException.
     */
    private KeyManager[] initKeyManagers(final KeyStore keyStore, final String keyAlias, char[] keyPassPhrase) {
        KeyManager[] keyManagers;
        Certificate[] certificateChain;
        PrivateKey privateKey;
        char[] clonedKeyPassPhrase = keyPassPhrase.clone();
        try {
            try {
                certificateChain = keyStore.getCertificateChain(keyAlias);
                privateKey = (PrivateKey) keyStore.getKey(keyAlias, clonedKeyPassPhrase);
                // Example: a misspelled alias yields null here, so the managers are built over
                // every entry of the key store instead of a single one.
                if (null == certificateChain || null == privateKey) {
                    keyManagers = retrieveKeyManagers(keyStore, keyPassPhrase);
                    if (LOG.isWarnEnabled()) {
                        LOG.warn("SunX509 KeyManagerFactory initialized with incorrect alias \"" + keyAlias + "\": " + Arrays.toString(keyManagers));
                    }
                    return keyManagers;
                }
            } catch (final GeneralSecurityException gse) {
                throw new IllegalStateException("Could not load private key alias \"" + keyAlias + "\": " + gse, gse);
            }
        } finally {
            Arrays.fill(clonedKeyPassPhrase, '\0');
            clonedKeyPassPhrase = null;
        }
        try {
            // Copy the key entry into an in-memory keystore and build the key managers from it
            final KeyStore memoryKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream creates an empty store, which is required before entries
            // can be set.
            memoryKeyStore.load(null, null);
            final char[] memoryPassPhrase = new char[]{'p', 'l', 'a', 'c', 'e', 'h', 'o', 'l', 'd', 'e', 'r'};

            memoryKeyStore.setKeyEntry(keyAlias, privateKey, memoryPassPhrase.clone(), certificateChain);

            // The same pass phrase that protected the entry in setKeyEntry must unlock it when the
            // factory reads the store.
            keyManagers = retrieveKeyManagers(memoryKeyStore, memoryPassPhrase);

            if (LOG.isDebugEnabled()) {
                LOG.debug("SunX509 KeyManagerFactory initialized: " + Arrays.toString(keyManagers));
            }

        } catch (final Exception ex) {
            if (LOG.isWarnEnabled()) {
                LOG.warn("SunX509 KeyManagerFactory has an issue with specified keystore: " + ex, ex);
            }
            try {
                // Serves only the captured alias, key and chain. Client alias queries return the
                // alias for any key type or issuer list, and every server-side method throws, so
                // the factory can act only as a TLS client.
                final X509ExtendedKeyManager x509ExtendedKeyManager = new X509ExtendedKeyManager() {

                    public String[] getClientAliases(final String keyType, final Principal[] issuers) {
                        return new String[]{keyAlias};
                    }

                    public String chooseClientAlias(final String[] keyType, final Principal[] issuers, final Socket socket) {
                        return keyAlias;
                    }

                    public String[] getServerAliases(final String keyType, final Principal[] issuers) {
                        throw new UnsupportedOperationException("This SSLSocketFactory cannot be used by a server, only by a client");
                    }

                    public String chooseServerAlias(final String keyType, final Principal[] issuers, final Socket socket) {
                        throw new UnsupportedOperationException("This SSLSocketFactory cannot be used by a server, only by a client");
                    }

                    // Ignores the alias argument and returns the captured chain, converting it
                    // element by element when the array is not already typed as X509Certificate[].
                    public X509Certificate[] getCertificateChain(final String alias) {
                        if (certificateChain instanceof X509Certificate[])
                            return (X509Certificate[]) certificateChain;
                        final X509Certificate[] chain = new X509Certificate[certificateChain.length];
                        for (int i = 0; i < certificateChain.length; i++) {
                            chain[i] = (X509Certificate) certificateChain[i];
                        }
                        return chain;
                    }

                    public PrivateKey getPrivateKey(final String alias) {
                        return privateKey;
                    }

                    @Override
                    public String chooseEngineClientAlias(final String[] keyType, final Principal[] issuers, final SSLEngine engine) {
                        return keyAlias;
                    }

                    @Override
                    public String chooseEngineServerAlias(final String keyType, final Principal[] issuers, final SSLEngine engine) {
                        throw new UnsupportedOperationException("This SSLSocketFactory cannot be used by a server, only by a client");
                    }
                };

                keyManagers = new KeyManager[]{x509ExtendedKeyManager};
            } catch (final Exception ex2) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("Unable to load private key from specified keystore: " + ex2, ex2);
                }
                throw new IllegalStateException(ex2);
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug("Custom X509ExtendedKeyManager created: " + Arrays.toString(keyManagers));
            }
        }
        return keyManagers;
    }


    /**
     * Accepts the array only if some X509KeyManager reports a non-null first client alias for RSA
     * keys, with a null issuer list. The custom manager passes whenever keyAlias is non-null,
     * since it returns the alias for every key type.
     */
    private KeyManager[] verifyKeyManagers(final KeyManager[] keyManagers) {
        if (null == keyManagers || keyManagers.length == 0)
            throw new IllegalStateException("Could not retrieve any KeyManager for private key and client certificate");

        for (KeyManager keyManager : keyManagers) {
            if (keyManager instanceof X509KeyManager) {
                final X509KeyManager x509KeyManager = (X509KeyManager) keyManager;

                final String elementAliases[] = x509KeyManager.getClientAliases("RSA", null);
                if (null != elementAliases && elementAliases.length > 0 && null != elementAliases[0])
                    return keyManagers; // At least one private key alias using RSA is available
            }
        }

        throw new IllegalStateException("Could not retrieve any private RSA key and client certificate in keyStore");
    }

    @Override
    KeyManager[] getKeyManagers() {
        return this.keyManagers;
    }

    @Override
    TrustManager[] getTrustManagers() {
        return this.trustManagers;
    }

    @Override
    public InetAddress getLocalAddress() {
        return null;
    }

    /**
     * Maps the container name to the version reported by the resolver; returns null, not an empty
     * map, when no container name is known.
     */
    @Override
    public Map<String, ?> getServerDetails() {
        final ContainerResolver resolver = ContainerResolverFactory.getInstance().getResolver();
        final String containerName = resolver.getContainerName();
        Map<String, Object> serverDetails = null;
        if (null != containerName) {
            serverDetails = new HashMap<String, Object>();
            serverDetails.put(containerName, resolver.getContainerVersion());
        }
        return serverDetails;
    }

    @Override
    public SSLSocketFactoryWrapper getSSLSocketFactory() {
        return new SSLSocketFactoryWrapper(newSSLSocketFactory(), null);
    }

    /**
     * A null SecureRandom makes the context use its default source; every failure, checked or not,
     * is rethrown as IllegalStateException.
     */
    private SSLSocketFactory newSSLSocketFactory() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(this.keyManagers, this.trustManagers, null);
            return context.getSocketFactory();
        } catch (KeyManagementException kme) {
            throw new IllegalStateException(kme);
        } catch (NoSuchAlgorithmException nsae) {
            throw new IllegalStateException(nsae);
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }
}
