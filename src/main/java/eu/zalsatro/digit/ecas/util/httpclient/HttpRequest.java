/*
 * Describes one outgoing HTTP request as an immutable value: URL, method, headers, form parameters
 * or raw body, timeouts, chunk size, character encoding, TLS hooks and the URLStreamHandler. The
 * mutable Builder gathers these through chained setters. validate() checks the URL scheme and body
 * rules, and the private constructor fills in defaults. Those defaults are GET, UTF-8, and an http
 * or https handler chosen from the URL prefix. The constructor also copies headers, parameters and
 * content into read-only or private copies. Header names are canonicalised on entry, so every
 * lookup must go through the same HeaderCanonicalizer.
 */
package eu.zalsatro.digit.ecas.util.httpclient;

import eu.zalsatro.digit.ecas.util.Base64;
import eu.zalsatro.digit.ecas.util.Buildable;
import eu.zalsatro.digit.ecas.util.commons.lang.Arrays5;
import eu.zalsatro.digit.ecas.util.commons.lang.ByteCharConverter;
import eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils;

import java.io.IOException;
import java.net.URLStreamHandler;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import sun.net.www.protocol.http.Handler;

/**
 * HttpRequest contains the data required to make an HTTP request.
 */
public final class HttpRequest {
    /**
     * Method is an enum that defines the HTTP method that will be used for the related request.
     */
    public enum Method {
        /**
         * A DELETE HTTP request.
         */
        DELETE,
        /**
         * A HEAD HTTP request.
         */
        HEAD,
        /**
         * A GET HTTP request.
         */
        GET,
        /**
         * An OPTIONS HTTP request.
         */
        OPTIONS,
        /**
         * A POST HTTP request.
         */
        POST,
        /**
         * A PUT HTTP request.
         */
        PUT,
        /**
         * A TRACE HTTP request.
         */
        TRACE
    }

    /**
     * Builders are not thread-safe: headers and parameters are plain mutable collections changed
     * in place by each add call.
     */
    public static final class Builder implements Buildable<HttpRequest> {
        /**
         * The credentials are built as "username:password", or "username:" when the password is
         * null or empty. They are encoded to bytes in the given encoding and Base64-encoded. For
         * example, user bob with no password encodes the bytes of "bob:". An encoding failure is
         * rethrown as IllegalStateException.
         */
        private static String computeBasicAuthenticationValue(final char[] username,
                                                              final char[] password,
                                                              final String encoding) {
            CommonUtils.checkNotEmpty(username, "username");
            final char[] credentials;
            if (null == password || password.length == 0) {
                credentials = Arrays5.concat(username, new char[]{':'});
            } else {
                credentials = Arrays5.concat(username, new char[]{':'}, password);
            }
            final byte[] bytes;
            try {
                bytes = ByteCharConverter.charArrayToByteArray(credentials, encoding);
            } catch (IOException ioe) {
                throw new IllegalStateException("Unable to encode username/password characters in encoding: \"" + encoding + "\": " + ioe, ioe);
            }
            return String.valueOf(Base64.encode(bytes));
        }
        @Nullable private String characterEncoding;
        /**
         * -1 is the untouched default for this and both timeouts. It is copied unchanged into the
         * request, and no range check is applied to any of them.
         */
        private int chunkSize = -1;
        private int connectTimeoutMillis = -1;

        /**
         * Keys are canonical header names. Each value set keeps insertion order and drops a
         * repeated identical value.
         */
        private final Map<String, Set<String>> headers = new LinkedHashMap<String, Set<String>>();

        @Nullable private HostnameVerifier hostnameVerifier;
        @Nullable private Method method;

        /**
         * Kept in insertion order. Whether duplicates collapse depends on HttpParameter's equals.
         */
        private final Set<HttpParameter> parameters = new LinkedHashSet<HttpParameter>();
        // in milliseconds
        private int readTimeoutMillis = -1;
        @Nullable private SSLSocketFactory sslSocketFactory;
        @Nullable private String url;
        @Nullable private URLStreamHandler urlStreamHandler;
        @Nullable private String userAgent;
        @Nullable private byte[] content;

        public Builder() {
        }

        public Builder(@NotNull final String url) {
            CommonUtils.checkNotBlank(url, "url");
            this.url = url;
        }

        /**
         * Each header value set is copied so later addHeader calls on either builder stay
         * separate. Handlers, verifier and socket factory are shared references.
         */
        public Builder(@NotNull final Builder copy) {
            CommonUtils.checkNotNull(copy, "copy");
            this.characterEncoding = copy.characterEncoding;
            this.chunkSize = copy.chunkSize;
            this.connectTimeoutMillis = copy.connectTimeoutMillis;
            for (final Map.Entry<String, Set<String>> headerEntry : copy.headers.entrySet()) {
                this.headers.put(headerEntry.getKey(), new LinkedHashSet<String>(headerEntry.getValue()));
            }
            this.hostnameVerifier = copy.hostnameVerifier;
            this.method = copy.method;
            this.parameters.addAll(copy.parameters);
            this.readTimeoutMillis = copy.readTimeoutMillis;
            this.sslSocketFactory = copy.sslSocketFactory;
            this.url = copy.url;
            this.urlStreamHandler = copy.urlStreamHandler;
            this.userAgent = copy.userAgent;
            this.content = copy.content;
        }

        public Builder(@NotNull final HttpRequest copy) {
            CommonUtils.checkNotNull(copy, "copy");
            this.characterEncoding = copy.characterEncoding;
            this.chunkSize = copy.chunkSize;
            this.connectTimeoutMillis = copy.connectTimeoutMillis;
            // the request's header sets are unmodifiable, so copy them into mutable ones
            for (final Map.Entry<String, Set<String>> headerEntry : copy.headers.entrySet()) {
                this.headers.put(headerEntry.getKey(), new LinkedHashSet<String>(headerEntry.getValue()));
            }
            this.hostnameVerifier = copy.hostnameVerifier;
            this.method = copy.method;
            this.parameters.addAll(copy.parameters);
            this.readTimeoutMillis = copy.readTimeoutMillis;
            this.sslSocketFactory = copy.sslSocketFactory;
            this.url = copy.url;
            this.urlStreamHandler = copy.urlStreamHandler;
            this.userAgent = copy.userAgent;
            this.content = copy.content;
        }

        /**
         * The encoding must already be set, because it decides how the credential characters
         * become bytes. Calling this twice adds a second Authorization value rather than replacing
         * the first.
         */
        public Builder addBasicAuthentication(final char[] username,
                                              final char[] password) {
            if (null == characterEncoding) {
                throw new IllegalStateException("characterEncoding must be set prior to invoking this method");
            }
            return addHeader(HttpRequestHeader.AUTHORIZATION, "Basic " + computeBasicAuthenticationValue(username, password, characterEncoding));
        }

        /**
         * The given encoding also becomes the request's characterEncoding, which stays set after
         * this call returns.
         */
        public Builder addBasicAuthentication(final char[] username,
                                              final char[] password,
                                              final String characterEncoding) {
            CommonUtils.checkNotBlank(username, "username");
            CommonUtils.checkNotBlank(characterEncoding, "characterEncoding");
            characterEncoding(characterEncoding);
            return addBasicAuthentication(username, password);
        }

        /**
         * Names that canonicalise to the same key share one value set. So adding the same header
         * twice under differently written names merges the values, and an identical value is kept
         * once.
         */
        public Builder addHeader(final String name,
                                 final String value) {
            CommonUtils.checkNotBlank(name, "name");
            CommonUtils.checkNotNull(value, "value");

            final String canonicalName = HeaderCanonicalizer.INSTANCE.canonicalize(name);

            Set<String> values = this.headers.get(canonicalName);
            if (null == values) {
                values = new LinkedHashSet<String>();
                this.headers.put(canonicalName, values);
            }

            values.add(value);

            return this;
        }

        /**
         * Delegates with the header's name, so typed and string headers end up under the same
         * canonical key.
         */
        public Builder addHeader(final HttpHeader header,
                                 final String value) {
            CommonUtils.checkNotNull(header, "header");
            CommonUtils.checkNotNull(value, "value");
            return addHeader(header.getName(), value);
        }

        public Builder addParameter(final String name,
                                    final String value) {
            CommonUtils.checkNotBlank(name, "name");
            // note: value can be null

            parameters.add(new HttpParameter(name, value));
            return this;
        }

        /**
         * validate() runs first, so the constructor only ever sees a non-blank URL.
         */
        @Override
        public HttpRequest build() {
            validate();

            return new HttpRequest(this);
        }

        /**
         * Blank values are rejected here, and a null field means UTF-8 at build time.
         */
        public Builder characterEncoding(final String characterEncoding) {
            CommonUtils.checkNotBlank(characterEncoding, "characterEncoding");
            this.characterEncoding = characterEncoding;
            return this;
        }

        public Builder chunkSize(final int chunkSize) {
            this.chunkSize = chunkSize;
            return this;
        }

        public Builder connectTimeoutMillis(final int connectTimeoutMillis) {
            this.connectTimeoutMillis = connectTimeoutMillis;
            return this;
        }

        /**
         * Empty or null content is rejected. The array is held by reference until build() copies
         * it, so changes before build() are seen.
         */
        public Builder content(byte[] content) {
            CommonUtils.checkNotEmpty(content, "content");
            this.content = content;
            return this;
        }

        public Builder hostnameVerifier(final HostnameVerifier hostnameVerifier) {
            this.hostnameVerifier = hostnameVerifier;
            return this;
        }

        /**
         * Null is allowed and means GET in the built request.
         */
        public Builder method(final Method method) {
            this.method = method;
            return this;
        }

        public Builder readTimeoutMillis(final int readTimeoutMillis) {
            this.readTimeoutMillis = readTimeoutMillis;
            return this;
        }

        public Builder sslSocketFactory(final SSLSocketFactory sslSocketFactory) {
            this.sslSocketFactory = sslSocketFactory;
            return this;
        }

        /**
         * Blank URLs fail immediately, and the scheme is only checked in validate().
         */
        public Builder url(final String url) {
            CommonUtils.checkNotBlank(url, "url");
            this.url = url;
            return this;
        }

        /**
         * A custom handler lifts the http/https prefix rule in both validate() and the
         * constructor.
         */
        public Builder urlStreamHandler(final URLStreamHandler urlStreamHandler) {
            this.urlStreamHandler = urlStreamHandler;
            return this;
        }

        public Builder userAgent(final String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        private void validate() throws IllegalArgumentException {
            CommonUtils.checkNotBlank(url, "url");

            if (null == urlStreamHandler) {
                if (!url.startsWith("https://") && !url.startsWith("http://")) {
                    throw new IllegalArgumentException("unknown protocol in url \"" + url + "\"");
                }
            }

            if (CommonUtils.isNotEmpty(content)) {
                if (!parameters.isEmpty()) {
                    throw new IllegalArgumentException("Cannot have both a content and parameters");
                }
                if (!headers.containsKey(HeaderCanonicalizer.INSTANCE.canonicalize(HttpGeneralOrEntityHeader.CONTENT_TYPE.getName()))) {
                    throw new IllegalArgumentException("Cannot have a custom content without specifying the Content-Type header");
                }
            }
        }
    }

    /**
     * Its name() supplies the request's encoding when the builder leaves it null.
     */
    public static final Charset DEFAULT_HTTP_CHARACTER_ENCODING = Charset.forName("UTF-8");

    /**
     * One handler instance per scheme is shared by every request that does not supply its own.
     */
    private static final URLStreamHandler HTTP_URL_STREAM_HANDLER = new Handler();
    private static final URLStreamHandler HTTPS_URL_STREAM_HANDLER = new sun.net.www.protocol.https.Handler();

    /**
     * @return a new builder.
     */
    @NotNull
    public static Builder builder() {
        return new Builder();
    }

    /**
     * @return a new builder.
     */
    @NotNull
    public static Builder builder(@NotNull final String url) {
        return new Builder(url);
    }

    /**
     * @return a new builder.
     */
    @NotNull
    public static Builder builder(@NotNull final Builder copy) {
        return new Builder(copy);
    }

    /**
     * @return a new builder.
     */
    @NotNull
    public static Builder builder(@NotNull final HttpRequest copy) {
        return new Builder(copy);
    }

    private final String characterEncoding;
    private final int chunkSize;
    private final int connectTimeoutMillis;
    private final Map<String, Set<String>> headers;
    private final HostnameVerifier hostnameVerifier;
    private final Method method;

    private final Set<HttpParameter> parameters;
    private final int readTimeoutMillis;
    private final SSLSocketFactory sslSocketFactory;
    private final String url;
    private final URLStreamHandler urlStreamHandler;
    private final String userAgent;

    private final byte[] content;

    /**
     * Only build() calls this, after validate() has accepted the URL and body rules.
     */
    private HttpRequest(final Builder builder) {
        if (null == builder.method) {
            this.method = Method.GET;
        } else {
            this.method = builder.method;
        }

        // The prefix checks match the ones in validate(), so the handler chosen here agrees with
        // the scheme that was accepted.
        if (null == builder.urlStreamHandler) {
            if (builder.url.startsWith("https://")) {
                this.urlStreamHandler = HTTPS_URL_STREAM_HANDLER;
            } else if (builder.url.startsWith("http://")) {
                this.urlStreamHandler = HTTP_URL_STREAM_HANDLER;
            } else {
                throw new IllegalArgumentException("unknown protocol in url \"" + builder.url + "\"");
            }
        } else {
            this.urlStreamHandler = builder.urlStreamHandler;
        }

        if (null == builder.characterEncoding) {
            this.characterEncoding = DEFAULT_HTTP_CHARACTER_ENCODING.name();
        } else {
            this.characterEncoding = builder.characterEncoding;
        }

        this.chunkSize = builder.chunkSize;
        this.connectTimeoutMillis = builder.connectTimeoutMillis;

        // Each value set is copied and wrapped read-only, and the map is wrapped too. Later
        // builder changes cannot reach the request.
        final Map<String, Set<String>> tmpHeaders = new LinkedHashMap<String, Set<String>>();
        for (final Map.Entry<String, Set<String>> headerEntry : builder.headers.entrySet()) {
            final String name = headerEntry.getKey();
            final Set<String> values = headerEntry.getValue();
            tmpHeaders.put(name, Collections.unmodifiableSet(new LinkedHashSet<String>(values)));
        }
        this.headers = Collections.unmodifiableMap(tmpHeaders);

        this.hostnameVerifier = builder.hostnameVerifier;

        // Requests without parameters share the empty set constant instead of allocating one.
        if (builder.parameters.isEmpty()) {
            this.parameters = Collections.emptySet();
        } else {
            this.parameters = Collections.unmodifiableSet(new LinkedHashSet<HttpParameter>(builder.parameters));
        }

        // The body is copied into a new array owned by this request. A missing body is stored as
        // null.
        if (CommonUtils.isNotEmpty(builder.content)) {
            final byte[] bytes = new byte[builder.content.length];
            System.arraycopy(builder.content, 0, bytes, 0, bytes.length);
            this.content = bytes;
        } else {
            this.content = null;
        }

        this.readTimeoutMillis = builder.readTimeoutMillis;
        this.sslSocketFactory = builder.sslSocketFactory;
        this.url = builder.url;
        this.userAgent = builder.userAgent;
    }

    public String getCharacterEncoding() {
        return characterEncoding;
    }

    public int getChunkSize() {
        return chunkSize;
    }

    public int getConnectTimeoutMillis() {
        return connectTimeoutMillis;
    }

    /**
     * Null when no body was set. Otherwise it is the array the constructor copied.
     */
    public byte[] getContent() {
        return content;
    }

    /**
     * Neither the map nor its value sets can be modified, and keys are in canonical form.
     */
    public Map<String, Set<String>> getHeaders() {
        return headers;
    }

    public HostnameVerifier getHostnameVerifier() {
        return hostnameVerifier;
    }

    public Method getMethod() {
        return method;
    }

    public Set<HttpParameter> getParameters() {
        return parameters;
    }

    public int getReadTimeoutMillis() {
        return readTimeoutMillis;
    }

    public SSLSocketFactory getSslSocketFactory() {
        return sslSocketFactory;
    }

    public String getUrl() {
        return url;
    }
    /**
     * Never null: it is either the builder's handler or one of the two shared defaults.
     */
    public URLStreamHandler getUrlStreamHandler() {
        return urlStreamHandler;
    }
    public String getUserAgent() {
        return userAgent;
    }

}
