package eu.zalsatro.digit.ecas.client.session;

import eu.zalsatro.digit.ecas.client.EcasUtil;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;
import eu.zalsatro.digit.ecas.util.ISO8601DateConverter;
import eu.zalsatro.digit.ecas.util.Line;
import eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils;

import java.security.SecureRandom;
import java.text.MessageFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * This class is subject to share common CAS functionality for {@link SingleLogOutHandler }
 * Due to use different version of Servlet specification in order to perform Single Sign Out
 * we have to provide custom wrapper for servlet context.
 * So, to not duplicate code in proxies it has been put here.
 */
public abstract class CasSingleLogOutProvider extends SingleLogOutProvider {
    static final String SAML_SUCCESS = "urn:oasis:names:tc:SAML:2.0:status:Success";
    static final String SAML_FAILURE_REQUESTER = "urn:oasis:names:tc:SAML:2.0:status:Requester";
    static final String SAML_FAILURE_RESPONDER = "urn:oasis:names:tc:SAML:2.0:status:Responder";

    /**
     * Placeholders are {0} ID, {1} InResponseTo, {2} IssueInstant, {3} Issuer and {4} StatusCode.
     * The "_" prefix keeps the ID a valid XML NCName even when the UUID starts with a digit.
     */
    private static final String LOGOUT_RESPONSE = "<samlp:LogoutResponse xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\" " +
            "xmlns=\"urn:oasis:names:tc:SAML:2.0:assertion\" " +
            "ID=\"_{0}\" " +
            "InResponseTo=\"{1}\" " +
            "IssueInstant=\"{2}\" Version=\"2.0\">" +
            "<Issuer>{3}</Issuer><samlp:Status><samlp:StatusCode Value=\"{4}\"/>" +
            "</samlp:Status></samlp:LogoutResponse>";

    private static final Logger LOG = ClientFactory.getInstance().getLogger(CasSingleLogOutProvider.class);

    private static final String LOGOUT_PARAMETER_NAME = "logoutRequest";

    /**
     * Helper function.
     *
     * @param l
     * @param digits
     *
     * @return
     */
    private static String digits(long l, int digits) {
        // The extra top bit keeps leading zeros. For example, digits(0xABC, 4) gives hi = 0x10000,
        // then 0x10ABC, hex "10abc", and after substring(1) "0abc". The digits argument must be at
        // most 15, since 1L << 64 wraps to 1.
        long hi = 1L << (digits * 4);
        return Long.toHexString(hi | (l & (hi - 1))).substring(1);
    }

    private static volatile SecureRandom NUMBER_GENERATOR = null;

    static String generateID() {
        // The lazy init may race, and two threads can each create a SecureRandom. Either one is
        // usable, and volatile publishes it.
        SecureRandom ng = NUMBER_GENERATOR;
        if (ng == null) {
            NUMBER_GENERATOR = ng = new SecureRandom();
        }
        final byte randomBytes[] = new byte[16];
        ng.nextBytes(randomBytes);
        // These bits set the version-4 nibble and the IETF variant, the same layout as a random
        // java.util.UUID. For example, byte 6 = 0xff becomes 0x4f.
        randomBytes[6] &= 0x0f;
        randomBytes[6] |= 0x40;
        randomBytes[8] &= 0x3f;
        randomBytes[8] |= 0x80;
        long mostSigBits = 0;
        long leastSigBits = 0;
        // Bytes are packed big-endian. The & 0xff stops negative bytes from sign-extending over
        // the higher bits.
        for (int i = 0; i < 8; i++) {
            mostSigBits = (mostSigBits << 8) | (randomBytes[i] & 0xff);
        }
        for (int i = 8; i < 16; i++) {
            leastSigBits = (leastSigBits << 8) | (randomBytes[i] & 0xff);
        }
        return idToString(mostSigBits, leastSigBits);

    }

    /**
     * Creates UUID string.
     *
     * @param mostSigBits
     * @param leastSigBits
     *
     * @return UUID string
     */
    private static String idToString(long mostSigBits, long leastSigBits) {
        // This yields the 8-4-4-4-12 hex groups. The arithmetic shifts are harmless because digits
        // masks off the high bits.
        return (digits(mostSigBits >> 32, 8) + "-" +
                digits(mostSigBits >> 16, 4) + "-" +
                digits(mostSigBits, 4) + "-" +
                digits(leastSigBits >> 48, 4) + "-" +
                digits(leastSigBits, 12));
    }

    /**
     * Creates SAML2 Logout Response message.
     *
     * @param saml2LogoutRequest  <code>Saml2LogoutRequest</code> instance.
     * @param requestUrl          the requesting URL without query parameters.
     * @param responseStatusValue SAML 2.0 response status, see constants: SAML_* .
     */
    private String createSaml2LougoutResponse(final Saml2LogoutRequest saml2LogoutRequest,
                                              final String requestUrl, final String responseStatusValue) {

        String issueInstant = ISO8601DateConverter.toISO8601String(new Date());
        // The Issuer is the request URL without its query string.
        return MessageFormat.format(LOGOUT_RESPONSE, new String[]{
                CasSingleLogOutProvider.generateID(), EcasUtil.filterHtml(saml2LogoutRequest.getId()),
                issueInstant, requestUrl, responseStatusValue
        });
    }

    /**
     * Destroys Session and creates response as String.
     *
     * @param request The {@link HttpServletRequest}
     *
     * @return <code> HttpServletResponse</code>
     */
    public String destroySession(final HttpServletRequest request) {
        final Saml2LogoutRequest saml2LogoutRequest = extractSaml2LogoutRequest(request);
        final String token = saml2LogoutRequest.getSessionIndex();
        // On this path the bare status URN is returned, not a formatted LogoutResponse, so callers
        // can receive either form.
        if (CommonUtils.isBlank(token)) { // check SAML logout request message
            return SAML_FAILURE_REQUESTER; // by specification
        }
        // An unknown or already ended session yields the Requester status, never Responder.
        final String statusCode = endSession(request, token);
        final String response = createSaml2LougoutResponse(saml2LogoutRequest, request.getRequestURL().toString(),
                statusCode);
        if (LOG.isDebugEnabled()) {
            LOG.debug("Logout request (" + request.getContextPath() + "):, response: " + Line.EOL + response);
        }
        return response;
    }

    private String endSession(final HttpServletRequest request, final String token) {
        final boolean deleted = getSessionHandler().destroySessionByToken(token, request);
        if (deleted) { // by specification
            return SAML_SUCCESS;
        } else {
            return SAML_FAILURE_REQUESTER;
        }
    }

    private Saml2LogoutRequest extractSaml2LogoutRequest(HttpServletRequest request) {
        final String logoutMessage = request.getParameter(LOGOUT_PARAMETER_NAME);
        if (LOG.isDebugEnabled()) {
            LOG.debug("Logout request (" + request.getContextPath() + "):" + Line.EOL + logoutMessage);
        }
        return Saml2LogoutRequestParser.parse(logoutMessage);
    }

    /**
     * Is Requested Logout request.
     *
     * @param request <code>HttpServletRequest</code>
     *
     * @return <code>true</code> if specified in <code>HttpServletRequest</code> request is logout request.
     */
    public boolean isLogoutRequest(final HttpServletRequest request) {
        // Calling getParameter on a POST parses the form body, after which the request input
        // stream can no longer be read.
        return "POST".equals(request.getMethod())
                && CommonUtils.isNotBlank(request.getParameter(LOGOUT_PARAMETER_NAME));
    }

    /**
     * Records the session id with the token passed in
     *
     * @param token   A token associated with the session.
     * @param session The {@link HttpSession} to record.
     */
    public void recordSession(final HttpSession session, final String token) {
        getSessionHandler().recordTokenToSessionMapping(token, session);
    }
}
