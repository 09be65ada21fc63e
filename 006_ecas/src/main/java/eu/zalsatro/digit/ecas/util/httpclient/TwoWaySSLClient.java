/*
 * Configures a JDK-based HTTP client for two-way TLS. It shares a connection limit across all
 * instances that can only grow, and writes that limit and keep-alive into JVM-wide system
 * properties. It then installs the socket factory built from the key store and extra trusted
 * certificates, a hostname verifier, a shared stream handler and the timeouts. The four request
 * methods only delegate to the parent class.
 */
package eu.zalsatro.digit.ecas.util.httpclient;

import eu.zalsatro.digit.ecas.util.NameValuePairIntf;
import eu.zalsatro.digit.ecas.util.httpclient.protocol.EmbeddedHostnameVerifier;
import eu.zalsatro.digit.ecas.util.httpclient.protocol.EmbeddedTwoWaySSLSocketFactory;

import java.io.IOException;
import java.net.URLStreamHandler;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import sun.net.www.protocol.https.Handler;

/**
 * TwoWaySSLClient is a 2-way-SSL-enabled ECAS HTTP client used to programmatically
 * invoke ECAS requests over an HTTP connection secured by two-way-SSL.
 * It is based on the JDK client {@link JDKHttpClient}.
 *
 */
public final class TwoWaySSLClient extends JDKHttpClient {
    /**
     * Shared by every instance and starts at 5; the constructor only ever raises it, never lowers
     * it.
     */
    private static final AtomicInteger MAX_CONNECTIONS = new AtomicInteger(5);
    /**
     * One handler instance is reused by every client created from this class.
     */
    private static final URLStreamHandler URL_STREAM_HANDLER = new Handler();
    
    public TwoWaySSLClient(final int maxConnections, final boolean verifyHostname, final int connectTimeoutMillis, final int readTimeoutMillis,
                           final List<X509Certificate> additionalTrustedCertificates,
                           final KeyStore keyStore,
                           final String keyAlias,
                           final char[] keyPassPhrase) {
        // This is a JVM-wide system property, so it affects every connection in the process, not
        // only this client.
        System.setProperty("http.keepAlive", "true");
        
        int currentMaxConnections;
           
        // Compare-and-set loop that stores the larger of the current and requested limits,
        // retrying if another thread changed the value in between. For example, with a current
        // limit of 5, a request of 3 leaves 5 and a request of 8 stores 8.
        do {
	        currentMaxConnections = MAX_CONNECTIONS.get(); 
	    } while (!MAX_CONNECTIONS.compareAndSet(currentMaxConnections, Math.max(currentMaxConnections, maxConnections)));
        
        // The value is read again here, so it may include a later raise made by another thread.
        System.setProperty("http.maxConnections", String.valueOf(MAX_CONNECTIONS.get()));

        final EmbeddedTwoWaySSLSocketFactory embeddedSSLSocketFactory = new EmbeddedTwoWaySSLSocketFactory(additionalTrustedCertificates, keyStore, keyAlias, keyPassPhrase);
        // Local address and server details are passed as null, so the user agent fills in the
        // host, IP, Java version and OS itself.
        final String userAgent = Java5UserAgent.getName("Ecas2WaySSLClient", "sun.net.www", null, null);

        setUserAgent(userAgent);
        setSslSocketFactory(embeddedSSLSocketFactory.getSSLSocketFactory());
        setHostnameVerifier(new EmbeddedHostnameVerifier(verifyHostname));
        setUrlStreamHandler(URL_STREAM_HANDLER);
        setConnectTimeout(connectTimeoutMillis);
        setReadTimeout(readTimeoutMillis);
    }
    
    /**
     * Each of these overrides delegates unchanged to the parent class.
     */
    @Override
    public String doGet(final String url) throws IOException {
        return super.doGet(url);
    }

    @Override
    public String doPost(final String url, final NameValuePairIntf... parameters) throws IOException {
        return super.doPost(url, parameters);
    }

    @Override
    public HttpResponse get(final String url) throws IOException {
        return super.get(url);
    }

    @Override
    public HttpResponse post(final String url, final NameValuePairIntf... parameters) throws IOException {
        return super.post(url, parameters);
    }
}
