/*
 * Sends one HTTPS request per call through the JDK HttpsURLConnection and wraps the status,
 * message, headers and body in an HttpResponse. A subclass builder fills JDKHttpBuilder, whose
 * validate() defaults a blank encoding to UTF-8 and a null stream handler to the shared JDK https
 * Handler before newInstance() copies every setting into final fields. All request methods (doGet,
 * doPost, get, post) funnel into connect, which checks the scheme, configures the connection,
 * writes a form-encoded body when parameters exist, and connects through connectWithFallback. On
 * the handshake or socket failures that shouldFallback recognises, connectWithFallback retries
 * with the wrapper's fallback socket factory until a connect succeeds or no fallback remains.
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

import sun.net.www.protocol.https.Handler;

/**
 * <p>
 * Base HTTPS client built on the JDK {@link javax.net.ssl.HttpsURLConnection}.
 * Only "https://" URLs are accepted; SSL configuration is provided by an
 * {@link eu.zalsatro.digit.ecas.util.httpclient.protocol.SSLSocketFactoryWrapper},
 * which may supply a fallback socket factory when the protocol negotiation fails.</p>
 */
abstract class JDKHttpClient {

    /**
     * Self-typed builder: B is the concrete builder, so every setter returns the subclass type for
     * chaining, and T is the client it produces. Timeouts left unset stay 0, which
     * HttpsURLConnection treats as no timeout. sslSocketFactory, hostnameVerifier and userAgent
     * get no default here; connect hands the first two straight to HttpsURLConnection, whose
     * setters reject null, so they must be set by the time a request is made.
     */
    abstract static class JDKHttpBuilder<B extends JDKHttpBuilder<B, T>, T extends JDKHttpClient> implements Buildable<T> {
        /**
         * The character encoding to use for data transmission (UTF-8 by default).
         */
        private String encoding;

        /**
         * The {@link eu.zalsatro.digit.ecas.util.httpclient.protocol.SSLSocketFactoryWrapper} used by this instance
         * to manage SSL Connections.
         */
        private SSLSocketFactoryWrapper sslSocketFactory;

        /**
         * The {@link javax.net.ssl.HostnameVerifier} used to determine if the CN in the SubjectÂ´s DN presented
         * by the server matches the hostname used to connect to it.
         */
        private HostnameVerifier hostnameVerifier;

        /**
         * The URL stream handler to use to open URL connections.
         */
        private URLStreamHandler urlStreamHandler;

        /**
         * The connection timeout in milliseconds.
         */
        private int connectTimeoutMillis;

        /**
         * The read timeout in milliseconds.
         */
        private int readTimeoutMillis;

        /**
         * The user agent header to include in requests.
         */
        private String userAgent;

        /**
         * Constructor.
         */
        protected JDKHttpBuilder() {
        }

        /**
         * Encoding setter.
         *
         * @param encoding The character encoding to use for data transmission (UTF-8 by default).
         * @return This instance
         */
        public final B encoding(final String encoding) {
            this.encoding = encoding;
            // The unchecked cast holds as long as every concrete subclass declares itself as its
            // own B, as Java5HttpClient.Builder does.
            return (B) this;
        }

        /**
         * SSLSocketFactoryWrapper setter.
         *
         * @param sslSocketFactory The {@link eu.zalsatro.digit.ecas.util.httpclient.protocol.SSLSocketFactoryWrapper} used by this instance
         *                         to manage SSL Connections.
         * @return This instance
         */
        public final B sslSocketFactory(final SSLSocketFactoryWrapper sslSocketFactory) {
            this.sslSocketFactory = sslSocketFactory;
            return (B) this;
        }

        /**
         * HostnameVerifier setter.
         *
         * @param hostnameVerifier The {@link javax.net.ssl.HostnameVerifier} used to determine if the CN in the SubjectÂ´s DN presented
         *                         by the server matches the hostname used to connect to it.
         * @return This instance
         */
        public final B hostnameVerifier(final HostnameVerifier hostnameVerifier) {
            this.hostnameVerifier = hostnameVerifier;
            return (B) this;
        }

        /**
         * URLStreamHandler setter.
         *
         * @param urlStreamHandler The URL stream handler to use to open URL connections.
         * @return This instance
         */
        public final B urlStreamHandler(final URLStreamHandler urlStreamHandler) {
            this.urlStreamHandler = urlStreamHandler;
            return (B) this;
        }

        /**
         * Connection timeout setter.
         *
         * @param connectTimeoutMillis The connection timeout in milliseconds.
         * @return This instance
         */
        public final B connectTimeoutMillis(final int connectTimeoutMillis) {
            this.connectTimeoutMillis = connectTimeoutMillis;
            return (B) this;
        }

        /**
         * Read timeout setter.
         *
         * @param readTimeoutMillis The read timeout in milliseconds.
         * @return This instance
         */
        public final B readTimeoutMillis(final int readTimeoutMillis) {
            this.readTimeoutMillis = readTimeoutMillis;
            return (B) this;
        }

        /**
         * User agent setter.
         *
         * @param userAgent The user agent header to include in requests.
         * @return This instance
         */
        public final B userAgent(final String userAgent) {
            this.userAgent = userAgent;
            return (B) this;
        }

        /**
         * Builds the target object.
         *
         * @return the target object
         * @throws IllegalArgumentException if the object cannot be built with the input data
         */
        @Override
        public final T build() {
            // validate runs first so that newInstance, and through it the JDKHttpClient
            // constructor, sees the defaulted encoding and stream handler; build() is final, so
            // subclasses add checks by extending validate.
            validate();
            return newInstance();
        }

        /**
         * Fills defaults in place instead of rejecting input: a null, empty or whitespace-only
         * encoding (as judged by CommonUtils.isBlank) becomes UTF-8, and a null handler becomes
         * the static Handler shared by all clients. Overrides should call super so these defaults
         * still apply.
         */
        protected B validate() throws IllegalArgumentException {
            if (CommonUtils.isBlank(encoding)) {
                encoding = ENCODING;
            }

            if (null == urlStreamHandler) {
                urlStreamHandler = URL_STREAM_HANDLER;
            }

            return (B) this;
        }

        /**
         * Called only from build(), after validate(); Java5HttpClient.Builder implements it as new
         * Java5HttpClient(this), which chains to the JDKHttpClient(builder) constructor.
         */
        protected abstract T newInstance();

        protected String getEncoding() {
            return encoding;
        }

        protected SSLSocketFactoryWrapper getSslSocketFactory() {
            return sslSocketFactory;
        }

        protected HostnameVerifier getHostnameVerifier() {
            return hostnameVerifier;
        }

        protected URLStreamHandler getUrlStreamHandler() {
            return urlStreamHandler;
        }

        protected int getConnectTimeoutMillis() {
            return connectTimeoutMillis;
        }

        protected int getReadTimeoutMillis() {
            return readTimeoutMillis;
        }

        protected String getUserAgent() {
            return userAgent;
        }

    }

    // --------------------------
    // CLASS DATA
    // --------------------------

    /**
     * Logging end point.
     */
    private static final Logger LOG = LoggerFactory.getInstance().getLogger(JDKHttpClient.class);

    /**
     * The default URL Stream handler.
     */
    private static final URLStreamHandler URL_STREAM_HANDLER = new Handler();

    /**
     * The default encoding used for character transmission.
     */
    private static final String ENCODING = "UTF-8";

    // --------------------------
    // INSTANCE DATA
    // --------------------------

    /**
     * The character encoding to use for data transmission (UTF-8 by default).
     */
    private final String encoding;

    /**
     * The {@link eu.zalsatro.digit.ecas.util.httpclient.protocol.SSLSocketFactoryWrapper} used by this instance
     * to manage SSL Connections.
     */
    private final SSLSocketFactoryWrapper sslSocketFactory;

    /**
     * The {@link javax.net.ssl.HostnameVerifier} used to determine if the CN in the SubjectÂ´s DN presented
     * by the server matches the hostname used to connect to it.
     */
    private final HostnameVerifier hostnameVerifier;

    /**
     * The URL stream handler to use to open URL connections.
     */
    private final URLStreamHandler urlStreamHandler;

    /**
     * The connection timeout in milliseconds.
     */
    private final int connectTimeoutMillis;

    /**
     * The read timeout in milliseconds.
     */
    private final int readTimeoutMillis;

    /**
     * The user agent header to include in requests.
     */
    private final String userAgent;

    // --------------------------
    // CONSTRUCTORS
    // --------------------------

    protected JDKHttpClient(final JDKHttpBuilder<?, ?> builder) {
        // Copies the builder state as it stands, without checking it; build() has already run
        // validate, so encoding and urlStreamHandler are non-null for clients created through
        // build().
        this.encoding = builder.encoding;
        this.sslSocketFactory = builder.sslSocketFactory;
        this.hostnameVerifier = builder.hostnameVerifier;
        this.urlStreamHandler = builder.urlStreamHandler;
        this.connectTimeoutMillis = builder.connectTimeoutMillis;
        this.readTimeoutMillis = builder.readTimeoutMillis;
        this.userAgent = builder.userAgent;
    }

    // --------------------------
    // INSTANCE METHODS
    // --------------------------

    /**
     * <p>
     * Implementation of HTTP(S) connection using the configured
     * {@link eu.zalsatro.digit.ecas.util.httpclient.protocol.SSLSocketFactoryWrapper}.</p>
     *
     * @param method            the HTTP method used to communicate with the  given {@code url}
     * @param url               the URL to connect with the "HTTPS://" scheme
     * @param parameters        an optional list of parameters (used in POST calls)
     * @return the HttpResponse
     * @throws IllegalArgumentException if called with a null URL.
     * @throws SecurityException        if called with a NON-HTTPS URL.
     * @throws IOException              if an I/O occurs.
     * @throws IllegalStateException    if the <code>java.net.URLConnection</code>
     *                                  instance returned by the URL stream handler is NOT a
     *                                  <code>javax.net.ssl.HttpsURLConnection</code> instance.
     */
    HttpResponse connect(final String method, final String url, final NameValuePairIntf[] parameters) throws IOException {
        // Uses the socket factory fixed at build time; the four-argument overload lets a caller
        // substitute another wrapper for a single request.
        return connect(method, url, parameters, this.sslSocketFactory);
    }

    /**
     * <p>
     * Implementation of HTTP(S) connection. Use
     * {@link eu.zalsatro.digit.ecas.util.httpclient.protocol.SSLSocketFactoryWrapper}
     * to manage SSL configuration, protocols and certificates.</p>
     * <p>
     * If the server answers with an error and provides an error stream,
     * the error response is returned instead of throwing.</p>
     *
     * @param method            the HTTP method used to communicate with the  given {@code url}
     * @param url               the URL to connect with the "HTTPS://" scheme
     * @param parameters        an optional list of parameters (used in POST calls)
     * @param sslSocketFactory  <code>SSLSocketFactoryWrapper</code> instance specifying the
     *                          protocols and ciphersuites to use to construct SSL connections,
     *                          as well as the managed certificate.
     * @return the HttpResponse
     * @throws IllegalArgumentException if called with a null URL.
     * @throws SecurityException        if called with a NON-HTTPS URL.
     * @throws IOException              if an I/O occurs.
     * @throws IllegalStateException    if the <code>java.net.URLConnection</code>
     *                                  instance returned by the URL stream handler is NOT a
     *                                  <code>javax.net.ssl.HttpsURLConnection</code> instance.
     */
    HttpResponse connect(final String method, final String url, final NameValuePairIntf[] parameters,
                         final SSLSocketFactoryWrapper sslSocketFactory) throws IOException {
        // A null URL is rejected before any connection object exists, so nothing needs cleanup on
        // this path.
        if (null == url) {
            throw new IllegalArgumentException("The page cannot be empty");
        }

        if (!url.startsWith("https://")) {
            throw new SecurityException("ECAS can only be accessed using HTTPS");
        }

        // The debug level is sampled once so every logging decision in this call is consistent;
        // errorEnabled is only worked out when a close fails, and is then reused.
        final boolean debugEnabled = LOG.isDebugEnabled();
        boolean errorEnabled = false;

        HttpsURLConnection connection = null;

        String connectionId = "";

        InputStream responseInputStream = null;
        InputStream responseErrorStream = null;
        try {
            // Passing the handler explicitly makes URL use it instead of looking one up by
            // protocol, so the configured handler alone decides which connection class is created.
            final URLConnection conn = (new URL(null, url, this.urlStreamHandler)).openConnection();

            // Guards the cast below; a custom handler that returns a plain HTTP connection ends
            // the call here with IllegalStateException.
            if (!(conn instanceof HttpsURLConnection)) {
                throw new IllegalStateException("Unable to obtain a javax.net.ssl.HttpsURLConnection instance "
                        + "(got " + conn.getClass().getName() + " instead)");
            }

            connection = (HttpsURLConnection) conn;

            // The identity hash in hex, e.g. 1b6d3586, tags every log line of this request, so
            // interleaved requests on different threads can be told apart.
            connectionId = Integer.toHexString(System.identityHashCode(connection));
            if (debugEnabled) {
                LOG.debug("Connection " + connectionId + ": HTTP Request: \"" + method + "\" to URL \"" + url +
                        "\" with parameters \"" + Arrays.toString(parameters));
            }



            // All of these setters must run before connect(), since HttpsURLConnection refuses
            // changes once connected. Redirects are not followed, so a 3xx answer reaches the
            // caller as an ordinary response.
            connection.setAllowUserInteraction(false);
            connection.setDefaultUseCaches(false);
            connection.setUseCaches(false);
            // The per-call factory argument is installed, not the field, so the fallback chain in
            // connectWithFallback starts from whatever the caller passed.
            connection.setSSLSocketFactory(sslSocketFactory);
            connection.setHostnameVerifier(this.hostnameVerifier);
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod(method);
            connection.setDoInput(true);
            connection.setConnectTimeout(this.connectTimeoutMillis);
            connection.setReadTimeout(this.readTimeoutMillis);
            // we do not want any transformation on the data
            connection.setRequestProperty("Accept-Encoding", "identity;q=1.0, *;q=0");
            // Only XML is asked for, and caching or transformation by intermediaries is turned
            // off, so the body arrives byte for byte as the server sent it.
            connection.setRequestProperty("Accept", "text/xml");
            connection.setRequestProperty("Cache-Control", "no-cache,no-store,no-transform");
            connection.setRequestProperty("User-Agent", getUserAgent());

            // The normal path never calls disconnect; only the response streams are closed in the
            // finally block, so any socket reuse is left to the JDK.
            connection.setRequestProperty("Connection", "Keep-Alive");

            // A body is sent only when at least one parameter is given; a POST with null or empty
            // parameters goes out with no body and no Content-type header.
            if (null != parameters && parameters.length > 0) {
                connection.setDoOutput(true);

                // Compute the body length first so that fixed-length streaming mode can be used:
                final CountingOutputStream count = new CountingOutputStream();
                // The body is encoded once into a counting stream just to measure its byte length,
                // because fixed-length streaming needs the size before the output stream is
                // opened; e.g. (a,"1") and (b,"x y") encode as a=1&b=x+y, which is 9 bytes.
                writeBody(parameters, count);
                final long contentLength = count.getContentLength();
                // The declared length must match exactly what the second writeBody call writes, so
                // both passes must encode the same parameters in the same order and charset, or
                // the JDK fails the request.
                connection.setFixedLengthStreamingMode((int) contentLength);

                connection.setRequestProperty("Content-type",
                        "application/x-www-form-urlencoded;charset=" + this.encoding);

                // Connecting explicitly before getOutputStream lets the fallback loop retry the
                // handshake; getOutputStream on an unconnected connection would connect without
                // any fallback.
                connectWithFallback(connection, sslSocketFactory);

                OutputStream requestOutputStream = null;

                // The stream is closed in finally even when writing fails; a failure while closing
                // is only logged, so a write error, if any, is the one that propagates.
                try {
                    requestOutputStream = connection.getOutputStream();
                    writeBody(parameters, requestOutputStream);
                    requestOutputStream.flush();
                } finally {
                    if (null != requestOutputStream) {
                        try {
                            requestOutputStream.close();
                        } catch (final IOException ioe) {
                            // The assignment inside the condition records whether error logging is
                            // on; short-circuit evaluation skips it when debug is on, leaving
                            // errorEnabled false, which later checks tolerate because they test
                            // debugEnabled first.
                            if (debugEnabled || (errorEnabled = LOG.isErrorEnabled())) {
                                LOG.error("Connection " + connectionId + ": " + ioe.getMessage(), ioe);
                            }
                        }
                    }
                }

                // The body is encoded a third time solely for the debug log, because the streaming
                // request output cannot be read back.
                if (debugEnabled) {
                    // Re-encode the request body into a separate buffer for logging:
                    final FastByteArrayOutputStream debugStream = new FastByteArrayOutputStream();
                    writeBody(parameters, debugStream);
                    LOG.debug("Connection " + connectionId + ": HTTP Request body=" + debugStream.toString(this.encoding));
                }
            } else {
                connectWithFallback(connection, sslSocketFactory);
            }

            // For a 4xx or 5xx status getInputStream throws IOException, which sends control to
            // the catch block below, where an available error stream is turned into a normal
            // HttpResponse.
            responseInputStream = connection.getInputStream();

            // The body is read fully before status and headers are queried; those calls then work
            // on the response already received rather than starting another exchange.
            final byte[] responseBody = readResponseBytes(responseInputStream);

            final int responseCode = connection.getResponseCode();
            final String statusMessage = connection.getResponseMessage();
            final Map<String, List<String>> responseHeaders = connection.getHeaderFields();
            final HttpResponse httpResponse =
                    new HttpResponse(responseCode, statusMessage, responseHeaders, responseBody);
            if (debugEnabled) {
                LOG.debug("Connection " + connectionId + ": " + httpResponse);
            }

            return httpResponse;

        } catch (final IOException ioe) {
            // the connection is not yet opened when the URL itself is invalid
            responseErrorStream = null != connection ? connection.getErrorStream() : null;

            // When the server sent an error body, e.g. a 500 with an HTML page, it is read and
            // returned like a success so the caller can inspect the code; with no error stream
            // (connection refused, timeout, failed handshake, or a URL that could not even be
            // opened) the original exception is rethrown.
            if (null != responseErrorStream) {
                final byte[] responseBody = readResponseBytes(responseErrorStream);

                final int responseCode = connection.getResponseCode();
                final String statusMessage = connection.getResponseMessage();
                final Map<String, List<String>> responseHeaders = connection.getHeaderFields();
                return new HttpResponse(responseCode, statusMessage, responseHeaders, responseBody);
            } else {
                throw ioe;
            }
        } finally {
            // Both streams are closed in finally, so they are released on every path, including
            // the return from the catch block; close failures are logged and never replace the
            // result or the pending exception.
            if (null != responseInputStream) {
                try {
                    responseInputStream.close();
                } catch (final IOException ioe) {
                    if (debugEnabled || errorEnabled || (errorEnabled = LOG.isErrorEnabled())) {
                        LOG.error("Connection " + connectionId + ": " + ioe.getMessage(), ioe);
                    }
                }
            }
            if (null != responseErrorStream) {
                try {
                    responseErrorStream.close();
                } catch (final IOException ioe) {
                    if (debugEnabled || errorEnabled || LOG.isErrorEnabled()) {
                        LOG.error("Connection " + connectionId + ": " + ioe.getMessage(), ioe);
                    }
                }
            }
        }
    }

    /**
     * Reads fully from an InputStream, with pre-allocated buffer for highest efficiency.
     *
     * @param responseInputStream The input stream from which to read fully.
     * @return The {@code byte[]} read from the input stream.
     * @throws IOException If an I/O exception occurred.
     */
    private @NotNull
    byte[] readResponseBytes(final @NotNull InputStream responseInputStream)
            throws IOException {
        // 16 * 1024 = 16384 bytes is handed to InputStreamUtil.readFully as its preallocated
        // buffer size; the same helper reads both normal and error bodies, holding the whole body
        // in memory.
        return InputStreamUtil.readFully(responseInputStream, 16 * 1024);
    }

    /**
     * Writes the message body to the request output stream.
     *
     * @param parameters            an optional list of parameters (used in POST calls)
     * @param requestOutputStream   the output stream where to write the body
     * @throws IOException if an I/O exception occurs
     */
    private void writeBody(final NameValuePairIntf[] parameters, OutputStream requestOutputStream) throws IOException {
        // Produces application/x-www-form-urlencoded text: each name and value is URL-encoded in
        // the client's encoding and pairs are joined by '&'. A null pair or null name writes
        // nothing, and a null value writes the name and '=' only, e.g. (a,"1"),(b,null) gives
        // a=1&b=. The counting, request and debug streams are all fed by this method, so its
        // output must be the same on every call with the same input.
        if (null != parameters && parameters.length > 0) {
            for (int i = 0; i < parameters.length; i++) {
                if (null != parameters[i]) {
                    String parameterName = parameters[i].getName();
                    if (null != parameterName) {
                        if (i > 0) {
                            requestOutputStream.write("&".getBytes(this.encoding));
                        }

                        // URLEncoder turns spaces into '+' and percent-encodes reserved and
                        // non-ASCII characters through the given charset, e.g. é becomes %C3%A9 in
                        // UTF-8.
                        requestOutputStream.write(URLEncoder.encode(parameterName, this.encoding).getBytes(this.encoding));
                        requestOutputStream.write("=".getBytes(this.encoding));

                        String parameterValue = parameters[i].getValue();
                        if (null != parameterValue) {
                            requestOutputStream.write(URLEncoder.encode(parameterValue, this.encoding).getBytes(this.encoding));
                        }
                    }
                }
            }
        }
    }

    /**
     * Indicates if the connection fallback mechanism should be activated.
     *
     * @param ioe The exception to check
     * @return {@code true} if the connection fallback mechanism should be activated.
     */
    private boolean shouldFallback(final IOException ioe) {
        // Falls back on known protocol negotiation failures (SSL exceptions),
        // on aborted or reset socket writes, and on internal TLS errors.

        if (ioe instanceof SSLException || ioe.getCause() instanceof SSLException) {
            // The SSLException is taken from the exception itself or from its direct cause only;
            // deeper nesting is not examined.
            SSLException ssle = (ioe instanceof SSLException) ? (SSLException) ioe : (SSLException) ioe.getCause();

            // Messages are compared with equals, so any change in the wording of these
            // protocol-version and handshake errors stops them from triggering a fallback.
            if ("TLS Fatal error: Refusing the server TLS protocol version: 0.2".equals(ssle.getMessage())
                    || "Unsupported record version SSLv2Hello".equals(ssle.getMessage())
                    || "Received fatal alert: protocol_version".equals(ssle.getMessage())
                    || "Received fatal alert: handshake_failure(40)".equals(ssle.getMessage())
                    || "Received fatal alert: protocol_version(70)".equals(ssle.getMessage())) {
                return true;
            }
        } else {
            // Non-SSL failures fall back only on socket write aborts, resets or broken pipes,
            // matched by substring so surrounding text in the message does not matter, or on one
            // exact message for other exception types.
            String message = ioe.getMessage();
            if (ioe instanceof SocketException) {
                if (message.contains("Software caused connection abort")
                        || message.contains("Connection reset by peer: socket write error")
                        || message.contains("Broken pipe")) {
                    return true;
                }
            } else {
                if ("Internal TLS error, this could be an attack".equals(message)) {
                    return true;
                }
            }
        }

        // Everything else, such as a refused connection, an unknown host or a timeout, returns
        // false, so the caller rethrows the original exception.
        return false;
    }

    /**
     * <p>
     * This method does exactly the same as
     * {@link HttpsURLConnection#connect()}, except that it adds
     * a protocol fallback mechanism. See
     * {@link #shouldFallback(java.io.IOException)}
     * for information about exceptions that trigger the protocol
     * fallback mechanism.</p>
     *
     * @param connection The connection to use to connect.
     * @param sslSocketFactory The initial socket factory.
     * @throws IOException if the connection fails.
     */
    private void connectWithFallback(final HttpsURLConnection connection,
                                     final SSLSocketFactory sslSocketFactory
    ) throws IOException {
        // Typed as the plain SSLSocketFactory so the loop can carry on with whatever a wrapper
        // returns as its fallback; once the current factory is no longer a wrapper, the next
        // failure is rethrown, which ends the chain.
        SSLSocketFactory currentSSLSocketFactory = sslSocketFactory;
        while (true) {
            try {
                connection.connect();
                return;
            } catch (final IOException ioe) {
                // Each retry moves one step down the chain: wrapper A's fallback B is tried next,
                // then B's own fallback if B is itself a wrapper, until a connect succeeds, a
                // factory has no fallback, or the failure is not a fallback case.
                if (shouldFallback(ioe) && currentSSLSocketFactory instanceof SSLSocketFactoryWrapper) {
                    currentSSLSocketFactory =
                            ((SSLSocketFactoryWrapper) currentSSLSocketFactory).getFallbackSSLSocketFactory();

                    if (null != currentSSLSocketFactory) {
                        // The failed attempt is closed before the next factory is installed, and
                        // connect is retried on the same connection object, so every request
                        // setting made in connect is kept.
                        connection.disconnect();
                        connection.setSSLSocketFactory(currentSSLSocketFactory);
                    } else {
                        // no further fallback available
                        throw ioe;
                    }
                } else {
                    // not a fallback case
                    throw ioe;
                }
            }
        }
    }

    /**
     * Implementation of HTTP(S) connection returning the response body.
     *
     * @param method            the HTTP method used to communicate with the  given {@code url}
     * @param url               the URL to connect with the "HTTPS://" scheme
     * @param parameters        an optional list of parameters (used in POST calls)
     * @return the page body
     * @throws IllegalArgumentException if called with a null URL.
     * @throws SecurityException        if called with a NON-HTTPS URL.
     * @throws IOException              if an I/O error occurs.
     */
    String doConnect(final String method, final String url, final NameValuePairIntf[] parameters) throws IOException {
        // Returns only the body via getResponse(); the status is not checked, so an error page
        // returned by connect's catch path comes back here as ordinary text.
        return connect(method, url, parameters).getResponse();
    }

    /**
     * Implementation of HTTP(S) GET connection.  Uses this class's SSL protocols
     * and ciphers.
     *
     * @param url the URL to connect to
     * @return the page body
     * @throws IOException if an I/O error occurs.
     */
    String doGet(final String url) throws IOException {
        // Null parameters make connect skip the output path entirely, so a GET never carries a
        // body.
        return doConnect("GET", url, null);
    }

    /**
     * Implementation of HTTP(S) POST connection.  Uses this class's SSL protocols
     * and ciphers.
     *
     * @param url        the URL to connect to
     * @param parameters a list of parameters to pass to the server
     * @return the page body
     * @throws IOException if an I/O error occurs.
     */
    String doPost(final String url, final NameValuePairIntf[] parameters) throws IOException {
        return doConnect("POST", url, parameters);
    }

    /**
     * Implementation of HTTP(S) POST connection.  Uses this class's SSL protocols
     * and ciphers.
     *
     * @param url  the URL to connect to
     * @param form the form to pass to the server as request parameters.
     * @return the page body
     * @throws IOException if an I/O error occurs.
     */
    String doPost(final String url, final Form form) throws IOException {
        // A null or empty form converts to null, so this POST goes out without a body.
        return doPost(url, toNameValuePairArray(form));
    }

    /**
     * Implementation of global HTTP(S) GET connection. Uses this class's SSL protocols and ciphers.
     *
     * @param url the URL to connect to.
     * @return the Response instance.
     * @throws IllegalArgumentException If the url is null
     * @throws IllegalStateException    if the connection URL stream handler returns an invalid instance type.
     * @throws IOException              if an I/O Exception occurs.
     */
    HttpResponse get(final String url) throws IOException {
        return connect("GET", url, null);
    }

    int getConnectTimeoutMillis() {
        return this.connectTimeoutMillis;
    }

    HostnameVerifier getHostnameVerifier() {
        return this.hostnameVerifier;
    }

    int getReadTimeoutMillis() {
        return this.readTimeoutMillis;
    }

    SSLSocketFactoryWrapper getSslSocketFactory() {
        return this.sslSocketFactory;
    }

    String getUserAgent() {
        return this.userAgent;
    }

    /**
     * Implementation of global HTTP(S) POST connection. Uses this class's SSL protocols and ciphers.
     * If the parameters array is empty or null, no request body is sent.
     *
     * @param url        the URL to connect to.
     * @param parameters a list of parameters to pass to the server
     * @return the Response instance.
     * @throws IllegalArgumentException If the url is null
     * @throws IllegalStateException    if the connection URL stream handler returns an invalid instance type.
     * @throws IOException              if an I/O Exception occurs.
     */
    HttpResponse post(final String url, final NameValuePairIntf[] parameters) throws IOException {
        return connect("POST", url, parameters);
    }

    /**
     * Implementation of global HTTP(S) POST connection. Uses this class's SSL protocols and ciphers.
     * If the form is empty or null, no request body is sent.
     *
     * @param url  the URL to connect to.
     * @param form the form to pass to the server as request parameters.
     * @return the Response instance.
     * @throws IllegalArgumentException If the url is null
     * @throws IllegalStateException    if the connection URL stream handler returns an invalid instance type.
     * @throws IOException              if an I/O Exception occurs.
     */
    HttpResponse post(final String url, final Form form) throws IOException {
        return post(url, toNameValuePairArray(form));
    }

    // --------------------------
    // PRIVATE INSTANCE METHODS
    // --------------------------

    /**
     * Converts the supplied form information into a NameValuePair array.
     *
     * @param form The form instance to convert; if form is null or empty, null is returned.
     * @return The form as a NameValuePair array, or null if form is null or empty.
     */
    private NameValuePairIntf[] toNameValuePairArray(final Form form) {
        // Each value of a multi-valued parameter becomes its own pair under the same name, in the
        // order the form returns them, e.g. x with values 1 and 2 gives two pairs that writeBody
        // renders as x=1&x=2.
        if (null == form) {
            return null;
        }

        final List<NameValuePairIntf> parameters = new ArrayList<NameValuePairIntf>();

        for (String parameterName : form.getParameterNames()) {
            final List<String> parameterValues = form.getParameterValues(parameterName);
            for (String parameterValue : parameterValues) {
                parameters.add(new NameValuePair(parameterName, parameterValue));
            }
        }

        // An empty result becomes null rather than an empty array; connect treats both alike and
        // sends no body.
        if (parameters.isEmpty()) {
            return null;
        }

        return parameters.toArray(new NameValuePairIntf[parameters.size()]);
    }

}
