/*
 * Implements the SAML 2 side of CAS single log-out as a helper that keeps no per-request state.
 * isLogoutRequest recognises a POSTed logoutRequest parameter, and extractToken parses that
 * parameter and returns its SessionIndex. After the caller has handled the session,
 * sendLogOutResponse parses the same parameter again and writes a LogoutResponse with a Success or
 * Requester failure status. Response IDs are random version 4 UUIDs drawn from one SecureRandom
 * shared by the whole class.
 */
package eu.zalsatro.digit.ecas.client.session;

import eu.zalsatro.digit.ecas.client.Client;
import eu.zalsatro.digit.ecas.client.EcasUtil;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;
import eu.zalsatro.digit.ecas.util.ISO8601DateConverter;
import eu.zalsatro.digit.ecas.util.Line;

import java.io.IOException;
import java.io.Serializable;
import java.security.SecureRandom;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class CasSingleLogOutProtocolHandler implements SingleLogOutProtocolHandler, Serializable
{
    private static final Logger LOG = ClientFactory.getInstance().
            getLogger(eu.zalsatro.digit.ecas.client.session.CasSingleLogOutProtocolHandler.class);

    private static final String LOGOUT_PARAMETER_NAME = "logoutRequest";

    private static final String LOGOUT_RESPONSE = "<samlp:LogoutResponse xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\" xmlns=\"urn:oasis:names:tc:SAML:2.0:assertion\" ID=\"_{0}\" InResponseTo=\"{1}\" IssueInstant=\"{2}\" Version=\"2.0\"><Issuer>{3}</Issuer><samlp:Status><samlp:StatusCode Value=\"{4}\"/></samlp:Status></samlp:LogoutResponse>";

    static final String SAML_FAILURE_REQUESTER = "urn:oasis:names:tc:SAML:2.0:status:Requester";

    static final String SAML_FAILURE_RESPONDER = "urn:oasis:names:tc:SAML:2.0:status:Responder";

    static final String SAML_SUCCESS = "urn:oasis:names:tc:SAML:2.0:status:Success";

    private static final long serialVersionUID = -8532216556777369908L;

    /**
     * Holds the SecureRandom so that it is only created on first use.
     */
    static final class SecureRandomLazyHolder
    {
        static final SecureRandom SECURE_RANDOM = new SecureRandom();
    }

    /**
     * Formats the lowest <tt>digits</tt> hexadecimal digits of a value, zero-padded.
     *
     * @param l      The value to format.
     * @param digits The number of hexadecimal digits to output.
     * @return the zero-padded hexadecimal digits.
     */
    private static String digits(final long l, final int digits)
    {
        // Example: l=0x1F, digits=4 gives hi=0x10000 and 0x1001F; its text "1001f" loses the
        // leading 1 and becomes "001f".
        final long hi = 1L << (digits * 4);
        return Long.toHexString(hi | (l & (hi - 1))).substring(1);
    }

    /**
     * Generates a random (version 4) UUID string.
     *
     * @return a unique ID
     */
    static String generateID()
    {
        SecureRandom ng = SecureRandomLazyHolder.SECURE_RANDOM;

        byte[] randomBytes = new byte[16];
        ng.nextBytes(randomBytes);
        // Bytes 6 and 8 hold the version and variant bits; the other bits stay random.
        randomBytes[6] &= 0x0f;  /* clear version        */
        randomBytes[6] |= 0x40;  /* set to version 4     */
        randomBytes[8] &= 0x3f;  /* clear variant        */
        randomBytes[8] |= 0x80;  /* set to IETF variant  */

        long mostSigBits = 0;
        long leastSigBits = 0;

        for (int i = 0; i < 8; i++)
        {
            // Masking with 0xff keeps negative bytes from sign-extending over the bits already
            // packed.
            mostSigBits = (mostSigBits << 8) | (randomBytes[i] & 0xff);
        }

        for (int i = 8; i < 16; i++)
        {
            leastSigBits = (leastSigBits << 8) | (randomBytes[i] & 0xff);
        }

        return idToString(mostSigBits, leastSigBits);
    }

    private static String idToString(final long mostSigBits, final long leastSigBits)
    {
        // Builds the 8-4-4-4-12 layout from 32, 16 and 16 bits of the high long and 16 and 48 bits
        // of the low long.
        return new StringBuffer().append(digits(mostSigBits >> 32, 8)).append("-")
                .append(digits(mostSigBits >> 16, 4)).append("-")
                .append(digits(mostSigBits, 4)).append("-")
                .append(digits(leastSigBits >> 48, 4)).append("-")
                .append(digits(leastSigBits, 12)).toString();
    }

    private static String createSaml2LogoutResponse(final Saml2LogoutRequest saml2LogoutRequest,
                                                    final String requestUrl, final String statusCode)

    {
        final String issueInstant = ISO8601DateConverter.toISO8601String(new Date());
        // The issuer is the caller-supplied request URL, and the request's ID is HTML-filtered
        // before it goes into the InResponseTo attribute.
        return MessageFormat.format(LOGOUT_RESPONSE,
                new String[]{generateID(), EcasUtil.filterHtml(saml2LogoutRequest.getId()),
                             issueInstant, requestUrl, statusCode});
    }

    private Saml2LogoutRequest extractSaml2LogoutRequest(final HttpServletRequest request)
    {
        // The raw parameter is read on each call, so extractToken and sendLogOutResponse each
        // parse it separately.
        final String logoutMessage = request.getParameter(LOGOUT_PARAMETER_NAME);

        if (LOG.isDebugEnabled())
        {
            LOG.debug(new StringBuffer().append("Logout request (").
                    append(request.getContextPath()).append("):").
                    append(Line.EOL).append(logoutMessage).toString());
        }

        return Saml2LogoutRequestParser.parse(logoutMessage);
    }

    public String extractToken(final HttpServletRequest request) throws IOException
    {
        final Saml2LogoutRequest saml2LogoutRequest = extractSaml2LogoutRequest(request);
        final String token = saml2LogoutRequest.getSessionIndex();
        // A blank SessionIndex becomes null, so callers need only a null check.
        if (eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils.isBlank(token))
        {
            return null;
        } else
        {
            return token;
        }
    }

    public boolean isLogoutRequest(final HttpServletRequest request)
    {
        return "POST".equals(request.getMethod())
                && eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils.isNotBlank(request.getParameter(LOGOUT_PARAMETER_NAME));
    }

    public void sendLogOutResponse(final boolean logoutSuccessful, final HttpServletRequest request, final HttpServletResponse response)
            throws IOException
    {
        final String statusCode;
        if (logoutSuccessful)
        {
            statusCode = SAML_SUCCESS;
        } else
        {
            statusCode = SAML_FAILURE_REQUESTER;
        }

        // The request is parsed again here because nothing from extractToken is kept between the
        // two calls.
        final Saml2LogoutRequest saml2LogoutRequest = extractSaml2LogoutRequest(request);

        final String logoutResponse = createSaml2LogoutResponse(saml2LogoutRequest, request.getRequestURL().toString(), statusCode);

        if (LOG.isDebugEnabled())
        {
            LOG.debug(new StringBuffer().append("Logout request (").
                    append(request.getContextPath()).append("):, logoutResponse: ").
                    append(Line.EOL).append(logoutResponse).toString());
        }

        // Answers with 202 Accepted and a reason phrase.
        response.setStatus(HttpServletResponse.SC_ACCEPTED, "LogoutRequest Accepted");
        // Builds "text/xml; charset=utf-8"; lower-casing with Locale.ENGLISH keeps the result
        // independent of the default locale.
        response.setContentType(new StringBuffer().append("text/xml; charset=").append(
                "UTF-8".toLowerCase(Locale.ENGLISH)).toString());

        // Headers are set before the body is written, because they can no longer change once the
        // response is committed.
        Client.setCacheAndSecureHeaders(response);

        response.getWriter().write(logoutResponse);

        // Flushing commits the status, headers and XML body to the client.
        response.flushBuffer();

    }
}
