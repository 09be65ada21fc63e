package eu.zalsatro.digit.ecas.client.constants;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * ECAS Request attributes table.
 * The enumeration is made up of both general ECAS servlet request parameter names,
 * and some internally-used attributes stashed in session or request scope for
 * general efficiency (note, these are fixed API names but are unlikely to change).
 * <br>
 * Parameter request attribute names include:
 * <ul>
 * <li><code>RequestConstant.TICKET</code>
 * <li><code>RequestConstant.SERVICE</code>
 * <li><code>RequestConstant.ACCEPT_STRENGTHS</code>
 * <li><code>RequestConstant.RENEW</code>
 * <li><code>RequestConstant.PGT</code>
 * <li><code>RequestConstant.TARGET_SERVICE</code>
 * <li><code>RequestConstant.PGT_IOU</code>
 * <li><code>RequestConstant.PGT_ID</code>
 * </ul>
 * Note that failure to populate any attributes may cause ECAS 'DEPLOYER' level exceptions.
 */
public final class RequestConstant
        extends AbstractConstant
        implements Constant, Serializable
{
    /**
     * Changing this value breaks deserialization of instances written under the old value.
     */
    private static final long serialVersionUID = -4489828629925232969L;

    /**
     * Request parameter for service ticket attribute resource.
     * The constant value is <b><code>ticket</code></b>.
     * <br>
     * Attribute can appear in:
     * <br>request attribute (<code>CAS-validation</code>?) => HttpRequest.getAttribute(String name)
     * <br>request attribute (<code>/cas/proxyValidate</code>) => HttpRequest.getParameter(String name)
     * <br>response attribute (<code>CAS-proxy</code>) => HttpResponse.addHeader(String name, String value)
     * <br>request attribute (<code>/cas/proxy</code>) => HttpRequest.getParameter(String name)
     * <br>session attribute (<code>/cas/login</code>) => HttpSession.getAttribute(String name)
     * <br>session attribute (<code>/cas/logout</code>) => HttpSession.getAttribute(String name)
     * <br>session attribute (<code>/cas/proxyValidate</code>) => HttpSession.getAttribute(String name)
     */
    public static final RequestConstant TICKET =
            new RequestConstant("ticket");

    // --------------------------------------------------------------------------

    /**
     * Request parameter for service URL resource.
     * The constant value is <b><code>service</code></b>.
     * <br>
     * Attribute can appear in:
     * <br>request attribute (<code>CAS-validation</code>?) => HttpRequest.getAttribute(String name)
     * <br>request attribute (<code>/cas/proxyValidate</code>) => HttpRequest.getParameter
     * <br>response attribute (<code>CAS-proxy</code>) => HttpResponse.addHeader(String name, String value)
     * <br>request attribute (<code>/cas/proxy</code>) => HttpRequest.getParameter(String name)
     * <br>session attribute (<code>/cas/login</code>) => HttpSession getServletContext.getAttribute(String name)
     * <br>session attribute (<code>/cas/proxyValidate</code>) => HttpSession.getAttribute(String name)
     */
    public static final RequestConstant SERVICE =
            new RequestConstant("service");

    // --------------------------------------------------------------------------

    /**
     * Request parameter for minimum acceptable authentication assurance level.
     * The constant value is <b><code>acceptStrength</code></b>.
     * <br>
     * Attribute can appear in:
     * <br>request attribute (<code>CAS-validation</code>?) => HttpRequest.getAttribute(String name)
     * <br>request attribute (<code>/cas/proxyValidate</code>) => HttpRequest.getParameter
     * <br>response attribute (<code>CAS-proxy</code>) => HttpResponse.addHeader(String name, String value)
     * <br>request attribute (<code>/cas/proxy</code>) => HttpRequest.getParameter(String name)
     * <br>session attribute (<code>/cas/login</code>) => HttpSession getServletContext.getAttribute(String name)
     */
    public static final RequestConstant ACCEPT_STRENGTH =
            new RequestConstant("acceptStrength");

    // --------------------------------------------------------------------------

    /**
     * Request parameter for acceptable authentication assurance levels.
     * Response attribute <code>acceptStrength</code> contains detailed reason(s) of unsuccessful login,
     * based upon this request attribute <code>acceptStrengths</code>.
     * The constant value is <b><code>acceptStrengths</code></b>.
     * <br>
     * Attribute can appear in:
     * <br>response attribute (<code>CAS-validation</code>) => HttpResponse.addHeader(String name, String value)
     * <br>request attribute (<code>/cas/proxyValidate</code>) => HttpRequest.getParameter
     * <br>response attribute (<code>CAS-proxy</code>) => HttpResponse.addHeader(String name, String value)
     * <br>request attribute (<code>/cas/proxy</code>) => HttpRequest.getParameter(String name)
     * <br>session attribute (<code>/cas/login</code>) => HttpSession getServletContext.getAttribute(String name)
     */
    public static final RequestConstant ACCEPT_STRENGTHS =
            new RequestConstant("acceptStrengths");

    // --------------------------------------------------------------------------

    /**
     * Re-authentication (renew) request parameter.
     * The constant value is <b><code>renew</code></b>.
     * <br>
     * Attribute can appear in:
     * <br>response attribute (<code>CAS-validation</code>) => HttpResponse.addHeader(String name, String value)
     */
    public static final RequestConstant RENEW =
            new RequestConstant("renew");

    // --------------------------------------------------------------------------

    /**
     * Request parameter for proxy call-back URL.
     * The constant value is <b><code>pgtUrl</code></b>.
     * <br>
     * Attribute can appear in:
     * <br> response attribute (<code>CAS-validation</code>) => HttpResponse.addHeader(String name, String value)
     */
    public static final RequestConstant PGT_URL =
            new RequestConstant("pgtUrl");

    // --------------------------------------------------------------------------

    /**
     * Request parameter for pre-determined group (role) authorisations.
     * Note need comma separators to use multiple groups/roles.
     * For more information about ECAS authoriation mechanism, you should refer to the
     * ECAS CAS V1 Protocol.
     * <br>
     * The constant value is <b><code>groups</code></b>.
     * <br>
     * Attribute can appear in:
     * <ul>
     * <li>request attribute (<code>/cas/proxyValidate</code>) => HttpRequest.getParameter
     * <li>response attribute (CAS-proxy) => HttpResponse.addHeader(String name, String value)
     * <li>request attribute (<code>/cas/proxy</code>) => HttpRequest.getParameter(String name)
     * <li>session attribute (<code>/cas/login</code>) => HttpSession getServletContext.getAttribute(String name)
     * <li>message content (<code>/cas/ws/SimpleSOAPService</code>) => part of SOAP message XML request body as envelope element
     * </ul>
     */
    public static final RequestConstant GROUPS =
            new RequestConstant("groups");

    // --------------------------------------------------------------------------

    /**
     * Request parameter for proxy granting ticket value.
     * The constant value is <b><code>pgt</code></b>.
     * <br>
     * Attribute can appear in:
     * <ul>
     * <li>request attribute (<code>/cas/proxy</code>) => HttpRequest.getParameter(String name)
     * <li>session attribute (<code>/cas/login</code>) => HttpSession getServletContext.getAttribute(String name)
     * </ul>
     */
    public static final RequestConstant PGT =
            new RequestConstant("pgt");

    // --------------------------------------------------------------------------

    /**
     * Request parameter for target service which the proxy ticket will be requested for.
     * The constant value is <b><code>targetService</code></b>.
     * <br>
     * Attribute can appear in:
     * <ul>
     * <li>request attribute (<code>/cas/proxy</code>) => HttpRequest.getParameter(String name)
     * <li>session attribute (<code>/cas/login</code>) => HttpSession getServletContext.getAttribute(String name)
     * </ul>
     */
    public static final RequestConstant TARGET_SERVICE =
            new RequestConstant("targetService");

    // --------------------------------------------------------------------------

    /**
     * Request parameter for proxy granting ticket IOU receipt.
     * The constant value is <b><code>pgtIou</code></b>.
     * <br>
     * Attribute can appear in:
     * <ul>
     * <li>request attribute (<code>/cas/proxyValidate</code>) => HttpRequest.getParameter
     * <li>response attribute (CAS-proxy) => HttpResponse.addHeader(String name, String value)
     * </ul>
     */
    public static final RequestConstant PGT_IOU =
            new RequestConstant("pgtIou");

    // --------------------------------------------------------------------------

    /**
     * Request parameter for proxy granting ticket ID token.
     * The constant value is <b><code>pgtId</code></b>.
     * <br>Attribute can appear in:
     * <ul>
     * <li>request attribute (<code>/cas/proxyValidate</code>) => HttpRequest.getParameter
     * <li>response attribute (CAS-proxy) => HttpResponse.addHeader(String name, String value)
     * </ul>
     */
    public static final RequestConstant PGT_ID =
            new RequestConstant("pgtId");

    // --------------------------------------------------------------------------

    /**
     * Request parameter for ECAS login page change password imminent domain specific constant.
     * The constant value is <b><code>changePasswordImminent</code></b>.
     * <br>
     * Attribute can appear in:
     * <ul>
     * <li>request attribute (<code>CAS-login</code>) => HttpRequest.getParameter(String name)
     * </ul>
     */
    public static final RequestConstant CHANGE_PWD_IMMINENT =
            new RequestConstant("changePasswordImminent");

    // --------------------------------------------------------------------------

    /**
     * Request parameter for ECAS login page change password success domain specific constant.
     * The constant value is <b><code>changePasswordSuccess</code></b>.
     * <br>
     * Attribute can appear in:
     * <ul>
     * <li>request attribute (<code>CAS-login</code>) => HttpRequest.getParameter(String name)
     * </ul>
     */
    public static final RequestConstant CHANGE_PWD_SUCCESS =
            new RequestConstant("changePasswordSuccess");

    // --------------------------------------------------------------------------

    /**
     * Request parameter for ECAS gateway processing domain specific constant.
     * <br>Internal usage only.
     * The constant value is <b><code>gateway</code></b>.
     * <br>
     * Attribute can appear in:
     * <ul>
     * <li>request attribute (<code>CAS-login</code>) => HttpRequest.getParameter(String name)
     * </ul>
     */
    public static final RequestConstant GATEWAY =
            new RequestConstant("gateway");

    // --------------------------------------------------------------------------

    /**
     * Request parameter for signature request ID domain specific constant.
     * <br>Required for asynchronous digital signature service.
     * The constant value is <b><code>signatureRequestId</code></b>.
     * <br>
     * Attribute can appear in:
     * <ul>
     * <li>request attribute (<code>CAS-digitalSignature</code>) => HttpRequest.getParameter(String name)
     * </ul>
     */
    public static final RequestConstant SIGNATURE_REQUEST_ID =
            new RequestConstant("signatureRequestId");

    // --------------------------------------------------------------------------

    /**
     * Request parameter for digital signature reason constant.
     * The constant value is <b><code>reason</code></b>.
     * <br>
     * Attribute can appear in:
     * <ul>
     * <li>request attribute (<code>CAS-digitalSignature</code>) => HttpRequest.getParameter(String name)
     * </ul>
     */
    public static final RequestConstant REASON =
            new RequestConstant("reason");

    // --------------------------------------------------------------------------

    /**
     * Request parameter for digital signature description constant.
     * The constant value is <b><code>displayedDescription</code></b>.
     * <br>
     * Attribute can appear in:
     * <ul>
     * <li>request attribute (<code>CAS-digitalSignature</code>) => HttpRequest.getParameter(String name)
     * </ul>
     */
    public static final RequestConstant DISPLAYED_DESCRIPTION =
            new RequestConstant("displayedDescription");

    // --------------------------------------------------------------------------

    /**
     * Request parameter for digital signature fingerprint (base64-encoded SHA1 hash of
     * request digitalSignature <code>XMLMessage</code>) constant.
     * The constant value is <b><code>fingerprint</code></b>.
     * <br>
     * Attribute can appear in:
     * <ul>
     * <li>request attribute (<code>CAS-digitalSignature</code>) => HttpRequest.getParameter(String name)
     * </ul>
     */
    public static final RequestConstant FINGERPRINT =
            new RequestConstant("fingerprint");

    // --------------------------------------------------------------------------

    /**
     * Request parameter for digital signature content.
     * The constant value is <b><code>XMLMessage</code></b>.
     * <br>
     * Attribute can appear in:
     * <ul>
     * <li>request attribute (<code>CAS-digitalSignature</code>) => HttpRequest.getParameter(String name)
     * </ul>
     */
    public static final RequestConstant XML_MESSAGE =
            new RequestConstant("XMLMessage");

    // --------------------------------------------------------------------------

    /**
     * Request parameter for digital signature XSLT display transformation content.
     * The constant value is <b><code>XSLT</code></b>.
     * <br>
     * Attribute can appear in:
     * <ul>
     * <li>request attribute (<code>CAS-digitalSignature</code>) => HttpRequest.getParameter(String name)
     * </ul>
     */
    public static final RequestConstant XSLT =
            new RequestConstant("XSLT");

    // --------------------------------------------------------------------------

    /**
     * Request parameter for signature request ID in background process request.
     * Attribute can appear in:
     * <ul>
     * <li>parameter attribute (<code>CAS-digitalSignatureBackground</code>) => HttpRequest.getParameter(String name)
     * </ul>
     */
    public static final RequestConstant SIGNATURE_ID =
            new RequestConstant("signatureId");

    // ==========================================================================
    // == Internal attribute identifiers. =======================================
    // ==========================================================================

    /**
     * ECAS internal usage.
     * ECAS login exception attribute in
     * request or session scope, containing most-recent login exception cause.
     * The constant value is the ECAS prefix followed by <b><code>.loginException</code></b>.
     * <br>
     * Attribute scope is:
     * <ul>
     * <li>session attribute (<code>/cas/login</code>) => HttpSession.getAttribute(String name)
     * </ul>
     */
    public static final RequestConstant LOGIN_EXCEPTION_ATTRIBUTE =
            new RequestConstant(EcasConfigurationConstant.ECAS_PREFIX.toString() + ".loginException");

    /**
     * ECAS asserted user details attribute in session scope, containing user information.
     * The constant value is <b><code>userDetails</code></b>.
     * <br>
     * Attribute scope is:
     * <ul>
     * <li>response attribute (<code>CAS-validation</code>) => HttpResponse.addHeader(String name, String value)
     * <li>session attribute (<code>/cas/proxyValidate</code>) => HttpSession.getAttribute(String name)
     * </ul>
     */
    public static final RequestConstant USER_DETAILS =
            new RequestConstant("userDetails");

    /**
     * ECAS internal usage.
     * ECAS flag attribute in session scope, set to show that current request is
     * a re-submit operation via POST has already been processed.
     * The constant value is the ECAS prefix followed by <b><code>.reSubmitPostAlreadyProcessed</code></b>.
     * <br>
     * Attribute scope is:
     * <ul>
     * <li>session attribute (<code>/cas/login</code>) => HttpSession.getAttribute(String name)
     * </ul>
     */
    public static final RequestConstant RE_SUBMIT_POST_ALREADY_PROCESSED_ATTRIBUTE =
            new RequestConstant(EcasConfigurationConstant.ECAS_PREFIX.toString() + ".reSubmitPostAlreadyProcessed");

    /**
     * ECAS request identifier.
     * ECAS login request identifier attribute (UUID value) in request or session scope.
     * The constant value is <b><code>loginRequestId</code></b>.
     * <br>
     * Attribute scope is:
     * <ul>
     * <li>request attribute (<code>CAS-validation</code>?) => HttpRequest.getAttribute(String name)
     * <li>request attribute (<code>/cas/proxyValidate</code>) => HttpResponse.getParameter(String name)
     * <li>response attribute (<code>CAS-proxy</code>) => HttpResponse.addHeader(String name, String value)
     * <li>request attribute (<code>/cas/proxy</code>) => HttpResponse.getParameter(String name)
     * <li>session attribute (<code>/cas/login</code>) => HttpSession.getAttribute(String name)
     * <li>session attribute (<code>/cas/proxyValidate</code>) => HttpSession.getAttribute(String name)
     * </ul>
     */
    public static final RequestConstant LOGIN_REQUEST_ID =
            new RequestConstant("loginRequestId");

    /**
     * ECAS internal usage.
     * ECAS flag attribute in session scope, set to show that current request
     * should STOP ECAS filter processing immediately.
     * The constant value is <b><code>browserPOST</code></b>.
     * <br>
     * Attribute scope is:
     * <ul>
     * <li>request attribute (<code>CAS-browserCertificate</code>) => HttpRequest.getParameter(String name)
     * </ul>
     */
    public static final RequestConstant BROWSER_POST =
            new RequestConstant("browserPOST");

    /**
     * Request parameter for Locale preference.
     * The constant value is <b><code>locale</code></b>.
     * The attribute can be provided as a common HTTP locale name like <code>en-US</code> or
     * perhaps <code>ro</code>.
     * <br>
     * Attribute can appear in:
     * <ul>
     * <li>request attribute (<code>/cas/login</code>) => HttpRequest.getParameter(String name)
     * <li>request attribute (<code>CAS-login</code>) => HttpRequest.getParameter(String name)
     * </ul>
     */
    public static final RequestConstant LOCALE =
            new RequestConstant("locale");

    /**
     * Request parameter for TimeZone preference.
     * The constant value is <b><code>timeZone</code></b>.
     * The attribute can be provided as a common Java timezone name like <code>Europe/Brussels</code>.
     * <br>
     * Attribute can appear in:
     * <ul>
     * <li>request attribute (<code>/cas/login</code>) => HttpRequest.getParameter(String name)
     * <li>request attribute (<code>CAS-login</code>) => HttpRequest.getParameter(String name)
     * </ul>
     */
    public static final RequestConstant TIME_ZONE =
            new RequestConstant("timeZone");

    /**
     * Request parameter for domain-specific authentication method selection.
     * This parameter is required for self-registered accounts.
     * The constant value is <b><code>domain</code></b>.
     * The attribute must be provided as a case-insentive string like facebook or docdnis.
     * <br>
     * Attribute can appear in:
     * <ul>
     * <li>request attribute (<code>/cas/login</code>) => HttpRequest.getParameter(String name), for example
     * <br><code>https://ecas.example/cas/login?service=https://service.example&domain=facebook</code>
     * <li>request attribute (<code>CAS-login</code>) => HttpRequest.getParameter(String name)
     * <li>request attribute (<code>CAS-login</code>) => field value, where field is called <code>domain</code>
     * </ul>
     */
    public static final RequestConstant DOMAIN =
            new RequestConstant("domain");

    /**
     * Request parameter for user comment (message) inclusion flag.
     * The constant value is <b><code>userCommentPresence</code></b>.
     * The flag value is <code>true</code> or <code>false</code>.
     * <br>
     * Attribute can appear in:
     * <ul>
     * <li>request attribute (<code>/cas/login</code>) => HttpRequest.getParameter(String name)
     * <li>request attribute (<code>CAS-login</code>) => HttpRequest.getParameter(String name)
     * </ul>
     */
    public static final RequestConstant USER_COMMENT_PRESENCE =
            new RequestConstant("userCommentPresence");

    /**
     * Request parameter for user agent fingerprint string.
     * The constant value is <b><code>clientFingerprint</code></b>.
     * <br>
     * Attribute can appear in:
     * <ul>
     * <li>request attribute (<code>/cas/login</code>) => HttpRequest.getParameter(String name)
     * <li>request attribute (<code>CAS-login</code>) => HttpRequest.getParameter(String name)
     * <li>request attribute (<code>CAS-login</code>) => field value, where field is called <code>clientFingerprint</code>
     * </ul>
     */
    public static final RequestConstant CLIENT_FINGERPRINT =
            new RequestConstant("clientFingerprint");

    /**
     * Request parameter for WYSIWYG request URL.
     * The constant value is <b><code>eu.zalsatro.digit.ecas.client.wysiwygUrl</code></b>.
     * <br>
     * The attribute can be used to manually specify the correct URL stem for the ECAS WYSIWYG
     * servlet application.
     * <br>
     * E.g.: 'https&#58;//ecas.example/cas/wysiwygValidation'
     * <br>
     * Attribute can appear in:
     * <ul>
     * <li>request attribute (<code>/cas/login</code>) => HttpRequest.getParameter(String name)
     * </ul>
     */
    public static final RequestConstant WYSIWYG_URL =
            new RequestConstant("eu.zalsatro.digit.ecas.client.wysiwygUrl");

    /**
     * Request parameter for controlling gateway redirection.
     * The constant value is the ECAS prefix followed by <b><code>.ignoreGateway</code></b>.
     * <br>If present in any form, then no gateway redirection is performed for unauthenticated
     * requests.
     * <br>Attribute can appear in either:
     * <ul>
     * <li>request attribute (<code>/cas/login</code>) => HttpRequest.getParameter(String name)
     * <li>session attribute (<code>/cas/login</code>) => HttpSession.getAttribute(String name)
     * </ul>
     */
    public static final RequestConstant IGNORE_GATEWAY =
            new RequestConstant(EcasConfigurationConstant.ECAS_PREFIX.toString() + ".ignoreGateway");

    /**
     * Request parameter for controlling re-submit POST request filtering.
     * The constant value is the ECAS prefix followed by <b><code>.ignoreReSubmitPost</code></b>.
     * <br>If present in any form, then no re-submit POST filtering is performed.
     * <br>Attribute can appear in either:
     * <ul>
     * <li>request attribute (<code>CAS</code>) => HttpRequest.getParameter(String name)
     * <li>session attribute (<code>CAS</code>) => HttpSession.getAttribute(String name)
     * </ul>
     */
    public static final RequestConstant IGNORE_RE_SUBMIT_POST =
            new RequestConstant(EcasConfigurationConstant.ECAS_PREFIX.toString() + ".ignoreReSubmitPost");

    /**
     * Request parameter for sessionId invalidation request.
     * The constant value is <b><code>sessionId</code></b>.
     * <br>Attribute can appear in:
     * <ul>
     * <li>synchronous logout back-channel request attribute (<code>/cas/logout</code>) => HttpRequest.getParameter(String name)
     * </ul>
     */
    public static final RequestConstant SESSION_ID =
            new RequestConstant("sessionId");

    /**
     * Request parameter for acceptable ticket types.
     * The constant value is <b><code>ticketTypes</code></b>.
     * <br>Attribute can appear in:
     * <ul>
     * <li>request attribute (<code>/cas/login</code>) => HttpRequest.getParameter(String name)
     * <li>request attribute (<code>/cas/proxyValidate</code>) => security/inbound-message.env:Body(@Namespace("http://schemas.xmlsoap.org/soap/envelope/")).cas:ticketTypes
     * </ul>
     */
    public static final RequestConstant ACCEPTED_TICKET_TYPES =
            new RequestConstant("ticketTypes");

    /**
     * Request parameter for minimum authentication assurance level.
     * The constant value is <b><code>assuranceLevel</code></b>.
     * <br>Attribute can appear in:
     * <ul>
     * <li>request attribute (<code>/cas/login</code>) => HttpRequest.getParameter(String name)
     * <li>response attribute (<code>/cas/proxyValidate</code>) => HttpResponse.addHeader(String name, String value)
     * </ul>
     */
    public static final RequestConstant ASSURANCE_LEVEL =
            new RequestConstant("assuranceLevel");

    /**
     * Request response parameter for allowed proxy granting protocol.
     * The constant value is <b><code>proxyGrantingProtocol</code></b>.
     * <br>Attribute can appear in:
     * <ul>
     * <li>request attribute (<code>/cas/login</code>) => HttpRequest.getParameter(String name)
     * <li>session attribute (<code>/cas/proxyValidate</code>) => for example, <code>HttpSession.getAttribute("proxyGrantingProtocol<b>PGT_URL</b>")</code>
     * </ul>
     */
    public static final RequestConstant PROXY_GRANTING_PROTOCOL =
            new RequestConstant("proxyGrantingProtocol");

    /**
     * Request response parameter for indicating enablement of single sign-out.
     * The constant value is <b><code>singleSignOut</code></b>.
     * <br>Attribute can appear in:
     * <ul>
     * <li>response attribute (<code>/cas/proxyValidate</code>) => HttpResponse.addHeader(String name, String value)
     * <li>session attribute (<code>/cas/proxyValidate</code>) => HttpSession.getAttribute(String name)
     * </ul>
     */
    public static final RequestConstant SINGLE_SIGN_OUT =
            new RequestConstant("singleSignOut");

    /**
     * Request response parameter for ACM Application Security Level parameter.
     * The constant value is <b><code>applicationSecurityLevel</code></b>.
     * <br>Attribute can appear in:
     * <ul>
     * <li>request attribute (<code>/cas/login</code>) => HttpRequest.getParameter(String name)
     * <li>session attribute (<code>/cas/proxyValidate</code>) => HttpSession.getAttribute(String name)
     * <li>response attribute (<code>/cas/login</code> SOAP) => Message.env:Body(@Namespace("http://schemas.xmlsoap.org/soap/envelope/")).cas:applicationSecurityLevel
     * </ul>
     */
    public static final RequestConstant APPLICATION_SECURITY_LEVEL =
            new RequestConstant("applicationSecurityLevel");

    /**
     * Request parameter for mobile phone text message.
     * The constant value is <b><code>smsMessage</code></b>.
     * <br>Attribute can appear in:
     * <ul>
     * <li>request parameter (<code>CAS-login</code>) => HttpRequest.getParameter(String name)
     * </ul>
     */
    public static final RequestConstant SMS_MESSAGE =
            new RequestConstant("smsMessage");

    /**
     * Request response attribute for ACM Service Ticket Request (<code>/cas/createServiceTicket</code> SOAP) only.
     * This request attribute can be set to TRUE to request that a private service ticket
     * be created, and then ECAS performs no post-creation advisory step. Defaults to false.
     * The constant value is <b><code>privateServiceTicket</code></b>.
     * <br>Attribute can appear in:
     * <ul>
     * <li>request attribute (<code>/cas/createServiceTicket</code> SOAP) => Message.env:Header(@Namespace("http://schemas.xmlsoap.org/soap/envelope/")).cas:privateServiceTicket
     * </ul>
     */
    public static final RequestConstant PRIVATE_SERVICE_TICKET =
            new RequestConstant("privateServiceTicket");

    /**
     * Session attribute for ECAS validated ticket (under HTTP session attribute).
     * The constant value is the ECAS prefix followed by <b><code>.ticket</code></b>.
     * <br>Attribute can appear in:
     * <ul>
     * <li>session attribute (<code>CAS</code>) => HttpSession.getAttribute(String name)
     * </ul>
     */
    public static final RequestConstant TICKET_ATTRIBUTE =
            new RequestConstant(EcasConfigurationConstant.ECAS_PREFIX.toString() + ".ticket");

    /**
     * Session attribute for ECAS service identifier (under HTTP session attribute).
     * The constant value is the ECAS prefix followed by <b><code>.service</code></b>.
     * <br>Attribute can appear in:
     * <ul>
     * <li>session attribute (<code>CAS</code>) => HttpSession.getAttribute(String name)
     * </ul>
     */
    public static final RequestConstant SERVICE_ATTRIBUTE =
            new RequestConstant(EcasConfigurationConstant.ECAS_PREFIX.toString() + ".service");

    /**
     * Request attribute for user originating IP address.
     * The constant value is <b><code>userAddress</code></b>.
     * <br>Attribute can appear in:
     * <ul>
     * <li>hidden field parameter (<code>/cas/login</code>) => <code>&lt;input type="hidden" name="userAddress" value="..."/&gt;</code>
     * <li>hidden field parameter (<code>CAS-login</code>) => <code>&lt;input type="hidden" name="userAddress" value="..."/&gt;</code>
     * <li>request attribute (<code>CAS-browserCertificate</code>) => HttpRequest.getParameter(String name)
     * <li>request attribute (<code>CAS-login</code>) => HttpRequest.getParameter(String name)
     * <li>session attribute (<code>/cas/login</code>) => parameter from HttpRequest.getParameter(String name)
     * <li>session attribute (<code>CAS-login</code>) => parameter from HttpRequest.getParameter(String name)
     * </ul>
     */
    public static final RequestConstant USER_ADDRESS =
            new RequestConstant("userAddress");

    /**
     * Internal EJB response correlator record identifier.
     * The constant value is <b><code>loginResponseId</code></b>.
     * <br>Attribute can appear in:
     * <ul>
     * <li>response attribute (<code>CAS-login</code>) => HttpResponse.addHeader(String name, String value)
     * </ul>
     */
    public static final RequestConstant LOGIN_RESPONSE_ID =
            new RequestConstant("loginResponseId");

    /**
     * Internal EJB response control for disabling session requirement
     * for login POST (servlet) or SOAP requests.
     * Can also disable ECAS-containerized application sessions, so must
     * be set with care. Applies only to <code>/cas/login</code> requests.
     * The constant value is the ECAS prefix followed by <b><code>.stateless</code></b>.
     * <br>Attribute can appear in:
     * <ul>
     * <li>request parameter (<code>/cas/login</code> SOAP) => Message.env:Body(@Namespace("http://schemas.xmlsoap.org/soap/envelope/")).cas:stateless
     * <li>request parameter (<code>/cas/login</code> POST) => HttpRequest.getParameter(String name)
     * </ul>
     */
    public static final RequestConstant STATELESS =
            new RequestConstant(EcasConfigurationConstant.ECAS_PREFIX.toString() + ".stateless");

    /**
     * ECAS protocol version internal response.
     * The constant value is <b><code>version</code></b>.
     * <br>Attribute can appear in:
     * <ul>
     * <li>response attribute (<code>/cas/proxyValidate</code>) => HttpResponse.addHeader(String name, String value)
     * <li>session attribute (<code>/cas/proxyValidate</code>) => HttpSession.getAttribute(String name)
     * <li>session attribute (<code>/cas/*</code> web application filter) => HttpRequest.getAttribute(String name)
     * </ul>
     */
    public static final RequestConstant ECAS_PROTOCOL_VERSION =
            new RequestConstant("version");

    /**
     * ECAS string-based array of authorised user-identifiers.
     * The constant value is <b><code>authorizedUids</code></b>.
     * <br>This specifies the user ID array by name.
     * In XML (web application), multiple entries are comma-separated.
     * <br>Attribute can appear in:
     * <ul>
     * <li>pre-validate raw XML instance request attribute (<code>/cas/proxyValidate</code>) => HttpRequest.getParameter(String name).
     * For example (with paragraph breaks / line wrapping, omitting namespace entries):
     * <pre>
     * &lt;cas:authorizedUids&gt;
     *   &lt;cas:String&gt;UID-0000&lt;/cas:String&gt;
     *   &lt;cas:String&gt;UID-0001&lt;/cas:String&gt;
     *   &lt;cas:String&gt;UID-0002&lt;/cas:String&gt;
     * &lt;/cas:authorizedUids&gt;
     * </pre>
     * <li>SOAP request authorizedUids (<code>/cas/login</code> SOAP) => Message.env:Body(@Namespace("http://schemas.xmlsoap.org/soap/envelope/")).cas:authorizedUids
     * For example (omitting namespace entries):
     * <pre>
     * &lt;Cas:authorizedUids&gt;
     *   &lt;c:authorizedUid&gt;UID-A&lt;/c:authorizedUid&gt;
     *   &lt;c:authorizedUid&gt;UID-B&lt;/c:authorizedUid&gt;
     * &lt;/Cas:authorizedUids&gt;
     * </pre>
     * <li>request attribute (<code>/cas/login</code>) => HttpRequest.getParameter(String name)
     * <br>The string values are colon separated. For example:
     * <code>UID-1,UID-2:UID-3,UID-4,UID-5,UID-6</code>
     * </ul>
     */
    public static final RequestConstant AUTHORIZED_UIDS =
            new RequestConstant("authorizedUids");

    // --------------------------------------------------------------------------

    private RequestConstant(String name)
    {
        // The name is the attribute or parameter key. Names built from ECAS_PREFIX are computed
        // once, when this class initializes.
        super(name);
    }

    // --------------------------------------------------------------------------

    // implement Java enumeration pattern ...

    private static int nextOrdinal = 0;
    /**
     * Ordinals follow declaration order as the constants above are built, from TICKET 0 to
     * AUTHORIZED_UIDS 48. This number is what gets written when serializing.
     */
    private final int ordinal = nextOrdinal++;
    /**
     * Must hold all 49 constants in declaration order. A missing or moved entry makes readResolve
     * return the wrong constant for later ordinals, or throw ArrayIndexOutOfBoundsException for
     * the last ones.
     */
    private static final RequestConstant[] VALUES =
            {
                    TICKET, SERVICE, ACCEPT_STRENGTH, ACCEPT_STRENGTHS, RENEW,
                    PGT_URL, GROUPS, PGT, TARGET_SERVICE, PGT_IOU, PGT_ID, CHANGE_PWD_IMMINENT,
                    CHANGE_PWD_SUCCESS, GATEWAY, SIGNATURE_REQUEST_ID, REASON, DISPLAYED_DESCRIPTION, FINGERPRINT, XML_MESSAGE, XSLT, SIGNATURE_ID,
                    LOGIN_EXCEPTION_ATTRIBUTE, USER_DETAILS, RE_SUBMIT_POST_ALREADY_PROCESSED_ATTRIBUTE, LOGIN_REQUEST_ID, BROWSER_POST,
                    LOCALE, TIME_ZONE, DOMAIN, USER_COMMENT_PRESENCE, CLIENT_FINGERPRINT, WYSIWYG_URL, IGNORE_GATEWAY, IGNORE_RE_SUBMIT_POST,
                    SESSION_ID, ACCEPTED_TICKET_TYPES, ASSURANCE_LEVEL, PROXY_GRANTING_PROTOCOL, SINGLE_SIGN_OUT, APPLICATION_SECURITY_LEVEL, SMS_MESSAGE,
                    PRIVATE_SERVICE_TICKET, TICKET_ATTRIBUTE, SERVICE_ATTRIBUTE, USER_ADDRESS, LOGIN_RESPONSE_ID, STATELESS, ECAS_PROTOCOL_VERSION,
                    AUTHORIZED_UIDS,
            };

    /**
     * Override deserialization to ensure serial RequestConstant uses same instances
     * as defined as constants.
     */
    Object readResolve() throws ObjectStreamException
    {
        // Returns the shared constant so == comparisons work on deserialized values.
        return VALUES[ordinal];
    }
}
