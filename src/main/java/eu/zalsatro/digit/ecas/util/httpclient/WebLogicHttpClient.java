package eu.zalsatro.digit.ecas.util.httpclient;

import eu.zalsatro.digit.ecas.util.NameValuePair;
import eu.zalsatro.digit.ecas.util.NameValuePairIntf;
import eu.zalsatro.digit.ecas.util.commons.io.FastByteArrayOutputStream;
import eu.zalsatro.digit.ecas.util.commons.io.InputStreamUtil;
import eu.zalsatro.digit.ecas.util.httpclient.protocol.EmbeddedSSLSocketFactory;
import eu.zalsatro.digit.ecas.util.httpclient.protocol.WebLogicTrustManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.URLStreamHandler;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.X509TrustManager;

import weblogic.net.http.Handler;
import weblogic.net.http.HttpURLConnection;
import weblogic.net.http.HttpsURLConnection;
import weblogic.security.SSL.HostnameVerifier;
import weblogic.security.SSL.TrustManager;

/**
 * An HttpClient implementation embedded within an ECAS configured for use in
 * WebLogic instances, based on the {@link weblogic.net.http}
 * classes.
 * <p>
 * The hostname verifier, trust manager, connect timeout and read timeout are
 * applied to each connection opened by this client. Keep-alive, the maximum
 * number of connections, the default timeouts and the user agent are set
 * globally through system properties and the WebLogic HTTP client classes.
 */
@SuppressWarnings("deprecation")
final
class WebLogicHttpClient {

	private static final String ENCODING = "UTF-8";

    private static final AtomicInteger MAX_CONNECTIONS = new AtomicInteger(5);

    private HostnameVerifier hostnameVerifier;
    private TrustManager trustManager;
    private int connectTimeout;
    private int readTimeout;
    private InetAddress localAddress;

    /**
     * Construct the embedded HttpClient with the provided attributes.
     *
     * @param maxConnections                    The maximum number of
     *                                          concurrent connections.
     * @param verifyHostname                    Determines whether the ECAS
     *                                          hostname is verified,
     *                                          or not.
     * @param connectTimeout                    The connection timeout, or 0 for
     *                                          never.
     * @param readTimeout                       The read timeout, or 0 for never.
     * @param ecasHostname                      The ECAS hostname
     * @param ecasPort                          The ECAS port
     * @param additionalTrustedCertificates     Any additional certificates that
     *                                          must be trusted and loaded into the
     *                                          trust store.
     */
    WebLogicHttpClient(int maxConnections,
                boolean verifyHostname,
                int connectTimeout,
                int readTimeout,
                String ecasHostname,
                int ecasPort,
                List<X509Certificate> additionalTrustedCertificates) {
        // These are JVM-wide system properties, so every instance overwrites them; the timeout
        // defaults keep the values from the most recently constructed client.
        System.setProperty("http.keepAlive", "true");
        // keep the largest maximum requested by any instance
        int currentMaxConnections;
        // Compare-and-set loop, so the shared maximum only grows, never below its starting 5. With
        // 5 stored, a request for 3 leaves 5, and a later request for 10 raises it to 10.
        do {
            currentMaxConnections = MAX_CONNECTIONS.get();
        } while (!MAX_CONNECTIONS.compareAndSet(
                currentMaxConnections, Math.max(currentMaxConnections, maxConnections)));
        // Reads the shared value again, so it may already include a higher maximum set by a
        // concurrent constructor.
        System.setProperty("http.maxConnections", String.valueOf(MAX_CONNECTIONS.get()));
        System.setProperty("weblogic.http.client.defaultReadTimeout", String.valueOf(readTimeout));
        System.setProperty("weblogic.http.client.defaultConnectTimeout", String.valueOf(connectTimeout));

        hostnameVerifier = new WebLogicHostnameVerifier(verifyHostname);

        //Create an SSL connection factory
        EmbeddedSSLSocketFactory embeddedSSLSocketFactory = new EmbeddedSSLSocketFactory(
                ecasHostname, ecasPort, additionalTrustedCertificates);
        final javax.net.ssl.TrustManager[] trustManagers
                = embeddedSSLSocketFactory.getTrustManagers();
        // The first trust manager from the factory must be an X509TrustManager, or this cast
        // throws ClassCastException.
        trustManager
                = new WebLogicTrustManager((X509TrustManager) trustManagers[0]);

        localAddress = embeddedSSLSocketFactory.getLocalAddress();
        final Map<String, ?> serverDetails = embeddedSSLSocketFactory.getServerDetails();

        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;

        final String userAgent = Java5UserAgent.getName("EcasHttpClient",
                        "weblogic.net.http/" + HttpURLConnection.class.getPackage().getImplementationVersion(),
                        localAddress, serverDetails);
        // The same agent string is also written into the static userAgent field below.
        System.setProperty("http.agent", userAgent);

        // Writes static fields of the WebLogic HTTP classes directly. For a static field the
        // object argument of Field.set is ignored.
        try {
            @SuppressWarnings("rawtypes")
            final Class httpClientClass = Class.forName("weblogic.net.http.HttpClient");
            final Field keepAlivePropField = httpClientClass.getDeclaredField("keepAliveProp");
            keepAlivePropField.setAccessible(true);
            keepAlivePropField.set(httpClientClass, Boolean.TRUE);
            final Field userAgentField = HttpURLConnection.class.getDeclaredField("userAgent");
            userAgentField.setAccessible(true);
            userAgentField.set(HttpURLConnection.class, userAgent);
        }
        catch (NoSuchFieldException nsfe) {
            // Any reflective failure is rethrown unchecked, so construction fails if these
            // WebLogic classes or fields are absent.
            throw new IllegalStateException(nsfe);
        }
        catch (IllegalAccessException iae) {
            throw new IllegalStateException(iae);
        }
        catch (ClassNotFoundException cnfe) {
            throw new IllegalStateException(cnfe);
        }
    }

    /**
     * Get the hostname verifier.
     *
     * @return The hostname verifier.
     */
    HostnameVerifier getHostnameVerifier() {
        return hostnameVerifier;
    }

    /**
     * Set the hostname verifier to use.
     *
     * @param hostnameVerifier  The hostname verifier.
     */
    void setHostnameVerifier(HostnameVerifier hostnameVerifier) {
        // doConnect reads the fields on every call, so setters take effect for connections opened
        // afterwards.
        this.hostnameVerifier = hostnameVerifier;
    }

    /**
     * Get the weblogic SSL trust manager to use.
     *
     * @return The weblogic SSL trust manager.
     */
    TrustManager getTrustManager() {
        return trustManager;
    }

    /**
     * Set the weblogic SSL trust manager to use.
     *
     * @param trustManager The trust manager to use.
     */
    void setTrustManager(TrustManager trustManager) {
        this.trustManager = trustManager;
    }

    /**
     * Gets the stream handler to use for HTTP URL establishment.
     *
     * @return The embedded Stream handler.
     */
    @SuppressWarnings("restriction")
	URLStreamHandler getUrlStreamHandler() {
        // A new handler on each call, passed explicitly to the URL so that the WebLogic
        // implementation is used rather than the JVM's registered handler.
        return new Handler();
    }

    /**
     * Get the maximum interval (ms) for the attempt to connect before
     * considering the request failed, or 0 for always allow.
     *
     * @return The connection timeout.
     */
    int getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * Set the maximum interval (ms) for attempting to connect before
     * considering the request failed, or 0 to always allow.
     *
     * @param connectTimeout    The new connection timeout.
     */
    void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    /**
     * Get the maximum interval (ms) within which the connection is expected
     * to respond after a connection attempt before considering the
     * request failed, or 0 to always allow.
     *
     * @return The read timeout.
     */
    int getReadTimeout() {
        return readTimeout;
    }

    /**
     * Set the maximum interval (ms) within which the connection is expected
     * to respond after a connection attempt before considering the request
     * failed, or 0 to always allow.
     *
     * @param readTimeout   The new read timeout (ms).
     */
    void setReadTimeout(final int readTimeout) {
        this.readTimeout = readTimeout;
    }

    /**
     * Do a GET. The page is opened and a string representation of the
     * page returned.
     *
     * @param url				The url to get
     * @return					The response text of the page
     *
     */
    String doGet(final String url)
    		throws IOException {
    	return doConnect("GET", url, null);
    }

    /**
     * Do a POST. The page is opened with the specified parameters added,
     * and a string representation of the page returned.
     *
     * @param url				The url to post
     * @param parameters		The parameters to post
     * @return					The response text of the page
     *
     */
    String doPost(final String url, NameValuePairIntf[] parameters)
            throws IOException {
    	return doConnect("POST", url, parameters);
    }

    /**
     * An overloaded post method for paramaterizing from a form. Simply
     * converts the supplied Form to the expected NameValuePair array,
     * and calls the main doPost method.
     *
     * @param url           The page to get.
     * @param form          The form containing parameters to POST to the page.
     * @return The text of the page.
     * @throws IOException In the event of any IO error.
     */
    String doPost(String url, Form form)
            throws IOException {

        NameValuePairIntf[] parameters = toNameValuePairArray(form);
        return doPost(url, parameters);
    }

    /**
     * Do a connect. The page is opened with the specified method, any
	 * parameters added, and a string representation of the page returned.
     *
     * @param method			The HTTP method
     * @param url				The url to connect to
     * @param parameters		The parameters to post, or null if none
     * @return					The response text of the page
     *
     */
    String doConnect(final String method,
    					final String url,
    					NameValuePairIntf[] parameters)
            throws IOException {

    	// Both checks run before any connection is opened.
    	if (null == url) {
    		throw new IllegalArgumentException("The page cannot be empty");
    	}

        if (!url.startsWith("https://")) {
            throw new SecurityException("ECAS can only be accessed using HTTPS");
        }

        HttpsURLConnection connection = null;

        InputStream responseInputStream = null;
        try {
        	URLConnection conn = new URL(null, url, getUrlStreamHandler()).openConnection();
        	// Guards the cast below in case the handler yields another connection type.
        	if (!(conn instanceof HttpsURLConnection)) {
        		throw new IllegalStateException("Unable to obtain a weblogic.net.http.HttpsURLConnection instance (got "
        				+ conn.getClass().getName() + " instead)");
        	}
        	connection = (HttpsURLConnection) conn;

            connection.setAllowUserInteraction(false);
            connection.setDefaultUseCaches(false);
            connection.setUseCaches(false);
            connection.setHostnameVerifier(hostnameVerifier);
            connection.setTrustManager(trustManager);
            // A redirect is not followed; the response of the requested URL itself is read.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod(method);
            connection.setDoInput(true);
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            // Only the identity encoding is accepted, so the response can be read as plain UTF-8
            // text with no decompression.
            connection.setRequestProperty("Accept-Encoding", "identity;q=1.0, *;q=0");
            // explicitly set the request accepted mime
            connection.setRequestProperty("Accept", "text/xml");

            connection.setRequestProperty("Cache-Control", "no-cache,no-store,no-transform");

            FastByteArrayOutputStream body = new FastByteArrayOutputStream();

            // Null or empty parameters give no body and leave output disabled, so a POST without
            // parameters sends nothing.
            if (null != parameters && parameters.length > 0) {

                connection.setDoOutput(true);
                connection.setRequestProperty("Content-type", "application/x-www-form-urlencoded;charset=utf-8");

                // Null entries and entries with a null name are skipped. A null value yields
                // "name=". Every pair ends with "&"; for example name "a b" and value "x" give
                // "a+b=x&".
                for (int i = 0; i < parameters.length; ++i) {
                    if (null != parameters[i]) {
                        String parameterName = parameters[i].getName();
                        if (null != parameterName) {
                            String parameterValue = parameters[i].getValue();
                            body.write(URLEncoder.encode(parameterName, ENCODING).getBytes(ENCODING));
                            body.write("=".getBytes(ENCODING));
                            if (null != parameterValue) {
                                body.write(URLEncoder.encode(parameterValue, ENCODING).getBytes(ENCODING));
                            }
                            body.write("&".getBytes(ENCODING));
                        }
                    }
                }

            }
	        // The body is written only after connecting, and only if at least one pair was
	        // encoded.
	        connection.connect();

            if (body.size() > 0) {
                body.write("\r\n\r\n".getBytes("UTF-8"));
                OutputStream requestOutputStream = connection.getOutputStream();
                requestOutputStream.write(body.toByteArray());
                requestOutputStream.flush();
                requestOutputStream.close();
            }

            responseInputStream = connection.getInputStream();
            return InputStreamUtil.readFullyUTF8AsString(responseInputStream);
        } finally {
            if (null != responseInputStream) {
                try {
                    responseInputStream.close();
                } catch (IOException ignore) {
                    // no action
                }
            }
           //close the connection
           if (null != connection) {
            connection.disconnect();
           }
        }
    }

    /**
     * Returns null for a null form or a form with no values, so the POST then carries no body.
     */
    private NameValuePairIntf[] toNameValuePairArray(Form form) {
        if (null == form) {
            return null;
        }
        List<NameValuePairIntf> parameters = new ArrayList<NameValuePairIntf>();
        Iterator i = form.getParameterNames().iterator();
        while (i.hasNext()) {
            String parameterName = (String) i.next();
            List parameterValues = form.getParameterValues(parameterName);
            // Each value of a multi-valued parameter becomes its own pair, in the form's iteration
            // order.
            Iterator j = parameterValues.iterator();
            while (j.hasNext()) {
                String parameterValue = (String) j.next();
                parameters.add(new NameValuePair(parameterName, parameterValue));
            }
        }
        if (parameters.isEmpty()) {
            return null;
        } else {
            return parameters.toArray(new NameValuePairIntf[parameters.size()]);
        }
    }

}
