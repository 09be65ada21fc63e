package eu.zalsatro.digit.ecas.util.httpclient.protocol;

import eu.zalsatro.digit.ecas.client.constants.DefaultValue;
import eu.zalsatro.digit.ecas.util.JavaVersion;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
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

import javax.net.ssl.TrustManagerFactorySpi;

public final class TrustStoreUtil {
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

        final String className;

        if (JavaVersion.isJava7OrBetter()) {
            className = "sun.security.ssl.TrustManagerFactoryImpl";
        }
        else {
            className = "com.sun.net.ssl.internal.ssl.TrustManagerFactoryImpl";
        }
        final Class<? extends TrustManagerFactorySpi> trustManagerFactoryImplClass;
        try {
            trustManagerFactoryImplClass = (Class<? extends TrustManagerFactorySpi>) Class.forName(className, true, TrustManagerFactorySpi.class.getClassLoader());
        }
        catch (final ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }

        try {
            //the JDK-internal cacerts loader is not public, hence the reflective call
            final Method getCacertsKeyStoreMethod = trustManagerFactoryImplClass.getDeclaredMethod("getCacertsKeyStore", String.class);
            getCacertsKeyStoreMethod.setAccessible(true);
            final KeyStore cacertsKeyStore = (KeyStore) getCacertsKeyStoreMethod.invoke(trustManagerFactoryImplClass, "trustmanager");

            return cacertsKeyStore;
        }
        catch (final InvocationTargetException e) {
            throw new IllegalStateException(e.getTargetException());
        }
        catch (final Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static ClassLoader getCommonClassLoader() {
        ClassLoader classLoader = TrustStoreUtil.class.getClassLoader();
        if (null == classLoader) {
            classLoader = ClassLoader.getSystemClassLoader();
        }
        return classLoader;
    }

    public static Set<X509Certificate> getDefaultTrustedCertificates() {
        return computeTrustedCertificates(null);
    }

    public static KeyStore getEcasClientEmbeddedTrustStore() {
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
            try {
                defaultEcasTrustStoreInputStream.close();
            }
            catch (final IOException ignore) {
                ignore.printStackTrace();
            }
        }
    }
}
