package eu.zalsatro.digit.ecas.util.httpclient;

import eu.zalsatro.digit.ecas.util.Base64;
import eu.zalsatro.digit.ecas.util.Buildable;
import eu.zalsatro.digit.ecas.util.commons.lang.Arrays5;
import eu.zalsatro.digit.ecas.util.commons.lang.ByteCharConverter;
import eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils;

import java.io.IOException;
import java.net.URLStreamHandler;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

import org.jetbrains.annotations.NotNull;

/**
 * Immutable request built only through Builder. Headers, parameters and content are copied at
 * build time, so later builder calls do not change it.
 */
public final class HttpRequest
{

	/**
	 * The character encoding used when none has been set on the builder.
	 *
	 * @see #content
	 */
	public static final Charset DEFAULT_HTTP_CHARACTER_ENCODING = Charset.forName("UTF-8");

	/**
	 * A single handler instance is shared by every request that does not set its own handler.
	 */
	private static final URLStreamHandler HTTP_URL_STREAM_HANDLER = new sun.net.www.protocol.http.Handler();

	private static final URLStreamHandler HTTPS_URL_STREAM_HANDLER = new sun.net.www.protocol.https.Handler();

	@NotNull
	public static Builder builder() {
		return new Builder();
	}

	@NotNull
	public static Builder builder(@NotNull String url) {
		return new Builder(url);
	}

	@NotNull
	public static Builder builder(@NotNull Builder copy) {
		return new Builder(copy);
	}

	@NotNull
	public static Builder builder(@NotNull HttpRequest copy) {
		return new Builder(copy);
	}

	/**
	 * Accept an empty body for this request query
	 */
	private final boolean emptyBodyAccepted;

	/**
	 * Set the encoding to use for the data in the body request content.
	 *
	 * @see #DEFAULT_HTTP_CHARACTER_ENCODING
	 */
	private final String characterEncoding;

	/**
	 * Set the size of the chunk (in bytes).
	 */
	private final int chunkSize;

	/**
	 * Set the connect timeout (in milliseconds).
	 */
	private final int connectTimeoutMillis;

	private final byte[] content;

	/**
	 * Set the headers to be used for the HTTP request.
	 */
	private final Map<String, Set<String>> headers;

	/**
	 * Set the hostname verifier for the URL connection.
	 */
	private final HostnameVerifier hostnameVerifier;

	/**
	 * Set the HTTP request method.
	 */
	private final Method method;

	/**
	 * Set the HTTP request parameters.
	 */
	private final Set<HttpParameter> parameters;

	/**
	 * Set the read timeout (in milliseconds).
	 */
	private final int readTimeoutMillis;

	/**
	 * Sets the SSL socket factory for the URL connection.
	 */
	private final SSLSocketFactory sslSocketFactory;

	/**
	 * Sets the URL parameter value for the request.
	 */
	private final String url;

	/**
	 * Set the URL stream handler for the URL connection.
	 */
	private final URLStreamHandler urlStreamHandler;

	/**
	 * Set the user-agent string for the request.
	 */
	private final String userAgent;

	/**
	 * @see Builder#Builder()
	 */
	private HttpRequest(Builder builder) {
		// defaults to GET
		if (null == builder.method) {
			this.method = Method.GET;
		} else {
			this.method = builder.method;
		}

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

		// the rest is a POJO
		this.emptyBodyAccepted = builder.emptyBodyAccepted;
		// Only the built request falls back to UTF-8. The builder field stays null, which
		// addBasicAuthentication(char[], char[]) rejects.
		if (null == builder.characterEncoding) {
			this.characterEncoding = DEFAULT_HTTP_CHARACTER_ENCODING.name();
		} else {
			this.characterEncoding = builder.characterEncoding;
		}
		this.chunkSize = builder.chunkSize;
		this.connectTimeoutMillis = builder.connectTimeoutMillis;

		// Both the map and each value set are copied and made unmodifiable, and insertion order is
		// kept. Headers added to the builder afterwards therefore do not show up here.
		final Map<String, Set<String>> tmpHeaders = new LinkedHashMap<>();
		for (final Map.Entry<String, Set<String>> headerEntry : builder.headers.entrySet()) {
			final String name = headerEntry.getKey();
			final Set<String> values = headerEntry.getValue();
			tmpHeaders.put(name, Collections.unmodifiableSet(new LinkedHashSet<String>(values)));
		}
		this.headers = Collections.unmodifiableMap(tmpHeaders);
		this.hostnameVerifier = builder.hostnameVerifier;

		// An empty builder set maps to the shared immutable empty set.
		if (builder.parameters.isEmpty()) {
			this.parameters = Collections.emptySet();
		} else {
			this.parameters = Collections.unmodifiableSet(new LinkedHashSet<>(builder.parameters));
		}

		// A null or empty body is stored as null, never as an empty array. The copy keeps the
		// request independent of the caller's array.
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

	/**
	 * Get the encoding to use for the data in the body request content.
	 *
	 * @return the encoding
	 * @see #DEFAULT_HTTP_CHARACTER_ENCODING
	 */
	public String getCharacterEncoding()
	{
		return this.characterEncoding;
	}

	/**
	 * Get the size of the chunk (in bytes).
	 *
	 * @return the chunkSize
	 */
	public int getChunkSize()
	{
		return this.chunkSize;
	}

	/**
	 * Get the connect timeout (in milliseconds).
	 *
	 * @return the connectTimeoutMillis
	 */
	public int getConnectTimeoutMillis()
	{
		return this.connectTimeoutMillis;
	}

	/**
	 * This returns the stored array itself, so writing into it changes this request's equals and
	 * hashCode.
	 */
	public byte[] getContent()
	{
		return content;
	}

	/**
	 * Get the headers to be used for the HTTP request.
	 *
	 * @return the headers
	 */
	public Map<String, Set<String>> getHeaders()
	{
		return this.headers;
	}

	/**
	 * Get the hostname verifier for the URL connection.
	 *
	 * @return the hostnameVerifier
	 */
	public HostnameVerifier getHostnameVerifier()
	{
		return this.hostnameVerifier;
	}

	/**
	 * Get the HTTP request method.
	 *
	 * @return the method
	 */
	public Method getMethod()
	{
		return this.method;
	}

	/**
	 * Get the HTTP request parameters.
	 *
	 * @return the parameters
	 */
	public Set<HttpParameter> getParameters()
	{
		return this.parameters;
	}

	/**
	 * Get the read timeout (in milliseconds).
	 *
	 * @return the readTimeoutMillis
	 */
	public int getReadTimeoutMillis()
	{
		return this.readTimeoutMillis;
	}

	/**
	 * Get the SSL socket factory for the URL connection.
	 *
	 * @return The SSL socket factory.
	 */
	public SSLSocketFactory getSslSocketFactory()
	{
		return this.sslSocketFactory;
	}

	/**
	 * Get the URL parameter value for the request.
	 *
	 * @return the url
	 */
	public String getUrl()
	{
		return this.url;
	}

	/**
	 * Get the URL stream handler for the URL connection.
	 *
	 * @return the urlStreamHandler
	 */
	public URLStreamHandler getUrlStreamHandler()
	{
		return this.urlStreamHandler;
	}

	/**
	 * Get the user-agent string for the request.
	 *
	 * @return the userAgent
	 */
	public String getUserAgent()
	{
		return this.userAgent;
	}

	/**
	 * Indicates if this request accepts a query without body. Default <code>false</code>.
	 *
	 * @return <code>true</code> if empty body is accepted
	 */
	public boolean isEmptyBodyAccepted()
	{
		return this.emptyBodyAccepted;
	}

	/**
	 * Content is compared by its bytes. Verifier, socket factory and stream handler are compared
	 * with their own equals, which is often identity.
	 */
	@Override
	public boolean equals(final Object o)
	{
		if (this == o) {
			return true;
		}
		if (!(o instanceof HttpRequest)) {
			return false;
		}
		final HttpRequest that = (HttpRequest) o;
		if (this.emptyBodyAccepted != that.emptyBodyAccepted) {
			return false;
		}
		if (this.chunkSize != that.chunkSize) {
			return false;
		}
		if (this.connectTimeoutMillis != that.connectTimeoutMillis) {
			return false;
		}
		if (this.readTimeoutMillis != that.readTimeoutMillis) {
			return false;
		}
		if (this.characterEncoding != null ? !this.characterEncoding.equals(that.characterEncoding) : that.characterEncoding != null) {
			return false;
		}
		if (!Arrays.equals(this.content, that.content)) {
			return false;
		}
		if (this.headers != null ? !this.headers.equals(that.headers) : that.headers != null) {
			return false;
		}
		if (this.hostnameVerifier != null ? !this.hostnameVerifier.equals(that.hostnameVerifier) : that.hostnameVerifier != null) {
			return false;
		}
		if (this.method != that.method) {
			return false;
		}
		if (this.parameters != null ? !this.parameters.equals(that.parameters) : that.parameters != null) {
			return false;
		}
		if (this.sslSocketFactory != null ? !this.sslSocketFactory.equals(that.sslSocketFactory) : that.sslSocketFactory != null) {
			return false;
		}
		if (this.url != null ? !this.url.equals(that.url) : that.url != null) {
			return false;
		}
		if (this.urlStreamHandler != null ? !this.urlStreamHandler.equals(that.urlStreamHandler) : that.urlStreamHandler != null) {
			return false;
		}
		return this.userAgent != null ? this.userAgent.equals(that.userAgent) : that.userAgent == null;
	}

	@Override
	public int hashCode()
	{
		// Uses the same fields as equals, with content hashed by its bytes, so equal requests hash
		// alike.
		int result = this.emptyBodyAccepted ? 1 : 0;
		result = 31 * result + (this.characterEncoding != null ? this.characterEncoding.hashCode() : 0);
		result = 31 * result + this.chunkSize;
		result = 31 * result + this.connectTimeoutMillis;
		result = 31 * result + Arrays.hashCode(this.content);
		result = 31 * result + (this.headers != null ? this.headers.hashCode() : 0);
		result = 31 * result + (this.hostnameVerifier != null ? this.hostnameVerifier.hashCode() : 0);
		result = 31 * result + (this.method != null ? this.method.hashCode() : 0);
		result = 31 * result + (this.parameters != null ? this.parameters.hashCode() : 0);
		result = 31 * result + this.readTimeoutMillis;
		result = 31 * result + (this.sslSocketFactory != null ? this.sslSocketFactory.hashCode() : 0);
		result = 31 * result + (this.url != null ? this.url.hashCode() : 0);
		result = 31 * result + (this.urlStreamHandler != null ? this.urlStreamHandler.hashCode() : 0);
		result = 31 * result + (this.userAgent != null ? this.userAgent.hashCode() : 0);
		return result;
	}

	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder("HttpRequest{");
		sb.append("emptyBodyAccepted=").append(this.emptyBodyAccepted);
		sb.append(", characterEncoding='").append(this.characterEncoding).append('\'');
		sb.append(", chunkSize=").append(this.chunkSize);
		sb.append(", connectTimeoutMillis=").append(this.connectTimeoutMillis);
		// Only the body length is printed, not its bytes.
		if (null != this.content) {
			sb.append(", content size: ").append(this.content.length).append(" bytes");
		}
		sb.append(", headers=").append(this.headers);
		sb.append(", hostnameVerifier=").append(this.hostnameVerifier);
		sb.append(", method=").append(this.method);
		sb.append(", parameters=").append(this.parameters);
		sb.append(", readTimeoutMillis=").append(this.readTimeoutMillis);
		sb.append(", sslSocketFactory=").append(this.sslSocketFactory);
		sb.append(", url='").append(this.url).append('\'');
		sb.append(", urlStreamHandler=").append(this.urlStreamHandler);
		sb.append(", userAgent='").append(this.userAgent).append('\'');
		sb.append('}');
		return sb.toString();
	}

	public enum Method
	{
		DELETE, GET, HEAD, OPTIONS, PATCH, POST, PUT, TRACE
	}

	/**
	 * Mutable and not synchronized. Each setter returns this for chaining, and build() may be
	 * called repeatedly to get independent snapshots.
	 */
	public static final class Builder implements Buildable<HttpRequest>
	{

		/**
		 * The value is the Base64 of "username:password" encoded in the given charset. With a null
		 * or empty password it encodes "username:", for example "user:". An encoding failure
		 * surfaces as IllegalStateException.
		 */
		private static String computeBasicAuthenticationValue(final char[] username, final char[] password, final String encoding) {
			CommonUtils.checkNotEmpty(username, "username");
			final char[] credentials;
			if ((null == password) || (password.length == 0)) {
				credentials = Arrays5.concat(username, new char[]{':'});
			} else {
				credentials = Arrays5.concat(username, new char[]{':'}, password);
			}
			final byte[] bytes;
			try {
				bytes = ByteCharConverter.charArrayToByteArray(credentials, encoding);
			} catch (final IOException ioe) {
				throw new IllegalStateException("Unable to encode username/password characters in encoding: \"" + encoding + "\": " + ioe, ioe);
			}
			return String.valueOf(Base64.encode(bytes));
		}

		/**
		 * Accept an empty body for this request query
		 */
		private boolean emptyBodyAccepted;

		/**
		 * Set the encoding to use for the data in the body request content.
		 *
		 * @see HttpRequest#DEFAULT_HTTP_CHARACTER_ENCODING
		 */
		private String characterEncoding;

		/**
		 * Set the size of the chunk (in bytes).
		 */
		private int chunkSize = -1;

		/**
		 * Set the connect timeout (in milliseconds).
		 */
		private int connectTimeoutMillis = -1;

		private byte[] content;

		/**
		 * Set the headers to be used for the HTTP request.
		 */
		private final Map<String, Set<String>> headers = new LinkedHashMap<String, Set<String>>();

		/**
		 * Set the hostname verifier for the URL connection.
		 */
		private HostnameVerifier hostnameVerifier;

		/**
		 * Set the HTTP request method.
		 */
		private Method method;

		/**
		 * Set the HTTP request parameters.
		 */
		private final Set<HttpParameter> parameters = new LinkedHashSet<>();

		/**
		 * Set the read timeout (in milliseconds).
		 */
		private int readTimeoutMillis = -1;

		/**
		 * Set the SSL socket factory for the URL connection.
		 */
		private SSLSocketFactory sslSocketFactory;

		/**
		 * Set the URL parameter value for the request.
		 */
		private String url;

		/**
		 * Set the URL stream handler for the URL connection.
		 */
		private URLStreamHandler urlStreamHandler;

		/**
		 * Set the user-agent string for the request.
		 */
		private String userAgent;

		public Builder()
		{
		}

		/**
		 * A blank url fails here rather than at build().
		 */
		public Builder(@NotNull final String url)
		{
			CommonUtils.checkNotBlank(url, "url");
			this.url = url;
		}

		/**
		 * Header value sets are copied, so adding headers to either builder leaves the other
		 * alone. The content array is shared by reference until build() copies it.
		 */
		public Builder(@NotNull final Builder copy)
		{
			CommonUtils.checkNotNull(copy, "copy");

			this.emptyBodyAccepted = copy.emptyBodyAccepted;
			this.characterEncoding = copy.characterEncoding;
			this.chunkSize = copy.chunkSize;
			this.connectTimeoutMillis = copy.connectTimeoutMillis;
			// copy the value sets so that adding headers does not affect the source
			for (final Map.Entry<String, Set<String>> headerEntry : copy.headers.entrySet()) {
				this.headers.put(headerEntry.getKey(), new LinkedHashSet<>(headerEntry.getValue()));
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
		 * The request holds resolved values: the method is never null, the encoding is never null
		 * and the handler is already chosen. A later url() with another scheme therefore keeps the
		 * copied handler.
		 */
		public Builder(@NotNull final HttpRequest copy)
		{
			CommonUtils.checkNotNull(copy, "copy");

			this.emptyBodyAccepted = copy.emptyBodyAccepted;
			this.characterEncoding = copy.characterEncoding;
			this.chunkSize = copy.chunkSize;
			this.connectTimeoutMillis = copy.connectTimeoutMillis;
			// the request holds unmodifiable value sets: copy them into mutable ones
			for (final Map.Entry<String, Set<String>> headerEntry : copy.headers.entrySet()) {
				this.headers.put(headerEntry.getKey(), new LinkedHashSet<>(headerEntry.getValue()));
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
		 * Requires an explicitly set characterEncoding. Each call adds another Authorization
		 * value, because header values accumulate.
		 */
		public Builder addBasicAuthentication(final char[] username, final char[] password) {
			if (null == characterEncoding) {
				throw new IllegalStateException("characterEncoding must be set prior to invoking this method");
			}
			return addHeader(HttpRequestHeader.AUTHORIZATION, "Basic " + Builder.computeBasicAuthenticationValue(username, password, characterEncoding));
		}

		/**
		 * Changing the encoding here also changes the encoding recorded for the body content.
		 */
		public Builder addBasicAuthentication(final char[] username, final char[] password, final String characterEncoding) {
			CommonUtils.checkNotBlank(username, "username");
			CommonUtils.checkNotBlank(characterEncoding, "characterEncoding");
			characterEncoding(characterEncoding);
			return addBasicAuthentication(username, password);
		}

		/**
		 * Adds a value to the header with the given (canonicalized) name; values for the same name accumulate.
		 *
		 * @param name  the header name
		 * @param value the header value
		 * @return this builder instance
		 */
		public Builder addHeader(final String name, final String value) {
			CommonUtils.checkNotBlank(name, "name");
			CommonUtils.checkNotNull(value, "value");

			// Canonicalizing merges differently spelled names into one entry. Values form an
			// ordered set, so adding the same value twice keeps one copy.
			final String canonicalName = HeaderCanonicalizer.INSTANCE.canonicalize(name);
			Set<String> values = this.headers.get(canonicalName);
			if (null == values) {
				values = new LinkedHashSet<>();
				this.headers.put(canonicalName, values);
			}
			values.add(value);
			return this;
		}

		/**
		 * @param header the HTTP header
		 * @param value  the header value
		 * @return this builder instance
		 * @see #addHeader(String, String)
		 */
		public Builder addHeader(final HttpHeader header, final String value) {
			CommonUtils.checkNotNull(header, "header");
			CommonUtils.checkNotNull(value, "value");

			// Routed through the String overload so the name is canonicalized the same way.
			return addHeader(header.getName(), value);
		}

		/**
		 * @param name  the name of the HTTP parameter to add
		 * @param value the value
		 * @return this builder instance
		 */
		public Builder addParameter(final String name, final String value) {
			CommonUtils.checkNotBlank(name, "name");

			// The value is not checked and may be null. An HttpParameter equal to one already
			// present is not added again.
			this.parameters.add(new HttpParameter(name, value));
			return this;
		}

		@Override
		public HttpRequest build()
		{
			// Must run first: the constructor dereferences url and assumes its scheme was already
			// checked.
			validate();
			return new HttpRequest(this);
		}

		/**
		 * Define if this request accepts a query without body. Default <code>false</code>.
		 *
		 * @param emptyBodyAccepted <code>true</code> if empty body is accepted
		 * @return this builder instance
		 */
		public Builder emptyBodyAccepted(final boolean emptyBodyAccepted) {
			this.emptyBodyAccepted = emptyBodyAccepted;
			return this;
		}

		/**
		 * @param characterEncoding the encoding to use for the data in the body request content
		 * @return this builder instance
		 * @see HttpRequest#DEFAULT_HTTP_CHARACTER_ENCODING
		 */
		public Builder characterEncoding(final String characterEncoding) {
			CommonUtils.checkNotBlank(characterEncoding, "characterEncoding");
			this.characterEncoding = characterEncoding;
			return this;
		}

		/**
		 * @param chunkSize the size of the chunk (in bytes)
		 * @return this builder instance
		 */
		public Builder chunkSize(final int chunkSize) {
			this.chunkSize = chunkSize;
			return this;
		}

		/**
		 * @param connectTimeoutMillis the connection timeout (in milliseconds)
		 * @return this builder instance
		 */
		public Builder connectTimeoutMillis(final int connectTimeoutMillis) {
			this.connectTimeoutMillis = connectTimeoutMillis;
			return this;
		}

		/**
		 * The <i>pure</i> content of the body request, that will be sent as-is. Must not be empty.
		 * <p>If a <i>custom</i> content is set the <code>Content-Type</code> header MUST be set and no parameters may be added,
		 * otherwise {@link #build()} will throw an {@link IllegalArgumentException}<p>
		 *
		 * @param content the content
		 * @return this builder instance
		 */
		public Builder content(final byte[] content) {
			// Empty arrays are rejected. The array is kept by reference and only copied in
			// build().
			CommonUtils.checkNotEmpty(content, "content");
			this.content = content;
			return this;
		}

		/**
		 * @param hostnameVerifier the hostname verifier
		 * @return this builder instance
		 */
		public Builder hostnameVerifier(final HostnameVerifier hostnameVerifier) {
			this.hostnameVerifier = hostnameVerifier;
			return this;
		}

		/**
		 * @param method the HTTP method for this request
		 * @return this builder instance
		 */
		public Builder method(final Method method)
		{
			// Null is allowed and becomes GET at build time.
			this.method = method;
			return this;
		}

		/**
		 * @param readTimeoutMillis the read timeout (in milliseconds)
		 * @return this builder instance
		 */
		public Builder readTimeoutMillis(final int readTimeoutMillis) {
			this.readTimeoutMillis = readTimeoutMillis;
			return this;
		}

		/**
		 * @param sslSocketFactory the SSL socket factory
		 * @return this builder instance
		 */
		public Builder sslSocketFactory(final SSLSocketFactory sslSocketFactory) {
			this.sslSocketFactory = sslSocketFactory;
			return this;
		}

		/**
		 * @param url the url for this request
		 * @return this builder instance
		 */
		public Builder url(final String url) {
			CommonUtils.checkNotBlank(url, "url");
			this.url = url;
			return this;
		}

		/**
		 * @param urlStreamHandler the URL stream handler
		 * @return this builder instance
		 */
		public Builder urlStreamHandler(final URLStreamHandler urlStreamHandler) {
			this.urlStreamHandler = urlStreamHandler;
			return this;
		}

		/**
		 * @param userAgent the user agent value for the request
		 * @return this builder instance
		 */
		public Builder userAgent(final String userAgent) {
			// Null is allowed and is passed through unchanged.
			this.userAgent = userAgent;
			return this;
		}

		private void validate() throws IllegalArgumentException {
			CommonUtils.checkNotBlank(this.url, "url");

			// url scheme
			final boolean isHandlerSet = (null != this.urlStreamHandler);
			if (!isHandlerSet && !this.url.startsWith("https://") && !this.url.startsWith("http://")) {
				throw new IllegalArgumentException("unknown protocol in url \"" + this.url + "\"");
			}

			if (CommonUtils.isNotEmpty(this.content)) {
				// can't have binary content AND parameters
				if (!this.parameters.isEmpty()) {
					throw new IllegalArgumentException("Cannot have both a content and parameters");
				}

				// ensure headers are correct (Content-Type: xxx)
				if (!this.headers.containsKey(HeaderCanonicalizer.INSTANCE.canonicalize(HttpGeneralOrEntityHeader.CONTENT_TYPE.getName()))) {
					throw new IllegalArgumentException("Cannot have a custom content without specifying the Content-Type header");
				}
			}
		}

	}

}
