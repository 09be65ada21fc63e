package eu.zalsatro.digit.ecas.util.httpclient;

import eu.zalsatro.digit.ecas.util.commons.lang.EnumMapper;
import eu.zalsatro.digit.ecas.util.commons.lang.KeyAccessor;

import org.jetbrains.annotations.NotNull;

/**
 * Request header names, each paired with the type of its value. Names are looked up through a
 * mapper that uses the same canonicalizer as HttpRequest.Builder.addHeader.
 */
public enum HttpRequestHeader
    implements HttpClientHeader
{
    ACCEPT( "Accept", HttpHeaderType.STRING ),

    ACCEPT_CHARSET( "Accept-Charset", HttpHeaderType.STRING ),

    ACCEPT_ENCODING( "Accept-Encoding", HttpHeaderType.STRING ),

    ACCEPT_LANGUAGE( "Accept-Language", HttpHeaderType.STRING ),

    ACCESS_CONTROL_REQUEST_METHOD( "Access-Control-Request-Method", HttpHeaderType.STRING ),

    ACCESS_CONTROL_REQUEST_HEADERS( "Access-Control-Request-Headers", HttpHeaderType.STRING ),

    AUTHORIZATION( "Authorization", HttpHeaderType.STRING ),

    CLIENT_IP( "Client-IP", HttpHeaderType.STRING ),

    COOKIE( "Cookie", HttpHeaderType.STRING ),

    DNT( "DNT", HttpHeaderType.STRING ),

    EXPECT( "Expect", HttpHeaderType.STRING ),

    // Forwarded is the standard, X-* is the legacy equivalent but
    // used by 'everyone'
    FORWARDED( "Forwarded", HttpHeaderType.STRING ),

    /** The email address of the client. */
    FROM( "From", HttpHeaderType.STRING ),

    HOST( "Host", HttpHeaderType.STRING ),

    IF_MATCH( "If-Match", HttpHeaderType.STRING ),

    IF_MODIFIED_SINCE( "If-Modified-Since", HttpHeaderType.DATE ),

    IF_NONE_MATCH( "If-None-Match", HttpHeaderType.STRING ),

    IF_RANGE( "If-Range", HttpHeaderType.STRING ),

    IF_UNMODIFIED_SINCE( "If-Unmodified-Since", HttpHeaderType.DATE ),

    MAX_FORWARDS( "Max-Forwards", HttpHeaderType.INT ),

    ORIGIN( "Origin", HttpHeaderType.STRING ),

    PROXY_AUTHORIZATION( "Proxy-Authorization", HttpHeaderType.STRING ),

    RANGE( "Range", HttpHeaderType.STRING ),

    /**
     * The REFERER header name is a misspelling of 'Referrer'.
     */
    REFERER( "Referer", HttpHeaderType.STRING ),

    /**
     * HTTP/2 does not support 'chunked' transfer encoding or message extensions,
     * so the TE request header, if sent by an HTTP/2 client, can only have the
     * value "trailers".
     */
    TE( "TE", HttpHeaderType.STRING ),

    USER_AGENT( "User-Agent", HttpHeaderType.STRING ),

    // via for Blue Coat
    X_BLUECOAT_VIA ( "X-BlueCoat-Via", HttpHeaderType.STRING),

    X_CSRF_TOKEN( "X-Csrf-Token", HttpHeaderType.STRING ),

    /**
     * Follows: IP,proxy1-IP,proxy2-IP
     */
    X_FORWARDED_FOR( "X-Forwarded-For", HttpHeaderType.STRING ),

    X_FORWARDED_HOST( "X-Forwarded-Host", HttpHeaderType.STRING ),

    X_FORWARDED_POPULATION( "X-Forwarded-Population", HttpHeaderType.STRING ),

    X_FORWARDED_PROTO( "X-Forwarded-Proto", HttpHeaderType.STRING ),

    X_REQUESTED_WITH( "X-Requested-With", HttpHeaderType.STRING );

    /**
     * @return an {@link EnumMapper} to convert from a {@link #getName() name} to the
     * matching {@link HttpRequestHeader}.
     */
    public static EnumMapper< String, HttpRequestHeader > mapper()
    {   return MAPPER;  }

    @NotNull private transient final String name;

    /**
     * The {@link HttpHeaderType} of the header's value.
     */
    @NotNull private transient final HttpHeaderType type;

    /**
     * Declared after the constants, as all enum static fields must be, so values() is complete
     * here. The constructor must not use MAPPER because it is still null while the constants are
     * being created.
     */
    private static final EnumMapper< String, HttpRequestHeader >
            MAPPER =
            new EnumMapper< String, HttpRequestHeader >(
                    new KeyAccessor< String, HttpRequestHeader >()
                    {
                        // The mapper key is the trimmed name, so lookup agrees with getName() and
                        // getKey().
                        @NotNull
                        @Override public String
                        getKey(final @NotNull HttpRequestHeader httpRequestHeader)
                        {   return httpRequestHeader.getName();   }
                    },
                    HeaderCanonicalizer.INSTANCE,
                    values() );

    HttpRequestHeader(
            @NotNull final String name, @NotNull final HttpHeaderType type)
    {
        // Trimmed so that stray whitespace in a declared name cannot change the key used for
        // lookup.
        this.name = name.trim();
        this.type = type;
    }

    /**
     * Same value as getName(), so the name can serve as the lookup key.
     */
    @NotNull
    public String getKey()
    {
        return getName();
    }

    @NotNull
    public String getName()
    {
        return name;
    }

    @NotNull
    public HttpHeaderType getType()
    {
        return type;
    }
}
