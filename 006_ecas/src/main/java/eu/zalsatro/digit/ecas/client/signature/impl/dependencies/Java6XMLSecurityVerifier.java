package eu.zalsatro.digit.ecas.client.signature.impl.dependencies;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;
import eu.zalsatro.digit.ecas.client.signature.AuthenticatedMessage;
import eu.zalsatro.digit.ecas.client.signature.DocumentBased;
import eu.zalsatro.digit.ecas.client.signature.MessageInfo;
import eu.zalsatro.digit.ecas.client.signature.SignatureInfo;
import eu.zalsatro.digit.ecas.client.signature.SignedTextMessage;
import eu.zalsatro.digit.ecas.client.signature.TextBased;
import eu.zalsatro.digit.ecas.client.signature.UserConfirmationMessage;
import eu.zalsatro.digit.ecas.client.signature.VerifiedAuthenticatedMessage;
import eu.zalsatro.digit.ecas.client.signature.VerifiedUserConfirmationMessage;
import eu.zalsatro.digit.ecas.client.signature.verify.AbstractVerifier;
import eu.zalsatro.digit.ecas.client.signature.verify.InvalidCertificateException;
import eu.zalsatro.digit.ecas.client.signature.verify.InvalidDateFormatException;
import eu.zalsatro.digit.ecas.client.signature.verify.InvalidPublicKeyException;
import eu.zalsatro.digit.ecas.client.signature.verify.InvalidSignatureException;
import eu.zalsatro.digit.ecas.client.signature.verify.PublicKeyNotFoundException;
import eu.zalsatro.digit.ecas.client.signature.verify.SignatureNotFoundException;
import eu.zalsatro.digit.ecas.client.signature.verify.UnresolvableKeyException;
import eu.zalsatro.digit.ecas.client.signature.verify.VerificationException;
import eu.zalsatro.digit.ecas.client.signature.xml.ElementName;
import eu.zalsatro.digit.ecas.client.xml.DocumentBuilderPool;
import eu.zalsatro.digit.ecas.util.ISO8601DateConverter;
import eu.zalsatro.digit.ecas.util.metrology.PreciseInterval;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class Java6XMLSecurityVerifier extends AbstractVerifier {

    private static class SignedAuthenticatedMessageBinder implements DOMBinder {

        static final SignedAuthenticatedMessageBinder INSTANCE = new SignedAuthenticatedMessageBinder();

        public Object bind(final Document document) throws VerificationException {

            // extract all values from their specific element in the document
            String methodName = "verify()";
            String serviceURL = getTextValue(document, ElementName.SERVICE.getName());
            String fingerPrint = getTextValue(document, ElementName.FINGER_PRINT.getName());
            String username = getTextValue(document, ElementName.USERNAME.getName());
            long loginDate = 0;
            String loginDateString = getTextValue(document, ElementName.LOGIN_TIMESTAMP.getName());
            if (null != loginDateString){
                try {
                    loginDate = ISO8601DateConverter.iso8601StringToDate(loginDateString).getTime();
                } catch (ParseException pe) {
                    String message = methodName +  ": Invalid login date format: \"" + loginDateString + "\": " + pe;
                    if (LOG.isErrorEnabled()) LOG.error(message, pe);
                    throw new InvalidDateFormatException(message, pe);
                }
            }
            String loginStrength = getTextValue(document, ElementName.LOGIN_STRENGTH.getName());
            List groups = getTextValues(document, ElementName.GROUP.getName());
            List proxies = getTextValues(document, ElementName.PROXY.getName());

            MessageInfo messageInfo;
            if (null != serviceURL && null != username && null != loginStrength) {
                messageInfo = new VerifiedMessageInfo(serviceURL, fingerPrint,
                    new VerifiedAuthenticationInfo(username, groups, loginStrength, loginDate, proxies, true),
                    true);
            } else {
                throw new InvalidSignatureException("VerifiedAuthenticatedMessage is incomplete");
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug(methodName + ": the following message signature is valid: " + messageInfo);
            }
            if (LOG.isInfoEnabled()) {
                LOG.info("Message signed on behalf of user '" + username + "' is valid");
            }

            // construct a returnable verified message
            return new Java6VerifiedSignedAuthenticatedMessage(document,
                new VerifiedMessageAuthenticationSignature(messageInfo, true), true);
        }

        public String getId(final Object boundInstance) throws VerificationException {
            return ((VerifiedAuthenticatedMessage) boundInstance)
                .getMessageAuthenticationSignature().getMessageInfo().getAuthenticationInfo().getUsername();
        }

        public VerifiedAuthenticatedMessage getSignedAuthenticatedMessage(final Document document) throws VerificationException {
            return (VerifiedAuthenticatedMessage) bind(document);
        }
    }

    private static class SignedUserConfirmationMessageBinder implements DOMBinder {

        static final SignedUserConfirmationMessageBinder INSTANCE = new SignedUserConfirmationMessageBinder();

        public Object bind(final Document document) throws VerificationException {

            // extract all values from their specific element in the document
            String signatureId = getTextValue(document, ElementName.SIGNATURE_ID.getName());
            String methodName = "verify(" + signatureId + ')';
            String signatureRequestId = getTextValue(document, ElementName.SIGNATURE_REQUEST_ID.getName());
            String serviceURL = getTextValue(document, ElementName.SERVICE.getName());
            String displayedDescription = getTextValue(document, ElementName.DISPLAYED_DESCRIPTION.getName());
            String reason = getTextValue(document, ElementName.REASON.getName());
            String fingerPrint = getTextValue(document, ElementName.FINGER_PRINT.getName());
            String username = getTextValue(document, ElementName.USERNAME.getName());
            long loginDate = 0;
            String loginDateString = getTextValue(document, ElementName.LOGIN_TIMESTAMP.getName());
            String mobilePhoneNumber = getTextValue(document, ElementName.MOBILE_PHONE_NUMBER.getName());
            String moniker = getTextValue(document, ElementName.MONIKER.getName());
            String storkId = getTextValue(document, ElementName.STORK_ID.getName());
            String tokenId = getTextValue(document, ElementName.TOKEN_ID.getName());
            String unversionedUid = getTextValue(document, ElementName.UID.getName());
            String domain = getTextValue(document, ElementName.DOMAIN.getName());
            String firstName = getTextValue(document, ElementName.FIRST_NAME.getName());
            String lastName = getTextValue(document, ElementName.LAST_NAME.getName());
            String email = getTextValue(document, ElementName.EMAIL.getName());
            String smsMessage = getTextValue(document, ElementName.SMS_MESSAGE.getName());
            if (null != loginDateString){
                try {
                    loginDate = ISO8601DateConverter.iso8601StringToDate(loginDateString).getTime();
                } catch (ParseException pe) {
                    String message = methodName + ": Invalid login date format: \"" + loginDateString + "\": " + pe;
                    if (LOG.isErrorEnabled()) LOG.error(message, pe);
                    throw new InvalidDateFormatException(message, pe);
                }
            }
            String loginStrength = getTextValue(document, ElementName.LOGIN_STRENGTH.getName());
            String signDateString = getTextValue(document, ElementName.SIGN_TIMESTAMP.getName());
            long signDate = 0;
            if (null != signDateString) {
                try {
                    signDate = ISO8601DateConverter.iso8601StringToDate(signDateString).getTime();
                } catch (ParseException pe) {
                    String message = methodName + ": Invalid signature date format: \"" + signDateString + "\": " + pe;
                    if (LOG.isErrorEnabled()) LOG.error(message, pe);
                    throw new InvalidDateFormatException(message, pe);
                }
            }
            String signStrength = getTextValue(document, ElementName.SIGN_STRENGTH.getName());
            String userSigningComment = getTextValue(document, ElementName.USER_SIGNING_COMMENT.getName());

            SignatureInfo signatureInfo;
            if (null != signatureId && null != signatureRequestId
                    && null != serviceURL && null != username
                    && null != loginStrength && null != signStrength) {
                signatureInfo = new VerifiedSignatureInfo(signatureId,
                    new VerifiedSignatureRequestInfo(signatureRequestId, serviceURL,
                        displayedDescription, reason, smsMessage, fingerPrint, true),
                    new VerifiedSignerInfo(username, unversionedUid, domain, moniker,
                    firstName, lastName, email, loginDate, loginStrength,
                    signDate, signStrength, userSigningComment, mobilePhoneNumber,
                    storkId, tokenId, true),
                    true);
            } else {
                throw new InvalidSignatureException("VerifiedUserConfirmationMessage is incomplete");
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug(methodName + ": the following transaction signature is valid: " + signatureInfo);
            }
            if (LOG.isInfoEnabled()) {
                LOG.info("Signature id='" + signatureId + "' on behalf of user '" + username + "' is valid");
            }

            // construct a returnable verified message
            return new Java6VerifiedSignedUserConfirmationMessage(document,
                new VerifiedUserConfirmationSignature(signatureInfo, true), true);
        }

        public String getId(final Object boundInstance) throws VerificationException {
            return ((VerifiedUserConfirmationMessage) boundInstance)
                .getUserConfirmationSignature().getSignatureInfo().getSignatureId();
        }

        public VerifiedUserConfirmationMessage getSignedUserConfirmationMessage(final Document document) throws VerificationException {
            return (VerifiedUserConfirmationMessage) bind(document);
        }
    }

    private interface DOMBinder {
        Object bind(Document document) throws VerificationException;
        String getId(Object boundInstance) throws VerificationException;
    }

    private static final Logger LOG =
        LoggerFactory.getInstance().getLogger(Java6XMLSecurityVerifier.class);

    /**
     * Returns the single Object of the validated (first) Signature, provided a Reference of its
     * SignedInfo covers it, so values added elsewhere in the document are never read.
     */
    static Element getSignedObject(final Document document) throws InvalidSignatureException {
        Element signature = (Element) document.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature").item(0);
        NodeList objects = signature.getElementsByTagNameNS(XMLSignature.XMLNS, "Object");
        if (objects.getLength() == 1) {
            String uri = "#" + ((Element) objects.item(0)).getAttribute("Id");
            Element signedInfo = (Element) signature.getElementsByTagNameNS(XMLSignature.XMLNS, "SignedInfo").item(0);
            NodeList references = signedInfo.getElementsByTagNameNS(XMLSignature.XMLNS, "Reference");
            for (int i=0; i<references.getLength(); i++) {
                if (uri.length() > 1 && uri.equals(((Element) references.item(i)).getAttribute("URI"))) {
                    return (Element) objects.item(0);
                }
            }
        }
        throw new InvalidSignatureException("The signed Object could not be found in the XML Signature");
    }

    static String getTextValue(final Document document, final String elementName) throws InvalidSignatureException {
        String text = null;
        NodeList elementList = getSignedObject(document).getElementsByTagNameNS("*", elementName);
        if (elementList.getLength() > 0) {
            Node element = elementList.item(0);
            Node elementText = element.getFirstChild();
            if (null != elementText) text = elementText.getNodeValue();
        }
        return text;
    }

    static List getTextValues(final Document document, final String elementName) throws InvalidSignatureException {
        List values = new ArrayList();
        NodeList elementList = getSignedObject(document).getElementsByTagNameNS("*", elementName);
        int n = elementList.getLength();
        for (int i=0; i<n; i++) {
            Node element = elementList.item(i);
            Node elementText = element.getFirstChild();
            if (null != elementText) {
                values.add(elementText.getNodeValue());
            }
        }
        if (values.isEmpty()) return Collections.EMPTY_LIST;
        return values;
    }

    private void checkConfigured() {
        if (!isConfigured()) {
            throw new IllegalStateException("Verifier not yet configured");
        }
    }

    boolean validate(X509Certificate certificate) throws InvalidCertificateException {
        if (null != getVerifierConfiguration() && null != getVerifierConfiguration().getX509CertificateValidator()) {
            return getVerifierConfiguration().getX509CertificateValidator().validate(certificate);
        }
        throw new IllegalArgumentException("X509CertificateValidator must be set before calls to verify()");
    }

    boolean validate(PublicKey publicKey) throws InvalidPublicKeyException {
        if (null != getVerifierConfiguration() && null != getVerifierConfiguration().getPublicKeyValidator()) {
            return getVerifierConfiguration().getPublicKeyValidator().validate(publicKey);
        }
        throw new IllegalArgumentException("publicKeyValidator must be set before calls to verify()");
    }
    
    Object verify(final SignedTextMessage message, final DOMBinder binder)
        throws InvalidCertificateException, PublicKeyNotFoundException,
        UnresolvableKeyException, SignatureNotFoundException, InvalidSignatureException,
        InvalidDateFormatException, VerificationException {

        PreciseInterval preciseInterval = null;
        String methodName = "verify()";
        boolean debugEnabled = LOG.isDebugEnabled();
        boolean errorEnabled = debugEnabled || LOG.isErrorEnabled();
        if (debugEnabled) {
            preciseInterval = PreciseInterval.start();
            LOG.debug(methodName + " called for signature: " + message);
        }

        try {
            // Verify the signature, then bind the document to a verified message
            Document document = verifyXMLSignature(message);
            Object boundInstance = binder.bind(document);
            methodName = "verify(" + binder.getId(boundInstance) + ')';
            return boundInstance;
        } catch (MarshalException ma) {
            if (errorEnabled) LOG.error("Unable to marshal digital signature: " + ma, ma);
            throw new VerificationException(ma);
        } catch (XMLSignatureException xse) {
            if (errorEnabled) LOG.error(xse.toString(), xse);
            throw new VerificationException(xse);
        } catch (TransformerException te) {
            if (errorEnabled) LOG.error("The XML Digital Signature cannot be extracted from the document: " + te, te);
            throw new SignatureNotFoundException(te);
        } catch (ParserConfigurationException pce) {
            if (errorEnabled) LOG.error(pce.toString(), pce);
            throw new VerificationException(pce);
        } catch (UnsupportedEncodingException uee) {
            if (errorEnabled) LOG.error(uee.toString(), uee);
            throw new VerificationException(uee);
        } catch (SAXException se) {
            if (errorEnabled) LOG.error(se.toString(), se);
            throw new VerificationException(se);
        } catch (IOException ioe) {
            if (errorEnabled) LOG.error(ioe.toString(), ioe);
            throw new VerificationException(ioe);
        } finally {
            if (debugEnabled) {
                LOG.debug(methodName + ": signature verification performed in " +
                        preciseInterval.getElapsedTimeMillis() + " milliseconds");
            }
        }
    }

    public VerifiedAuthenticatedMessage verifySignedAuthenticatedMessage(AuthenticatedMessage signedAuthenticatedMessage)
        throws InvalidCertificateException, PublicKeyNotFoundException,
        UnresolvableKeyException, SignatureNotFoundException, InvalidSignatureException,
        InvalidDateFormatException, VerificationException {
        checkConfigured();
        return (VerifiedAuthenticatedMessage) verify(signedAuthenticatedMessage, SignedAuthenticatedMessageBinder.INSTANCE);
    }

    public VerifiedUserConfirmationMessage verifySignedUserConfirmationMessage(UserConfirmationMessage signedUserConfirmationMessage)
        throws InvalidCertificateException, PublicKeyNotFoundException,
        UnresolvableKeyException, SignatureNotFoundException, InvalidSignatureException,
        InvalidDateFormatException, VerificationException {
        checkConfigured();
        return (VerifiedUserConfirmationMessage) verify(signedUserConfirmationMessage, SignedUserConfirmationMessageBinder.INSTANCE);
    }

    //////////////////////////// Low-level APIs ////////////////////////////////

    /**
     * Verifies the authenticity and integrity of a DOM-able object containing XML Digital
     * Signature using the JDK6 built-in XML Security APIs
     *
     * @param message an instance of TextBased or DocumentBased message based on a String or a DOM Document respectively
     *
     * @return the DOM Document itself
     *
     * @throws ParserConfigurationException if the DocumentBuilder cannot be created
     * @throws IOException if the XML signature from the InputSource cannot be read
     * @throws org.xml.sax.SAXException if the XML signature from the InputSource cannot be parsed
     * @throws javax.xml.transform.TransformerException if an error occurs while processing the
     * XMLSignature element in the document
     * @throws eu.zalsatro.digit.ecas.client.signature.verify.InvalidCertificateException if the certificate used to create the signature is
     * not trusted
     * @throws eu.zalsatro.digit.ecas.client.signature.verify.InvalidSignatureException if the signature is invalid
     * @throws eu.zalsatro.digit.ecas.client.signature.verify.InvalidPublicKeyException if the public key used to create the signature is not
     * trusted
     * @throws javax.xml.crypto.MarshalException if the Digital Signature XML String is invalid
     * @throws javax.xml.crypto.dsig.XMLSignatureException if the Digital Signature cannot be validated
     */
    Document verifyXMLSignature(final SignedTextMessage message)
        throws ParserConfigurationException, IOException,
        SAXException, TransformerException, InvalidCertificateException,
        InvalidSignatureException, InvalidPublicKeyException, MarshalException, XMLSignatureException {

        if (message instanceof DocumentBased)
            return verifyXMLSignature(((DocumentBased) message).getDocument(), message);
        else
        if (message instanceof TextBased)
            return verifyXMLSignature(message.getText(), message);
        else
            throw new IllegalArgumentException("Illegal Message type: " + message.getClass().getName());
    }

    /**
     * Verifies the authenticity and integrity of a String containing XML Digital
     * Signature using the JDK6 built-in XML Security APIs
     *
     * @param xmlSignatureString a String containing the XML representation of an Digital Signature
     *                           (e.g. SignedAuthenticatedMessage or SignedUserConfirmationMessage)
     * @param rawSignatureObject the raw signature object we are verifying
     *
     * @return source of the valid signed XML as a DOM Document
     *
     * @throws ParserConfigurationException if the DocumentBuilder cannot be created
     * @throws IOException if the XML signature from the InputSource cannot be read
     * @throws org.xml.sax.SAXException if the XML signature from the InputSource cannot be parsed
     * @throws javax.xml.transform.TransformerException if an error occurs while processing the
     * XMLSignature element in the document
     * @throws eu.zalsatro.digit.ecas.client.signature.verify.InvalidCertificateException if the certificate used to create the signature is
     * not trusted
     * @throws eu.zalsatro.digit.ecas.client.signature.verify.InvalidSignatureException if the signature is invalid
     * @throws eu.zalsatro.digit.ecas.client.signature.verify.InvalidPublicKeyException if the public key used to create the signature is not
     * trusted
     * @throws javax.xml.crypto.MarshalException if the Digital Signature XML String is invalid
     * @throws javax.xml.crypto.dsig.XMLSignatureException if the Digital Signature cannot be validated
     */
    Document verifyXMLSignature(final String xmlSignatureString, Object rawSignatureObject)
        throws ParserConfigurationException, IOException,
        SAXException, TransformerException, InvalidCertificateException,
        InvalidSignatureException, InvalidPublicKeyException, MarshalException, XMLSignatureException {
        return verifyXMLSignature(new InputSource(new StringReader(xmlSignatureString)), rawSignatureObject);
    }

    /**
     * Verifies the authenticity and integrity of an InputStream containing XML Digital
     * Signature using the JDK6 built-in XML Security APIs
     *
     * @param xmlSignatureStream an InputStream containing the XML representation of an Digital Signature
     *                           (e.g. SignedAuthenticatedMessage or SignedUserConfirmationMessage)
     * @param rawSignatureObject the raw signature object we are verifying
     *
     * @return source of the valid signed XML as a DOM Document
     *
     * @throws ParserConfigurationException if the DocumentBuilder cannot be created
     * @throws IOException if the XML signature from the InputSource cannot be read
     * @throws org.xml.sax.SAXException if the XML signature from the InputSource cannot be parsed
     * @throws javax.xml.transform.TransformerException if an error occurs while processing the
     * XMLSignature element in the document
     * @throws eu.zalsatro.digit.ecas.client.signature.verify.InvalidCertificateException if the certificate used to create the signature is
     * not trusted
     * @throws eu.zalsatro.digit.ecas.client.signature.verify.InvalidSignatureException if the signature is invalid
     * @throws eu.zalsatro.digit.ecas.client.signature.verify.InvalidPublicKeyException if the public key used to create the signature is not
     * trusted
     * @throws javax.xml.crypto.MarshalException if the Digital Signature XML String is invalid
     * @throws javax.xml.crypto.dsig.XMLSignatureException if the Digital Signature cannot be validated
     */
    Document verifyXMLSignature(final InputStream xmlSignatureStream, Object rawSignatureObject)
        throws ParserConfigurationException, IOException,
        SAXException, TransformerException, InvalidCertificateException,
        InvalidSignatureException, InvalidPublicKeyException, MarshalException, XMLSignatureException {
        try {
            return verifyXMLSignature(new InputSource(xmlSignatureStream), rawSignatureObject);
        } finally {
            xmlSignatureStream.close();
        }
    }

    /**
     * Verifies the authenticity and integrity of an InputSource containing XML Digital
     * Signature using the JDK6 built-in XML Security APIs
     *
     * @param xmlSignature an InputSource containing the XML representation of an Digital Signature
     *                          (e.g. SignedAuthenticatedMessage or SignedUserConfirmationMessage)
     * @param rawSignatureObject the raw signature object we are verifying
     *
     * @return source of the valid signed XML as a DOM Document
     *
     * @throws ParserConfigurationException if the DocumentBuilder cannot be created
     * @throws IOException if the XML signature from the InputSource cannot be read
     * @throws org.xml.sax.SAXException if the XML signature from the InputSource cannot be parsed
     * @throws javax.xml.transform.TransformerException if an error occurs while processing the
     * XMLSignature element in the document
     * @throws eu.zalsatro.digit.ecas.client.signature.verify.InvalidCertificateException if the certificate used to create the signature is
     * not trusted
     * @throws eu.zalsatro.digit.ecas.client.signature.verify.InvalidSignatureException if the signature is invalid
     * @throws eu.zalsatro.digit.ecas.client.signature.verify.InvalidPublicKeyException if the public key used to create the signature is not
     * trusted
     * @throws javax.xml.crypto.MarshalException if the Digital Signature XML String is invalid
     * @throws javax.xml.crypto.dsig.XMLSignatureException if the Digital Signature cannot be validated
     */
    Document verifyXMLSignature(final InputSource xmlSignature, Object rawSignatureObject)
            throws ParserConfigurationException, IOException, SAXException,
            TransformerException, InvalidCertificateException,
            InvalidSignatureException, InvalidPublicKeyException, MarshalException, XMLSignatureException {

        // Parse the input into a DOM document
        DocumentBuilder documentBuilder = DocumentBuilderPool.getInstance().get();                      // Uses DocumentBuilderPool to reuse DocumentBuilder instances
        Document xmlSignatureDocument = documentBuilder.parse(xmlSignature);
        Document document = verifyXMLSignature(xmlSignatureDocument, rawSignatureObject);

        DocumentBuilderPool.getInstance().release(documentBuilder);

        return document;
    }


    Document verifyXMLSignature(final Document xmlSignatureDocument, Object rawSignatureObject)
        throws TransformerException, UnsupportedEncodingException,
        InvalidCertificateException, InvalidSignatureException, InvalidPublicKeyException,
        PublicKeyNotFoundException, MarshalException, XMLSignatureException {

        String methodName = "verifyXMLSignature()";
        
        // Find Signature element.
        NodeList nl = xmlSignatureDocument.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
        if (nl.getLength() == 0) {
            throw new InvalidSignatureException("The Signature element could not be found in the document");
        }

        // Create a DOMValidateContext and specify a KeySelector and document
        // context.
        X509KeySelector x509KeySelector = new X509KeySelector();
        DOMValidateContext valContext = new DOMValidateContext(x509KeySelector, nl.item(0));
        if (LOG.isDebugEnabled()) {
            LOG.debug(methodName + " retrieved the following signature for verification: "
                    + Java6DocumentUtils.toText(nl.item(0)));
        }

        // Unmarshal the XMLSignature.
        XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
        XMLSignature signature = factory.unmarshalXMLSignature(valContext);

        // Validate the XMLSignature.
        boolean coreValidity = signature.validate(valContext);
        boolean debugEnabled = LOG.isDebugEnabled();
        if (!coreValidity && debugEnabled) {
            LOG.debug("signature is invalid - checking details:");
            // Check the signature value validation status.
            boolean sv = signature.getSignatureValue().validate(valContext);
            LOG.debug("signature validation status: " + sv);
            // Check the validation status of each Reference.
            Iterator i = signature.getSignedInfo().getReferences().iterator();
            for (int j = 0; i.hasNext(); j++) {
                boolean refValid = ((Reference) i.next()).validate(valContext);
                LOG.debug("ref[" + j + "] validity status: " + refValid);
            }
        }

        // Verify the X509Certificate found in the digital signature
        X509Certificate certificate = x509KeySelector.getX509Certificate();
        if (certificate != null) {
            if (!validate(certificate)){
                String message = "The certificate used for digital signature is not trusted: " + certificate;
                if (LOG.isErrorEnabled()) LOG.error(message);
                throw new InvalidCertificateException(message);
            }
            if (coreValidity) {
                if (debugEnabled) LOG.debug("The XML signature is valid (matches the given certificate)");
                return xmlSignatureDocument;
            } else {
                if (LOG.isErrorEnabled()) LOG.error("The XML signature is invalid (does not match the given certificate)");
                throw new InvalidSignatureException("SignatureInfo is invalid (based upon the provided certificate and digital signature)");
            }
        }
        // Verify the embedded key instead
        PublicKey pk = x509KeySelector.getPublicKey();
        if (null != pk) {
            if (!validate(pk)) {
                String message = "The public key used for digital signature is not trusted";
                if (LOG.isErrorEnabled()) LOG.error(message);
                throw new InvalidPublicKeyException(message);
            }
            if (coreValidity) {
                if (debugEnabled) LOG.debug("The XML signature is valid (matches the contained public key)");
                return xmlSignatureDocument;
            } else {
                if (LOG.isErrorEnabled()) LOG.error("The XML signature is invalid (does not match the contained public key)");
                throw new InvalidSignatureException("SignatureInfo is invalid (based upon the provided public key and digital signature)");
            }
        }
        String message = "Unable to verify signature as no certificate or public key could be retrieved";
        if (LOG.isErrorEnabled()) LOG.error(message);
        throw new PublicKeyNotFoundException(message);

    }
}
