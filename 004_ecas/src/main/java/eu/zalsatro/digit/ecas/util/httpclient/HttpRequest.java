package eu.zalsatro.digit.ecas.util.httpclient;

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

import sun.misc.BASE64Encoder;

/**
 * Description of an {@link HttpClient} request.
 *
 */
public final
class HttpRequest
{
    /** The Http method. */
    public enum Method
    {
        DELETE,

        HEAD,

        GET,

        OPTIONS,

        POST,

        PUT,

        TRACE
    }

    /**
     * Default character encoding used when none is set on the {@link Builder}.
     */
    public static final Charset DEFAULT_HTTP_CHARACTER_ENCODING =
            Charset.forName( "UTF-8" );

    /**
     * {@link URLStreamHandler} to configure a {@link java.net.URL}
     * to deal with HTTP protocol.
     */
    private static final URLStreamHandler HTTP_URL_STREAM_HANDLER =
            new sun.net.www.protocol.http.Handler();

    /**
     * {@link URLStreamHandler} to configure a {@link java.net.URL} to
     * deal with HTTPS protocol.
     */
    private static final URLStreamHandler HTTPS_URL_STREAM_HANDLER =
            new sun.net.www.protocol.https.Handler();

    /** @return Builder with no attributes set. */
    @NotNull public static Builder builder()  {   return new Builder();   }

    /**
     * @param url
     * @return Builder with the url set.
     */
    @NotNull
    public static Builder builder( @NotNull final String url)
    {   return new Builder( url );  }

    /**
     * Copy constructor.
     *
     * @param copy
     * @return Builder pre-populated with attributes from the copy.
     */
    @NotNull
    public static Builder builder( @NotNull final Builder copy)
    {   return new Builder( copy );   }

    /**
     * Copy constructor.
     *
     * @param copy
     * @return Builder pre-populated with attributes from the copy.
     */
    @NotNull
    public static Builder builder( @NotNull final HttpRequest copy)
    {   return new Builder( copy );   }

    /**
     * Mutable collector of request attributes. build() validates them and snapshots headers,
     * parameters and content into the immutable request, so later changes to this builder never
     * reach a request that was already built.
     */
    public static final class Builder
        implements Buildable< HttpRequest >
    {
        //  region: attribute fields

        private String characterEncoding;

        /**
         * Defaults to -1 when never set. The setter accepts any int, including negatives, and
         * build() passes the value through unchanged.
         */
        private int chunkSize = -1;

        private int connectTimeoutMillis = -1;

        /**
         * Keyed by canonicalized header name. Each value set keeps insertion order and ignores a
         * value already present for that name.
         */
        private final Map< String, Set< String > > headers =
                new LinkedHashMap< String, Set< String > >();

        private HostnameVerifier hostnameVerifier;

        private HttpRequest.Method method;

        /**
         * Keeps insertion order. A parameter equal to one already added is not added a second
         * time.
         */
        private final Set< HttpParameter > parameters =
                new LinkedHashSet< HttpParameter >();

        private int readTimeoutMillis = -1;

        /** The byte array representing the custom message. */
        private byte[] content;

        private SSLSocketFactory sslSocketFactory;

        private String url;

        private URLStreamHandler urlStreamHandler;

        private String userAgent;

        //  endregion

        //  region: public constructors

        public Builder() {}

        /**
         * Ctor for a new {@link Builder} initialized with the specified attributes.
         *
         * @param url The target url.  Must not be {@code null}, empty or blank.
         */
        public
        Builder( @NotNull final String url)
        {
            CommonUtils.checkNotBlank( url, "url" );

            this.url = url;
        }

        /**
         * Ctor for a new {@link Builder} initialized with the specified attributes.
         *
         * @param copy The {@link Builder} to copy.
         */
        public
        Builder( @NotNull final Builder copy)
        {
            // The content array is taken by reference, so both builders share it. The copy made by
            // the request constructor is what separates a built request from later changes to the
            // array.
            CommonUtils.checkNotNull( copy, "copy" );

            for ( Map.Entry< String, Set< String > > headerEntry : copy.headers.entrySet() )
            {
                headers.put( headerEntry.getKey(), new LinkedHashSet< String >( headerEntry.getValue() ) );
            }
            parameters.addAll( copy.parameters );

            characterEncoding = copy.characterEncoding;
            chunkSize = copy.chunkSize;
            connectTimeoutMillis = copy.connectTimeoutMillis;
            hostnameVerifier = copy.hostnameVerifier;
            method = copy.method;
            readTimeoutMillis = copy.readTimeoutMillis;
            sslSocketFactory = copy.sslSocketFactory;
            url = copy.url;
            urlStreamHandler = copy.urlStreamHandler;
            userAgent = copy.userAgent;
            this.content = copy.content;
        }

        /**
         * Ctor for a new {@link Builder} initialized with the specified attributes.
         *
         * @param copy The {@link HttpRequest} to copy.
         */
        public
        Builder( @NotNull final HttpRequest copy)
        {
            CommonUtils.checkNotNull( copy, "copy" );

            for ( Map.Entry< String, Set< String > > headerEntry : copy.headers.entrySet() )
            {
                headers.put( headerEntry.getKey(), new LinkedHashSet< String >( headerEntry.getValue() ) );
            }
            parameters.addAll( copy.parameters );

            characterEncoding = copy.characterEncoding;
            chunkSize = copy.chunkSize;
            connectTimeoutMillis = copy.connectTimeoutMillis;
            hostnameVerifier = copy.hostnameVerifier;
            method = copy.method;
            readTimeoutMillis = copy.readTimeoutMillis;
            sslSocketFactory = copy.sslSocketFactory;
            url = copy.url;
            urlStreamHandler = copy.urlStreamHandler;
            userAgent = copy.userAgent;
            this.content = copy.content;
        }

        //  endregion

        //  region: public adders

        public Builder
        addBasicAuthentication( final char[] username, final char[] password)
        {
            // The encoding is needed here to turn the characters into bytes. The UTF-8 default is
            // applied only when the request is constructed, so it cannot be relied on at this
            // point.
            if ( null == characterEncoding )
            {
                throw new IllegalStateException(
                        "characterEncoding must be set prior to " +
                                "invoking this method" );
            }

            // The value is "Basic " plus base64 of "username:password". For example, "ab" and "cd"
            // give "ab:cd", which becomes "Basic YWI6Y2Q=" in UTF-8. Because this goes through
            // addHeader, a second call adds another Authorization value instead of replacing the
            // first.
            return addHeader(
                    HttpRequestHeader.AUTHORIZATION,
                    "Basic " +
                           computeBasicAuthenticationValue(
                                   username, password,
                                   characterEncoding ) );
        }

        /**
         * Sets the character encoding and then adds the Basic Authentication header.
         *
         * @param username The username.  Must not be blank.
         * @param password The password.
         * @param characterEncoding Used to encode the username and password.
         * @return this.
         */
        public Builder addBasicAuthentication(
                final char[] username, final char[] password,
                final String characterEncoding)
        {
            // Only the username must be non-blank. The password may be null or empty.
            CommonUtils.checkNotBlank( username, "username" );
            CommonUtils.checkNotBlank( characterEncoding, "characterEncoding" );

            // Stored on the builder, so it also becomes the request's character encoding and
            // applies to later calls.
            characterEncoding( characterEncoding );
            return addBasicAuthentication( username, password );
        }

        /**
         * @param name The unescaped name.  Must not be {@code null}, empty
         *             or blank.
         * @param value Its value.  Must not be {@code null}.
         * @return this.
         */
        public Builder
        addHeader( final String name, final String value)
        {
            CommonUtils.checkNotBlank( name, "name" );
            CommonUtils.checkNotNull( value, "value" );

            // Names that canonicalize alike share one entry. validate() looks up Content-Type
            // through the same canonicalizer.
            final String canonicalName =
                    HeaderCanonicalizer.INSTANCE.canonicalize( name );

            Set< String > values = headers.get( canonicalName );
            if ( null == values )
            {
                values = new LinkedHashSet< String >();
                headers.put( canonicalName, values );
            }
            // Adding the same value twice for a header leaves a single copy.
            values.add( value );
            return this;
        }

        /**
         * @param header The header.  Must not be {@code null}.
         * @param value Its value.  Must not be {@code null}.
         * @return this.
         */
        public Builder addHeader(
                final HttpHeader header,
                final String value)
        {
            CommonUtils.checkNotNull( header, "header" );
            CommonUtils.checkNotNull( value, "value" );

            return addHeader( header.getName(), value );
        }

        /**
         * @param name The unescaped name.  Must not be {@code null}, empty or
         * blank.
         * @param value Its value.
         * @return this.
         */
        public Builder
        addParameter( final String name, final String value)
        {
            // The value is not checked and may be null.
            CommonUtils.checkNotBlank( name, "name" );

            parameters.add( new HttpParameter(name, value ) );
            return this;
        }

        //  endregion

        //  region: Buildable interface

        @Override public HttpRequest build()
        {
            // Runs first so that bad combinations fail with a specific message before any request
            // is constructed.
            validate();

            return new HttpRequest( this );
        }

        //  endregion

        //  region: public setters

        /**
         * Sets the character encoding to use when submitting characters as a byte array
         *
         * @param characterEncoding Cannot be blank.
         * @return this.
         */
        public Builder characterEncoding( final String characterEncoding)
        {
            CommonUtils.checkNotBlank( characterEncoding, "characterEncoding" );

            this.characterEncoding = characterEncoding;
            return this;
        }

        /**
         * Sets the chunk size in bytes.
         *
         * @param chunkSize
         * @return this.
         */
        public Builder chunkSize( final int chunkSize)
        {
            // No range check is done here.
            this.chunkSize = chunkSize;
            return this;
        }

        /**
         * Sets the connect timeout in milliseconds.
         *
         * @param connectTimeoutMillis
         * @return this.
         */
        public Builder connectTimeoutMillis( final int connectTimeoutMillis)
        {
            this.connectTimeoutMillis = connectTimeoutMillis;
            return this;
        }

        /**
         * Builder method to allow a custom content to be transmitted to the server.
         * A custom content cannot be combined with parameters and requires the
         * Content-Type header to be set.
         * @param content The byte array representing the content message which is
         *                transmitted as the body of the HTTP request.  Must not be empty.
         * @return this
         */
        public Builder content( final byte[] content)
        {
            // Empty content is rejected here. Whether content conflicts with parameters or lacks
            // Content-Type is checked only in build().
            CommonUtils.checkNotEmpty( content, "content" );

            this.content = content;
            return this;
        }

        /**
         * @param hostnameVerifier The {@link HostnameVerifier} to use, if any.
         * @return this.
         */
        public Builder hostnameVerifier( final HostnameVerifier hostnameVerifier)
        {
            this.hostnameVerifier = hostnameVerifier;
            return this;
        }

        /**
         * @param method
         * @return this.
         */
        public Builder method( final HttpRequest.Method method)
        {
            this.method = method;
            return this;
        }

        /**
         * Sets the read timeout in milliseconds.
         *
         * @param readTimeoutMillis
         * @return this.
         */
        public Builder readTimeoutMillis( final int readTimeoutMillis)
        {
            this.readTimeoutMillis = readTimeoutMillis;
            return this;
        }

        /**
         * @param sslSocketFactory The {@link SSLSocketFactory} to use, if any.
         * @return this.
         */
        public Builder sslSocketFactory( final SSLSocketFactory sslSocketFactory)
        {
            this.sslSocketFactory = sslSocketFactory;
            return this;
        }

        /**
         * @param url The target url.  Must not be {@code null}, empty or blank.
         * @return this.
         */
        public Builder url( final String url)
        {
            CommonUtils.checkNotBlank( url, "url" );

            this.url = url;
            return this;
        }

        public Builder
        urlStreamHandler( final URLStreamHandler urlStreamHandler)
        {
            this.urlStreamHandler = urlStreamHandler;
            return this;
        }

        public Builder
        userAgent( final String userAgent)
        {
            this.userAgent = userAgent;
            return this;
        }

        //  endregion

        /**
         * @param username The username.  Always has a colon (':') appended.
         * @param password The password.  Appended after the colon if
         * non-null and non-empty.
         * @param encoding Will be used to encode the byte values of the username
         *                 and password
         *
         * @return The username + password encoded into the format for Basic
         * Authentication.
         */
        private static String
        computeBasicAuthenticationValue(
                final char[] username, final char[] password,
                final String encoding)
        {
            CommonUtils.checkNotEmpty( username, "username" );

            final char[] credentials;
            // A null or empty password still leaves the trailing colon. For example, "ab" with no
            // password encodes "ab:".
            if ( null == password  ||  0 == password.length )
            {
                credentials = Arrays5.concat( username, new char[] { ':' } );
            }
            else
            {
                credentials =
                        Arrays5.concat(
                                username, new char[] {':'},
                                password );
            }

            final BASE64Encoder base64Encoder = new BASE64Encoder();
            final byte[] credentialsAsBytes;
            try
            {
                credentialsAsBytes =
                        ByteCharConverter.charArrayToByteArray(
                              credentials, encoding );
            }
            catch ( final IOException ioe )
            {
                // The checked IOException from the encoding is rethrown unchecked, keeping the
                // encoding name in the message.
                throw
                        new IllegalStateException(
                                "Unable to encode username/password characters " +
                                        "in encoding: \"" + encoding + "\": " + ioe,
                                ioe );
            }
            return base64Encoder.encode( credentialsAsBytes ).replaceAll( "[\\r\\n]", "" );
        }

        /**
         * Validates 'this'.
         *
         * @throws IllegalArgumentException If:
         * <ol>
         *     <li>{@link #url} is {@code null}, empty or blank.</li>
         *     <li>
         *         The {@link #url}'s protocol is not HTTP or HTTPS
         *         AND the {@link #urlStreamHandler} is {@code null}
         *     </li>
         *     <li>A content is set together with parameters.</li>
         *     <li>A content is set without the Content-Type header.</li>
         * </ol>
         */
        private void validate()
                throws IllegalArgumentException
        {
            // Repeated here because a builder made with the no-arg constructor may never have had
            // a url set.
            CommonUtils.checkNotBlank( url, "url" );

            if ( null == urlStreamHandler )
            {
                if ( !url.startsWith( "https://" )  &&
                     !url.startsWith( "http://" ) )
                {
                    throw new IllegalArgumentException(
                            "unknown protocol in url \"" + url + "\"" );
                }
            }

            // Content combined with parameters is reported before a missing Content-Type, so a
            // request with both problems gets this message.
            if ( CommonUtils.isNotEmpty( content ) &&
                    !parameters.isEmpty() )
            {
                throw new IllegalArgumentException(
                        "Cannot have both a content and parameters" );
            }
            else if ( CommonUtils.isNotEmpty( content ) &&
                      !headers.containsKey(
                              HeaderCanonicalizer.INSTANCE.canonicalize(
                                      HttpGeneralOrEntityHeader.CONTENT_TYPE.getName()) ) )
            {
                // Content-Type is looked up by its canonical name, matching how addHeader stored
                // it.
                throw new IllegalArgumentException(
                        "Cannot have a custom content without " +
                                "specifying the Content-Type header" );
            }
        }
    }

    //  region: properties
    //  region: properties set by a Builder
    private final String characterEncoding;

    private final int chunkSize;

    private final int connectTimeoutMillis;

    private final Map< String, Set< String > > headers;

    /** If set, then can use this to perform an alternate hostname verification. */
    private final HostnameVerifier hostnameVerifier;

    private final Method method;

    private final Set< HttpParameter > parameters;

    private final int readTimeoutMillis;

    /** The byte array representing the custom message. */
    private final byte[] content;

    /**
     * The {@link SSLSocketFactory} to use when invoking a url that uses HTTPS as
     * the protocol.
     */
    private final SSLSocketFactory sslSocketFactory;

    /** The target url.  This is the only required attribute. */
    private final String url;

    private final URLStreamHandler urlStreamHandler;

    private final String userAgent;
    //  endregion
    //  endregion

    //  region: ctor
    /**
     * Private ctor.
     *
     * @param builder Must not be {@code null}.
     *
     * @throws NullPointerException If builder is {@code null}.
     * @throws IllegalArgumentException If no {@link URLStreamHandler} is set and
     * the url's protocol is not HTTP or HTTPS.
     */
    private
    HttpRequest( final Builder builder)
    {
        // With no method set, the request defaults to GET.
        if ( null == builder.method )
        {
            method = Method.GET;
        }
        else
        {
            method = builder.method;
        }

        // An explicit handler always wins. Otherwise the handler is chosen from the url prefix,
        // with https checked first.
        if ( null == builder.urlStreamHandler )
        {
            if ( builder.url.startsWith( "https://" ) )
            {
                //  https
                urlStreamHandler = HTTPS_URL_STREAM_HANDLER;
            }
            else if ( builder.url.startsWith( "http://" ) )
            {
                urlStreamHandler = HTTP_URL_STREAM_HANDLER;
            }
            else
            {
                // The only caller is build(), and validate() has already rejected this case there,
                // so this branch is not reached through build().
                throw new IllegalArgumentException(
                        "unknown protocol in url \"" + builder.url + "\"" );
            }
        }
        else
        {
            urlStreamHandler = builder.urlStreamHandler;
        }

        // The UTF-8 default is applied here, so the builder itself still reports no encoding until
        // one is set.
        if ( null == builder.characterEncoding )
        {
            characterEncoding = DEFAULT_HTTP_CHARACTER_ENCODING.name();
        }
        else
        {
            characterEncoding = builder.characterEncoding;
        }

        chunkSize = builder.chunkSize;

        connectTimeoutMillis = builder.connectTimeoutMillis;

        //  ensure headers are unmodifiable
        final Map<String, Set<String>> tmpHeaders =
                new LinkedHashMap<String, Set<String>>();
        // Each value set is copied, so headers added to the builder after build() do not appear in
        // this request.
        for ( Map.Entry< String, Set< String > > headerEntry : builder.headers.entrySet() )
        {
            final String name = headerEntry.getKey();
            final Set< String > values = headerEntry.getValue();
            tmpHeaders.put( name, Collections.unmodifiableSet( new LinkedHashSet< String >( values ) ) );
        }
        headers = Collections.unmodifiableMap( tmpHeaders );

        hostnameVerifier = builder.hostnameVerifier;

        // With no parameters, this is the shared immutable empty set rather than a new copy.
        if ( builder.parameters.isEmpty() )
        {
            parameters = Collections.emptySet();
        }
        else
        {
            //  unmodifiable
            parameters = Collections.unmodifiableSet( new LinkedHashSet< HttpParameter >( builder.parameters ) );
        }

        // The bytes are copied so later changes to the builder's array do not alter this request.
        // Null or empty content is stored as null, so getContent() never returns an empty array.
        if (CommonUtils.isNotEmpty(builder.content)) {
            final byte[] bytes = new byte[builder.content.length];
            System.arraycopy(builder.content, 0, bytes, 0, bytes.length);
            this.content = bytes;
        }
        else {
            content=null;
        }

        readTimeoutMillis = builder.readTimeoutMillis;

        sslSocketFactory = builder.sslSocketFactory;

        url = builder.url;

        userAgent = builder.userAgent;
    }
    //  endregion

    //  region: public getters

    public String getCharacterEncoding()
    {
        return characterEncoding;
    }

    public int getChunkSize()
    {
        return chunkSize;
    }

    public int getConnectTimeoutMillis()
    {
        return connectTimeoutMillis;
    }

    /**
     * @return The byte array representing the message payload, or {@code null} if none.
     */
    public byte[] getContent()
    {
        return content;
    }

    /**
     * An unmodifiable map whose value sets are also unmodifiable, in the order the headers were
     * first added.
     */
    public Map< String, Set< String > > getHeaders() {return headers;}

    /**
     * @return The {@link HostnameVerifier} set by the {@link Builder}, if any.
     */
    public HostnameVerifier getHostnameVerifier()
    {   return hostnameVerifier;   }

    public Method getMethod() {return method;}

    /**
     * Unmodifiable, and empty rather than null when no parameters were added.
     */
    public Set< HttpParameter > getParameters() {return parameters;}

    public int getReadTimeoutMillis()
    {
        return readTimeoutMillis;
    }

    /**
     * @return The sslSocketFactory set by the {@link Builder}, if any.
     */
    public SSLSocketFactory getSslSocketFactory()
    {   return sslSocketFactory;    }

    /** @return The url. */
    public String getUrl() {   return url;   }

    /**
     * Never null: either the builder's handler or the HTTP/HTTPS handler chosen from the url.
     */
    public URLStreamHandler getUrlStreamHandler()
    {   return urlStreamHandler;   }

    public String getUserAgent()
    {
        return userAgent;
    }

    //  endregion
}
