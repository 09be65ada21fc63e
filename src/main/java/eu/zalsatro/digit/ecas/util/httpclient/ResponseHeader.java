/*
 * Enumerates the HTTP response headers this library handles, each constant wrapping an
 * HttpResponseHeader that supplies its name and value type. Two static lookups are built over all
 * constants: one keyed by header name through HeaderCanonicalizer, and one keyed by the wrapped
 * HttpResponseHeader itself. The instance methods read and write the header on a servlet response
 * by passing this constant to ServletHeaders, which resolves it to its name. The read methods
 * throw UnsupportedOperationException in containers that lack the Servlet 3.0 response getters.
 */
package eu.zalsatro.digit.ecas.util.httpclient;

import eu.zalsatro.digit.ecas.util.commons.lang.Canonicalizers;
import eu.zalsatro.digit.ecas.util.commons.lang.EnumMapper;
import eu.zalsatro.digit.ecas.util.commons.lang.KeyAccessor;
import eu.zalsatro.digit.ecas.util.commons.lang.KeyEnumMapper;

import java.util.Collection;

import javax.servlet.http.HttpServletResponse;

import org.jetbrains.annotations.NotNull;

/**
 * Header for an HTTP Response
 */
public enum ResponseHeader implements HttpServletHeader {
    /**
     * Each constant wraps the HttpResponseHeader of the same name, so name and type are defined in
     * one place and this enum only adds the servlet operations.
     */
    ACCESS_CONTROL_ALLOW_CREDENTIALS(HttpResponseHeader.ACCESS_CONTROL_ALLOW_CREDENTIALS),
    ACCESS_CONTROL_ALLOW_HEADERS(HttpResponseHeader.ACCESS_CONTROL_ALLOW_HEADERS),
    ACCESS_CONTROL_ALLOW_METHODS(HttpResponseHeader.ACCESS_CONTROL_ALLOW_METHODS),
    ACCESS_CONTROL_ALLOW_ORIGIN(HttpResponseHeader.ACCESS_CONTROL_ALLOW_ORIGIN),
    ACCESS_CONTROL_EXPOSE_HEADERS(HttpResponseHeader.ACCESS_CONTROL_EXPOSE_HEADERS),
    ACCESS_CONTROL_MAX_AGE(HttpResponseHeader.ACCESS_CONTROL_MAX_AGE),
    ACCEPT_RANGES(HttpResponseHeader.ACCEPT_RANGES),
    AGE(HttpResponseHeader.AGE),
    CONTENT_DISPOSITION(HttpResponseHeader.CONTENT_DISPOSITION),
    CONTENT_SECURITY_POLICY(HttpResponseHeader.CONTENT_SECURITY_POLICY),
    CONTENT_TRANSFER_ENCODING(HttpResponseHeader.CONTENT_TRANSFER_ENCODING),
    ETAG(HttpResponseHeader.ETAG),
    LOCATION(HttpResponseHeader.LOCATION),
    P3P(HttpResponseHeader.P3P),
    PROXY_AUTHENTICATE(HttpResponseHeader.PROXY_AUTHENTICATE),
    REFRESH(HttpResponseHeader.REFRESH),
    RETRY_AFTER(HttpResponseHeader.RETRY_AFTER),
    SERVER(HttpResponseHeader.SERVER),
    SET_COOKIE(HttpResponseHeader.SET_COOKIE),
    STRICT_TRANSPORT_SECURITY(HttpResponseHeader.STRICT_TRANSPORT_SECURITY),
    VARY(HttpResponseHeader.VARY),
    WWW_AUTHENTICATE(HttpResponseHeader.WWW_AUTHENTICATE),
    X_CACHE(HttpResponseHeader.X_CACHE),
    X_CONTENT_SECURITY_POLICY(HttpResponseHeader.X_CONTENT_SECURITY_POLICY),
    X_CONTENT_TYPE_OPTIONS(HttpResponseHeader.X_CONTENT_TYPE_OPTIONS),
    X_FRAME_OPTIONS(HttpResponseHeader.X_FRAME_OPTIONS),
    X_NANANANA(HttpResponseHeader.X_NANANANA),
    X_POWERED_BY(HttpResponseHeader.X_POWERED_BY),
    X_ROBOTS_TAG(HttpResponseHeader.X_ROBOTS_TAG),
    X_UA_COMPATIBLE(HttpResponseHeader.X_UA_COMPATIBLE),
    X_XSS_PROTECTION(HttpResponseHeader.X_XSS_PROTECTION);

    /**
     * Java initializes enum constants before the remaining static fields, so values() here already
     * holds every constant. Each String key passes through HeaderCanonicalizer before matching, so
     * name forms it treats as equal resolve to the same constant.
     */
    private static final KeyEnumMapper<String, ResponseHeader> MAPPER =
            new KeyEnumMapper<String, ResponseHeader>(HeaderCanonicalizer.INSTANCE, ResponseHeader.values());
    /**
     * Maps an HttpResponseHeader back to the constant that wraps it. The key accessor extracts the
     * wrapped header, and the idem canonicalizer leaves that key unchanged.
     */
    private static final EnumMapper<HttpResponseHeader, ResponseHeader> HEADER_MAPPER =
            new EnumMapper<HttpResponseHeader, ResponseHeader>(new KeyAccessor<HttpResponseHeader, ResponseHeader>() {
                @NotNull
                @Override
                public HttpResponseHeader getKey(@NotNull final ResponseHeader responseHeader) {
                    return responseHeader.getHttpResponseHeader();
                }
            }, Canonicalizers.<HttpResponseHeader>idem(), ResponseHeader.values());

    public static EnumMapper<HttpResponseHeader, ResponseHeader> headerMapper() {
        return HEADER_MAPPER;
    }

    public static KeyEnumMapper<String, ResponseHeader> mapper() {
        return MAPPER;
    }

    /**
     * Java serializes enum constants by name, so this wrapped header is restored with the constant
     * rather than read from the stream.
     */
    @NotNull
    private final transient HttpResponseHeader httpResponseHeader;

    /**
     * Creates a new instance of the response header.
     *
     * @param httpResponseHeader the underlying header.
     */
    ResponseHeader(@NotNull final HttpResponseHeader httpResponseHeader) {
        this.httpResponseHeader = httpResponseHeader;
    }

    /**
     * Appends another value through addIntHeader and keeps any value already present, whereas set
     * replaces existing values.
     */
    public void add(@NotNull final HttpServletResponse response, final int value) {
        ServletHeaders.add(response, this, value);
    }

    public void add(@NotNull final HttpServletResponse response, @NotNull final String value) {
        ServletHeaders.add(response, this, value);
    }

    /**
     * The date is in milliseconds since the epoch, and the servlet container formats it as an HTTP
     * date.
     */
    public void addDate(@NotNull final HttpServletResponse response, final long date) {
        ServletHeaders.addDate(response, this, date);
    }

    public boolean exists(@NotNull final HttpServletResponse response) {
        return ServletHeaders.exists(response, this);
    }

    /**
     * Goes through a reflective call to HttpServletResponse.getHeaders, so it throws
     * UnsupportedOperationException in containers older than Servlet 3.0.
     */
    public Collection<String> getCollection(@NotNull final HttpServletResponse response)
            throws UnsupportedOperationException {
        return ServletHeaders.getCollection(response, this);
    }

    @Override
    @NotNull
    public HttpClientHeader getHttpClientHeader() {
        return getHttpResponseHeader();
    }

    @NotNull
    public HttpResponseHeader getHttpResponseHeader() {
        return this.httpResponseHeader;
    }

    /**
     * The key is the header name, which is the same text that ServletHeaders passes to the servlet
     * API.
     */
    @NotNull
    @Override
    public String getKey() {
        return getName();
    }

    @Override
    @NotNull
    public String getName() {
        return this.httpResponseHeader.getName();
    }

    public String getString(@NotNull final HttpServletResponse response) throws UnsupportedOperationException {
        return ServletHeaders.getString(response, this);
    }

    @Override
    @NotNull
    public HttpHeaderType getType() {
        return this.httpResponseHeader.getType();
    }

    /**
     * Replaces every existing value of this header with the given one.
     */
    public void set(@NotNull final HttpServletResponse response, final int value) {
        ServletHeaders.set(response, this, value);
    }

    public void set(@NotNull final HttpServletResponse response, @NotNull final String value) {
        ServletHeaders.set(response, this, value);
    }

    public void setDate(@NotNull final HttpServletResponse response, final long date) {
        ServletHeaders.setDate(response, this, date);
    }
}
