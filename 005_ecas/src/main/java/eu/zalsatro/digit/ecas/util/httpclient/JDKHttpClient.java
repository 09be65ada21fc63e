/*
 * Sends HTTPS requests with form-encoded parameters through the JDK's HttpsURLConnection and
 * returns the status, message, headers and body as an HttpResponse. A subclass of the nested
 * self-typed builder collects the encoding, TLS socket factory, hostname verifier, stream handler,
 * timeouts and user agent. build() fills defaults in validate and creates the client, whose
 * constructor copies these settings into final fields. Every request goes through connect, which:
 * rejects non-https URLs; opens the connection through the configured handler; clears its cookie
 * handler by reflection; sets headers; sizes and writes the body; and connects, retrying with
 * fallback socket factories on selected TLS or socket errors. The get, post and do* helpers fix
 * the method or turn a Form into parameter pairs before calling connect.
 */
package eu.zalsatro.digit.ecas.util.httpclient;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;
import eu.zalsatro.digit.ecas.util.Buildable;
import eu.zalsatro.digit.ecas.util.NameValuePair;
import eu.zalsatro.digit.ecas.util.NameValuePairIntf;
import eu.zalsatro.digit.ecas.util.commons.io.FastByteArrayOutputStream;
import eu.zalsatro.digit.ecas.util.commons.io.InputStreamUtil;
import eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils;
import eu.zalsatro.digit.ecas.util.httpclient.protocol.CountingOutputStream;
import eu.zalsatro.digit.ecas.util.httpclient.protocol.SSLSocketFactoryWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.CookieHandler;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocketFactory;

import org.jetbrains.annotations.NotNull;

import sun.net.www.protocol.http.HttpURLConnection;
import sun.net.www.protocol.https.Handler;
import sun.net.www.protocol.https.HttpsURLConnectionImpl;

/* package */
abstract class JDKHttpClient {

    /**
     * Extendable HttpClient Builder
     *
     * @param <B> The builder type.
     * @param <T> The resulting client type.
     */
    @SuppressWarnings("unchecked")
    /* package */
    static abstract class JDKHttpBuilder<B extends JDKHttpBuilder<B, T>, T extends JDKHttpClient> implements
            Buildable<T> {

        /**
         * A blank value becomes UTF-8 in validate; the value names the charset used both for
         * URL-encoding parameters and for the Content-type header.
         */
        private String encoding;
        /**
         * Not defaulted by validate; its getFallbackSSLSocketFactory chain drives the retries in
         * connectWithFallback, and HttpsURLConnection.setSSLSocketFactory rejects null with
         * IllegalArgumentException.
         */
        private SSLSocketFactoryWrapper sslSocketFactory;
        /**
         * Not defaulted either; it is passed to setHostnameVerifier on each connection, which also
         * rejects null with IllegalArgumentException.
         */
        private HostnameVerifier hostnameVerifier;
        /**
         * When left null, validate substitutes the shared https Handler, so URLs are built with it
         * rather than with the handler the JVM would look up.
         */
        private URLStreamHandler urlStreamHandler;
        /**
         * Both timeouts stay 0 unless set, and URLConnection treats 0 as no timeout at all.
         */
        private int connectTimeoutMillis;
        private int readTimeoutMillis;
        /**
         * Sent verbatim as the User-Agent header of every request.
         */
        private String userAgent;

        protected JDKHttpBuilder() {
        }

        /**
         * Each setter stores its value and returns this cast to B, so calls on a subclass builder
         * chain without losing the subclass type; the unchecked cast holds as long as B is the
         * concrete builder's own type.
         */
        public final B encoding(final String encoding) {
            this.encoding = encoding;
            return (B) this;
        }

        public final B sslSocketFactory(final SSLSocketFactoryWrapper sslSocketFactory) {
            this.sslSocketFactory = sslSocketFactory;
            return (B) this;
        }

        public final B hostnameVerifier(final HostnameVerifier hostnameVerifier) {
            this.hostnameVerifier = hostnameVerifier;
            return (B) this;
        }

        public final B urlStreamHandler(final URLStreamHandler urlStreamHandler) {
            this.urlStreamHandler = urlStreamHandler;
            return (B) this;
        }

        public final B connectTimeoutMillis(final int connectTimeoutMillis) {
            this.connectTimeoutMillis = connectTimeoutMillis;
            return (B) this;
        }

        public final B readTimeoutMillis(final int readTimeoutMillis) {
            this.readTimeoutMillis = readTimeoutMillis;
            return (B) this;
        }

        public final B userAgent(final String userAgent) {
            this.userAgent = userAgent;
            return (B) this;
        }

        /**
         * validate must run before newInstance, because the client constructor reads the builder's
         * fields exactly as they are at that moment.
         */
        public final T build() {
            // validation in top-level superclass only
            validate();
            return newInstance();
        }

        /**
         * Only encoding and urlStreamHandler get defaults here; for example an encoding of "  "
         * becomes "UTF-8". Returning the builder lets overrides chain on the result.
         */
        protected B validate() throws IllegalArgumentException {
            // set some defaults
            if (CommonUtils.isBlank(this.encoding)) {
                this.encoding = ENCODING;
            }
            if (null == this.urlStreamHandler) {
                this.urlStreamHandler = URL_STREAM_HANDLER;
            }
            return (B) this;
        }

        /**
         * Called by build() only after validate; whatever it returns is what build() returns.
         */
        protected abstract T newInstance();

        protected String getEncoding() {
            return this.encoding;
        }

        protected SSLSocketFactoryWrapper getSslSocketFactory() {
            return this.sslSocketFactory;
        }

        protected HostnameVerifier getHostnameVerifier() {
            return this.hostnameVerifier;
        }

        protected URLStreamHandler getUrlStreamHandler() {
            return this.urlStreamHandler;
        }

        protected int getConnectTimeoutMillis() {
            return this.connectTimeoutMillis;
        }

        protected int getReadTimeoutMillis() {
            return this.readTimeoutMillis;
        }

        protected String getUserAgent() {
            return this.userAgent;
        }
    } // end abstract static class JDKHttpBuilder<B, T>

    private static final Logger LOG = LoggerFactory.getInstance().getLogger(JDKHttpClient.class);

    /**
     * One handler instance is shared by every client that does not configure its own.
     */
    private static final URLStreamHandler URL_STREAM_HANDLER = new Handler();

    private static final String ENCODING = "UTF-8";

    private final String encoding;
    private final SSLSocketFactoryWrapper sslSocketFactory;
    private final HostnameVerifier hostnameVerifier;
    private final URLStreamHandler urlStreamHandler;
    private final int connectTimeoutMillis;
    private final int readTimeoutMillis;
    private final String userAgent;

    /**
     * Reads the builder's fields directly rather than through its getters, so defaults exist only
     * if validate ran first, as build() ensures.
     */
    protected JDKHttpClient(final JDKHttpBuilder<?, ?> builder) {

        this.encoding = builder.encoding;

        this.sslSocketFactory = builder.sslSocketFactory;
        this.hostnameVerifier = builder.hostnameVerifier;
        this.urlStreamHandler = builder.urlStreamHandler;

        this.connectTimeoutMillis = builder.connectTimeoutMillis;
        this.readTimeoutMillis = builder.readTimeoutMillis;

        this.userAgent = builder.userAgent;
    }

    /**
     * Performs a HTTP request including sending the parameters and gets the response.
     *
     * Throws, and does not return null, in case of failure.
     *
     * @param method     the HTTP method
     * @param url        the URL to connect to
     * @param parameters the parameters to send in the body
     * @return The server's response
     * @throws IOException on failure.
     */
    /* package */
    HttpResponse connect(final String method, final String url, final NameValuePairIntf[] parameters) throws
            IOException {

        // Uses the factory configured on the builder; the four-argument overload lets a caller
        // supply a different factory for one request.
        return connect(method, url, parameters, this.sslSocketFactory);
    }

    /**
     * Performs a HTTP request including sending the parameters and gets the response.
     *
     * Throws, and does not return null, in case of failure.
     *
     * @param method           the HTTP method
     * @param url              the URL to connect to
     * @param parameters       the parameters to send in the body
     * @param sslSocketFactory the SSL socket factory to use
     * @return The server's response
     * @throws IOException on failure.
     */
    /* package */
    HttpResponse connect(final String method, final String url, final NameValuePairIntf[] parameters, final
    SSLSocketFactoryWrapper sslSocketFactory) throws IOException {

        // A null URL is reported as an argument error, but a non-https URL is raised as
        // SecurityException, so callers can tell the two apart.
        if (null == url) {
            throw new IllegalArgumentException("The page cannot be empty");
        }
        if (!url.startsWith("https://")) {
            throw new SecurityException("ECAS can only be accessed using HTTPS");
        }

        // Debug state is read once per call; errorEnabled caches the error-level check the first
        // time a close fails, so later close failures can skip asking the logger again.
        boolean debugEnabled = LOG.isDebugEnabled();
        boolean errorEnabled = false;

        HttpsURLConnection connection = null;
        String connectionId = "";

        // Declared outside the try so the finally block can close whichever stream was opened, on
        // success or on the error path.
        InputStream responseInputStream = null;
        InputStream responseErrorStream = null;

        try {

            // Passing the handler makes the URL use it instead of the protocol handler registered
            // for https in the JVM.
            final URL remoteUrl = new URL(null, url, this.urlStreamHandler);
            final URLConnection conn = remoteUrl.openConnection();

            // verify we're dealing with HttpsURLConnection
            if (!(conn instanceof HttpsURLConnection)) {
                throw new IllegalStateException("Unable to obtain a javax.net.ssl.HttpsURLConnection instance (got "
                        + conn.getClass().getName() + " instead)");
            }

            connection = (HttpsURLConnection) conn;

            // make it easy to debug
            connectionId = Integer.toHexString(System.identityHashCode(connection));

            if (debugEnabled) {
                LOG.debug("Connection " + connectionId + ": HTTP Request: \"" + method + "\" to URL \"" + url + "\""
                        + " with parameters \"" + Arrays.toString(parameters));
            }

            // prevent cookies, prior to connection
            preventCookies(connection, connectionId);

            // Caching is turned off for this connection and as the default for URLConnections
            // created afterwards, so no cached response can stand in for the server's.
            connection.setAllowUserInteraction(false);
            connection.setDefaultUseCaches(false);
            connection.setUseCaches(false);

            // process ssl
            connection.setSSLSocketFactory(sslSocketFactory);
            connection.setHostnameVerifier(this.hostnameVerifier);

            // Redirects are not followed, so a 3xx status comes back as an HttpResponse with its
            // headers for the caller to handle.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod(method);

            connection.setDoInput(true);

            // timeouts
            connection.setConnectTimeout(this.connectTimeoutMillis);
            connection.setReadTimeout(this.readTimeoutMillis);

            // headers
            connection.setRequestProperty("Accept-Encoding", "identity;q=1.0, *;q=0");
            // With Accept-Encoding above limited to identity, the body read later needs no
            // decompression; the request also asks for XML and forbids caching by intermediaries.
            connection.setRequestProperty("Accept", "text/xml");
            connection.setRequestProperty("Cache-Control", "no-cache,no-store,no-transform");
            connection.setRequestProperty("User-Agent", getUserAgent());
            connection.setRequestProperty("Connection", "Keep-Alive");

            // Only a non-empty array sends a body; with null or empty parameters, output is never
            // enabled and no Content-type is set.
            if (null != parameters && parameters.length > 0) {
                connection.setDoOutput(true);

                // Set the fixed length before connecting
                final CountingOutputStream count = new CountingOutputStream();
                // The body is serialized once into a byte counter so its exact length is known
                // before connecting, which setFixedLengthStreamingMode requires; e.g. pairs (a, "x
                // y") and (b, null) in UTF-8 give "a=x+y&b=", 8 bytes.
                writeBody(parameters, count);
                final long contentLength = count.getContentLength();
                connection.setFixedLengthStreamingMode((int) contentLength);

                // Set the content type to "form".
                connection.setRequestProperty("Content-type", "application/x-www-form-urlencoded;charset=" + this
                        .encoding);

                // connect with fallback
                connectWithFallback(connection, sslSocketFactory);

                // connectWithFallback has already run at this point, so any factory swap happens
                // before the output stream is opened.
                OutputStream requestOutputStream = null;
                try {
                    requestOutputStream = connection.getOutputStream();

                    // write parameters to output stream
                    writeBody(parameters, requestOutputStream);

                    // flush
                    requestOutputStream.flush();

                } finally {
                    // do we have a stream?
                    if (null != requestOutputStream) {
                        try {
                            requestOutputStream.close();
                        } catch (IOException ioe) {
                            // A close failure is only logged, so the response is still read; the
                            // condition also sets errorEnabled as a side effect.
                            if (debugEnabled || (errorEnabled = LOG.isErrorEnabled())) {
                                LOG.error("Connection " + connectionId + ": " + ioe.getMessage(), ioe);
                            }
                        }
                    }
                }

                // The sent bytes cannot be read back, so debug logging serializes the parameters a
                // third time into memory and decodes them with the same encoding they were written
                // in.
                if (debugEnabled) {
                    // lets peek at the content
                    final FastByteArrayOutputStream debugStream = new FastByteArrayOutputStream();
                    writeBody(parameters, debugStream);

                    LOG.debug("Connection " + connectionId + ": HTTP Request body=" + debugStream.toString(this
                            .encoding));

                }
            } else {
                // connect with fallback
                connectWithFallback(connection, sslSocketFactory);
            }

            // obtain response
            responseInputStream = connection.getInputStream();

            // read
            final byte[] responseBody = readResponseBytes(responseInputStream);

            // For status 400 and above, HttpURLConnection's getInputStream throws, so this path
            // sees only lower codes, including unfollowed 3xx.
            final int responseCode = connection.getResponseCode();
            final String statusMessage = connection.getResponseMessage();
            final Map<String, List<String>> responseHeaders = connection.getHeaderFields();

            // all good
            final HttpResponse httpResponse = new HttpResponse(responseCode, statusMessage, responseHeaders,
                    responseBody);

            if (debugEnabled) {
                LOG.debug("Connection " + connectionId + ": " + httpResponse);
            }

            return httpResponse;

        } catch (IOException ioe) {

            // obtain response from error stream instead, if applicable
            responseErrorStream = null != connection ? connection.getErrorStream() : null;

            // The error stream is non-null when the server sent an error body, so an HTTP error
            // such as 500 with a body becomes a normal HttpResponse; failures with no error
            // stream, such as connect or TLS errors, are rethrown.
            if (null != responseErrorStream) {

                // read
                final byte[] responseBody = readResponseBytes(responseErrorStream);

                final int responseCode = connection.getResponseCode();
                final String statusMessage = connection.getResponseMessage();
                final Map<String, List<String>> responseHeaders = connection.getHeaderFields();

                // give it back
                return new HttpResponse(responseCode, statusMessage, responseHeaders, responseBody);
            }

            // no error response, rethrow
            throw ioe;

        } finally {

            // Each stream is closed on its own, and a close failure is logged rather than thrown,
            // so it cannot replace the returned response or the original exception.
            if (null != responseInputStream) {
                try {
                    responseInputStream.close();
                } catch (IOException ioe) {
                    if (debugEnabled || errorEnabled || (errorEnabled = LOG.isErrorEnabled())) {
                        LOG.error("Connection " + connectionId + ": " + ioe.getMessage(), ioe);
                    }
                }
            }

            if (null != responseErrorStream) {
                try {
                    responseErrorStream.close();
                } catch (IOException ioe) {
                    if (debugEnabled || errorEnabled || LOG.isErrorEnabled()) {
                        LOG.error("Connection " + connectionId + ": " + ioe.getMessage(), ioe);
                    }
                }
            }
        }
    }

    /**
     * Called before any connect so the cleared field is in place when the request is written; only
     * the two reflective exceptions below are caught.
     */
    private void preventCookies(@NotNull final HttpsURLConnection connection, @NotNull final String connectionId) {
        // remove JVM-wide default CookieHandler if set, which pollutes the request
        try {
            // cookiehander is located in the (private) sun.net.www.protocol.http.HttpURLConnection class.
            // it is this sun proxy class that is used in HttpsURLConnection,
            // and not (!) sun.net.www.protocol.https.DelegateHttpsURLConnection as one might suspect
            if (connection instanceof HttpsURLConnectionImpl) {
                // Reads the private delegate of HttpsURLConnectionImpl by reflection; the
                // cookieHandler field is cleared only on that one delegate, leaving the JVM-wide
                // CookieHandler default as it was.
                final Field delegateField = HttpsURLConnectionImpl.class.getDeclaredField("delegate");
                delegateField.setAccessible(true);
                final Object delegate = delegateField.get(connection);
                if (delegate instanceof HttpURLConnection) {
                    final Field cookieHandlerField = HttpURLConnection.class.getDeclaredField("cookieHandler");
                    cookieHandlerField.setAccessible(true);
                    CookieHandler cookieHandler = (CookieHandler) cookieHandlerField.get(delegate);
                    // Nothing is changed or logged when the delegate captured no handler.
                    if (null != cookieHandler) {
                        cookieHandlerField.set(delegate, null);
                        if (LOG.isDebugEnabled()) {
                            LOG.debug("Connection " + connectionId + ": removed JVM-wide default CookieHandler ("
                                    + cookieHandler + ")");
                        }
                    }
                }
            }
        } catch (NoSuchFieldException nsfe) {
            // Either reflective failure leaves cookie handling in place for this connection and is
            // logged at debug level only, so the request still goes ahead.
            if (LOG.isDebugEnabled()) {
                LOG.debug("Connection " + connectionId + ": unable to remove any CookieHandler: " + nsfe,
                        nsfe);
            }
        } catch (IllegalAccessException iae) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Connection " + connectionId + ": unable to remove any CookieHandler: " + iae,
                        iae);
            }
        }
    }

    @NotNull
    private byte[] readResponseBytes(@NotNull final InputStream responseInputStream) throws IOException {
        // The full body comes back as bytes for HttpResponse; 16 * 1024 = 16384 is the size
        // argument given to the reader.
        return InputStreamUtil.readFully(responseInputStream, 16 * 1024);
    }

    private void writeBody(final NameValuePairIntf[] parameters, final OutputStream requestOutputStream) throws
            IOException {
        // Writes pairs in array order into any stream. connect calls it up to three times with the
        // same array, so the bytes must be identical each time for the fixed length computed from
        // the first pass to match.
        if (null != parameters && parameters.length > 0) {

            for (int i = 0; i < parameters.length; i++) {

                // Null pairs and pairs with a null name are skipped; a null value still writes
                // "name=", e.g. (b, null) gives "b=".
                if (null != parameters[i]) {

                    final String parameterName = parameters[i].getName();

                    if (null != parameterName) {

                        // Pairs are joined with "&", so (a, 1) and (b, 2) become "a=1&b=2".
                        if (i > 0) {
                            requestOutputStream.write("&".getBytes(this.encoding));
                        }
                        // URLEncoder turns a space into "+" and reserved characters into %XX of
                        // their bytes in the encoding; an unknown encoding name throws
                        // UnsupportedEncodingException, which is an IOException.
                        requestOutputStream.write(URLEncoder.encode(parameterName, this.encoding).getBytes(this.encoding));
                        requestOutputStream.write("=".getBytes(this.encoding));

                        final String parameterValue = parameters[i].getValue();
                        if (null != parameterValue) {
                            requestOutputStream.write(URLEncoder.encode(parameterValue, this.encoding).getBytes(this
                                    .encoding));
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true only for the failures matched below; connectWithFallback retries only when this
     * returns true.
     */
    private boolean shouldFallback(final IOException ioe) {
        // An SSLException, thrown directly or as the immediate cause, is decided by exact message
        // match and returns before the socket check; e.g. "Received fatal alert:
        // handshake_failure" without the "(40)" suffix gives false.
        if (ioe instanceof SSLException || ioe.getCause() instanceof SSLException) {
            SSLException ssle = ioe instanceof SSLException ? (SSLException) ioe : (SSLException) ioe.getCause();
            return "TLS Fatal error: Refusing the server TLS protocol version: 0.2".equals(ssle.getMessage()) ||
                    "Unsupported record version SSLv2Hello".equals(ssle.getMessage())
                    || "Received fatal alert: protocol_version".equals(ssle.getMessage())
                    || "Received fatal alert: handshake_failure(40)".equals(ssle.getMessage())
                    || "Received fatal alert: protocol_version(70)".equals(ssle.getMessage());
        }
        final String message = ioe.getMessage();
        // SocketException messages are matched by substring, so extra text before or after the
        // phrase still matches.
        if (ioe instanceof SocketException) {
            return message.contains("Software caused connection abort")
                    || message.contains("Connection reset by peer: socket write error")
                    || message.contains("Broken pipe");
        }
        // Any other IOException triggers a fallback only on this one exact message.
        return "Internal TLS error, this could be an attack".equals(message);
    }

    /**
     * Retries the same connection object. The loop returns on the first successful connect. It
     * rethrows the latest IOException when the error does not qualify, the factory is not a
     * wrapper, or the wrapper has no fallback. A fallback that is itself a wrapper allows one more
     * step, so retries follow the chain to its end.
     */
    private void connectWithFallback(final HttpsURLConnection connection,
                                     final SSLSocketFactory sslSocketFactory) throws IOException {
        // no fallback by default
        SSLSocketFactory currentSSLSocketFactory = sslSocketFactory;
        do {
            try {
                connection.connect();
                return;
            } catch (final IOException ioe) {
                // should we try to fallback?
                if (shouldFallback(ioe) && currentSSLSocketFactory instanceof SSLSocketFactoryWrapper) {
                    currentSSLSocketFactory =
                            ((SSLSocketFactoryWrapper) currentSSLSocketFactory).getFallbackSSLSocketFactory();
                    if (null != currentSSLSocketFactory) {
                        //perform fallback
                        connection.disconnect();
                        // The connection was disconnected just before, and the new factory is set
                        // so the next connect attempt in the loop uses it.
                        connection.setSSLSocketFactory(currentSSLSocketFactory);
                        continue;
                    }
                }
                throw ioe;
            }
        } while (true);
    }

    /* package */
    String doConnect(final String method, final String url, final NameValuePairIntf[] formParameters) throws
            IOException {

        // response
        HttpResponse httpResponse = connect(method, url, formParameters);

        // blunt method to return contents as String
        return httpResponse.getResponse();
    }

    /* package */
    String doGet(final String url) throws IOException {
        // A GET passes null parameters, so no body or Content-type is sent.
        return doConnect("GET", url, null);
    }

    /* package */
    String doPost(final String url, final NameValuePairIntf[] formParameters) throws IOException {
        // Returns the body as a String even for HTTP error statuses, since connect turns an error
        // body into a response instead of throwing.
        return doConnect("POST", url, formParameters);
    }

    /* package */
    String doPost(final String url, final Form form) throws IOException {
        // convert
        NameValuePairIntf[] formParameters = toNameValuePairArray(form);
        // A null or empty Form converts to null, so this posts without a body or Content-type.
        return doPost(url, formParameters);
    }

    /* package */
    HttpResponse get(final String url) throws IOException {
        // Unlike doGet, keeps the status and headers by returning the whole HttpResponse.
        return connect("GET", url, null);
    }

    /* package */
    int getConnectTimeoutMillis() {
        return connectTimeoutMillis;
    }

    /* package */
    HostnameVerifier getHostnameVerifier() {
        return hostnameVerifier;
    }

    /* package */
    int getReadTimeoutMillis() {
        return readTimeoutMillis;
    }

    /* package */
    SSLSocketFactoryWrapper getSslSocketFactory() {
        return sslSocketFactory;
    }

    /* package */
    String getUserAgent() {
        return userAgent;
    }

    /* package */
    HttpResponse post(final String url, final NameValuePairIntf[] formParameters) throws IOException {
        return connect("POST", url, formParameters);
    }

    /* package */
    HttpResponse post(final String url, final Form form) throws IOException {
        // convert
        NameValuePairIntf[] formParameters = toNameValuePairArray(form);
        return post(url, formParameters);
    }

    /**
     * Flattens each parameter name with every one of its values into its own pair, in the Form's
     * iteration order; e.g. name x with values [1, 2] yields x=1 and x=2.
     */
    private NameValuePairIntf[] toNameValuePairArray(final Form form) {

        if (null == form) {
            return null;
        }

        final List<NameValuePairIntf> parameters = new ArrayList<>();
        for (final String parameterName : form.getParameterNames()) {
            final List<String> parameterValues = form.getParameterValues(parameterName);
            for (final String parameterValue : parameterValues) {
                parameters.add(new NameValuePair(parameterName, parameterValue));
            }
        }
        // An empty result maps to null, like a null Form, so connect treats both as having no
        // body.
        if (parameters.isEmpty()) {
            return null;
        }
        return parameters.toArray(new NameValuePairIntf[parameters.size()]);
    }
}
