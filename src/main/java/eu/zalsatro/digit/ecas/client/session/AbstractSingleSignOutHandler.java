/*
 * Handles CAS single sign-out on the application side. recordSession maps each service ticket to
 * its HTTP session in a storage owned by this instance. destroySession and destroySessionByToken
 * later remove that mapping and invalidate the session, so a ticket must be recorded before it can
 * be destroyed. destroySession reads a SAML 2 logout request from the logoutRequest parameter,
 * takes its SessionIndex as the ticket, and returns a SAML LogoutResponse whose status reflects
 * the outcome. Response IDs are version 4 UUIDs drawn from one lazily created SecureRandom shared
 * by all instances.
 */
package eu.zalsatro.digit.ecas.client.session;

import eu.zalsatro.digit.ecas.client.EcasUtil;
import eu.zalsatro.digit.ecas.client.constants.RequestConstant;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;
import eu.zalsatro.digit.ecas.client.resolver.session.HttpSessionHandlerStrategy;
import eu.zalsatro.digit.ecas.client.resolver.session.SessionCreationRuntimeException;
import eu.zalsatro.digit.ecas.util.ISO8601DateConverter;
import eu.zalsatro.digit.ecas.util.Line;

import java.io.Serializable;
import java.security.SecureRandom;
import java.text.MessageFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Provides a basis for most implementations of {@link SingleSignOutHandler}.
 */
public abstract class AbstractSingleSignOutHandler implements SingleSignOutHandler,
        Serializable
{
    public static final String SAML_SUCCESS = "urn:oasis:names:tc:SAML:2.0:status:Success";
    public static final String SAML_FAILURE_REQUESTER = "urn:oasis:names:tc:SAML:2.0:status:Requester";
    public static final String SAML_FAILURE_RESPONDER = "urn:oasis:names:tc:SAML:2.0:status:Responder";
    /**
     * MessageFormat template: {0} is the response ID (written after an underscore), {1} the ID of
     * the request being answered, {2} the issue instant, {3} the issuer and {4} the status code.
     */
    private static final String LOGOUT_RESPONSE = "<samlp:LogoutResponse xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\" xmlns=\"urn:oasis:names:tc:SAML:2.0:assertion\" ID=\"_{0}\" InResponseTo=\"{1}\" IssueInstant=\"{2}\" Version=\"2.0\"><Issuer>{3}</Issuer><samlp:Status><samlp:StatusCode Value=\"{4}\"/></samlp:Status></samlp:LogoutResponse>";
    private static final Logger LOG = ClientFactory.getInstance().getLogger(eu.zalsatro.digit.ecas.client.session.AbstractSingleSignOutHandler.class);
    private static final String ARTIFACT_PARAMETER_NAME = RequestConstant.TICKET.toString();
    private static final String LOGOUT_PARAMETER_NAME = "logoutRequest";
    /**
     * Created on first use by generateID and volatile so other threads see the published instance;
     * two threads racing on first use may each create one, and the last write is kept.
     */
    private static volatile SecureRandom NUMBER_GENERATOR = null;
    /**
     * Each handler instance has its own storage, so only the instance that recorded a ticket can
     * find its session again.
     */
    private final SessionMappingStorage sessionMappingStorage =
            SessionCoexistingStrategyFactory.createDefaultSessionMappingStorage();

    /**
     * Formats the lowest <tt>digits</tt> hexadecimal digits of a value, zero-padded.
     *
     * @param l      The value to format.
     * @param digits The number of hexadecimal digits to output.
     * @return the zero-padded hexadecimal digits.
     */
    private static String digits(final long l, final int digits)
    {
        // hi is a single 1 bit just above the wanted digits; OR-ing it onto the masked value
        // forces exactly digits+1 hex characters, and substring(1) drops that leading 1. Example:
        // l=0xAB, digits=4 gives hi=0x10000 and 0x100AB, whose text "100ab" becomes "00ab".
        final long hi = 1L << (digits * 4);
        return Long.toHexString(hi | (l & (hi - 1))).substring(1);
    }

    /**
     * Generates a random (version 4) UUID string.
     *
     * @return a unique ID
     */
    public static String generateID()
    {
        // Reads the volatile field once into a local so the rest of the method uses a single
        // instance.
        SecureRandom ng = NUMBER_GENERATOR;
        if (ng == null)
        {
            NUMBER_GENERATOR = ng = new SecureRandom();
        }

        byte[] randomBytes = new byte[16];
        ng.nextBytes(randomBytes);
        // Bytes 6 and 8 carry the UUID version and variant bits; the other bits stay random.
        randomBytes[6] &= 0x0f;  /* clear version        */
        randomBytes[6] |= 0x40;  /* set to version 4     */
        randomBytes[8] &= 0x3f;  /* clear variant        */
        randomBytes[8] |= 0x80;  /* set to IETF variant  */


        long mostSigBits = 0;
        long leastSigBits = 0;

        for (int i = 0; i < 8; i++)
        {
            // The & 0xff stops a negative byte from sign-extending and overwriting the bits
            // already shifted in; bytes 0 to 7 fill the high long big-endian.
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
        // Produces the 8-4-4-4-12 layout: 32, 16 and 16 bits from the high long, then 16 and 48
        // bits from the low long. Each digits call masks off the higher bits that the shift leaves
        // behind.
        return new StringBuffer().append(digits(mostSigBits >> 32, 8)).append("-")
                .append(digits(mostSigBits >> 16, 4)).append("-")
                .append(digits(mostSigBits, 4)).append("-")
                .append(digits(leastSigBits >> 48, 4)).append("-")
                .append(digits(leastSigBits, 12)).toString();
    }

    /**
     * {@inheritDoc}
     */
    public String destroySession(final HttpServletRequest request)
    {
        final String logoutMessage = request.getParameter(LOGOUT_PARAMETER_NAME);

        final boolean debugEnabled = LOG.isDebugEnabled();

        if (debugEnabled)
        {
            LOG.debug(new StringBuffer().append("Logout request (").
                    append(request.getContextPath()).append("):").
                    append(Line.EOL).append(logoutMessage).toString());
        }

        // The SessionIndex of the parsed request is the ticket that recordSession stored as the
        // mapping ID.
        final Saml2LogoutRequest saml2LogoutRequest = Saml2LogoutRequestParser.parse(logoutMessage);

        final String statusCode;
        boolean successful = false;

        final String token = saml2LogoutRequest.getSessionIndex();

        // A blank ticket is answered with a Requester failure without touching the storage.
        if (eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils.isNotBlank(token))
        {
            // The mapping is removed before invalidation, so a repeated logout for the same ticket
            // finds nothing and falls through to processTokenNotFoundLocally.
            final HttpSession session = this.sessionMappingStorage.removeSessionByMappingId(token);

            if (null != session)
            {
                final String sessionId = HttpSessionHandlerStrategy.getInstance().getValidSessionId(session);

                if (debugEnabled)
                {
                    LOG.debug(new StringBuffer().append("Invalidating session (")
                            .append(request.getContextPath()).append(") [").append(sessionId)
                            .append("] for token [").append(token).append("]")
                            .toString());
                }
                // If invalidation throws IllegalStateException, the error is only logged at debug
                // level, and the outcome below is still Success.
                try
                {
                    HttpSessionHandlerStrategy.getInstance().invalidateSession(session);
                } catch (final IllegalStateException sessionAlreadyInvalid)
                {
                    // getValidSessionId can return null (recordSession guards for that case), and
                    // the message is then skipped.
                    if (debugEnabled && null != sessionId)
                    {
                        LOG.debug(new StringBuffer().append("Could not invalidate session (")
                                .append(request.getContextPath()).append(") [")
                                .append(sessionId).append("] for token [").append(token)
                                .append("] due to ").append(sessionAlreadyInvalid).toString(), sessionAlreadyInvalid);
                    }
                }
                statusCode = SAML_SUCCESS;
                successful = true;
            } else
            {
                // Subclasses choose the status when no local session matches the ticket; the
                // default is a Requester failure.
                statusCode = processTokenNotFoundLocally(request, token);
            }
        } else
        {
            statusCode = SAML_FAILURE_REQUESTER;
        }

        final String issueInstant = ISO8601DateConverter.toISO8601String(new Date());

        // The request's ID is HTML-filtered before it goes into the InResponseTo attribute, and
        // the issuer is this request's own URL.
        final String response = MessageFormat.format(LOGOUT_RESPONSE,
                new String[]{generateID(), EcasUtil.filterHtml(saml2LogoutRequest.getId()), issueInstant, request.getRequestURL().toString(), statusCode});

        if (debugEnabled)
        {
            LOG.debug(new StringBuffer().
                    append("Logout request (").append(request.getContextPath()).append("): ").
                    append(successful ? "SUCCESS" : "FAILURE").
                    append(": ").
                    append(Line.EOL).
                    append(response).toString());
        }

        return response;
    }

    /**
     * {@inheritDoc}
     */
    public boolean destroySessionByToken(final String token)
    {
        // Does the same lookup as destroySession without parsing SAML. It returns true only when a
        // mapped session was found and invalidation did not throw. A blank ticket, an unknown
        // ticket or an IllegalStateException all give false.
        final boolean debugEnabled = LOG.isDebugEnabled();

        if (debugEnabled)
        {
            LOG.debug(new StringBuffer().append("Received invalidation request for token [").
                    append(token).
                    append("]").
                    toString());
        }

        if (eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils.isNotBlank(token))
        {
            final HttpSession session = this.sessionMappingStorage.removeSessionByMappingId(token);

            if (null != session)
            {
                final String sessionId = HttpSessionHandlerStrategy.getInstance().getValidSessionId(session);

                if (debugEnabled)
                {
                    LOG.debug(new StringBuffer().append("Invalidating session [")
                            .append(sessionId)
                            .append("] for token [").append(token)
                            .append("]")
                            .toString());
                }
                try
                {
                    HttpSessionHandlerStrategy.getInstance().invalidateSession(session);

                    if (debugEnabled)
                    {
                        // The message reads "without success" when the strategy still reports the
                        // session as valid after invalidation; the method returns true either way.
                        LOG.debug(new StringBuffer().append("Invalidated session [").append(sessionId).
                                append("] for token [").append(token).append("] with").
                                append(HttpSessionHandlerStrategy.getInstance().isValid(session)
                                        ? "out" : "").
                                append(" success").
                                toString());
                    }

                    return true;
                } catch (final IllegalStateException e)
                {
                    if (debugEnabled)
                    {
                        LOG.debug(new StringBuffer().append("Error invalidating session [").
                                append(sessionId).
                                append("]").
                                toString(), e);
                    }
                }

            }
        }

        return false;
    }

    /**
     * @return sessionMapStorage - a storage interface used to keep track of HttpSessions
     */
    public SessionMappingStorage getSessionMappingStorage()
    {
        return this.sessionMappingStorage;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isLogoutRequest(final HttpServletRequest request)
    {
        // Only a POST with a non-blank logoutRequest parameter counts; a GET carrying the same
        // parameter does not.
        return "POST".equals(request.getMethod())
                && eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils.isNotBlank(request.getParameter(LOGOUT_PARAMETER_NAME));
    }

    public boolean isTokenRequest(final HttpServletRequest request)
    {
        // safeGetParameter belongs to the CommonUtils class of this package, not the commons.lang
        // class used for the blank test.
        return eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils.isNotBlank(CommonUtils.safeGetParameter(request,
                ARTIFACT_PARAMETER_NAME));
    }

    /**
     * This can be overriden for subclasses to process a Token-not-found-locally has appeared,
     * defaulting to SAML_FAILURE_REQUESTER.
     *
     * @param request HttpServletRequest A TokenRequest
     * @param token   The token string
     * @return statusCode, a SAML_FAILURE
     */
    protected String processTokenNotFoundLocally(final HttpServletRequest request,
                                                 final String token)
    {
        return SAML_FAILURE_REQUESTER;
    }

    /**
     * {@inheritDoc}
     *
     * @param request the request carrying the token
     * @throws IllegalStateException
     * @throws SessionCreationRuntimeException
     */
    public void recordSession(final HttpServletRequest request)
            throws IllegalStateException, SessionCreationRuntimeException
    {
        // The session is fetched or created before the ticket is read, so recording can create a
        // session; creation failures surface as SessionCreationRuntimeException.
        final HttpSession session = HttpSessionHandlerStrategy.getInstance().getOrCreateSession(request);

        final String token = CommonUtils.safeGetParameter(request, ARTIFACT_PARAMETER_NAME);

        recordSession(session, token, request.getContextPath());
    }

    /**
     * {@inheritDoc}
     */
    public void recordSession(final HttpSession session, final String token,
                              final String contextPath)
    {
        if (LOG.isDebugEnabled())
        {
            // session.toString could throw; the failure is caught and logged so that it only
            // affects the debug message and not the recording.
            try
            {
                LOG.debug(new StringBuffer().
                        append("Recording session (").
                        append(session.toString()).
                        append(") for token \"").
                        append(token).
                        append("\" in context \"").
                        append(contextPath).
                        append("\"").toString());
            } catch (final Exception ex)
            {
                LOG.debug(new StringBuffer().append("Unable to debug session: ").append(ex).toString(), ex);
            }
        }

        final String id = HttpSessionHandlerStrategy.getInstance().getValidSessionId(session);

        // Nothing is stored when the strategy reports no valid session ID.
        if (null != id)
        {
            // Clears any entry the storage holds for this session ID before mapping the new ticket
            // to the session.
            this.sessionMappingStorage.removeSessionBySessionId(id);
            this.sessionMappingStorage.addSessionByMappingId(token, session);
        }
    }
}
