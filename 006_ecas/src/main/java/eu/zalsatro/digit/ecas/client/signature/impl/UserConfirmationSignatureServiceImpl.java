/*
 * Sends user confirmation signature requests to a remote service by HTTP POST and interprets the
 * XML replies. getSignatureRequestId builds a parameter list from the request, using configuration
 * values when the request leaves accept strengths or security level unset. It posts the list to
 * the init URL and parses the reply with InitSignatureHandler into either a request id or an error
 * code and message, and the error code picks the exception thrown.
 * getSignedUserConfirmationMessage posts the service and signature id to the retrieve URL. If the
 * reply contains the failure element's opening tag it is parsed with SignatureFailureHandler into
 * an exception; otherwise the raw reply goes to the controller.
 */
package eu.zalsatro.digit.ecas.client.signature.impl;

import eu.zalsatro.digit.ecas.client.constants.ApplicationSecurityLevel;
import eu.zalsatro.digit.ecas.client.constants.RequestConstant;
import eu.zalsatro.digit.ecas.client.constants.Strength;
import eu.zalsatro.digit.ecas.client.constants.ValidationError;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;
import eu.zalsatro.digit.ecas.client.signature.InvalidRequestException;
import eu.zalsatro.digit.ecas.client.signature.InvalidServiceException;
import eu.zalsatro.digit.ecas.client.signature.InvalidTicketException;
import eu.zalsatro.digit.ecas.client.signature.Message;
import eu.zalsatro.digit.ecas.client.signature.SignatureConfig;
import eu.zalsatro.digit.ecas.client.signature.SignatureException;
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
import eu.zalsatro.digit.ecas.util.xml.XMLReaderPool;
import eu.zalsatro.digit.ecas.util.xml.XMLReaderPoolFactory;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * UserConfirmation signature service.
 * 
 */
final class UserConfirmationSignatureServiceImpl implements UserConfirmationSignatureService {
    // private inner classes...

    private interface TransactionResult {
        /**
         * Lets callers branch before downcasting: AbstractSuccess fixes this to true and
         * AbstractFailure fixes it to false, both as final methods, so the value tells which
         * concrete class to cast to.
         */
        boolean isSuccessful();
    }

    /**
     * Groups the results of the retrieve step; parseSignatureFailure is declared to return this
     * type, and its caller casts the result to SignatureFailure.
     */
    private interface SignatureResult extends TransactionResult {

    }

    /**
     * Groups the results of the init step; getSignatureRequestId casts to InitSignatureSuccess
     * when isSuccessful is true and to InitSignatureFailure otherwise.
     */
    private interface InitSignatureResult extends TransactionResult {

    }

    /**
     * Carries what a failure element held: the trimmed text becomes the message, and the error
     * code attribute becomes the code, which is null when the attribute is absent.
     */
    private abstract static class AbstractFailure implements TransactionResult {

        private final String errorCode;
        private final String errorMessage;

        AbstractFailure(final String errorCode, final String errorMessage) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        /**
         * @return Returns the errorCode.
         */
        String getErrorCode() {
            return errorCode;
        }

        /**
         * @return Returns the errorMessage.
         */
        String getErrorMessage() {
            return errorMessage;
        }

        /**
         * Final so that no subclass holding error data can report success and be cast to a success
         * type.
         */
        public final boolean isSuccessful() {
            return false;
        }

    }

    private abstract static class AbstractSuccess implements TransactionResult {

        public final boolean isSuccessful() {
            return true;
        }

    }

    /**
     * Holds the trimmed text of the request id element; it is only built when that element was
     * seen.
     */
    private static class InitSignatureSuccess extends AbstractSuccess implements InitSignatureResult {
        private final String signatureRequestId;

        InitSignatureSuccess(final String signatureRequestId) {
            this.signatureRequestId = signatureRequestId;
        }

        /**
         * @return Returns the signatureRequestId.
         */
        String getSignatureRequestId() {
            return signatureRequestId;
        }
    }

    private static class InitSignatureFailure extends AbstractFailure implements InitSignatureResult {

        public InitSignatureFailure(final String errorCode, final String errorMessage) {
            super(errorCode, errorMessage);
        }

    }

    /**
     * Holds signature text for a successful retrieve; getSignedUserConfirmationMessage hands
     * success replies straight to the controller instead.
     */
    private static class RetrieveSignatureSuccess extends AbstractSuccess implements SignatureResult {

        private final String signatureText;

        RetrieveSignatureSuccess(final String signatureText) {
            this.signatureText = signatureText;
        }

        /**
         * @return Returns the signatureText.
         */
        String getSignatureText() {
            return signatureText;
        }
    }

    private static class SignatureFailure extends AbstractFailure implements SignatureResult {

        public SignatureFailure(final String errorCode, final String errorMessage) {
            super(errorCode, errorMessage);
        }

    }

    /**
     * Single-use SAX handler for the init reply. valid records that either the request id element
     * or the failure element ended, and success records that the id element ended. If both appear,
     * success stays true, so the id wins.
     */
    private static class InitSignatureHandler extends DefaultHandler {
        private String signatureRequestId;

        private String errorCode;

        private String errorMessage;

        private boolean success;

        private boolean valid;

        /**
         * Reset at every start tag, so at an end tag it holds only the text since the latest start
         * tag. For <a>x<b>y</b></a> it holds "y" at the end of b and still "y" at the end of a.
         */
        private CharArrayWriter currentText = new CharArrayWriter(128);

        /* (non-Javadoc)
         * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
         */
        @Override
        public void characters(final char[] ch, final int start, final int length) {
            // SAX may split one text node across several calls, so chunks are appended, not
            // replaced.
            currentText.write(ch, start, length);
        }

        /* (non-Javadoc)
         * @see org.xml.sax.helpers.DefaultHandler#endDocument()
         */
        @Override
        public void endDocument() throws SAXException {
            // Makes a reply with neither expected element fail during parsing; parse turns this
            // SAXException into a SignatureException.
            if (!valid) {
                throw new SAXException(ProtocolConstant.SIGNATURE_REQUEST_FAILURE.getName() + " could not be found");
            }
        }

        /* (non-Javadoc)
         * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String,
         *      java.lang.String)
         */
        @Override
        public void endElement(final String uri, final String localName, final String qName) throws SAXException {
            if (ProtocolConstant.SIGNATURE_REQUEST_ID.getName().equals(localName)) {
                signatureRequestId = currentText.toString().trim();
                success = true;
                valid = true;
            } else if (ProtocolConstant.SIGNATURE_REQUEST_FAILURE.getName().equals(localName)) {
                errorMessage = currentText.toString().trim();
                valid = true;
            }
        }

        /**
         * Only meaningful after parse has completed. Before that, valid is false and this throws,
         * and a parse that ended with valid false has already thrown from endDocument.
         */
        InitSignatureResult getInitSignatureResult() {
            if (valid) {
                if (success) {
                    return new InitSignatureSuccess(signatureRequestId);
                } else {
                    return new InitSignatureFailure(errorCode, errorMessage);
                }
            } else {
                throw new IllegalStateException("Parsing not performed yet");
            }

        }

        /* (non-Javadoc)
         * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String,
         *      java.lang.String, org.xml.sax.Attributes)
         */
        @Override
        public void startElement(final String uri, final String localName, final String qName,
                final Attributes attributes) {
            // The error code is read here because attributes are only available at the start tag;
            // the message text is taken later, at the end tag.
            currentText.reset();
            if (ProtocolConstant.SIGNATURE_REQUEST_FAILURE.getName().equals(localName)) {
                errorCode = attributes.getValue(ProtocolConstant.ERROR_CODE.getName());
                if (errorCode != null) {
                    errorCode = errorCode.trim();
                }
            }
        }

    }

    /**
     * Single-use SAX handler for a retrieve reply already known to contain the failure tag. It
     * extracts the error code attribute and the trimmed text the same way InitSignatureHandler
     * does for its failure element.
     */
    private static class SignatureFailureHandler extends DefaultHandler {

        private String errorCode;

        private String errorMessage;

        private boolean valid;

        private CharArrayWriter currentText = new CharArrayWriter(128);

        /* (non-Javadoc)
         * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
         */
        @Override
        public void characters(final char[] ch, final int start, final int length) {
            currentText.write(ch, start, length);
        }

        /* (non-Javadoc)
         * @see org.xml.sax.helpers.DefaultHandler#endDocument()
         */
        @Override
        public void endDocument() throws SAXException {
            // A reply that matched the substring check but has no such element by local name fails
            // here and becomes a SignatureException.
            if (!valid) {
                throw new SAXException(ProtocolConstant.SIGNATURE_FAILURE.getName() + " could not be found");
            }
        }

        /* (non-Javadoc)
         * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String,
         *      java.lang.String)
         */
        @Override
        public void endElement(final String uri, final String localName, final String qName) throws SAXException {
            if (ProtocolConstant.SIGNATURE_FAILURE.getName().equals(localName)) {
                errorMessage = currentText.toString().trim();
                valid = true;
            }
        }

        /**
         * Throws if called before a successful parse, because valid is only set when the failure
         * element ends.
         */
        SignatureFailure getSignatureFailure() {
            if (valid) {
                return new SignatureFailure(errorCode, errorMessage);
            } else {
                throw new IllegalStateException("Parsing not performed yet");
            }

        }

        /* (non-Javadoc)
         * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String,
         *      java.lang.String, org.xml.sax.Attributes)
         */
        @Override
        public void startElement(final String uri, final String localName, final String qName,
                final Attributes attributes) {
            currentText.reset();
            if (ProtocolConstant.SIGNATURE_FAILURE.getName().equals(localName)) {
                errorCode = attributes.getValue(ProtocolConstant.ERROR_CODE.getName());
                if (errorCode != null) {
                    errorCode = errorCode.trim();
                }
            }
        }
    }

    // private static members...

    private static final Logger LOG = ClientFactory.getInstance().getLogger(UserConfirmationSignatureServiceImpl.class);

    /*
     * Delimiter used when converting accept strengths to comma separated list
     */
    private static final String STRENGTH_DELIM = ",";

    /*
     * Delimiter used when converting authorized UIDs to comma separated list
     */
    private static final String AUTHORIZED_UIDS_DELIM = ",";

    // private members...

    private final SignatureController controller;

    /**
     * Read once from the controller at construction and used for URLs and default values on every
     * call.
     */
    private final SignatureConfig signatureConfig;

    /**
     * Built once from the configuration's secure URL settings and reused for every POST this
     * service makes.
     */
    private final SecureURLIntf secureURL;

    UserConfirmationSignatureServiceImpl(final SignatureController controller) {
        this.controller = controller;
        this.signatureConfig = controller.getSignatureConfig();
        this.secureURL = SecureURLFactory.getSecureURL(signatureConfig.getSecureURLConfig());
    }

    /**
     * Returns the id the remote service assigns to a new signature request. Transport or parse
     * problems raise SignatureException, and error codes from the reply select the specific
     * exception.
     */
    public String getSignatureRequestId(
            final UserConfirmationSignatureRequest userConfirmationSignatureRequest) throws InvalidServiceException,
            InvalidRequestException, SignatureException {
        // Only the request object and its service are mandatory; every other field is optional and
        // is simply not sent when absent.
        if (null == userConfirmationSignatureRequest) {
            throw new IllegalArgumentException("The userConfirmationSignatureRequest must not be null");
        }
        final String service = userConfirmationSignatureRequest.getService();
        if (null == service) {
            throw new IllegalArgumentException("The service must not be null");
        }
        final List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(
                new NameValuePair(RequestConstant.SERVICE.toString(), service));

        final String displayedDescription = userConfirmationSignatureRequest.getDisplayedDescription();
        if (null != displayedDescription) {
            parameters.add(
                    new NameValuePair(RequestConstant.DISPLAYED_DESCRIPTION.toString(), displayedDescription));
        }

        final String reason = userConfirmationSignatureRequest.getReason();
        if (null != reason) {
            parameters.add(
                    new NameValuePair(RequestConstant.REASON.toString(), reason));
        }

        final String fingerPrint = userConfirmationSignatureRequest.getFingerPrint();
        if (null != fingerPrint) {
            parameters.add(
                    new NameValuePair(RequestConstant.FINGERPRINT.toString(), fingerPrint));
        }

        final Message message = userConfirmationSignatureRequest.getMessage();
        if (null != message) {
            // Only TextMessage is supported: any other Message implementation fails here with
            // ClassCastException, and the text is sent as the XML message parameter.
            parameters.add(
                    new NameValuePair(RequestConstant.XML_MESSAGE.toString(), ((TextMessage) message).getText()));
        }

        final UserCommentPresence userCommentPresence = userConfirmationSignatureRequest.getUserCommentPresence();
        if (null != userCommentPresence) {
            parameters.add(
                    new NameValuePair(RequestConstant.USER_COMMENT_PRESENCE.toString(), userCommentPresence
                            .toString()));
        }

        // Fallback chain: request, then configuration, then the first entry of
        // Strength.DEFAULT_STRENGTHS. An empty list counts as unset, so this parameter is always
        // sent. For example, a request with an empty list and no configured strengths sends the
        // single default.
        List acceptStrengths = userConfirmationSignatureRequest.getAcceptStrengths();
        if (null == acceptStrengths || acceptStrengths.isEmpty()) {
            acceptStrengths = signatureConfig.getAcceptStrengths();
        }
        if (null == acceptStrengths || acceptStrengths.isEmpty()) {
            acceptStrengths = Collections.singletonList(Strength.DEFAULT_STRENGTHS.get(0));
        }
        parameters.add(
                new NameValuePair(RequestConstant.ACCEPT_STRENGTHS.toString(), Csv.listToCsv(acceptStrengths,
                        STRENGTH_DELIM, false)));

        final String smsMessage = userConfirmationSignatureRequest.getSmsMessage();
        // Whitespace-only text such as "  " is skipped, but non-blank text is sent untrimmed.
        if (null != smsMessage && smsMessage.trim().length() > 0) {
            parameters.add(
                    new NameValuePair(RequestConstant.SMS_MESSAGE.toString(), smsMessage));
        }

        // The request value wins over configuration. The level is omitted when both are null or
        // when it is NO_SECURITY; otherwise its numeric level is sent as a string.
        ApplicationSecurityLevel applicationSecurityLevel = userConfirmationSignatureRequest
                .getApplicationSecurityLevel();
        if (null == applicationSecurityLevel) {
            applicationSecurityLevel = signatureConfig.getApplicationSecurityLevel();
        }
        if (null != applicationSecurityLevel && applicationSecurityLevel != ApplicationSecurityLevel.NO_SECURITY) {
            parameters.add(
                    new NameValuePair(RequestConstant.APPLICATION_SECURITY_LEVEL.toString(), String
                            .valueOf(applicationSecurityLevel.getLevel())));
        }

        final String userAddress = userConfirmationSignatureRequest.getUserAddress();
        if (null != userAddress) {
            parameters.add(
                    new NameValuePair(RequestConstant.USER_ADDRESS.toString(), userAddress));
        }
        
        // Sent as one comma-separated value, and only when the list has entries.
        final List authorizedUids = userConfirmationSignatureRequest.getAuthorizedUids();
        if (null != authorizedUids && !authorizedUids.isEmpty()) {
        	parameters.add(
                new NameValuePair(RequestConstant.AUTHORIZED_UIDS.toString(), Csv.listToCsv(authorizedUids,
                        AUTHORIZED_UIDS_DELIM, false)));
        }

        final NameValuePairIntf[] trimmedParameters = parameters
                .toArray(new NameValuePairIntf[parameters.size()]);
        String response;
        try {
            // A transport failure is logged and rethrown as SignatureException with the
            // IOException as its cause, so the reply is never parsed.
            response = secureURL.doPost(signatureConfig.getInitSignatureUrl(), trimmedParameters);
        } catch (IOException ioe) {
            final String errorMessage = new StringBuffer().append("Unable to send init signature request ").append(
                    ioe.toString()).toString();
            if (LOG.isErrorEnabled()) {
                LOG.error(errorMessage, ioe);
            }
            throw new SignatureException(errorMessage, ioe);
        }

        // Error code mapping: INVALID_SERVICE gives InvalidServiceException with the service, and
        // INVALID_REQUEST gives InvalidRequestException. Any other code, including a null one from
        // a missing attribute, gives SignatureException.
        final InitSignatureResult initSignatureResult = parseInitResponse(response);
        if (initSignatureResult.isSuccessful()) {
            final InitSignatureSuccess initSignatureSuccess = (InitSignatureSuccess) initSignatureResult;
            return initSignatureSuccess.getSignatureRequestId();
        } else {
            final InitSignatureFailure initSignatureFailure = (InitSignatureFailure) initSignatureResult;
            final String errorCode = initSignatureFailure.getErrorCode();
            final String errorMessage = initSignatureFailure.getErrorMessage();
            if (ValidationError.INVALID_SERVICE.toString().equals(errorCode)) {
                throw new InvalidServiceException(errorMessage, service);
            } else if (ValidationError.INVALID_REQUEST.toString().equals(errorCode)) {
                throw new InvalidRequestException(errorMessage);
            } else {
                throw new SignatureException(errorMessage);
            }

        }
    }

    /**
     * Fetches the signed result for a previously created signature id. Any reply without the
     * failure tag is returned as a message built by the controller.
     */
    public UserConfirmationMessage getSignedUserConfirmationMessage(final String service, final String signatureId)
            throws InvalidServiceException, InvalidTicketException, SignatureException {

        if (null == service || null == signatureId) {
            throw new IllegalArgumentException("service and signatureId must not be null");
        }

        String response;

        NameValuePairIntf[] parameters = {
                new NameValuePair(RequestConstant.SERVICE.toString(), service),
                new NameValuePair(RequestConstant.SIGNATURE_ID.toString(), signatureId)
        };
        try {
            response =
                    secureURL.doPost(signatureConfig.getRetrieveSignatureUrl(),
                            parameters);
        } catch (IOException ioe) {
            final String message = new StringBuffer().append(
                    "Unable to send retrieveSignature request ").append(ioe.toString())
                    .toString();
            if (LOG.isErrorEnabled()) {
                LOG.error(message, ioe);
            }
            throw new SignatureException(message, ioe);

        }

        // A plain substring search for '<' plus the element name decides the branch, so the
        // success reply is never parsed here. Only a reply containing that exact opening text goes
        // through the failure parser.
        if (response.indexOf('<' + ProtocolConstant.SIGNATURE_FAILURE.getName()) != -1) {
            // The cast holds because getSignatureFailure returns only SignatureFailure.
            final SignatureFailure failure = (SignatureFailure) parseSignatureFailure(response);
            final String errorCode = failure.getErrorCode();
            final String errorMessage = failure.getErrorMessage();
            if (ValidationError.INVALID_SERVICE.toString().equals(errorCode)) {
                throw new InvalidServiceException(errorMessage, service);
            } else if (ValidationError.INVALID_REQUEST.toString().equals(errorCode)) {
                throw new InvalidRequestException(errorMessage);
            } else if (ValidationError.INVALID_TICKET.toString().equals(errorCode)) {
                throw new InvalidTicketException(errorMessage);
            } else {
                throw new SignatureException(errorMessage);
            }
        }

        return controller.newUserConfirmationMessage(response);
    }

    /**
     * Every exception from borrowing or parsing, including the SAXException from a handler's
     * endDocument, becomes a SignatureException. Its message includes the full response text.
     */
    private void parse(final String response, final ContentHandler handler) throws SignatureException {

        XMLReaderPool nonValidatingPool = XMLReaderPoolFactory.getInstance().getNonValidatingPool();
        XMLReader xmlReader = null;
        try {
            xmlReader = nonValidatingPool.get();
            // The reader is pooled and reused, so the handler must be set on every call to avoid
            // feeding events to an earlier handler.
            xmlReader.setContentHandler(handler);
            xmlReader.parse(new InputSource(new StringReader(response)));
        } catch (Exception ex) {
            String message = new StringBuffer().append("Unable to parse response: ").append(response).toString();
            if (LOG.isErrorEnabled()) {
                LOG.error(message, ex);
            }
            throw new SignatureException(message, ex);
        } finally {
            // The reader goes back to the pool even when parsing fails; it is skipped only when
            // none was obtained, so nothing null is released.
            if (null != xmlReader) {
                nonValidatingPool.release(xmlReader);
            }

        }
    }

    private InitSignatureResult parseInitResponse(final String response) throws SignatureException {
        // A fresh handler per call is needed because the handler keeps parse state in its fields.
        InitSignatureHandler signatureHandler = new InitSignatureHandler();
        parse(response, signatureHandler);
        return signatureHandler.getInitSignatureResult();
    }

    private SignatureResult parseSignatureFailure(final String response)
            throws SignatureException {
        SignatureFailureHandler failureHandler = new SignatureFailureHandler();
        parse(response, failureHandler);
        return failureHandler.getSignatureFailure();
    }
} // end of class
