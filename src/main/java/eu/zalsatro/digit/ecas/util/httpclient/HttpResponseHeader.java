package eu.zalsatro.digit.ecas.util.httpclient;

import eu.zalsatro.digit.ecas.util.commons.lang.EnumMapper;
import eu.zalsatro.digit.ecas.util.commons.lang.KeyAccessor;

import org.jetbrains.annotations.NotNull;

/**
 * Known HTTP Response headers.
 */
public enum HttpResponseHeader implements HttpClientHeader {
    
    /**
     * Indicates whether the response can be exposed when the
     * {@code credentials} flag is true.
     */
    ACCESS_CONTROL_ALLOW_CREDENTIALS("Access-Control-Allow-Credentials", HttpHeaderType.STRING),
    
    /**
     * Indicates which headers can be used in the actual request.
     */
    ACCESS_CONTROL_ALLOW_HEADERS("Access-Control-Allow-Headers", HttpHeaderType.STRING),
    
    /**
     * Indicates which methods can be used in the actual request.
     */
    ACCESS_CONTROL_ALLOW_METHODS("Access-Control-Allow-Methods", HttpHeaderType.STRING),
    
    /**
     * Indicates whether the response can be shared with the given origin.
     * When the credentials flag is true, the value of this header must not be
     * the wildcard ({@literal *}).
     */
    ACCESS_CONTROL_ALLOW_ORIGIN("Access-Control-Allow-Origin", HttpHeaderType.STRING),
    
    /**
     * Indicates which response headers can be exposed to the client.
     */
    ACCESS_CONTROL_EXPOSE_HEADERS("Access-Control-Expose-Headers", HttpHeaderType.STRING),
    
    /**
     * Indicates how long the results of a preflight request can be cached.
     */
    ACCESS_CONTROL_MAX_AGE("Access-Control-Max-Age", HttpHeaderType.INT),
    
    /**
     * Indicates the range units supported by the server.
     */
    ACCEPT_RANGES("Accept-Ranges", HttpHeaderType.STRING),
    
    /**
     * Indicates the age in seconds of the object in a proxy cache.
     */
    AGE("Age", HttpHeaderType.INT),
    
    /**
     * Indicates whether the content is displayed inline or as an attachment.
     */
    CONTENT_DISPOSITION("Content-Disposition", HttpHeaderType.STRING),
    
    /**
     * The Content-Security-Policy HTTP response header allows you to restrict
     * the sources of JavaScript, CSS, forms and other resources.
     *
     * @see <a href="http://www.w3.org/TR/CSP2/">W3C Content-Security-Policy
     *         v2</a>
     */
    CONTENT_SECURITY_POLICY("Content-Security-Policy", HttpHeaderType.STRING),
    
    /**
     * Indicates how the body is encoded for transfer, such as 7bit, 8bit,
     * binary, quoted-printable or base64.
     */
    CONTENT_TRANSFER_ENCODING("Content-Transfer-Encoding", HttpHeaderType.STRING),
    
    /**
     * An identifier for a specific version of a resource.
     */
    ETAG("ETag", HttpHeaderType.STRING),
    
    /**
     * Specifies the URL to redirect to.
     */
    LOCATION("Location", HttpHeaderType.STRING),
    
    /**
     * Indicating P3P header; created as part of the Platform for Privacy
     * Preferences (P3P).
     */
    P3P("P3P", HttpHeaderType.STRING),
    
    /**
     * Proxy Authenticate
     */
    PROXY_AUTHENTICATE("Proxy-Authenticate", HttpHeaderType.STRING),
    
    /**
     * Specifies either the number of seconds until a refresh or redirects
     * immediately to an entirely different resource along with the normal HTTP
     * response.
     */
    REFRESH("Refresh", HttpHeaderType.STRING),
    
    /**
     * Specifies how long the client should wait before making a follow-up
     * request, for instance after a 503 (Service Unavailable).
     */
    RETRY_AFTER("Retry-After", HttpHeaderType.STRING),
    
    /**
     * A name of the server that handled the query
     */
    SERVER("Server", HttpHeaderType.STRING),
    
    /**
     * Set a cookie identifying session or storing data.
     */
    SET_COOKIE("Set-Cookie", HttpHeaderType.STRING),
    
    /**
     * Tells the client to access the site only over HTTPS.
     */
    STRICT_TRANSPORT_SECURITY("Strict-Transport-Security", HttpHeaderType.STRING),
    
    /**
     * Specifies the request headers that shall be used by caches to decide
     * whether a cached response can be reused.
     */
    VARY("Vary", HttpHeaderType.STRING),
    
    /**
     * The WWW-Authenticate HTTP response header defines the authentication
     * method(s) to be used to gain access to a protected resource.
     */
    WWW_AUTHENTICATE("WWW-Authenticate", HttpHeaderType.STRING),
    
    /**
     * Indicates whether the response was served from a cache.
     */
    X_CACHE("X-Cache", HttpHeaderType.STRING),
    
    /**
     * The same as {@link #CONTENT_SECURITY_POLICY}, under its older
     * non-standard name.
     *
     * @see <a href="http://www.w3.org/TR/CSP2/">W3C Content-Security-Policy v2</a>
     */
    X_CONTENT_SECURITY_POLICY("X-Content-Security-Policy", HttpHeaderType.STRING),
    
    /**
     * Prevents the client from sniffing a content type other than the declared one.
     */
    X_CONTENT_TYPE_OPTIONS("X-Content-Type-Options", HttpHeaderType.STRING),
    
    /**
     * A clickjacking protection.
     */
    X_FRAME_OPTIONS("X-Frame-Options", HttpHeaderType.STRING),
    
    /**
     * Non-standard header.
     */
    X_NANANANA("X-nananana", HttpHeaderType.STRING),
    
    /**
     * Specifies the technology supporting the application.
     */
    X_POWERED_BY("X-Powered-By", HttpHeaderType.STRING),
    
    /**
     * A response header that can be set to control search crawlers'
     * behaviour.
     */
    X_ROBOTS_TAG("X-Robots-Tag", HttpHeaderType.STRING),
    
    /**
     * Set in older versions of Internet Explorer to indicate the rendering
     * engine version used for rendering the requested resource.
     *
     * @see <a href="http://msdn.microsoft.com/en-us/library/ie/cc288325(v=vs.85).aspx">MSDN document &quot;Defining Document Compatibility&quot;</a>
     * @see <a href="http://msdn.microsoft.com/en-us/library/jj676917.aspx">MSDN document &quot;X-UA-Compatible Meta Tag Reference&quot;</a>
     */
    X_UA_COMPATIBLE("X-UA-Compatible", HttpHeaderType.STRING),
    
    /**
     * A cross-site scripting filter header for Internet Explorer, Chrome and
     * Safari.
     *
     * @see <a href="http://blogs.msdn.com/b/ieinternals/archive/2011/01/31/controlling-the-internet-explorer-xss-filter-with-the-x-xss-protection-http-header.aspx">MSDN document &quot;Controlling the Internet Explorer XSS Filter with the X-XSS-Protection HTTP Header&quot;</a>
     */
    X_XSS_PROTECTION("X-XSS-Protection", HttpHeaderType.STRING);
    
    /** Maps canonicalized header names to constants */
    private static final EnumMapper<String, HttpResponseHeader>
    
            MAPPER             =
            new EnumMapper<String, HttpResponseHeader>(
                    new KeyAccessor<String, HttpResponseHeader>() {
                        // The keys are the names returned by getName, canonicalized by
                        // HeaderCanonicalizer.INSTANCE. Two constants whose names canonicalize
                        // alike would compete for one key. This static field is initialized only
                        // after every constant is built, so values() is complete here.
                        @NotNull
                        @Override
                        public String getKey(@NotNull final HttpResponseHeader httpResponseHeader) {
                            return httpResponseHeader.getName();
                        }
                    }, HeaderCanonicalizer.INSTANCE, HttpResponseHeader.values());
    
    /**
     * Gets the shared {@link EnumMapper} for this enum, keyed by the header
     * name as canonicalized by {@link HeaderCanonicalizer}.
     *
     * @return the mapper
     */
    public static EnumMapper<String, HttpResponseHeader> mapper() {
        // Returns the one shared instance built during class initialization. Header names looked
        // up through it are canonicalized the same way as the constants' names.
        return MAPPER;
    }
    
    /**
     * Header name
     */
    @NotNull
    private final transient String name;
    
    /**
     * The transient modifier has no effect on these fields: enum constants are serialized by name
     * only, and the fields are restored from the constant itself.
     */
    @NotNull
    private final transient HttpHeaderType type;
    
    /**
     * Trims the name, so getName and the mapper keys never carry surrounding spaces; the type is
     * stored as given.
     */
    HttpResponseHeader(@NotNull final String name, @NotNull final HttpHeaderType type) {
        
        this.name = name.trim();
        this.type = type;
    }
    
    @NotNull
    @Override
    public String getKey() {
        // Returns the header name, so getKey agrees with the key the mapper uses.
        return getName();
    }
    
    @NotNull
    @Override
    public String getName() {
        return this.name;
    }
    
    @NotNull
    @Override
    public HttpHeaderType getType() {
        return this.type;
    }
}
