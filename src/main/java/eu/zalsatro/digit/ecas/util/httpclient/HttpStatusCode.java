package eu.zalsatro.digit.ecas.util.httpclient;

import eu.zalsatro.digit.ecas.util.commons.lang.Canonicalizers;
import eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils;
import eu.zalsatro.digit.ecas.util.commons.lang.EnumMapper;
import eu.zalsatro.digit.ecas.util.commons.lang.KeyAccessor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * HTTP Status Code.
 * <p>
 * Note: this enumeration does not cover all possible HTTP status codes, but
 * the common ones of the 1xx to 5xx ranges (including the
 * {@link #SC_418_I_AM_A_TEAPOT Easter egg}).
 */
public enum HttpStatusCode {
    /**
     * Indicates the server has received a part of the request and is waiting
     * for the remainder
     */
    SC_100_CONTINUE(100, "Continue"),
    /**
     * Indicates the server has received a request to switch protocols and is
     * complying with the request
     */
    SC_101_SWITCHING_PROTOCOLS(101, "Switching Protocols"),
    /**
     * Indicates the server has received the request and is processing it but
     * do not yet have a response
     */
    SC_102_PROCESSING(102, "Processing"),
    /**
     * Indicates the request was successful. After a GET the message body will
     * contain a page with a form. After a POST and subsequent redirect, the
     * message body will be a reply.
     */
    SC_200_OK(200, "OK"),
    /**
     * Indicates the request was successful and a new resource was created. A
     * Location header field should point to the resource.
     */
    SC_201_CREATED(201, "Created"),
    /**
     * Indicates the request was accepted, but has not yet been acted upon.
     */
    SC_202_ACCEPTED(202, "Accepted"),
    /**
     * Indicates that the returned metainformation came from a local or third
     * party copy instead of the origin server
     */
    SC_203_NON_AUTHORITATIVE_INFORMATION(203, "Non-Authoritative Information"),
    /**
     * Indicates the request was successfully processed, but no information to
     * return.
     */
    SC_204_NO_CONTENT(204, "No Content"),
    /**
     * Indicates the request was successfully processed. The reply asks the
     * client to clear any form input fields.
     */
    SC_205_RESET_CONTENT(205, "Reset Content"),
    /**
     * Indicates that a GET was successful, but the reply only contains
     * information in the specified range.
     */
    SC_206_PARTIAL_CONTENT(206, "Partial Content"),
    /**
     * Additional status in the message body is in XML
     */
    SC_207_MULTI_STATUS(207, "Multi-Status"),
    /**
     * A binding member already has been enumerated in a preceding part of the
     * response
     */
    SC_208_ALREADY_REPORTED(208, "Already Reported"),
    /**
     * The server has fulfilled a request for the resource, and the response is
     * a representation of the result of one or more instance-manipulations
     * applied to the current instance
     */
    SC_226_IM_USED(226, "IM Used"),
    /**
     * Indicates that a resource has alternative URL choices
     */
    SC_300_MULTIPLE_CHOICES(300, "Multiple Choices"),
    /**
     * Indicates the resource has permanently moved to another location. Please
     * update your bookmarks, etc.
     */
    SC_301_MOVED_PERMANENTLY(301, "Moved Permanently"),
    /**
     * The client should interpret the response as if it was directed to the
     * specified location, but the client should do the redirection on its own.
     */
    SC_302_FOUND(302, "Found"),
    /**
     * Indicates the request for this resource has been replaced by another. It
     * has moved to a new URI that should be looked up using GET.
     */
    SC_303_SEE_OTHER(303, "See Other"),
    /**
     * Indicates the requested resource has not been changed since the
     * specified date.
     */
    SC_304_NOT_MODIFIED(304, "Not Modified"),
    /**
     * Indicates the specified resource should be accessed using the specified
     * proxy.
     */
    SC_305_USE_PROXY(305, "Use Proxy"),
    /**
     * Switch proxies
     */
    SC_306_SWITCH_PROXY(306, "Switch Proxy"),
    /**
     * This and all future requests should be directed to the given URI.
     */
    SC_307_TEMPORARY_REDIRECT(307, "Temporary Redirect"),
    /**
     * The target resource has been assigned a new permanent URI and any future
     * references to this resource should be done using that URI.
     */
    SC_308_PERMANENT_REDIRECT(308, "Permanent Redirect"),
    /**
     * Indicates that the request sent by the client was syntactically
     * incorrect.
     */
    SC_400_BAD_REQUEST(400, "Bad Request"),
    /**
     * Indicates that the request requires user authentication information.
     * Client resend request with Authorization header field (per RFC#2617)
     */
    SC_401_UNAUTHORIZED(401, "Unauthorized"),
    /**
     * Reserved for future use.
     */
    SC_402_PAYMENT_REQUIRED(402, "Payment Required"),
    /**
     * Indicates that the resource requested is forbidden.
     */
    SC_403_FORBIDDEN(403, "Forbidden"),
    /**
     * Indicates that the requested resource is not available.
     */
    SC_404_NOT_FOUND(404, "Not Found"),
    /**
     * Indicates that the method specified in the Request-Line is not allowed
     * for the resource identified by the Request-URI.
     */
    SC_405_METHOD_NOT_ALLOWED(405, "Method Not Allowed"),
    /**
     * Indicates that the resource identified by the request is only capable
     * of generating response entities which have content characteristics not
     * acceptable according to the accept headers sent in the request.
     */
    SC_406_NOT_ACCEPTABLE(406, "Not Acceptable"),
    /**
     * Indicates that the client must first authenticate itself with the proxy.
     */
    SC_407_PROXY_AUTHENTICATION_REQUIRED(407, "Proxy Authentication Required"),
    /**
     * Indicates that the client did not produce a request within the server
     * timeout
     */
    SC_408_REQUEST_TIMEOUT(408, "Request Timeout"),
    /**
     * Indicates that the client's request conflicts with the current state
     * of the server.
     */
    SC_409_CONFLICT(409, "Conflict"),
    /**
     * Indicates that the resource requested is no longer available and will
     * not be available again.
     */
    SC_410_GONE(410, "Gone"),
    /**
     * Indicate that the request cannot be handled without a defined
     * Content-Length.
     */
    SC_411_LENGTH_REQUIRED(411, "Length Required"),
    /**
     * Indicate that the precondition given in one or more of the request
     * header fields evaluated to false when it was tested on the server.
     */
    SC_412_PRECONDITION_FAILED(412, "Precondition Failed"),
    /**
     * Indicate that the server is refusing to process the request because the
     * request entity is larger than the server is willing or able to process
     */
    SC_413_PAYLOAD_TOO_LARGE(413, "Payload Too Large"),
    /**
     * Indicate that the server is refusing to service the request because the
     * Request-URI is longer than the server is willing to interpret.
     */
    SC_414_URI_TOO_LONG(414, "URI Too Long"),
    /**
     * Indicate that the server is refusing to service the request because
     * the entity of the request is in a format not supported by the requested
     * resource for the requested method.
     */
    SC_415_UNSUPPORTED_MEDIA_TYPE(415, "Unsupported Media Type"),
    /**
     * The server SHOULD return a response with this status code if a request
     * included a Range request-header field, and none of the range-specifier
     * values in this field overlap the current extent of the selected
     * resource, and the request did not include an If-Range request-header
     * field.
     */
    SC_416_RANGE_NOT_SATISFIABLE(416, "Range Not Satisfiable"),
    /**
     * The expectation given in an Expect request-header field could not be
     * met by this server, or, if the server is a proxy, the server has
     * unambiguous evidence that the request could not be met by the next-hop
     * server.
     */
    SC_417_EXPECTATION_FAILED(417, "Expectation Failed"),
    /**
     * Any attempt to brew coffee with a teapot should result in the error
     * code "418 I'm a teapot". The resulting entity body MAY be short and stout.
     *
     * @see <a href="http://tools.ietf.org/html/rfc2324">Hyper Text Coffee Pot Control Protocol (HTCPCP/1.0), RFC2324</a>
     */
    SC_418_I_AM_A_TEAPOT(418, "I'm a teapot"),
    /**
     * The request was directed at a server that is not able to produce a
     * response.
     */
    SC_421_MISDIRECTED_REQUEST(421, "Misdirected Request"),
    /**
     * 422 (Unprocessable Entity) status code means the server understands the
     * content type of the request entity (hence 415 (Unsupported Media Type)
     * status code is inappropriate), and the syntax of the request entity is
     * correct (thus a 400 (Bad Request) status code is inappropriate) but was
     * unable to process the contained instructions. For example,
     * this error condition may occur if an XML request body contains well-
     * formed (i.e., syntactically correct), but semantically erroneous,
     * XML instructions.
     *
     * @see <a href="http://tools.ietf.org/html/rfc4918#section-11.2">RFC4918 WebDAV Section 11.2</a>
     */
    SC_422_UNPROCESSABLE_ENTITY(422, "Unprocessable Entity"),
    /**
     * 423 (Locked) status code means the source or destination resource of a
     * method is locked.  This response SHOULD contain an appropriate
     * precondition or postcondition code, such as 'lock-token-submitted'
     * or 'no-conflicting-lock'.
     *
     * @see <a href="http://tools.ietf.org/html/rfc4918#section-11.3">RFC4918 WebDAV Section 11.3</a>
     */
    SC_423_LOCKED(423, "Locked"),
    /**
     * 424 (Failed Dependency) status code means that the method could not be
     * performed on the resource because the requested action depended on another
     * action and that action failed.
     *
     * @see <a href="http://tools.ietf.org/html/rfc4918#section-11.4">RFC4918 WebDAV Section 11.4</a>
     */
    SC_424_FAILED_DEPENDENCY(424, "Failed Dependency"),
    /**
     * The 426 (Upgrade Required) status code indicates that the server refuses
     * to perform the request using the current protocol but might be willing to
     * do so after the client upgrades to a different protocol. The server MUST
     * send an Upgrade header field in a 426 response to indicate the required
     * protocol(s) (Section 6.7 of [RFC7230]). Example:
     * <pre>
     *     HTTP/1.1 426 Upgrade Required
     *     Upgrade: HTTP/3.0
     *     Connection: Upgrade
     *     Content-Length: 53
     *     Content-Type: text/plain
     *
     *     This service requires use of the HTTP/3.0 protocol.
     * </pre>
     *
     * @see <a href="http://tools.ietf.org/html/rfc7231#section-6.5.15">RFC7231: HTTP/1.1: Semantics and Content - 6.5.15</a>
     */
    SC_426_UPGRADE_REQUIRED(426, "Upgrade Required"),
    /**
     * HTTP 1.1 and later servers may include the HTTP Precondition-Required
     * (428) status code, which disallow a request without certain preconditions
     * as defined in [I-D.ietf-httpbis-p4-conditional].
     *
     * @see <a href="http://tools.ietf.org/html/rfc6585">RFC 6585</a>
     */
    SC_428_PRECONDITION_REQUIRED(428, "Precondition Required"),
    /**
     * HTTP 1.1 and later servers may include the HTTP Too Many Requests (429)
     * error code, which informs the client that the user has sent too many
     * requests in a given amount of time (e.g. see the Retry-After field).
     * This allows the server to reject new requests once the user's limit has
     * been reached.
     *
     * @see <a href="http://tools.ietf.org/html/rfc6585">RFC 6585</a>
     */
    SC_429_TOO_MANY_REQUESTS(429, "Too Many Requests"),
    /**
     * The 431 status code indicates that the server is unwilling to process the
     * request because its header fields are too large. The request MAY be
     * resubmitted after reducing the size of the request header fields.
     *
     * @see <a href="http://tools.ietf.org/html/rfc6585">RFC 6585</a>
     */
    SC_431_REQUEST_HEADER_FIELDS_TOO_LARGE(431, "Request Header Fields Too Large"),
    /**
     * 451 (Unavailable For Legal Reasons)
     * A server operator has received a legal demand to deny access to a resource
     * or to a set of resources that includes the requested resource.
     *
     * @see <a href="http://tools.ietf.org/html/rfc7725">RFC 7725</a>
     */
    SC_451_UNAVAILABLE_FOR_LEGAL_REASONS(451, "Unavailable For Legal Reasons"),
    /**
     * Internal server error. An error has occurred while processing the
     * request.
     */
    SC_500_INTERNAL_SERVER_ERROR(500, "Internal Server Error"),
    /**
     * Not recognized the request method. Server does not support the functionality
     * required to fulfill the request.
     */
    SC_501_NOT_IMPLEMENTED(501, "Not Implemented"),
    /**
     * Servlet receive an invalid response from server accessed while attempting
     * to fulfill the request as a client.
     */
    SC_502_BAD_GATEWAY(502, "Bad Gateway"),
    /**
     * Indicates that the Servlet is temporarily overloaded and unable to
     * handle requests. The length of the delay may be indicated by a
     * Retry-After header. If no Retry-After is given, the client shall act
     * as if it was a 500 response.
     */
    SC_503_SERVICE_UNAVAILABLE(503, "Service Unavailable"),
    /**
     * Servlet acting as a gateway or proxy and did not receive a timely response
     * from the upstream server accessed while attempting to fulfill the request
     * as a client.
     */
    SC_504_GATEWAY_TIMEOUT(504, "Gateway Timeout"),
    /**
     * Indicates that the server does not support or refuses to support the
     * HTTP version that was used in the request message.
     */
    SC_505_HTTP_VERSION_NOT_SUPPORTED(505, "HTTP Version Not Supported"),
    /**
     * The server has an internal configuration error: transparent content
     * negotiation for the request results in a circular reference.
     */
    SC_506_VARIANT_ALSO_NEGOTIATES(506, "Variant Also Negotiates"),
    /**
     * The method could not be performed on the resource because the server is
     * unable to store the representation needed to successfully complete the
     * request.  This condition is considered to be temporary.
     *
     * @see <a href="http://tools.ietf.org/html/rfc4918#section-11.5">RFC4918 WebDAV Section 11.5</a>
     */
    SC_507_INSUFFICIENT_STORAGE(507, "Insufficient Storage"),
    /**
     * 508 (Loop Detected) status code indicates that the server terminated an
     * operation because it encountered an infinite loop while processing a
     * request with "Depth: infinity".  This status indicates that the entire
     * operation failed.
     */
    SC_508_LOOP_DETECTED(508, "Loop Detected"),
    /**
     * 509 (Bandwidth Limit Exceeded) is not an official status code, but is
     * used by bandwidth limiting software to notify a user that their bandwidth has
     * been exceeded.
     */
    SC_509_BANDWIDTH_LIMIT_EXCEEDED(509, "Bandwidth Limit Exceeded"),
    /**
     * The policy for accessing the resource has not been met in the request.
     * The server should send back all the information necessary for the client
     * to issue an extended request.
     *
     * @see <a href="http://tools.ietf.org/html/rfc2774">RFC2774, HTTP Extension Framework</a>
     */
    SC_510_NOT_EXTENDED(510, "Not Extended"),
    /**
     * The 511 status code indicates that the client needs to authenticate to
     * gain network access.
     *
     * @see <a href="http://tools.ietf.org/html/rfc6585">RFC 6585</a>
     */
    SC_511_NETWORK_AUTHENTICATION_REQUIRED(511, "Network Authentication Required");
    
    /**
     * Only accepts codes from 1 to 599.
     *
     * @param code
     *         code value to check
     *
     * @throws IllegalArgumentException
     *         Thrown if {@code code} is lower than 1 or greater than 599
     */
    static void checkValidStatusCode(final int code)
            throws IllegalArgumentException {
        
        // Accepts 1 to 599 inclusive: 0 and 600 are rejected, while 599 passes even though no
        // constant carries it. Both HttpResponse constructors and every constant's constructor go
        // through this check.
        if (!(code > 0 && code < 600)) {
            throw new IllegalArgumentException("Illegal HTTP/1.1 response status code: " + code);
        }
    }
    
    /**
     * Gets the map of codes to their respective enum values, using {@link Canonicalizers#idem()}.
     *
     * @return a mapper containing a map from code to {@link HttpStatusCode}
     */
    @NotNull
    public static EnumMapper<Integer, HttpStatusCode> codeMapper() {
        // CODE_MAPPER is declared below, but class initialization completes before any outside
        // caller can reach this method, so the field is set by then.
        return CODE_MAPPER;
    }
    
    /**
     * Gets an {@link HttpStatusCode} from its code.
     *
     * @param code
     *         the HTTP 1.1 status code
     *
     * @return the enum, else {@code null}, if unknown code
     */
    @Nullable
    public static HttpStatusCode fromCode(final int code) {
        // The int is boxed to an Integer key. A valid but unlisted code such as 299 gives null,
        // which is why HttpResponse demands an explicit status message for such codes.
        return CODE_MAPPER.getEnum(code);
    }
    
    /**
     * Gets an {@link HttpStatusCode} from the message in status line.
     *
     * @param statusMessage
     *         the message in the HTTP 1.1 status line, uses
     *         {@link Canonicalizers#trimLowerCase()}
     *
     * @return the enum, else {@code null}, if unknown status message
     */
    @Nullable
    public static HttpStatusCode fromStatusMessage(@Nullable final String statusMessage) {
        // Per the documented canonicalizer, " NOT FOUND " finds SC_404_NOT_FOUND and "i'm a
        // teapot" finds SC_418_I_AM_A_TEAPOT.
        return MESSAGE_MAPPER.getEnum(statusMessage);
    }
    
    /**
     * Gets a map of {@link HttpStatusCode#getStatusMessage() status message}s
     * to their respective enum values, using {@link Canonicalizers#trimLowerCase()}.
     *
     * @return a mapper containing a map from status messages to {@link HttpStatusCode}
     */
    @NotNull
    public static EnumMapper<String, HttpStatusCode> messageMapper() {
        return MESSAGE_MAPPER;
    }
    
    /** Canonical mapper key to code */
    @NotNull
    private static final EnumMapper<Integer, HttpStatusCode>
    
            CODE_MAPPER    =
            new EnumMapper<Integer, HttpStatusCode>(
                    new KeyAccessor<Integer, HttpStatusCode>() {
                        // Each constant contributes its code as key, so codes must stay unique
                        // across constants.
                        @NotNull
                        @Override
                        public Integer getKey(@NotNull final HttpStatusCode httpStatusCode) {
                            return httpStatusCode.getCode();
                        }
                    }, Canonicalizers.<Integer>idem(), HttpStatusCode.values()
            );
    
    /** Canonical mapper key to statusMessage */
    @NotNull
    private static final EnumMapper<String, HttpStatusCode>
    
            MESSAGE_MAPPER =
            new EnumMapper<String, HttpStatusCode>(
                    new KeyAccessor<String, HttpStatusCode>() {
                        // Each message becomes a key after trimming and lower-casing, so two
                        // messages differing only in case or surrounding spaces would collide.
                        @NotNull
                        @Override
                        public String getKey(@NotNull final HttpStatusCode httpStatusCode) {
                            return httpStatusCode.getStatusMessage();
                        }
                    }, Canonicalizers.trimLowerCase(), HttpStatusCode.values()
            );
    
    /**
     * HTTP Status Code
     */
    private final transient int code;
    
    /**
     * HTTP Status Code text
     */
    @NotNull
    private final transient String statusMessage;
    
    /**
     * Runs during class initialization, before CODE_MAPPER and MESSAGE_MAPPER are assigned, so the
     * constructor must not use them. An out-of-range code or a blank message in a constant makes
     * the enum fail to initialize with ExceptionInInitializerError, and every later use fails too.
     */
    HttpStatusCode(final int code, @NotNull final String statusMessage) {
        
        checkValidStatusCode(code);
        CommonUtils.checkNotBlank(statusMessage, "statusMessage");
        this.code = code;
        this.statusMessage = statusMessage;
    }
    
    public int getCode() {
        return this.code;
    }
    
    @NotNull
    public String getStatusMessage() {
        // This is the reason phrase HttpResponse substitutes when the status line carries none.
        return this.statusMessage;
    }
    
    @Override
    public String toString() {
        // Renders "404 Not Found" rather than the constant name; name() gives "SC_404_NOT_FOUND".
        return code + " " + statusMessage;
    }
}
