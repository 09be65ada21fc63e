package eu.zalsatro.digit.ecas.util.httpclient;

import eu.zalsatro.digit.ecas.util.commons.lang.Canonicalizers;
import eu.zalsatro.digit.ecas.util.commons.lang.EnumMapper;
import eu.zalsatro.digit.ecas.util.commons.lang.KeyAccessor;
import eu.zalsatro.digit.ecas.util.commons.lang.KeyEnumMapper;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

import org.jetbrains.annotations.NotNull;

/**
 * Enumeration of request header types, values and their equivalents.
 */
public enum RequestHeader implements HttpServletHeader {

	ACCEPT(HttpRequestHeader.ACCEPT),

	ACCEPT_CHARSET(HttpRequestHeader.ACCEPT_CHARSET),

	ACCEPT_ENCODING(HttpRequestHeader.ACCEPT_ENCODING),

	ACCEPT_LANGUAGE(HttpRequestHeader.ACCEPT_LANGUAGE),

	ACCESS_CONTROL_REQUEST_METHOD(HttpRequestHeader.ACCESS_CONTROL_REQUEST_METHOD),

	ACCESS_CONTROL_REQUEST_HEADERS(HttpRequestHeader.ACCESS_CONTROL_REQUEST_HEADERS),

	AUTHORIZATION(HttpRequestHeader.AUTHORIZATION),

	CLIENT_IP(HttpRequestHeader.CLIENT_IP),

	COOKIE(HttpRequestHeader.COOKIE),

	DNT(HttpRequestHeader.DNT),

	EXPECT(HttpRequestHeader.EXPECT),

	FORWARDED(HttpRequestHeader.FORWARDED),

	FROM(HttpRequestHeader.FROM),

	HOST(HttpRequestHeader.HOST),

	IF_MATCH(HttpRequestHeader.IF_MATCH),

	IF_MODIFIED_SINCE(HttpRequestHeader.IF_MODIFIED_SINCE),

	IF_NONE_MATCH(HttpRequestHeader.IF_NONE_MATCH),

	IF_RANGE(HttpRequestHeader.IF_RANGE),

	IF_UNMODIFIED_SINCE(HttpRequestHeader.IF_UNMODIFIED_SINCE),

	MAX_FORWARDS(HttpRequestHeader.MAX_FORWARDS),

	ORIGIN(HttpRequestHeader.ORIGIN),

	PROXY_AUTHORIZATION(HttpRequestHeader.PROXY_AUTHORIZATION),

	RANGE(HttpRequestHeader.RANGE),

	REFERER(HttpRequestHeader.REFERER),

	TE(HttpRequestHeader.TE),

	USER_AGENT(HttpRequestHeader.USER_AGENT),

	X_BLUECOAT_VIA(HttpRequestHeader.X_BLUECOAT_VIA),

	X_CSRF_TOKEN(HttpRequestHeader.X_CSRF_TOKEN),

	X_FORWARDED_FOR(HttpRequestHeader.X_FORWARDED_FOR),

	X_FORWARDED_HOST(HttpRequestHeader.X_FORWARDED_HOST),

	X_FORWARDED_POPULATION(HttpRequestHeader.X_FORWARDED_POPULATION),

	X_FORWARDED_PROTO(HttpRequestHeader.X_FORWARDED_PROTO),

	X_REQUESTED_WITH(HttpRequestHeader.X_REQUESTED_WITH),

	;

	private static final KeyEnumMapper<String, RequestHeader> MAPPER = new KeyEnumMapper<String, RequestHeader>(
		HeaderCanonicalizer.INSTANCE,
		values()
	);

	private static final EnumMapper<HttpRequestHeader, RequestHeader> HEADER_MAPPER = new EnumMapper<HttpRequestHeader, RequestHeader>(
		new KeyAccessor<HttpRequestHeader, RequestHeader>() {
			@NotNull
			public HttpRequestHeader getKey(@NotNull final RequestHeader requestHeader) {
				return requestHeader.getHttpRequestHeader();
			}
		},
		Canonicalizers.idem(),
		values()
	);

	/**
	 * Get an enum mapper of the possible {@link HttpRequestHeader request headers}.
	 *
	 * @return an enum mapper of the possible {@link HttpRequestHeader request headers}
	 */
	public static EnumMapper<HttpRequestHeader, RequestHeader> headerMapper() {
		return HEADER_MAPPER;
	}

	/**
	 * Get an enum mapper of the possible request headers.
	 *
	 * @return an enum mapper of the possible request headers
	 */
	public static KeyEnumMapper<String, RequestHeader> mapper() {
		return MAPPER;
	}

	@NotNull
	private final transient HttpRequestHeader httpRequestHeader;

	/**
	 * Enumeration constructor.
	 *
	 * @param httpRequestHeader equivalent {@link HttpRequestHeader HTTP request header}
	 */
	RequestHeader(
		@NotNull final HttpRequestHeader httpRequestHeader
	) {
		this.httpRequestHeader = httpRequestHeader;
	}

	/**
	 * Determine if the corresponding value of this request header exists in the HTTP servlet request.
	 *
	 * @param httpServletRequest an HTTP servlet request
	 * @return {@code true} if the corresponding value of this request header exists in the HTTP servlet request, {@code false} otherwise
	 * @throws NullPointerException if {@code httpServletRequest} is {@code null}
	 * @see HttpServletRequest#getHeader(String)
	 */
	public boolean exists(@NotNull final HttpServletRequest httpServletRequest) {
		return ServletHeaders.exists(httpServletRequest, this);
	}

	public Object get(@NotNull final HttpServletRequest httpServletRequest) {
		return ServletHeaders.get(httpServletRequest, this);
	}

	/**
	 * Get the date value of this request header from the HTTP servlet request.
	 * <p/>
	 * The returned value represents the date as the number of milliseconds since January 1, 1970 GMT.
	 *
	 * @param httpServletRequest an HTTP servlet request
	 * @return the date value of this request header from the HTTP servlet request
	 * @throws NullPointerException     if {@code httpServletRequest} is {@code null}
	 * @throws IllegalArgumentException if the value cannot be converted to a {@code long} format
	 * @see HttpServletRequest#getDateHeader(String)
	 */
	public long getDate(@NotNull final HttpServletRequest httpServletRequest) throws IllegalArgumentException {
		return ServletHeaders.getDate(httpServletRequest, this);
	}

	/**
	 * Get all of the values of this request header from the HTTP servlet request where the possible is a comma-separated list of values.
	 *
	 * @param httpServletRequest an HTTP servlet request
	 * @return all of the values of this request header from the HTTP servlet request where possible is a comma-separated list of values
	 * @throws NullPointerException if {@code httpServletRequest} is {@code null}
	 * @see HttpServletRequest#getHeaders(String)
	 */
	public Enumeration<String> getEnumeration(@NotNull final HttpServletRequest httpServletRequest) {
		return ServletHeaders.getEnumeration(httpServletRequest, this);
	}

	@NotNull
	@Override
	public HttpClientHeader getHttpClientHeader() {
		return getHttpRequestHeader();
	}

	/**
	 * Get the equivalent HTTP request header.
	 *
	 * @return the equivalent HTTP request header
	 */
	@NotNull
	public HttpRequestHeader getHttpRequestHeader() {
		return httpRequestHeader;
	}

	/**
	 * Get the int value of this request header from the HTTP servlet request.
	 *
	 * @param httpServletRequest an HTTP servlet request
	 * @return an int value of this request header from the HTTP servlet request
	 * @throws NullPointerException  if {@code httpServletRequest} is {@code null}
	 * @throws NumberFormatException if the value cannot be converted to an {@code int} format
	 * @see HttpServletRequest#getHeader(String)
	 */
	public int getInt(@NotNull final HttpServletRequest httpServletRequest) throws NumberFormatException {
		return ServletHeaders.getInt(httpServletRequest, this);
	}

	/**
	 * Key is {@link #getName() name}.
	 *
	 * @return the object key
	 */
	@NotNull
	public String getKey() {
		return getName();
	}

	@NotNull
	public String getName() {
		return httpRequestHeader.getName();
	}

	/**
	 * Get the String value of this request header from the HTTP servlet request where the possible value is a comma-separated list of values.
	 *
	 * @param httpServletRequest an HTTP servlet request
	 * @return a String value of this request header from the HTTP servlet request where possible is a comma-separated list of values
	 * @throws NullPointerException if {@code httpServletRequest} is {@code null}
	 * @see HttpServletRequest#getHeader(String)
	 */
	public String getString(@NotNull final HttpServletRequest httpServletRequest) {
		return ServletHeaders.getString(httpServletRequest, this);
	}

	@NotNull
	public HttpHeaderType getType() {
		return httpRequestHeader.getType();
	}
}
