/*
 * Talks to a remote signature server in two steps. getSignatureRequestId turns a
 * UserConfirmationSignatureRequest into name-value pairs, filling gaps from the SignatureConfig
 * and built-in defaults, and POSTs them to the init URL. It then reads the XML reply with a SAX
 * handler into a success or failure object, and maps error codes to typed exceptions.
 * getSignedUserConfirmationMessage POSTs the service, with its signature id parameter removed,
 * plus the signature id and optional session-derived values to the retrieve URL. It hands any
 * non-failure reply, unparsed, to the controller. Both calls share the controller, the config and
 * one SecureURLIntf, all fixed in the constructor, and XML parsing borrows a pooled reader that is
 * always returned.
 */
package eu.zalsatro.digit.ecas.client.signature.impl;

import eu.zalsatro.digit.ecas.client.DesktopUtil;
import eu.zalsatro.digit.ecas.client.constants.ApplicationSecurityLevel;
import eu.zalsatro.digit.ecas.client.constants.DefaultValue;
import eu.zalsatro.digit.ecas.client.constants.RequestConstant;
import eu.zalsatro.digit.ecas.client.constants.SessionConstant;
import eu.zalsatro.digit.ecas.client.constants.Strength;
import eu.zalsatro.digit.ecas.client.constants.ValidationError;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.ExceptionVersion;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;
import eu.zalsatro.digit.ecas.client.signature.ExtraSignatureParameters;
import eu.zalsatro.digit.ecas.client.signature.ExtraSignatureParametersTypeMapper;
import eu.zalsatro.digit.ecas.client.signature.InvalidRequestException;
import eu.zalsatro.digit.ecas.client.signature.InvalidServiceException;
import eu.zalsatro.digit.ecas.client.signature.InvalidTicketException;
import eu.zalsatro.digit.ecas.client.signature.Message;
import eu.zalsatro.digit.ecas.client.signature.SignatureConfig;
import eu.zalsatro.digit.ecas.client.signature.SignatureException;
import eu.zalsatro.digit.ecas.client.signature.SignatureType;
import eu.zalsatro.digit.ecas.client.signature.SignatureTypeRegistry;
import eu.zalsatro.digit.ecas.client.signature.TextMessage;
import eu.zalsatro.digit.ecas.client.signature.UserCommentPresence;
import eu.zalsatro.digit.ecas.client.signature.UserConfirmationMessage;
import eu.zalsatro.digit.ecas.client.signature.UserConfirmationSignatureRequest;
import eu.zalsatro.digit.ecas.client.signature.UserConfirmationSignatureService;
import eu.zalsatro.digit.ecas.util.Csv;
import eu.zalsatro.digit.ecas.util.NameValuePair;
import eu.zalsatro.digit.ecas.util.NameValuePairIntf;
import eu.zalsatro.digit.ecas.util.SecureURLFactory;
import eu.zalsatro.digit.ecas.util.SecureURLIntf;
import eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils;
import eu.zalsatro.digit.ecas.util.xml.XMLReaderPool;
import eu.zalsatro.digit.ecas.util.xml.XMLReaderPoolFactory;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The actual user confirmation signature service implementation.
 * 
 */
final class UserConfirmationSignatureServiceImpl implements UserConfirmationSignatureService {
    /**
     * One logger shared by all instances; every error log is guarded by isErrorEnabled so message
     * building costs nothing when error logging is off.
     */
    private static final Logger LOG =
            ClientFactory.getInstance().getLogger(UserConfirmationSignatureServiceImpl.class);
    /**
     * Joins the accept strengths into one comma-separated value before posting.
     */
    private static final String STRENGTH_DELIM = ",";
    /**
     * Joins the authorized uids into one comma-separated value, in the same way as the strengths.
     */
    private static final String AUTHORIZED_UIDS_DELIM = ",";
    /**
     * Prefixed to every extra parameter name before posting, so a mapper entry named "dept" is
     * sent as "extraSigParam:dept".
     */
    private static final String EXTRA_PARAMETER_PREFIX = "extraSigParam:";

    /**
     * Supplies the config, the signature type registry and the factory that turns a retrieve
     * response into a UserConfirmationMessage.
     */
    private final SignatureController controller;
    /**
     * Read once from the controller in the constructor and reused for every URL, default and
     * security level lookup.
     */
    private final SignatureConfig signatureConfig;
    /**
     * Built from the config's secure URL settings; both the init and the retrieve POST go through
     * it.
     */
    private final SecureURLIntf secureURL;

    /**
     * Sanitize service url by removing the signature id parameter from it.
     * 
     * @param service The provided service
     * @return The cleaned up service
     */
    static String sanitizeService(final String service) {
        // Records whether the signature id was the first query parameter, which decides which
        // separator is put back when later parameters remain.
        boolean questionMarkRemoved = false;
        // Looks first for the parameter right after '?', i.e. as the first query parameter.
        int startIndex = service.indexOf("?" + RequestConstant.SIGNATURE_ID.getName() + "=");
        if (startIndex == -1) {
            // Otherwise looks for it after '&', i.e. preceded by another parameter.
            startIndex = service.indexOf("&" + RequestConstant.SIGNATURE_ID.getName() + "=");
            if (startIndex == -1) {
                // No signature id parameter present, so the service is returned unchanged.
                return service;
            }
        } else {
            questionMarkRemoved = true;
        }
        // Looks for the '&' that ends the value, starting the search beyond the separator, the
        // parameter name and '=' (name length plus 2 past startIndex).
        final int endIndex = service.indexOf("&", startIndex + RequestConstant.SIGNATURE_ID.getName().length() + 2);
        // When no '&' follows, the parameter is last, so everything from its separator onward is
        // cut; for "app?a=1&<id>=X" the result is "app?a=1".
        if (endIndex == -1) {
            // at end of service
            return service.substring(0, startIndex);
        }
        final String separator;
        // The separator removed with the parameter must be restored: '?' if it was the first
        // parameter, '&' otherwise.
        if (questionMarkRemoved) {
            separator = "?";
        } else {
            separator = "&";
        }
        // Joins the text before the removed separator, the separator and the text after the
        // value's closing '&'; for "app?<id>=X&b=2" this gives "app" + "?" + "b=2" = "app?b=2".
        return new StringBuffer().append(service.substring(0, startIndex))
                .append(separator)
                .append(service.substring(endIndex + 1))
                .toString();
    }

    /**
     * Construct with a reference to the controller.
     * 
     * @param controller The controller
     */
    UserConfirmationSignatureServiceImpl(final SignatureController controller) {
        // Fails fast on a null controller, since the next lines read its config at once.
        CommonUtils.checkNotNull(controller, "controller");
        this.controller = controller;
        // Config and secure URL are fixed here, so every later call uses the settings the
        // controller had at construction.
        this.signatureConfig = controller.getSignatureConfig();
        this.secureURL = SecureURLFactory.getSecureURL(signatureConfig.getSecureURLConfig());
    }

    /**
     * @see eu.zalsatro.digit.ecas.client.signature.UserConfirmationSignatureService#getSignatureRequestId(eu.zalsatro.digit.ecas.client.signature.UserConfirmationSignatureRequest)
     */
    @Override
    public String getSignatureRequestId(final UserConfirmationSignatureRequest userConfirmationSignatureRequest)
                                                                                                               throws InvalidServiceException,
                                                                                                               InvalidRequestException,
                                                                                                               SignatureException {
        // A null request is a caller error and raises IllegalArgumentException, not one of the
        // declared signature exceptions.
        if (null == userConfirmationSignatureRequest) {
            throw new IllegalArgumentException("The userConfirmationSignatureRequest must not be null");
        }

        final String service = userConfirmationSignatureRequest.getService();
        // The service is the only request field that must be present; it is also echoed in
        // InvalidServiceException later.
        if (null == service) {
            throw new IllegalArgumentException("The service must not be null");
        }
        // Pairs are collected in order; each optional field below adds a pair only when it has a
        // value.
        final List parameters = new ArrayList();
        parameters.add(new NameValuePair(RequestConstant.SERVICE.toString(), service));

        final String displayedDescription = userConfirmationSignatureRequest.getDisplayedDescription();
        if (null != displayedDescription) {
            parameters.add(new NameValuePair(RequestConstant.DISPLAYED_DESCRIPTION.toString(), displayedDescription));
        }

        final String reason = userConfirmationSignatureRequest.getReason();
        if (null != reason) {
            parameters.add(new NameValuePair(RequestConstant.REASON.toString(), reason));
        }

        final String fingerPrint = userConfirmationSignatureRequest.getFingerPrint();
        if (null != fingerPrint) {
            parameters.add(new NameValuePair(RequestConstant.FINGERPRINT.toString(), fingerPrint));
        }

        final Message message = userConfirmationSignatureRequest.getMessage();
        // The message must be a TextMessage, whose text is posted as the XML message parameter;
        // any other Message implementation fails the cast here.
        if (null != message) { // only text messages supported currently
            parameters.add(new NameValuePair(RequestConstant.XML_MESSAGE.toString(), ((TextMessage) message).getText()));
        }

        final UserCommentPresence userCommentPresence = userConfirmationSignatureRequest.getUserCommentPresence();
        if (null != userCommentPresence) {
            // The enum-like presence value is sent as its string form.
            parameters.add(new NameValuePair(RequestConstant.USER_COMMENT_PRESENCE.toString(),
                                             userCommentPresence.toString()));
        }

        // parse accept strengths
        List acceptStrengths = userConfirmationSignatureRequest.getAcceptStrengths();
        // first default, if not get globals
        if (null == acceptStrengths || acceptStrengths.isEmpty()) {
            // Strength fallback chain: the request's own list, then the configured list, then one
            // default; a null or empty list at each step moves on to the next.
            acceptStrengths = signatureConfig.getAcceptStrengths();
        }
        // if still nothing get default
        if (null == acceptStrengths || acceptStrengths.isEmpty()) {
            // Only the first entry of Strength.DEFAULT_STRENGTHS is used, so a request and config
            // with no strengths always post exactly one strength.
            acceptStrengths = Collections.singletonList(Strength.DEFAULT_STRENGTHS.get(0));
        }

        // With strengths [A, B] the posted value is "A,B".
        parameters.add(new NameValuePair(RequestConstant.ACCEPT_STRENGTHS.toString(), Csv.listToCsv(acceptStrengths,
                                                                                                    STRENGTH_DELIM,
                                                                                                    false)));

        final String smsMessage = userConfirmationSignatureRequest.getSmsMessage();
        // A whitespace-only SMS message is treated as absent and not posted.
        if (null != smsMessage && smsMessage.trim().length() > 0) {
            parameters.add(new NameValuePair(RequestConstant.SMS_MESSAGE.toString(), smsMessage));
        }

        // A level on the request overrides the configured level.
        ApplicationSecurityLevel applicationSecurityLevel = userConfirmationSignatureRequest.getApplicationSecurityLevel();
        if (null == applicationSecurityLevel) {
            applicationSecurityLevel = signatureConfig.getApplicationSecurityLevel();
        }
        // Null and NO_SECURITY both mean no security-level parameter is posted; any other level is
        // sent as its numeric level in decimal.
        if (null != applicationSecurityLevel && applicationSecurityLevel != ApplicationSecurityLevel.NO_SECURITY) {
            parameters.add(new NameValuePair(RequestConstant.APPLICATION_SECURITY_LEVEL.toString(),
                                             String.valueOf(applicationSecurityLevel.getLevel())));
        }

        final String userAddress = userConfirmationSignatureRequest.getUserAddress();
        if (null != userAddress) {
            parameters.add(new NameValuePair(RequestConstant.USER_ADDRESS.toString(), userAddress));
        }

        final List authorizedUids = userConfirmationSignatureRequest.getAuthorizedUids();
        // Authorized uids are posted only when the list has entries, joined with commas.
        if (null != authorizedUids && !authorizedUids.isEmpty()) {
            parameters.add(new NameValuePair(RequestConstant.AUTHORIZED_UIDS.toString(), Csv.listToCsv(authorizedUids,
                                                                                                       AUTHORIZED_UIDS_DELIM,
                                                                                                       false)));
        }

        // always provide ECAS version
        parameters.add(new NameValuePair(RequestConstant.ECAS_PROTOCOL_VERSION.toString(),
                                         DefaultValue.ECAS_PROTOCOL_VERSION.getValue()));

        // optional
        final String sessionIdHash = userConfirmationSignatureRequest.getSessionIdHash();
        // A blank session id hash is treated as absent.
        if (null != sessionIdHash && sessionIdHash.trim().length() != 0) {
            parameters.add(new NameValuePair(RequestConstant.SESSION_ID.toString(), sessionIdHash));
        }

        // optional
        final String signatureSecret = userConfirmationSignatureRequest.getSecretHash();
        // A blank secret hash is treated as absent, as with the session id hash.
        if (null != signatureSecret && signatureSecret.trim().length() != 0) {
            parameters.add(new NameValuePair(RequestConstant.SIGNATURE_SECRET.toString(), signatureSecret));
        }

        final ExtraSignatureParameters extraParameters = userConfirmationSignatureRequest.getExtraParameters();
        if (null != extraParameters) {
            // The type is registered before any extra parameter is validated, so it stays
            // registered even when a later check throws.
            final SignatureTypeRegistry signatureTypeRegistry = controller.getSignatureTypeRegistry();
            final SignatureType signatureType = extraParameters.getType();

            // register that type in the registry
            signatureTypeRegistry.register(signatureType);

            // The type's unique identifier is posted alongside the mapped values.
            parameters.add(new NameValuePair(RequestConstant.EXTRA_SIGNATURE_PARAMETERS_TYPE.toString(),
                                             signatureType.getUniqueIdentifier()));

            final ExtraSignatureParametersTypeMapper typeMapper = signatureType.getExtraParametersMapper();
            // The mapper yields parameter names mapped to lists of string values; each value
            // becomes its own pair below.
            final Map map = typeMapper.toMap(extraParameters);
            for (final Iterator it = map.entrySet().iterator(); it.hasNext();) {
                final Map.Entry entry = (Map.Entry) it.next();
                final String paramName = (String) entry.getKey();

                // Names are checked before prefixing: a blank name, or a raw name equal to a
                // reserved RequestConstant name, raises IllegalArgumentException before anything
                // is sent.
                if (CommonUtils.isBlank(paramName)) {
                    throw new IllegalArgumentException("parameter name cannot be blank");
                } else if (RequestConstant.exists(paramName)) {
                    throw new IllegalArgumentException(new StringBuffer().append("parameter name '").append(paramName)
                                                                         .append("' matches a reserved keyword")
                                                                         .toString());
                }
                // A null or empty value list is rejected, so every extra name yields at least one
                // posted pair.
                final List paramValues = (List) entry.getValue();
                if (null == paramValues) {
                    throw new IllegalArgumentException("parameter name '" + paramName + "' cannot have a null list of values");
                } else if (paramValues.isEmpty()) {
                    throw new IllegalArgumentException("parameter name '" + paramName + "' cannot have an empty list of values");
                }
                for (final Iterator it2 = paramValues.iterator(); it2.hasNext();) {
                    final String paramValue = (String) it2.next();
                    // A blank value aborts the whole request, even if earlier values of the same
                    // name were already added.
                    if (CommonUtils.isBlank(paramValue)) {
                        throw new IllegalArgumentException("parameter name '" + paramName + "' cannot have a blank value");
                    }
                    // Repeated names are allowed: {"dept": ["A", "B"]} posts
                    // "extraSigParam:dept"=A and "extraSigParam:dept"=B.
                    parameters.add(new NameValuePair(toExtraParameterName(paramName), paramValue));
                }
            }
        }

        // doPost takes an array, so the list is copied into one sized exactly to its contents.
        final NameValuePairIntf[] trimmedParameters =
                (NameValuePairIntf[]) parameters.toArray(new NameValuePairIntf[parameters.size()]);
        final String response;
        try {
            // A transport failure is logged and rethrown as SignatureException with the
            // IOException as cause; there is no retry.
            response = secureURL.doPost(signatureConfig.getInitSignatureUrl(),
                                        trimmedParameters);
        } catch (IOException ioe) {
            final String errorMessage = new StringBuffer().append("Unable to send init signature request ")
                                                          .append(ioe.toString())
                                                          .toString();
            if (LOG.isErrorEnabled()) {
                LOG.error(errorMessage, ioe);
            }
            throw new SignatureException(errorMessage, ioe);
        }
        // A reply that is not well-formed, or that has neither the request id element nor the
        // failure element, surfaces from parse as SignatureException.
        final InitSignatureResult result = parseInitResponse(response);
        // A successful reply yields the trimmed text of the signature request id element.
        if (result.isSuccessful()) {
            return ((InitSignatureSuccess) result).getSignatureRequestId();
        }

        final InitSignatureFailure failure = (InitSignatureFailure) result;
        final String errorCode = failure.getErrorCode();
        final String errorMessage = failure.getErrorMessage();
        // INVALID_SERVICE maps to InvalidServiceException carrying the original service, and
        // INVALID_REQUEST to InvalidRequestException; any other code, including a missing one,
        // becomes a plain SignatureException.
        if (ValidationError.INVALID_SERVICE.toString().equals(errorCode)) {
            throw new InvalidServiceException(errorMessage, service);
        } else if (ValidationError.INVALID_REQUEST.toString().equals(errorCode)) {
            throw new InvalidRequestException(errorMessage);
        }
        // otherwise
        throw new SignatureException(errorMessage);
    }

    /**
     * @see eu.zalsatro.digit.ecas.client.signature.UserConfirmationSignatureService#getSignedUserConfirmationMessage(String,
     *      String)
     */
    public UserConfirmationMessage getSignedUserConfirmationMessage(final String service,
                                                                    final String signatureId)
                                                                                             throws InvalidServiceException,
                                                                                             InvalidTicketException,
                                                                                             SignatureException {
        // Passing no session means no session id hash or secret is sent and nothing is removed
        // from any session.
        return getSignedUserConfirmationMessage(null, service, signatureId);
    }

    /**
     * When a session is given, this method will send the sessionId hashed twice using SHA-512, along with the
     * signature secret stored in the session, if any.
     * 
     * @param session The HttpSession
     * @param service The service
     * @param signatureId The signatureId to retrieve
     * @return The signed user confirmation message
     * @throws InvalidRequestException If the request is invalid
     * @throws InvalidServiceException If the service is invalid
     * @throws InvalidTicketException If the ticket is invalid
     * @throws SignatureException If the signature could not be retrieved
     */
    public UserConfirmationMessage getSignedUserConfirmationMessage(final HttpSession session,
                                                                    final String service,
                                                                    final String signatureId)
                                                                                             throws InvalidRequestException,
                                                                                             InvalidServiceException,
                                                                                             InvalidTicketException,
                                                                                             SignatureException {
        // Both values are mandatory; a null raises IllegalArgumentException before any network
        // call.
        if (null == service || null == signatureId) {
            throw new IllegalArgumentException("service and signatureId must not be null");
        }
        // Array size follows what is sent: 2 slots without a session, 3 with a session, 4 when the
        // session also holds a secret; slots 0 and 1 are filled later in every case.
        final NameValuePairIntf[] parameters;
        if (null != session) {
            final String signatureSecret;
            final String sessionId;
            // Attribute read and id read happen under the session's monitor, the same lock used
            // when the secret is removed below.
            synchronized (session) {
                signatureSecret =
                        (String) session.getAttribute(SessionConstant.SIGNATURE_SECRET.toString());
                sessionId = session.getId();
            }
            if (null != signatureSecret) {
                // The secret takes the last slot so the session id hash can always sit in slot 2.
                parameters = new NameValuePairIntf[4];
                parameters[3] =
                        new NameValuePair(RequestConstant.SIGNATURE_SECRET.getName(), signatureSecret);
            } else {
                parameters = new NameValuePairIntf[3];
            }
            try {
                // The session id is encoded as US-ASCII and passed to DesktopUtil.sha512Double;
                // the resulting string is posted as the session id parameter.
                final String sessionIdHash =
                        DesktopUtil.sha512Double(sessionId.getBytes("US-ASCII"));
                parameters[2] = new NameValuePair(RequestConstant.SESSION_ID.getName(), sessionIdHash);
            } catch (UnsupportedEncodingException uee) {
                // Every Java platform must support US-ASCII, so this checked exception is turned
                // into an unchecked one, with the original kept as cause through
                // ExceptionVersion.initCause.
                IllegalStateException illegalStateException =
                        new IllegalStateException(new StringBuffer().append("US-ASCII is not supported: ")
                                                                    .append(uee)
                                                                    .toString());
                ExceptionVersion.initCause(illegalStateException, uee);
                throw illegalStateException;
            }
        } else {
            parameters = new NameValuePairIntf[2];
        }

        // The posted service has the signature id parameter stripped, and this stripped form is
        // also what InvalidServiceException reports.
        final String sanitizedService = sanitizeService(service);
        parameters[0] = new NameValuePair(RequestConstant.SERVICE.toString(), sanitizedService);
        parameters[1] = new NameValuePair(RequestConstant.SIGNATURE_ID.toString(), signatureId);
        final String response;
        try {
            // On an IOException the method throws before the removal step below, so the secret
            // stays in the session.
            response = secureURL.doPost(signatureConfig.getRetrieveSignatureUrl(),
                                        parameters);
        } catch (IOException ioe) {
            final String message = new StringBuffer().append("Unable to send retrieveSignature request ")
                                                     .append(ioe.toString())
                                                     .toString();
            if (LOG.isErrorEnabled()) {
                LOG.error(message, ioe);
            }
            throw new SignatureException(message, ioe);
        }

        // now we can remove the signature secret from the session
        if (null != session) {
            // Once any response arrives, success or failure, the secret is removed, so a second
            // retrieve with the same session sends only the session id hash.
            synchronized (session) {
                session.removeAttribute(SessionConstant.SIGNATURE_SECRET.toString());
            }
        }

        // Failure is detected by a plain substring search for the element's opening tag; only then
        // is the reply parsed, and a non-failure reply is never parsed here.
        if (response.indexOf('<' + ProtocolConstant.SIGNATURE_FAILURE.getName()) != -1) {
            // The handler always produces a SignatureFailure, so this cast holds whenever parsing
            // returns.
            final SignatureFailure failure = (SignatureFailure) parseSignatureFailure(response);
            final String errorCode = failure.getErrorCode();
            final String errorMessage = failure.getErrorMessage();
            // Same mapping as the init step, with INVALID_TICKET added; unknown or missing codes
            // become SignatureException.
            if (ValidationError.INVALID_SERVICE.toString().equals(errorCode)) {
                throw new InvalidServiceException(errorMessage, sanitizedService);
            } else if (ValidationError.INVALID_REQUEST.toString().equals(errorCode)) {
                throw new InvalidRequestException(errorMessage);
            } else if (ValidationError.INVALID_TICKET.toString().equals(errorCode)) {
                throw new InvalidTicketException(errorMessage);
            } else {
                // otherwise
                throw new SignatureException(errorMessage);
            }
        }

        // The raw response text is handed to the controller to build the message.
        return controller.newUserConfirmationMessage(response);
    }

    /**
     * Parse an XML document.
     */
    private void parse(final String response,
                       final ContentHandler handler) throws SignatureException {
        // Readers come from a shared non-validating pool; each call borrows one, binds it to the
        // given handler and parses the whole string.
        final XMLReaderPool nonValidatingPool = XMLReaderPoolFactory.getInstance()
                                                                    .getNonValidatingPool();
        XMLReader xmlReader = null;
        try {
            xmlReader = nonValidatingPool.get();
            xmlReader.setContentHandler(handler);
            xmlReader.parse(new InputSource(new StringReader(response)));
        } catch (Exception ex) {
            final String message = new StringBuffer().append("Unable to parse response: ").append(response).toString();
            if (LOG.isErrorEnabled()) {
                LOG.error(message, ex);
            }
            throw new SignatureException(message, ex);
        } finally {
            // The reader goes back to the pool whether parsing succeeded or not; the null check
            // covers the case where borrowing itself threw.
            if (null != xmlReader) {
                nonValidatingPool.release(xmlReader);
            }
        }
    }

    /**
     * Parse initSignature response.
     */
    private InitSignatureResult parseInitResponse(final String response) throws SignatureException {
        // Handlers hold parse state, so a fresh one is made for each response.
        final InitSignatureHandler handler = new InitSignatureHandler();
        parse(response, handler);
        return handler.getInitSignatureResult();
    }

    /**
     * Parse a signatureFailure document.
     */
    private SignatureResult parseSignatureFailure(final String response) throws SignatureException {
        // A fresh handler per call, for the same reason as in parseInitResponse.
        final SignatureFailureHandler failureHandler = new SignatureFailureHandler();
        parse(response, failureHandler);
        return failureHandler.getSignatureFailure();
    }

    /**
     * Builds the posted name for an extra parameter, e.g. "dept" becomes "extraSigParam:dept".
     */
    private String toExtraParameterName(final String paramName) {
        return new StringBuffer().append(EXTRA_PARAMETER_PREFIX).append(paramName).toString();
    }

    /**
     * Super interface for transaction results
     */
    private interface TransactionResult {

        /**
         * Whether the operation was successful
         * 
         * @return true if the outcome was successful
         */
        boolean isSuccessful();
    }

    /**
     * Super interface for all signature result requests.
     */
    private interface SignatureResult extends TransactionResult {
    // empty
    }

    /**
     * Collects the error code attribute when the failure element starts and its trimmed text when
     * it ends; valid records that the element was seen, and without it endDocument fails the
     * parse.
     */
    private static class SignatureFailureHandler extends DefaultHandler {
        private String errorCode;
        private String errorMessage;
        private boolean valid;
        /**
         * Holds only the characters since the most recent start tag, because startElement resets
         * it; for <f code="X"> msg </f> the message is "msg".
         */
        private CharArrayWriter currentText = new CharArrayWriter(128);

        /**
         * @see org.xml.sax.ContentHandler#characters(char[], int, int)
         */
        public void characters(final char[] ch,
                               final int start,
                               final int length) {
            // SAX may deliver one text node in several chunks, so chunks are appended rather than
            // replacing each other.
            this.currentText.write(ch, start, length);
        }

        /**
         * @see org.xml.sax.ContentHandler#endDocument()
         */
        @Override
        public void endDocument() throws SAXException {
            // A reply without the failure element is rejected here; parse then turns this into
            // SignatureException.
            if (!valid) {
                throw new SAXException(new StringBuffer().append(ProtocolConstant.SIGNATURE_FAILURE.getName())
                                                         .append(" could not be found")
                                                         .toString());
            }
        }

        /**
         * @see org.xml.sax.ContentHandler#endElement(String, String, String)
         */
        @Override
        public void endElement(final String uri,
                               final String localName,
                               final String qName) throws SAXException {
            // here we parse signatureFailure
            if (ProtocolConstant.SIGNATURE_FAILURE.getName().equals(localName)) {
                // Surrounding whitespace is trimmed; an empty element gives an empty message, not
                // null.
                errorMessage = currentText.toString().trim();
                valid = true;
            }
        }

        /**
         * Only meaningful after a parse that saw the failure element; otherwise
         * IllegalStateException.
         */
        SignatureFailure getSignatureFailure() {
            if (valid) {
                return new SignatureFailure(errorCode, errorMessage);
            }
            throw new IllegalStateException("Parsing not performed yet");
        }

        /**
         * @see org.xml.sax.ContentHandler#startElement(String, String, String, Attributes)
         */
        @Override
        public void startElement(final String uri,
                                 final String localName,
                                 final String qName,
                                 final Attributes attributes) {
            // Clearing on every start tag keeps text from earlier elements out of the message.
            currentText.reset();
            if (ProtocolConstant.SIGNATURE_FAILURE.getName().equals(localName)) {
                // The error code is null when the attribute is absent, which the caller then maps
                // to a plain SignatureException.
                errorCode = attributes.getValue(ProtocolConstant.ERROR_CODE.getName());
                if (errorCode != null) {
                    errorCode = errorCode.trim();
                }
            }
        }
    }

    /**
     * Represents a signatureFailure response
     */
    private static class SignatureFailure extends AbstractFailure implements SignatureResult {

        /**
         * Construct a signatureFailure response
         * 
         * @param errorCode The ecas error code
         * @param errorMessage The ecas error message
         */
        SignatureFailure(final String errorCode,
                         final String errorMessage) {
            // Only stores the code and message in the base class.
            super(errorCode, errorMessage);
        }
    }

    /**
     * Represents a successful retrieveSignature response.
     */
    private static class RetrieveSignatureSuccess extends AbstractSuccess implements SignatureResult {
        private final String signatureText;

        /**
         * The complete retrieveSignature XML response
         */
        RetrieveSignatureSuccess(final String signatureText) {
            this.signatureText = signatureText;
        }

        /**
         * The complete retrieveSignature XML response
         * 
         * @return The retrieveSignature XML response
         */
        String getSignatureText() {
            return signatureText;
        }
    }

    /**
     * Represents a successful initSignature response.
     */
    private static class InitSignatureSuccess extends AbstractSuccess implements InitSignatureResult {
        /**
         * Trimmed text of the request id element, as read by InitSignatureHandler.
         */
        private final String signatureRequestId;

        /**
         * Construct an initSignature response.
         * 
         * @param signatureRequestId The signature request id
         */
        InitSignatureSuccess(final String signatureRequestId) {
            this.signatureRequestId = signatureRequestId;
        }

        /**
         * The signature request id.
         * 
         * @return The signature request id
         */
        String getSignatureRequestId() {
            return signatureRequestId;
        }
    }

    /**
     * Super interface for all initSignature results.
     */
    private interface InitSignatureResult extends TransactionResult {
    // empty
    }

    /**
     * Handler to parse initSignature XML text.
     */
    private static class InitSignatureHandler extends DefaultHandler {
        /**
         * success is set only by the request id element; valid by either that or the failure
         * element, so getInitSignatureResult can tell the three outcomes apart.
         */
        private String signatureRequestId;
        private String errorCode;
        private String errorMessage;
        private boolean success;
        private boolean valid;
        private CharArrayWriter currentText = new CharArrayWriter(128);

        /**
         * @see org.xml.sax.ContentHandler#characters(char[], int, int)
         */
        public void characters(final char[] ch,
                               final int start,
                               final int length) {
            // Appends chunks, as in SignatureFailureHandler, since SAX may split one text node.
            this.currentText.write(ch, start, length);
        }

        /**
         * @see org.xml.sax.ContentHandler#endDocument()
         */
        @Override
        public void endDocument() throws SAXException {
            // A reply holding neither the request id nor the failure element is rejected; the
            // message names only the failure element.
            if (!valid) {
                throw new SAXException(new StringBuffer().append(ProtocolConstant.SIGNATURE_REQUEST_FAILURE.getName())
                                                         .append(" could not be found")
                                                         .toString());
            }
        }

        /**
         * @see org.xml.sax.ContentHandler#endElement(String, String, String)
         */
        @Override
        public void endElement(final String uri,
                               final String localName,
                               final String qName) throws SAXException {
            // here we parse the signature request id or initSignatureFailure
            if (ProtocolConstant.SIGNATURE_REQUEST_ID.getName().equals(localName)) {
                // Seeing the id element marks the result as a success; the text is trimmed.
                signatureRequestId = currentText.toString().trim();
                success = true;
                valid = true;
            } else if (ProtocolConstant.SIGNATURE_REQUEST_FAILURE.getName().equals(localName)) {
                // Seeing the failure element marks the parse valid but leaves success unchanged,
                // so it stays false unless an id element was also seen.
                errorMessage = currentText.toString().trim();
                valid = true;
            }
        }

        InitSignatureResult getInitSignatureResult() {
            // If both elements appear, success was set by the id element and the success result
            // wins.
            if (valid) {
                if (success) {
                    return new InitSignatureSuccess(signatureRequestId);
                }
                return new InitSignatureFailure(errorCode, errorMessage);
            }
            throw new IllegalStateException("Parsing not performed yet");
        }

        /**
         * @see org.xml.sax.ContentHandler#startElement(String, String, String, Attributes)
         */
        @Override
        public void startElement(final String uri,
                                 final String localName,
                                 final String qName,
                                 final Attributes attributes) {
            // Reset on every start tag so the text read at an end tag belongs only to that
            // element.
            currentText.reset();
            if (ProtocolConstant.SIGNATURE_REQUEST_FAILURE.getName().equals(localName)) {
                // The error code comes from an attribute of the failure element and is trimmed
                // when present; it stays null otherwise.
                errorCode = attributes.getValue(ProtocolConstant.ERROR_CODE.getName());
                if (errorCode != null) {
                    errorCode = errorCode.trim();
                }
            }
        }
    }

    /**
     * Represents a initSignatureFailure response.
     */
    private static class InitSignatureFailure extends AbstractFailure implements InitSignatureResult {

        /**
         * Construct a initSignatureFailure response
         * 
         * @param errorCode The ecas error code
         * @param errorMessage The ecas error message
         */
        InitSignatureFailure(final String errorCode,
                             final String errorMessage) {
            // Only stores the code and message in the base class.
            super(errorCode, errorMessage);
        }
    }

    /**
     * Base implementation of a successful response.
     */
    private abstract static class AbstractSuccess implements TransactionResult {

        /**
         * Success is always true.
         * 
         * @see TransactionResult#isSuccessful()
         */
        public final boolean isSuccessful() {
            // Declared final so no success type can report failure.
            return true;
        }
    }

    /**
     * Base implementation of a failure response.
     */
    private abstract static class AbstractFailure implements TransactionResult {
        /**
         * Both values may be null, e.g. when the reply's failure element carried no error code
         * attribute.
         */
        private final String errorCode;
        private final String errorMessage;

        /**
         * Construct a failure response
         * 
         * @param errorCode The ecas error code
         * @param errorMessage The ecas error message
         */
        AbstractFailure(final String errorCode,
                        final String errorMessage) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        /**
         * The error code.
         * 
         * @return The error code
         */
        String getErrorCode() {
            return errorCode;
        }

        /**
         * The error message
         * 
         * @return The error message
         */
        String getErrorMessage() {
            return errorMessage;
        }

        /**
         * Success is always false
         * 
         * @see TransactionResult#isSuccessful()
         */
        public final boolean isSuccessful() {
            // Declared final so no failure type can report success, which the callers' casts to
            // failure types rely on.
            return false;
        }
    }
}
