/*
 * Gathers the X.509 certificates a client should trust. These come from the JDK's default trust
 * store, from a JKS trust store bundled as a classpath resource, and from an optional caller list,
 * merged in that order into one insertion-ordered set so that repeats collapse. Key stores are
 * read alias by alias, taking whole chains where present. Loading failures surface as
 * IllegalStateException rather than checked exceptions, and the public entry points reload the
 * stores on every call.
 */
package eu.zalsatro.digit.ecas.util.httpclient.protocol;

import eu.zalsatro.digit.ecas.client.constants.DefaultValue;

import java.io.IOException;
import java.io.InputStream;
import java.security.AccessController;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivilegedAction;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class TrustStoreUtil {
    /**
     * For each alias, a chain (present for key entries) contributes every certificate in it;
     * otherwise the single certificate of a trusted-certificate entry is added. Every entry is
     * cast to X509Certificate. A KeyStoreException, such as one from a store that was never
     * loaded, is rethrown unchecked.
     */
    public static void addAllCertificatesFromTrustStore(final KeyStore trustStore,
                                                        final Set<X509Certificate> destinationSet) {
        try {
            final Enumeration<String> aliases = trustStore.aliases();
            while (aliases.hasMoreElements()) {
                final String alias = aliases.nextElement();
                final Certificate[] certificateChain = trustStore.getCertificateChain(alias);
                if (null != certificateChain) {
                    for (final Certificate certificate : certificateChain) {
                        destinationSet.add((X509Certificate) certificate);
                    }
                }
                else {
                    final Certificate certificate = trustStore.getCertificate(alias);
                    destinationSet.add((X509Certificate) certificate);
                }
            }
        }
        catch (final KeyStoreException ke) {
            throw new IllegalStateException(ke);
        }
    }

    /**
     * The default trust store comes first, then the embedded store, then the extra certificates. A
     * certificate that is already present keeps its first position. A null list adds nothing, and
     * the result is read-only.
     */
    public static Set<X509Certificate> computeTrustedCertificates(final List<X509Certificate> additionalTrustedCertificates) {
        KeyStore cacertsKeyStore = getCacertsKeyStore();
        final Set<X509Certificate> trustedCertificates = getAllCertificatesFromTrustStore(cacertsKeyStore);

        final KeyStore ecasClientEmbeddedTrustStore = getEcasClientEmbeddedTrustStore();
        addAllCertificatesFromTrustStore(ecasClientEmbeddedTrustStore, trustedCertificates);

        if (null != additionalTrustedCertificates) {
            trustedCertificates.addAll(additionalTrustedCertificates);
        }

        return Collections.unmodifiableSet(trustedCertificates);
    }

    /**
     * Instantiate a Set of all certificates contained in the provided KeyStore.
     *
     * @param trustStore The keystore to parse
     * @return a new Set filled with the certificates found
     */
    public static Set<X509Certificate> getAllCertificatesFromTrustStore(final KeyStore trustStore) {
        final Set<X509Certificate> allCertificates = new LinkedHashSet<X509Certificate>();
        addAllCertificatesFromTrustStore(trustStore, allCertificates);

        return allCertificates;
    }

    public static KeyStore getCacertsKeyStore() {
        // Runs with this class's own permissions, so callers that lack file or property access can
        // still obtain the default trust store.
        return AccessController.doPrivileged(
                new PrivilegedAction<KeyStore>() {
                    @Override
                    public KeyStore run() {
                        return getCacertsKeyStoreNonPriv();
                    }
                }
        );
    }

    private static KeyStore getCacertsKeyStoreNonPriv() {
        try {
            // The JDK's default trust managers hold the certificates of its trust store: the
            // javax.net.ssl.trustStore setting, else jssecacerts, else cacerts.
            final TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform default trust store.
            factory.init((KeyStore) null);
            final KeyStore cacertsKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream creates an empty in-memory store to copy the certificates
            // into.
            cacertsKeyStore.load(null, null);
            for (final TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    for (final X509Certificate certificate : ((X509TrustManager) trustManager).getAcceptedIssuers()) {
                        // Each alias is the current entry count, so aliases run 0, 1, 2 and each
                        // certificate gets a new one.
                        cacertsKeyStore.setCertificateEntry(Integer.toString(cacertsKeyStore.size()), certificate);
                    }
                }
            }

            return cacertsKeyStore;
        }
        catch (final Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static ClassLoader getCommonClassLoader() {
        // getClassLoader returns null when the class is loaded by the bootstrap loader, so the
        // system loader is used instead to find the resource.
        ClassLoader classLoader = TrustStoreUtil.class.getClassLoader();
        if (null == classLoader) {
            classLoader = ClassLoader.getSystemClassLoader();
        }
        return classLoader;
    }

    /**
     * Reloads both stores on each call; no result is cached.
     */
    public static Set<X509Certificate> getDefaultTrustedCertificates() {
        return computeTrustedCertificates(null);
    }

    public static KeyStore getEcasClientEmbeddedTrustStore() {
        // A missing resource fails at once with IllegalStateException instead of yielding an empty
        // store.
        final InputStream defaultEcasTrustStoreInputStream = getCommonClassLoader().getResourceAsStream(DefaultValue.EUROPEAN_COMMISSION_TRUST_STORE.toString());
        if (null == defaultEcasTrustStoreInputStream) {
            throw new IllegalStateException("The European Commission TrustStore was not found in the classpath");
        }

        try {
            final KeyStore defaultEcasTrustStore = KeyStore.getInstance("JKS");
            defaultEcasTrustStore.load(defaultEcasTrustStoreInputStream, "changeit".toCharArray());

            return defaultEcasTrustStore;
        }
        catch (final Exception ex) {
            throw new IllegalStateException("The European Commission TrustStore could not be loaded: " + ex, ex);
        }
        finally {
            // Closes the stream whether loading succeeded or failed. A close failure is only
            // printed, so it does not replace the returned store or the load error.
            try {
                defaultEcasTrustStoreInputStream.close();
            }
            catch (final IOException ignore) {
                ignore.printStackTrace();
            }
        }
    }
}
