package eu.zalsatro.digit.ecas.util.httpclient;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.ExceptionVersion;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;
import eu.zalsatro.digit.ecas.util.Line;
import eu.zalsatro.digit.ecas.util.commons.io.InputStreamUtil;
import eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * HTTP Response structure.
 * <p>
 * Is immutable, which is guaranteed using defensive copies.
 */
public final class HttpResponse {
    
    /**
     * Pulls the charset parameter out of a Content-Type value, case-insensitively and with spaces
     * allowed around "=". For "text/html; Charset = UTF-8", group 1 is "UTF-8"; the value ends at
     * the first whitespace.
     */
    private static final Pattern CHARSET_PATTERN =
            Pattern.compile(";\\s*charset\\s*=\\s*([^\\s]+)\\s*", Pattern.CASE_INSENSITIVE);
    
    private static final Logger LOG =
            LoggerFactory.getInstance().getLogger(HttpResponse.class);
    
    /**
     * A null or blank value, a missing charset parameter and an unsupported charset all yield
     * HttpRequest.DEFAULT_HTTP_CHARACTER_ENCODING. Only the unsupported case is logged.
     */
    @NotNull
    private static Charset getCharacterEncoding(@Nullable final String contentType) {
        
        if (!CommonUtils.isBlank(contentType)) {
            final Matcher matcher = CHARSET_PATTERN.matcher(contentType);
            if (matcher.find()) {
                String charset = matcher.group(1);
                if (!CommonUtils.isBlank(charset)) {
                    charset = charset.trim();
                    try {
                        return Charset.forName(charset);
                    } catch (final IllegalArgumentException uce) {
                        if (LOG.isErrorEnabled()) {
                            LOG.error("Received unsupported charset in HTTP Response: \""
                                              + charset + "\": " + uce, uce);
                        }
                    }
                }
            }
        }
        return HttpRequest.DEFAULT_HTTP_CHARACTER_ENCODING;
    }
    
    /**
     * Static because the String constructor needs it before any field exists. Only the first
     * Content-Type value counts.
     */
    @Nullable
    private static String getContentType(@Nullable final Map<String, List<String>> headers) {
        if (null != headers && !headers.isEmpty()) {
            final List<String> contentTypes = getHeaderValues(headers,
                                                              HttpGeneralOrEntityHeader.CONTENT_TYPE);
            // The matched entry's own list is returned; entries the caller mapped to null are
            // skipped.
            if (null != contentTypes && !contentTypes.isEmpty()) {
                return contentTypes.get(0);
            }
            return null;
        }
        return null;
    }
    
    /**
     * Matches the header name case-insensitively against the trimmed key. The last matching entry
     * with a non-null list in the map's iteration order wins, as in the main constructor, and its
     * list is returned as is, not copied.
     */
    @NotNull
    private static List<String> getHeaderValues(@Nullable final Map<String, List<String>> headers,
                                                @Nullable final HttpClientHeader header) {
        if (null == headers || headers.isEmpty() || null == header) {
            return Collections.emptyList();
        }
        List<String> values = Collections.emptyList();
        for (final Map.Entry<String, List<String>> entry : headers.entrySet()) {
            final String key = entry.getKey();
            if (CommonUtils.isNotBlank(key) && null != entry.getValue()
                    && header.getName().equalsIgnoreCase(key.trim())) {
                values = entry.getValue();
            }
        }
        return values;
    }
    
    /**
     * Encodes the String body with the charset resolved from its Content-Type, which is the header
     * getResponse also decodes by. This runs inside this(...), before the main constructor's null
     * checks.
     */
    private static byte[] getResponseBytes(@NotNull final Map<String, List<String>> headers,
                                           @NotNull final String response) {
        
        final String charsetName = getCharacterEncoding(getContentType(headers)).name();
        try {
            return response.getBytes(charsetName);
        } catch (final UnsupportedEncodingException uee) {
            // The name comes from an existing Charset instance, so looking it up again by name is
            // not expected to fail.
            final AssertionError assertionError = new AssertionError("Unsupported charset \""
                                                                             + charsetName + "\"");
            assertionError.initCause(uee);
            throw assertionError;
        }
    }
    
    private final int code;
    
    /*
    -- Guard --
    All of these are final and deeply immutable: the collections and the
    byte array are defensive copies, the others are immutable classes.
     */
    @Nullable
    private final String                      contentType;
    @NotNull
    private final Map<String, List<String>>   headers;
    @NotNull
    private final Map<HttpClientHeader, List<String>> httpHeaders;
    @NotNull
    private final Charset                     characterEncoding;
    @NotNull
    private final String                      statusMessage;
    @NotNull
    private final byte[]                      responseBytes;
    
    @Nullable
    private volatile SoftReference<String> cachedResponse;
    
    /**
     * @param code
     *         The HTTP 1.1 response status code
     * @param statusMessage
     *         The status message returned from HTTP 1.1 response status line. If
     *         empty or blank or {@code null}, will be obtained from {@link
     *         HttpStatusCode}, if a known status code.
     * @param headers
     *         The headers received from HTTP 1.1 response, must not be
     *         {@code null} and their values must not contain any {@code null}
     *         elements
     * @param response
     *         The response body returned from HTTP 1.1 response, must not be
     *         {@code null}.
     *
     * @throws IllegalArgumentException
     *         Thrown if {@code code} is not a valid status code, {@code statusMessage}
     *         is blank for an unknown code, {@code headers} or {@code response} is
     *         {@code null}, or any header value is {@code null}
     */
    public HttpResponse(final int code, @Nullable String statusMessage,
                        @NotNull final Map<String, List<String>> headers,
                        @NotNull final String response)
            throws IllegalArgumentException {
        
        this(code, statusMessage, headers, getResponseBytes(headers, response));
    }
    
    /**
     * @param code
     *         The HTTP 1.1 response status code
     * @param statusMessage
     *         The status message returned from HTTP 1.1 response status line. If
     *         empty or blank or {@code null}, will be obtained from {@link
     *         HttpStatusCode}, if a known status code.
     * @param headers
     *         The headers received from HTTP 1.1 response, must not be
     *         {@code null} and their values must not contain any {@code null}
     *         elements
     * @param responseBytes
     *         The response body returned from HTTP 1.1 response, as bytes,
     *         including possible {@link HttpGeneralOrEntityHeader#CONTENT_ENCODING compressing}.
     *         Must not be {@code null}.
     *
     * @throws IllegalArgumentException
     *         Thrown if {@code code} is not a valid status code, {@code statusMessage}
     *         is blank for an unknown code, {@code headers} or {@code responseBytes} is
     *         {@code null}, or any header value is {@code null}
     */
    public HttpResponse(final int code, @Nullable String statusMessage,
                        @NotNull final Map<String, List<String>> headers,
                        @NotNull final byte[] responseBytes)
            throws IllegalArgumentException {
        
        HttpStatusCode.checkValidStatusCode(code);
        // A non-blank message is kept, trimmed. A null or blank one is replaced by the enum's
        // reason phrase: code 404 with "" becomes "Not Found", while a valid but unlisted code
        // such as 499 throws.
        if (null == statusMessage || (statusMessage = statusMessage.trim()).length() == 0) {
            final HttpStatusCode httpStatusCode = HttpStatusCode.fromCode(code);
            if (null == httpStatusCode) {
                throw new IllegalArgumentException("Illegal null statusMessage for unknown code: "
                                                           + '\"' + code + '\"');
            }
            statusMessage = httpStatusCode.getStatusMessage();
        }
        Map<String, List<String>>            tmpHeaders;
        Map<HttpClientHeader, List<String>> tmpHttpHeaders;
        if (null == headers) {
            throw new IllegalArgumentException("Illegal null headers");
        } else if (null == responseBytes) {
            throw new IllegalArgumentException("Illegal null response");
        } else if (headers.isEmpty()) {
            tmpHeaders = Collections.emptyMap();
            tmpHttpHeaders = Collections.emptyMap();
        } else {
            // LinkedHashMap keeps the caller's header order for getHeaders and toString.
            tmpHeaders = new LinkedHashMap<String, List<String>>(headers.size());
            tmpHttpHeaders = new LinkedHashMap<HttpClientHeader, List<String>>(headers.size());
            for (final Map.Entry<String, List<String>> entry : headers.entrySet()) {
                final String headerName = entry.getKey();
                final List<String> values = entry.getValue();
                // Blank names and null value lists are dropped silently, while a null element
                // inside a list is rejected.
                if (CommonUtils.isBlank(headerName) || null == values) {
                    continue;
                }
                List<String> list;
                if (values.isEmpty()) {
                    list = Collections.emptyList();
                } else {
                    final List<String> tmpValues = new ArrayList<String>(values.size());
                    for (final String value : values) {
                        if (null == value) {
                            throw new IllegalArgumentException("Illegal null header value");
                        }
                        tmpValues.add(value);
                    }
                    list = Collections.unmodifiableList(tmpValues);
                }
                // The same unmodifiable list backs both maps. When two names map to the same
                // HttpClientHeader, the later one in iteration order replaces the earlier in
                // httpHeaders, while both stay in headers.
                tmpHeaders.put(headerName, list);
                final HttpClientHeader httpClientHeader = HttpHeaders.fromHeaderName(headerName);
                if (null != httpClientHeader) {
                    tmpHttpHeaders.put(httpClientHeader, list);
                }
            }
            tmpHeaders = Collections.unmodifiableMap(tmpHeaders);
            tmpHttpHeaders = Collections.unmodifiableMap(tmpHttpHeaders);
        }
        
        this.code = code;
        this.statusMessage = statusMessage;
        this.headers = tmpHeaders;
        this.httpHeaders = tmpHttpHeaders;
        // Reads the first Content-Type value through the known-header map, so that map must be
        // assigned before this point.
        final List<String> contentTypes = httpHeaders.get(HttpGeneralOrEntityHeader.CONTENT_TYPE);
        if (null != contentTypes && !contentTypes.isEmpty()) {
            this.contentType = contentTypes.get(0);
        } else {
            this.contentType = null;
        }
        this.characterEncoding = getCharacterEncoding(this.contentType);
        // Defensive copy
        this.responseBytes = responseBytes.clone();
    }
    
    /**
     * Returns the inflated body when the first Content-Encoding value, trimmed and in any case, is
     * "gzip" or "deflate". Otherwise it returns null, meaning the raw bytes are the body. Nothing
     * is cached, so each call inflates again.
     */
    @Nullable
    private byte[] decompressResponseIfNeeded() {
        final List<String> contentEncodings =
                httpHeaders.get(HttpGeneralOrEntityHeader.CONTENT_ENCODING);
        if (null != contentEncodings && !contentEncodings.isEmpty()) {
            String contentEncoding = contentEncodings.get(0);
            if (!CommonUtils.isBlank(contentEncoding)) {
                contentEncoding = contentEncoding.trim();
                boolean useGzip = "gzip".equalsIgnoreCase(contentEncoding);
                boolean useDeflate = !useGzip && "deflate".equalsIgnoreCase(contentEncoding);
                if (useGzip || useDeflate) {
                    final ByteArrayInputStream in = new ByteArrayInputStream(responseBytes);
                    InflaterInputStream compressedStream = null;
                    IOException closeException = null;
                    IOException ioException;
                    try {
                        if (useGzip) {
                            compressedStream = new GZIPInputStream(in);
                        } else {
                            // InflaterInputStream with its default Inflater expects zlib-wrapped
                            // data.
                            compressedStream = new InflaterInputStream(in);
                        }
                        return InputStreamUtil.readFully(compressedStream, 16 * 1024);
                    } catch (final IOException ioe) {
                        ioException = ioe;
                    } finally {
                        if (null != compressedStream) {
                            try {
                                compressedStream.close();
                            } catch (final IOException ioe2) {
                                // A close failure is reported, as a suppressed exception, only
                                // when the read also failed. After a successful read it is dropped
                                // and the bytes are still returned.
                                closeException = ioe2;
                            }
                        }
                    }
                    if (null != ioException) {
                        // Corrupt compressed data surfaces as an unchecked IllegalStateException
                        // from getResponse, getDecompressedResponseBytes and toString.
                        final IllegalStateException illegalStateException =
                                new IllegalStateException(ioException);
                        if (null != closeException) {
                            ExceptionVersion.addSuppressed(illegalStateException, closeException);
                        }
                        throw illegalStateException;
                    }
                    
                }
            }
        }
        return null;
    }
    
    @NotNull
    public Charset getCharacterEncoding() {
        return this.characterEncoding;
    }
    
    public int getCode() {
        return code;
    }
    
    @Nullable
    public String getContentType() {
        return this.contentType;
    }
    
    /**
     * Falls back to a copy of the raw bytes when no supported Content-Encoding is set.
     */
    public byte[] getDecompressedResponseBytes() {
        byte[] decompressedBytes = decompressResponseIfNeeded();
        if (null != decompressedBytes) {
            return decompressedBytes;
        }
        return getRawResponseBytes();
    }
    
    /**
     * @param httpHeader
     *         The HTTP header to get, not null
     *
     * @return The list of values for provided {@code httpHeader} in response
     * @throws NullPointerException
     *         Thrown if {@code httpHeader} is {@code null}
     * @throws IllegalStateException
     *         Thrown if {@code httpHeader} is not a known type of implementation
     */
    @Nullable
    public List<String> getHeader(@NotNull final HttpHeader httpHeader)
            throws NullPointerException, IllegalStateException {
        // A null argument fails both instanceof tests and reaches getClass() in the last branch,
        // hence the NullPointerException. The result is null for headers absent from the response
        // or not known to HttpHeaders.
        HttpClientHeader httpClientHeader;
        if (httpHeader instanceof HttpServletHeader) {
            httpClientHeader = ((HttpServletHeader) httpHeader).getHttpClientHeader();
        } else if (httpHeader instanceof HttpClientHeader) {
            httpClientHeader = (HttpClientHeader) httpHeader;
        } else {
            throw new IllegalStateException("Unknown implementation of HttpHeader: "
                                                    + httpHeader.getClass().getName());
        }
        return httpHeaders.get(httpClientHeader);
    }
    
    @NotNull
    public Map<String, List<String>> getHeaders() {
        return this.headers;
    }
    
    @Nullable
    public HttpStatusCode getHttpStatusCode() {
        return HttpStatusCode.fromCode(this.code);
    }
    
    @NotNull
    public byte[] getRawResponseBytes() {
        return this.responseBytes.clone();
    }
    
    @NotNull
    public String getResponse() {
        
        // The volatile field is read once, so the null check and get() see the same reference. The
        // soft reference lets the decoded text be collected under memory pressure and rebuilt on
        // the next call. Two threads may both decode, producing equal strings.
        String response = null != this.cachedResponse ? this.cachedResponse.get() : null;
        if (null == response) {
            response = getResponseString();
            this.cachedResponse = new SoftReference<String>(response);
        }
        return response;
    }
    
    private String getResponseString() {
        
        byte[] bytes = decompressResponseIfNeeded();
        if (null == bytes) {
            // The field is only read here, so no defensive copy is taken.
            bytes = this.responseBytes;
        }
        final String charsetName = this.characterEncoding.name();
        try {
            return new String(bytes, charsetName);
        } catch (final UnsupportedEncodingException uee) {
            final AssertionError assertionError = new AssertionError("Unsupported charset \""
                                                                             + charsetName + "\"");
            assertionError.initCause(uee);
            throw assertionError;
        }
    }
    
    @NotNull
    public String getStatusMessage() {
        return this.statusMessage;
    }
    
    /**
     * Compares code, status message, header map and raw body. contentType, characterEncoding and
     * httpHeaders derive from these, and the cached text is left out. Header names compare
     * case-sensitively, so "Content-Type" and "content-type" make unequal responses.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        
        final HttpResponse that = (HttpResponse) o;
        if (code != that.code) {
            return false;
        }
        if (statusMessage != null ? !statusMessage.equals(that.statusMessage)
                : that.statusMessage != null) {
            return false;
        }
        if (headers != null ? !headers.equals(that.headers) : that.headers != null) {
            return false;
        }
        return responseBytes != null ? Arrays.equals(responseBytes, that.responseBytes)
                : that.responseBytes == null;
    }
    
    /**
     * Uses the same fields as equals, keeping the two consistent.
     */
    @Override
    public int hashCode() {
        int result = code;
        result = 31 * result + (statusMessage != null ? statusMessage.hashCode() : 0);
        result = 31 * result + (headers != null ? headers.hashCode() : 0);
        result = 31 * result + (responseBytes != null ? Arrays.hashCode(responseBytes) : 0);
        return result;
    }
    
    /**
     * Goes through getResponse, so printing may inflate and decode the body.
     */
    @Override
    public String toString() {
        return "HttpResponse{" + Line.EOL +
                '\t' + "-code: " + code + " / status: \"" + statusMessage + '"' + Line.EOL +
                '\t' + "-headers: " + headers + Line.EOL +
                '\t' + "-response body: \"" + getResponse() + '"' + Line.EOL +
                '}';
    }
}
