/*
 * Sends a message-authentication signature request to the signature server and turns the reply
 * into either an authenticated message or a typed exception. authenticateMessage builds POST
 * parameters from the request and posts them through a secure URL to the configured transaction
 * URL. It then scans the reply text for the failure element. A failure reply is parsed with a
 * pooled non-validating SAX reader and a handler that captures the error code attribute and the
 * element text, and the code decides which exception is thrown. Any other reply is handed unparsed
 * to the controller, which wraps the XML string.
 */
package eu.zalsatro.digit.ecas.client.signature.impl;

import eu.zalsatro.digit.ecas.client.constants.RequestConstant;
import eu.zalsatro.digit.ecas.client.constants.ValidationError;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;
import eu.zalsatro.digit.ecas.client.signature.AuthenticatedMessage;
import eu.zalsatro.digit.ecas.client.signature.InvalidRequestException;
import eu.zalsatro.digit.ecas.client.signature.InvalidServiceException;
import eu.zalsatro.digit.ecas.client.signature.InvalidTicketException;
import eu.zalsatro.digit.ecas.client.signature.MessageAuthenticationSignatureRequest;
import eu.zalsatro.digit.ecas.client.signature.MessageAuthenticationSignatureService;
import eu.zalsatro.digit.ecas.client.signature.SignatureConfig;
import eu.zalsatro.digit.ecas.client.signature.SignatureException;
import eu.zalsatro.digit.ecas.client.signature.TextMessage;
import eu.zalsatro.digit.ecas.util.NameValuePair;
import eu.zalsatro.digit.ecas.util.NameValuePairIntf;
import eu.zalsatro.digit.ecas.util.SecureURLFactory;
import eu.zalsatro.digit.ecas.util.SecureURLIntf;
import eu.zalsatro.digit.ecas.util.xml.XMLReaderPool;
import eu.zalsatro.digit.ecas.util.xml.XMLReaderPoolFactory;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.StringReader;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

final class MessageAuthenticationSignatureServiceImpl
        implements MessageAuthenticationSignatureService {
  private static final Logger LOG =
          ClientFactory.getInstance().getLogger(MessageAuthenticationSignatureServiceImpl.class);

  private final SignatureController controller;
  private final SignatureConfig signatureConfig;
  /**
   * Built once from the signature config's secure URL settings and reused for every post this
   * instance makes.
   */
  private final SecureURLIntf secureURL;

  /**
   * The controller must already return its signature config here, because the config is read and
   * the secure URL is built immediately; a null config fails with NullPointerException at the
   * getSecureURLConfig call.
   */
  MessageAuthenticationSignatureServiceImpl(final SignatureController controller) {
    this.controller = controller;
    this.signatureConfig = controller.getSignatureConfig();
    this.secureURL = SecureURLFactory.getSecureURL(this.signatureConfig.getSecureURLConfig());
  }

  public AuthenticatedMessage authenticateMessage(final MessageAuthenticationSignatureRequest messageAuthenticationSignatureRequest)
          throws InvalidServiceException, InvalidTicketException, InvalidRequestException, SignatureException {
    if (null == messageAuthenticationSignatureRequest) {
      throw new IllegalArgumentException("messageAuthenticationSignatureRequest must not be null");
    }
    final String service = messageAuthenticationSignatureRequest.getService();
    final String proxyTicket = messageAuthenticationSignatureRequest.getProxyTicket();
    final String fingerPrint = messageAuthenticationSignatureRequest.getFingerPrint();
    // The request's message must be a TextMessage; any other type raises ClassCastException here,
    // before service and ticket are checked.
    final TextMessage inputMessage = (TextMessage) messageAuthenticationSignatureRequest.getMessage();
    final String text = inputMessage.getText();

    // The ticket and service are required, but the other values can be null
    if (null == service || null == proxyTicket) {
      throw new IllegalArgumentException("service and proxyTicket must not be null");
    }

    // Ticket and service always take slots 0 and 1, and fingerprint and text fill the remaining
    // slots only when non-null. For example, a null fingerprint and text "abc" give three pairs:
    // ticket, service, message. When both are null, the first branch is taken and the message pair
    // is sent with a null value.
    final NameValuePairIntf[] parameters;
    if (null == fingerPrint) {
      parameters = new NameValuePairIntf[3];
      parameters[2] = new NameValuePair(RequestConstant.XML_MESSAGE.toString(), text);
    } else if (null == text) {
      parameters = new NameValuePairIntf[3];
      parameters[2] = new NameValuePair(RequestConstant.FINGERPRINT.toString(), fingerPrint);
    } else {
      parameters = new NameValuePairIntf[4];
      parameters[2] = new NameValuePair(RequestConstant.FINGERPRINT.toString(), fingerPrint);
      parameters[3] = new NameValuePair(RequestConstant.XML_MESSAGE.toString(), text);
    }

    parameters[0] = new NameValuePair(RequestConstant.TICKET.toString(), proxyTicket);
    parameters[1] = new NameValuePair(RequestConstant.SERVICE.toString(), service);
    final String response;
    // Only an IOException from the post is logged and rewrapped as SignatureException; runtime
    // exceptions propagate unchanged.
    try {
      response =
              this.secureURL.doPost(this.signatureConfig.getTransactionUrl(), parameters);
    } catch (final IOException ioe) {
      final String message = "Unable to send transaction signature request " + ioe.toString();
      if (LOG.isErrorEnabled()) {
        LOG.error(message, ioe);
      }
      throw new SignatureException(message, ioe);
    }

    // Adding the char '<' to a String concatenates, so this searches for the literal opening-tag
    // text. The reply is parsed as XML only when that text is found.
    if (response.indexOf('<' + ProtocolConstant.MESSAGE_AUTHENTICATION_FAILURE.getName()) != -1) {
      final TransactionFailure transactionFailure = parseFailure(response);
      // The constants' strings are compared against the reply code, so a null or unrecognised code
      // falls through to the generic SignatureException. An invalid-service failure also carries
      // the requested service.
      if (ValidationError.INVALID_SERVICE.toString().equals(transactionFailure.getErrorCode())) {
        throw new InvalidServiceException(transactionFailure.getErrorMessage(), service);
      } else if (ValidationError.INVALID_TICKET.toString().equals(transactionFailure.getErrorCode())) {
        throw new InvalidTicketException(transactionFailure.getErrorMessage());
      } else if (ValidationError.INVALID_REQUEST.toString().equals(transactionFailure.getErrorCode())) {
        throw new InvalidRequestException(transactionFailure.getErrorMessage());
      } else {
        throw new SignatureException(transactionFailure.getErrorMessage());
      }
    }

    // Parse the response
    return this.controller.newAuthenticatedMessage(response);
  }

  /**
   * Borrows a reader from the shared non-validating pool and returns it in finally whenever one
   * was obtained. Every failure, including a reply without the failure element, becomes a
   * SignatureException whose message contains the whole reply.
   */
  private TransactionFailure parseFailure(final String failure)
          throws SignatureException {

    final XMLReaderPool nonValidatingPool = XMLReaderPoolFactory.getInstance().getNonValidatingPool();
    XMLReader xmlReader = null;
    try {
      xmlReader = nonValidatingPool.get();
      final TransactionFailureHandler handler = new TransactionFailureHandler();
      // A pooled reader may have served other parses, so the fresh handler is attached before each
      // parse.
      xmlReader.setContentHandler(handler);
      xmlReader.parse(new InputSource(new StringReader(failure)));
      return handler.getTransactionFailure();
    } catch (final Exception exception) {
      final String message = "Unable to parse respone: " + failure;
      if (LOG.isErrorEnabled()) {
        LOG.error(message, exception);
      }
      throw new SignatureException(message, exception);
    } finally {
      if (null != xmlReader) {
        nonValidatingPool.release(xmlReader);
      }
    }
  }

  /**
   * <code>DefaultHandler</code> implementation for parsing
   * error.
   */
  static class TransactionFailureHandler extends DefaultHandler {
    private String errorCode;
    private String errorMessage;
    private boolean valid;
    /**
     * Reset at every start tag, so at an end tag it holds only the text written since the most
     * recent start tag.
     */
    private CharArrayWriter currentText = new CharArrayWriter(128);

    /**
     * The code attribute is read and trimmed only on the failure element; if the attribute is
     * absent, errorCode stays null.
     */
    public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) {
      this.currentText.reset();
      if (ProtocolConstant.MESSAGE_AUTHENTICATION_FAILURE.getName().equals(localName)) {
        this.errorCode = attributes.getValue(ProtocolConstant.ERROR_CODE.getName());
        if (errorCode != null) {
          this.errorCode = errorCode.trim();
        }
      }
    }

    /**
     * SAX may deliver one text node in several chunks; appending joins them.
     */
    public void characters(final char[] ch, final int start, final int length) {
      this.currentText.write(ch, start, length);
    }

    public void endElement(final String uri, final String localName, final String qName)
            throws SAXException {
      // Captures the trimmed text as the error message and records that the failure element was
      // seen.
      if (ProtocolConstant.MESSAGE_AUTHENTICATION_FAILURE.getName().equals(localName)) {
        this.errorMessage = this.currentText.toString().trim();
        this.valid = true;
      }
    }

    /**
     * Raising here makes a well-formed reply without the failure element a parse error, which
     * parseFailure reports as a SignatureException.
     */
    public void endDocument() throws SAXException {
      if (!this.valid) {
        throw new SAXException("transactionFailure could not be found");
      }
    }

    /**
     * Usable only after a parse that reached the failure element's end tag; otherwise it throws
     * IllegalStateException.
     */
    TransactionFailure getTransactionFailure() {
      if (this.valid) {
        return
                new TransactionFailure(this.errorCode, this.errorMessage);
      }
      throw new IllegalStateException("Parsing not performed yet");
    }
  } // End of TransactionFailureHandler

  /**
   * Possible transaction validation error.
   */
  private static class TransactionFailure {
    /**
     * May be null when the failure element had no code attribute.
     */
    private final String errorCode;
    private final String errorMessage;

    TransactionFailure(final String errorCode, final String errorMessage) {
      this.errorCode = errorCode;
      this.errorMessage = errorMessage;
    }

    String getErrorCode() {
      return this.errorCode;
    }

    String getErrorMessage() {
      return this.errorMessage;
    }
  }
} // End of MessageAuthenticationSignatureServiceImpl
