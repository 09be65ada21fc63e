/*
 * Supplies the shared setup for the embedded socket factories. It provides a class loader and
 * builds trust managers from a trust store found on the classpath plus any extra certificates.
 * Subclasses supply the actual SSLSocketFactory.
 */
package eu.zalsatro.digit.ecas.util.httpclient.protocol;

import eu.zalsatro.digit.ecas.client.constants.DefaultValue;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * This abstraction initializes common code necessary to create a SSLSocketFactory.
 *
 */
abstract class AbstractEmbeddedSSLSocketFactory {
    /**
     * Falls back to the system loader when the class was loaded by the bootstrap loader, because
     * getClassLoader then returns null.
     */
    ClassLoader getCommonClassLoader() {
        ClassLoader classLoader = getClass().getClassLoader();

        if (null == classLoader) {
            classLoader = ClassLoader.getSystemClassLoader();
        }
        return classLoader;
    }

    public abstract SSLSocketFactory getSSLSocketFactory();

    /**
     * Returns a one-element array that wraps an EmbeddedTrustManager. A missing resource or any
     * load failure surfaces as an IllegalStateException.
     */
    TrustManager[] initTrustStore(final List<X509Certificate> additionalTrustedCertificates) {
        final InputStream defaultEcasTrustStoreInputStream = getCommonClassLoader().getResourceAsStream(DefaultValue.EUROPEAN_COMMISSION_TRUST_STORE.toString());

        if (null == defaultEcasTrustStoreInputStream) {
            throw new IllegalStateException("The European Commission TrustStore was not found in the classpath");
        }

        try {
            final KeyStore defaultEcasTrustStore = KeyStore.getInstance("JKS");
            defaultEcasTrustStore.load(defaultEcasTrustStoreInputStream, "changeit".toCharArray());

            // The null standard store makes the trust manager factory fall back to the JDK default
            // trust store.
            return new TrustManager[] {new EmbeddedTrustManager(null, defaultEcasTrustStore, additionalTrustedCertificates)};
        } catch (Exception ex) {
            throw new IllegalStateException("The European Commission TrustStore could not be loaded: " + ex, ex);
        } finally {
            // The stream is closed on both the success and failure paths; a close error is printed
            // and not rethrown.
            try {
                defaultEcasTrustStoreInputStream.close();
            } catch (IOException ignore) {
                ignore.printStackTrace();
            }
        }
    }
}
