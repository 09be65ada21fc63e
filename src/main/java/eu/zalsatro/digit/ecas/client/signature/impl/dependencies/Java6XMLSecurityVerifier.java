/*
 * Checks an XML digital signature carried by a signed text message and turns the signed content
 * into a verified message object. The two public entry points check configuration, then hand off
 * to a shared verify step with a binder for the message kind. The verifyXMLSignature overloads
 * bring text, stream, InputSource or Document input down to one DOM Document, parsing with a
 * pooled DocumentBuilder. The Document overload unmarshals the first ds:Signature, enforces a
 * fixed reference and object layout, validates it, and checks trust in the certificate or public
 * key through the configured validators. Only then does the binder read fields out of the
 * ds:Object with Id "EcasId" through the static DOM lookup helpers.
 */
package eu.zalsatro.digit.ecas.client.signature.impl.dependencies;

import eu.zalsatro.digit.ecas.client.DesktopUtil;
import eu.zalsatro.digit.ecas.client.constants.ApplicationSecurityLevel;
import eu.zalsatro.digit.ecas.client.jaas.MobileDevice;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;
import eu.zalsatro.digit.ecas.client.signature.AuthenticatedMessage;
import eu.zalsatro.digit.ecas.client.signature.DocumentBased;
import eu.zalsatro.digit.ecas.client.signature.ExtraSignatureAttributes;
import eu.zalsatro.digit.ecas.client.signature.ExtraSignatureAttributesTypeMapper;
import eu.zalsatro.digit.ecas.client.signature.ExtraSignatureParameters;
import eu.zalsatro.digit.ecas.client.signature.ExtraSignatureParametersTypeMapper;
import eu.zalsatro.digit.ecas.client.signature.MessageInfo;
import eu.zalsatro.digit.ecas.client.signature.SignatureInfo;
import eu.zalsatro.digit.ecas.client.signature.SignatureType;
import eu.zalsatro.digit.ecas.client.signature.SignatureTypeRegistry;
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
import eu.zalsatro.digit.ecas.client.util.concurrent.Pool;
import eu.zalsatro.digit.ecas.client.xml.DomPoolFactory;
import eu.zalsatro.digit.ecas.util.ISO8601DateConverter;
import eu.zalsatro.digit.ecas.util.commons.collections.Collections4;
import eu.zalsatro.digit.ecas.util.commons.io.InputStreamUtil;
import eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils;
import eu.zalsatro.digit.ecas.util.metrology.PreciseInterval;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Verifier configured through AbstractVerifier; the public methods refuse to run until
 * isConfigured() is true, and the certificate and public key validators come from that
 * configuration at verification time.
 */
public final class Java6XMLSecurityVerifier extends AbstractVerifier {

    /**
     * Shared by the static nested binders as well, so their parse errors and success messages go
     * to the same logger as the verifier.
     */
    private static final Logger LOG = LoggerFactory.getInstance().getLogger(Java6XMLSecurityVerifier.class);

    /**
     * Built once per verifier because it carries the signature type registry; authenticated
     * messages instead use a stateless shared binder instance.
     */
    private final SignedUserConfirmationMessageBinder signedUserConfirmationMessageBinder;

    /**
     * Reads one attribute of this node itself, not of its descendants, and returns null when the
     * node has no attributes or lacks the named one, so callers treat null as absent.
     */
    static String getAttributeValue(final Node node, final String attributeName) {
        if (!node.hasAttributes()) {
            return null;
        }
        final NamedNodeMap attributes = node.getAttributes();
        if ((null != attributes) && (attributes.getLength() > 0)) {
            final Node attributeValue = attributes.getNamedItem(attributeName);
            if (null != attributeValue) {
                return attributeValue.getNodeValue();
            }
        }
        return null;
    }

    /**
     * Looks up the first descendant whose local name matches, in any namespace through the "*"
     * wildcard and in document order, and reads the attribute from that one only; for example,
     * with two matching elements only the first one's attribute is ever seen, and with none the
     * result is null.
     */
    static String getAttributeValue(final Element element, final ElementName elementName, final String attributeName) {
        String value = null;
        final NodeList elementList = element.getElementsByTagNameNS("*", elementName.getName());
        if (elementList.getLength() > 0) {
            final Node node = elementList.item(0);
            value = getAttributeValue(node, attributeName);
        }
        return value;
    }

    /**
     * Builds a multi-valued map from the first matching container: each direct child named keyName
     * supplies the key through attributeName, and each of its direct children named valueName adds
     * its text. For example, two key children both with attribute "a", holding values x,y and z,
     * give {"a": [x, y, z]}. Key children without the attribute are skipped whole.
     */
    static Map<String, List<String>> getTextMap(final Element element, final ElementName elementName, final ElementName keyName, final String attributeName, final ElementName valueName) {
        final Map<String, List<String>> map = new HashMap<>();

        final NodeList elementList = element.getElementsByTagNameNS("*", elementName.getName());
        if ((null != elementList) && (elementList.getLength() > 0)) {
            final Node node = elementList.item(0);
            if (null != node) {
                final NodeList childNodes = node.getChildNodes();
                for (int i = 0, n = childNodes.getLength(); i < n; i++) {
                    final Node childNode = childNodes.item(i);
                    // Comparing local names ignores prefixes and namespaces, and the node type
                    // test skips whitespace text and comments between elements.
                    if ((Node.ELEMENT_NODE == childNode.getNodeType()) && keyName.getName().equals(childNode.getLocalName())) {
                        final String attributeValue = getAttributeValue(childNode, attributeName);
                        if (null != attributeValue) {
                            final NodeList secondLevelNodes = childNode.getChildNodes();
                            for (int j = 0, k = secondLevelNodes.getLength(); j < k; j++) {
                                final Node secondLevelNode = secondLevelNodes.item(j);
                                if ((Node.ELEMENT_NODE == secondLevelNode.getNodeType()) && valueName.getName().equals(secondLevelNode.getLocalName())) {
                                    // Only the first child node's value is taken, which for a
                                    // plain text child is its whole text; a value element with no
                                    // children adds nothing.
                                    final Node textChild = secondLevelNode.getFirstChild();
                                    if (null != textChild) {
                                        final String text = textChild.getNodeValue();
                                        // Repeated keys accumulate into one list in document order
                                        // instead of replacing earlier entries.
                                        List<String> values = map.get(attributeValue);
                                        if (null == values) {
                                            values = new ArrayList<>();
                                            map.put(attributeValue, values);
                                        }
                                        values.add(text);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // When nothing matched, callers get the shared immutable empty map, so they must not try
        // to add to the result.
        if (map.isEmpty()) {
            return Collections.emptyMap();
        } else {
            return Collections4.unmodifiableCopyAsMap(map);
        }
    }

    /**
     * Returns the value of the first child of the first matching descendant, in any namespace, or
     * null when no element matches or the first match has no child. Because the search covers all
     * descendants, a same-named element deeper in the tree is returned if it comes first in
     * document order.
     */
    static String getTextValue(final Element element, final ElementName elementName) {
        String text = null;
        final NodeList elementList = element.getElementsByTagNameNS("*", elementName.getName());
        if (elementList.getLength() > 0) {
            final Node node = elementList.item(0);
            final Node nodeText = node.getFirstChild();
            if (null != nodeText) {
                text = nodeText.getNodeValue();
            }
        }
        return text;
    }

    /**
     * Collects the first-child value of every matching descendant in document order, skipping
     * matches that have no children; for example, three matches with one empty give a list of two.
     * No match at all yields the shared immutable empty list.
     */
    static List<String> getTextValues(final Element element, final ElementName elementName) {
        final List<String> values = new ArrayList<>();
        final NodeList elementList = element.getElementsByTagNameNS("*", elementName.getName());
        for (int i = 0, n = elementList.getLength(); i < n; i++) {
            final Node node = elementList.item(i);
            final Node nodeText = node.getFirstChild();
            if (null != nodeText) {
                values.add(nodeText.getNodeValue());
            }
        }
        if (values.isEmpty()) {
            return Collections.emptyList();
        } else {
            return values;
        }
    }

    /**
     * The registry goes only to the user confirmation binder, whose constructor rejects null, so a
     * null registry fails here rather than during verification.
     */
    public Java6XMLSecurityVerifier(final SignatureTypeRegistry signatureTypeRegistry) {
        this.signedUserConfirmationMessageBinder = new SignedUserConfirmationMessageBinder(signatureTypeRegistry);
    }

    /**
     * Guards both public entry points so nothing is parsed or validated before the verifier has
     * its configuration.
     */
    private void checkConfigured() {
        if (!isConfigured()) {
            throw new IllegalStateException("Verifier not yet configured");
        }
    }

    /**
     * Delegates trust in the signing certificate to the configured validator; a missing
     * configuration or validator surfaces as IllegalArgumentException at verification time, not as
     * a false result. A false result is turned into InvalidCertificateException by the caller.
     */
    boolean validate(final X509Certificate certificate) throws InvalidCertificateException {
        if ((null != getVerifierConfiguration()) && (null != getVerifierConfiguration().getX509CertificateValidator())) {
            return getVerifierConfiguration().getX509CertificateValidator().validate(certificate);
        } else {
            throw new IllegalArgumentException("X509CertificateValidator must be set before calls to verify()");
        }
    }

    /**
     * Same delegation for a bare public key; false is turned into InvalidPublicKeyException by the
     * caller.
     */
    boolean validate(final PublicKey publicKey) throws InvalidPublicKeyException {
        if ((null != getVerifierConfiguration()) && (null != getVerifierConfiguration().getPublicKeyValidator())) {
            return getVerifierConfiguration().getPublicKeyValidator().validate(publicKey);
        } else {
            throw new IllegalArgumentException("publicKeyValidator must be set before calls to verify()");
        }
    }

    /**
     * Common path for both message kinds: validates the signature first, then binds the verified
     * Document. Parser, transform and crypto API exceptions are logged and wrapped into
     * VerificationException, except TransformerException, which becomes
     * SignatureNotFoundException; exceptions not named in the catch clauses pass through
     * unchanged.
     */
    Object verify(final SignedTextMessage message, final DOMBinder binder) throws InvalidCertificateException, PublicKeyNotFoundException, UnresolvableKeyException, SignatureNotFoundException, InvalidSignatureException, InvalidDateFormatException, VerificationException {
        PreciseInterval preciseInterval = null;
        String methodName = "verify()";
        // Read once so that the start of the timer and the finally block agree; preciseInterval
        // stays null when debug is off, and the finally block only touches it under the same flag.
        final boolean debugEnabled = LOG.isDebugEnabled();
        // Error logging of failures happens whenever debug logging is on, even if the logger
        // reports error level as disabled.
        final boolean errorEnabled = debugEnabled || LOG.isErrorEnabled();
        if (debugEnabled) {
            preciseInterval = PreciseInterval.start();
            LOG.debug(methodName + " called for signature: " + message);
        }
        try {
            // Binding reads content only after the signature and its structure have been checked;
            // the binder's root element name is passed along so the structure check can demand it.
            final Document document = verifyXMLSignature(message, binder.getEcasRootElementName());
            final Object boundInstance = binder.bind(document);
            // Renamed only after a successful bind, so the timing log in finally shows the
            // username or signature id; if binding throws, the log still says "verify()".
            methodName = "verify(" + binder.getId(boundInstance) + ')';
            return boundInstance;
        } catch (MarshalException ma) {
            if (errorEnabled) {
                LOG.error("Unable to marshal digital signature: " + ma, ma);
            }
            throw new VerificationException(ma);
        } catch (XMLSignatureException xse) {
            if (errorEnabled) {
                LOG.error(xse.toString(), xse);
            }
            throw new VerificationException(xse);
        } catch (TransformerException te) {
            if (errorEnabled) {
                LOG.error("The XML Digital Signature cannot be extracted from the document: " + te, te);
            }
            throw new SignatureNotFoundException(te);
        } catch (ParserConfigurationException pce) {
            if (errorEnabled) {
                LOG.error(pce.toString(), pce);
            }
            throw new VerificationException(pce);
        } catch (UnsupportedEncodingException uee) {
            if (errorEnabled) {
                LOG.error(uee.toString(), uee);
            }
            throw new VerificationException(uee);
        } catch (SAXException se) {
            if (errorEnabled) {
                LOG.error(se.toString(), se);
            }
            throw new VerificationException(se);
        } catch (IOException ioe) {
            if (errorEnabled) {
                LOG.error(ioe.toString(), ioe);
            }
            throw new VerificationException(ioe);
        } finally {
            if (debugEnabled) {
                LOG.debug(methodName + ": signature verification performed in " + preciseInterval.getElapsedTimeMillis() + " milliseconds");
            }
        }
    }

    @Override
    public VerifiedAuthenticatedMessage verifySignedAuthenticatedMessage(final AuthenticatedMessage signedAuthenticatedMessage) throws InvalidCertificateException, PublicKeyNotFoundException, UnresolvableKeyException, SignatureNotFoundException, InvalidSignatureException, InvalidDateFormatException, VerificationException {
        // Fails with IllegalStateException before any parsing; the cast holds because the
        // authenticated binder always returns that verified type.
        checkConfigured();

        return (VerifiedAuthenticatedMessage) verify(signedAuthenticatedMessage, SignedAuthenticatedMessageBinder.INSTANCE);
    }

    @Override
    public VerifiedUserConfirmationMessage verifySignedUserConfirmationMessage(final UserConfirmationMessage signedUserConfirmationMessage) throws InvalidCertificateException, PublicKeyNotFoundException, UnresolvableKeyException, SignatureNotFoundException, InvalidSignatureException, InvalidDateFormatException, VerificationException {
        checkConfigured();

        // Uses the per-instance binder so extra parameters and attributes are resolved against
        // this verifier's registry.
        return (VerifiedUserConfirmationMessage) verify(signedUserConfirmationMessage, signedUserConfirmationMessageBinder);
    }

    /**
     * DocumentBased is tested first, so a message that is both kinds is verified from its existing
     * Document rather than re-parsed from text; any other message type is rejected with
     * IllegalArgumentException.
     */
    Document verifyXMLSignature(final SignedTextMessage message, final ElementName ecasRoot) throws ParserConfigurationException, IOException, SAXException, TransformerException, InvalidCertificateException, InvalidSignatureException, InvalidPublicKeyException, MarshalException, XMLSignatureException {
        if (message instanceof DocumentBased) {
            return verifyXMLSignature(((DocumentBased) message).getDocument(), message, ecasRoot);
        } else if (message instanceof TextBased) {
            return verifyXMLSignature(message.getText(), message, ecasRoot);
        } else {
            throw new IllegalArgumentException("Illegal Message type: " + message.getClass().getName());
        }
    }

    /**
     * Text input is read through a StringReader, so no character decoding step is involved before
     * parsing.
     */
    Document verifyXMLSignature(final String xmlSignatureString, final Object rawSignatureObject, final ElementName ecasRoot) throws ParserConfigurationException, IOException, SAXException, TransformerException, InvalidCertificateException, InvalidSignatureException, InvalidPublicKeyException, MarshalException, XMLSignatureException {
        return verifyXMLSignature(new InputSource(new StringReader(xmlSignatureString)), rawSignatureObject, ecasRoot);
    }

    /**
     * The stream is closed in finally whatever the outcome, so the caller hands over ownership and
     * must not read it afterwards.
     */
    Document verifyXMLSignature(final InputStream xmlSignatureStream, final Object rawSignatureObject, final ElementName ecasRoot) throws ParserConfigurationException, IOException, SAXException, TransformerException, InvalidCertificateException, InvalidSignatureException, InvalidPublicKeyException, MarshalException, XMLSignatureException {
        try {
            return verifyXMLSignature(new InputSource(xmlSignatureStream), rawSignatureObject, ecasRoot);
        } finally {
            xmlSignatureStream.close();
        }
    }

    /**
     * Borrows a DocumentBuilder from the shared pool and gives it back in finally, but only when
     * the borrow succeeded; the builder stays borrowed until signature validation of the parsed
     * Document has finished.
     */
    Document verifyXMLSignature(final InputSource xmlSignature, final Object rawSignatureObject, final ElementName ecasRoot) throws ParserConfigurationException, IOException, SAXException, TransformerException, InvalidCertificateException, InvalidSignatureException, InvalidPublicKeyException, MarshalException, XMLSignatureException {
        final Pool.ThrowingOne<DocumentBuilder, ParserConfigurationException> domPool = DomPoolFactory.getInstance();
        DocumentBuilder documentBuilder = null;
        try {
            documentBuilder = domPool.borrow();

            // Malformed XML raises SAXException or IOException here, which verify wraps into
            // VerificationException.
            final Document xmlSignatureDocument = documentBuilder.parse(xmlSignature);
            return verifyXMLSignature(xmlSignatureDocument, rawSignatureObject, ecasRoot);
        } finally {
            if (null != documentBuilder) {
                domPool.release(documentBuilder);
            }
        }
    }

    /**
     * Validates the signature in a fixed order: locate the first ds:Signature, unmarshal it with
     * reference caching, check the expected layout, run core validation, require non-blank signed
     * content, then check trust in the key material. Trust is checked even after a failed core
     * validation, so an untrusted certificate or key is reported ahead of an invalid signature. On
     * success the same Document that was passed in is returned.
     */
    Document verifyXMLSignature(final Document signedDocument, final Object rawSignatureObject, final ElementName ecasRoot) throws TransformerException, UnsupportedEncodingException, InvalidCertificateException, InvalidSignatureException, InvalidPublicKeyException, PublicKeyNotFoundException, MarshalException, XMLSignatureException {
        String methodName = "verifyXMLSignature()";

        // Only the first ds:Signature in document order is verified; the binders look up the same
        // first element later, so both steps see one signature.
        final Element xmlSignatureElement = getXmlSignatureElement(signedDocument);

        // The key selector records the certificate or public key used for validation
        final X509KeySelector x509KeySelector = new X509KeySelector();

        // The context is rooted at the signature element, and the key selector supplies the
        // validation key during validate() and keeps it for the trust checks below.
        DOMValidateContext valContext = new DOMValidateContext(x509KeySelector, xmlSignatureElement);

        if (LOG.isDebugEnabled()) {
            LOG.debug(methodName + " retrieved the following signature for verification: " + Java6DocumentUtils.toText(xmlSignatureElement));
        }
        // Create a DOM XMLSignatureFactory that will be used to unmarshal the
        // document containing the XMLSignature
        XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");

        // Since we might have re-used nodes there is no way of distinguishing the preDigestedValues from afterDigestedValues,
        // so we must turn on reference caching for getDigestInputStream() to work
        valContext.setProperty("javax.xml.crypto.dsig.cacheReference", Boolean.TRUE);

        // Return a cryptographic representation of an XML Signature XMLSignature element, according to
        // the specified XMLSignatureFactory mechanism type.
        XMLSignature signature = factory.unmarshalXMLSignature(valContext);

        // ECAS Signature wrapping check: this check ensures that the SignedDocument has not been tampered with in
        // order to push the actual signed content inside Object/Wrapper lower in the tree.
        // if not done, it might for instance hide the positive part of the signature and present another block of content
        ensureEcasSignatureStructure(signature, ecasRoot);

        // Checks the SignatureValue and every reference digest; with caching enabled, each
        // reference's pre-digest bytes can be read back afterwards.
        boolean coreValidity = signature.validate(valContext);

        final boolean debugEnabled = LOG.isDebugEnabled();
        if (coreValidity) {
            // check the contents of each reference
            List<Reference> referenceList = signature.getSignedInfo().getReferences();
            // A reference whose signed bytes are blank per CommonUtils.isBlank makes an otherwise
            // valid signature fail with InvalidSignatureException.
            for (Reference reference : referenceList) {
                String referenceAsString = readCachedReferenceAsString(reference);
                if (CommonUtils.isBlank(referenceAsString)) {
                    throw new InvalidSignatureException("The Signature element contains an empty reference (i.e. some sensitive content might not have been signed)");
                }
            }
        } else if (debugEnabled) {
            // Assume we need further diagnostics if debug logging is enabled
            LOG.debug("signature is invalid - checking details:");
            // Diagnostics only: this branch validates parts separately for the debug log and
            // throws nothing; the failure is still reported by the trust checks below.
            boolean sv = signature.getSignatureValue().validate(valContext);
            LOG.debug("signature validation status: " + sv);
            List<Reference> references = signature.getSignedInfo().getReferences();
            // Index used to label each reference in the debug output.
            int j = 0;
            for (Reference reference : references) {
                boolean refValid = reference.validate(valContext);
                LOG.debug("ref[" + j + "] validity status: " + refValid);
                try {
                    String referenceAsString = readCachedReferenceAsString(reference);
                    LOG.debug("ref[" + j++ + "] content:\n" + referenceAsString);
                } catch (InvalidSignatureException ise) {
                    LOG.debug(ise.toString(), ise);
                }
            }
        }
        // A certificate takes precedence; the bare public key is consulted only when the key
        // selector recorded no certificate.
        final X509Certificate certificate = x509KeySelector.getX509Certificate();
        if (certificate != null) {
            // An untrusted certificate raises InvalidCertificateException whether or not core
            // validation succeeded.
            if (validate(certificate)) {
                if (coreValidity) {
                    if (debugEnabled) {
                        LOG.debug("The XML signature is valid (matches the given certificate)");
                    }
                    return signedDocument;
                } else {
                    if (LOG.isErrorEnabled()) {
                        LOG.error("The XML signature is invalid (does not match the given certificate)");
                    }
                    throw new InvalidSignatureException("SignatureInfo is invalid (based upon the provided certificate and digital signature)");
                }
            } else {
                String message = "The certificate used for digital signature is not trusted: " + certificate;
                if (LOG.isErrorEnabled()) {
                    LOG.error(message);
                }
                throw new InvalidCertificateException(message);
            }
        } else {
            // Fallback when the signature carried a public key rather than a certificate.
            final PublicKey pk = x509KeySelector.getPublicKey();
            if (null != pk) {
                // As with certificates, an untrusted key raises InvalidPublicKeyException
                // regardless of the core validation result.
                if (validate(pk)) {
                    if (coreValidity) {
                        if (debugEnabled) {
                            LOG.debug("The XML signature is valid (matches the contained public key)");
                        }
                        return signedDocument;
                    } else {
                        if (LOG.isErrorEnabled()) {
                            LOG.error("The XML signature is invalid (does not match the contained public key)");
                        }
                        throw new InvalidSignatureException("SignatureInfo is invalid (based upon the provided public key and digital signature)");
                    }
                } else {
                    String message = "The public key used for digital signature is not trusted";
                    if (LOG.isErrorEnabled()) {
                        LOG.error(message);
                    }
                    throw new InvalidPublicKeyException(message);
                }
            } else {
                // With neither a certificate nor a public key recorded there is nothing to check
                // trust against, so verification stops with PublicKeyNotFoundException.
                String message = "Unable to verify signature as no certificate or public key could be retrieved";
                if (LOG.isErrorEnabled()) {
                    LOG.error(message);
                }
                throw new PublicKeyNotFoundException(message);
            }
        }
    }

    /**
     * Enforces the expected layout before cryptographic validation: exactly two references, the
     * first with a blank URI (the enclosing document) and the enveloped-signature transform, the
     * second pointing at "#EcasId"; exactly one ds:Object with Id "EcasId" whose first content is
     * a non-empty DOM node named after ecasRoot. For example, three references fail at once with
     * "(3 references found)". Returns that node.
     */
    private Node ensureEcasSignatureStructure(final XMLSignature signature, final ElementName ecasRoot) throws InvalidSignatureException {
        final SignedInfo signedInfo = signature.getSignedInfo();
        final List<Reference> references = signedInfo.getReferences();
        final int referenceNumber = references.size();
        if (referenceNumber != 2) {
            throw new InvalidSignatureException("The ECAS XML Digital Signature is invalid (" + referenceNumber + " references found)");
        }
        final Reference firstReference = references.get(0);
        // The URI is trimmed, so a whitespace-only URI also counts as the same-document reference.
        if (firstReference.getURI().trim().length() != 0) {
            throw new InvalidSignatureException("The ECAS XML Digital Signature is invalid (tampered URI for the envelope)");
        }
        final List<Transform> transforms = firstReference.getTransforms();
        // Null or empty transform lists fall through to the "first reference is not the envelope"
        // failure, as does a list lacking the enveloped-signature algorithm.
        if ((null != transforms) && !transforms.isEmpty() && contains(transforms, "http://www.w3.org/2000/09/xmldsig#enveloped-signature")) {
            final Reference ecasReference = references.get(1);
            // Exact comparison without trimming, unlike the first reference.
            if (!"#EcasId".equals(ecasReference.getURI())) {
                throw new InvalidSignatureException("The ECAS XML Digital Signature is invalid (invalid ECAS reference)");
            }
            final List<XMLObject> objects = signature.getObjects();
            if ((null != objects) && !objects.isEmpty()) {
                final int objectNumber = objects.size();
                // A second ds:Object is refused so no extra block can sit next to the signed one
                // and be read instead of it.
                if (objectNumber != 1) {
                    throw new InvalidSignatureException("The ECAS XML Digital Signature is invalid (" + objectNumber + " objects found)");
                }
                final String objectId = objects.get(0).getId();
                if (!"EcasId".equals(objectId)) {
                    throw new InvalidSignatureException("The ECAS XML Digital Signature is invalid (invalid Object: " + objectId + ")");
                }
                final XMLObject xmlObject = objects.get(0);
                final List<XMLStructure> ecasContent = xmlObject.getContent();
                // Only the first content item is considered, and it must be a DOMStructure for its
                // node to be inspected.
                if ((null != ecasContent) && !ecasContent.isEmpty() && (ecasContent.get(0) instanceof DOMStructure)) {
                    final DOMStructure ecasStructure = (DOMStructure) ecasContent.get(0);
                    final Node node = ecasStructure.getNode();
                    // A root element with no child nodes at all, not even text, counts as an empty
                    // object.
                    if (node.getChildNodes().getLength() == 0) {
                        throw new InvalidSignatureException("The ECAS XML Digital Signature is invalid (Empty ECAS object)");
                    }
                    // Compares local names, so the root may carry any namespace prefix.
                    if (!ecasRoot.getName().equals(node.getLocalName())) {
                        throw new InvalidSignatureException("The ECAS XML Digital Signature is invalid (Expected \"" + ecasRoot.getName() + "\" but got \"" + node.getLocalName() + "\")");
                    }
                    return node;
                } else {
                    throw new InvalidSignatureException("The ECAS XML Digital Signature is invalid (No ECAS object)");
                }
            } else {
                throw new InvalidSignatureException("The ECAS XML Digital Signature is invalid (No object)");
            }
        } else {
            throw new InvalidSignatureException("The ECAS XML Digital Signature is invalid (first reference is not the envelope)");
        }
    }

    /**
     * Linear scan that matches transforms by their algorithm URI string.
     */
    private static boolean contains(final List<Transform> transforms, final String algorithm) {
        for (final Transform transform : transforms) {
            if (algorithm.equals(transform.getAlgorithm())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shared by the verifier and both binders so every step picks the same first ds:Signature in
     * the Document; none found raises InvalidSignatureException.
     */
    private static Element getXmlSignatureElement(final Document signedDocument) throws InvalidSignatureException {
        NodeList nl = signedDocument.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
        if (nl.getLength() == 0) {
            throw new InvalidSignatureException("The Signature element could not be found in the document");
        }
        return (Element) nl.item(0);
    }

    /**
     * Counts every ds:Object below the signature element, nested ones included; zero means not
     * found and more than one is rejected, for example three objects give "2 malicious objects
     * injected". The single object must carry Id "EcasId"; a missing attribute reads as the empty
     * string from getAttribute and fails the check.
     */
    private static Element getEcasObjectElement(final Element xmlSignatureElement) throws InvalidSignatureException {
        final NodeList nl = xmlSignatureElement.getElementsByTagNameNS(XMLSignature.XMLNS, "Object");
        final int objectNumber = nl.getLength();
        if (objectNumber == 0) {
            throw new InvalidSignatureException("The Signature Object element could not be found in the XML Signature Element");
        } else if (objectNumber != 1) {
            final int added = objectNumber - 1;
            throw new InvalidSignatureException("Tampered ECAS XML Signature: " + added + " malicious object" + (added > 1 ? "s" : "") + " injected");
        }
        final Element item = (Element) nl.item(0);
        if ("EcasId".equals(item.getAttribute("Id"))) {
            return item;
        } else {
            throw new InvalidSignatureException("The Signed ECAS Object element could not be found in the XML Signature Element");
        }
    }

    /**
     * Reads the bytes that were digested for a reference, which is only possible because reference
     * caching was switched on before validation. The stream is closed quietly in finally, and a
     * read failure becomes InvalidSignatureException.
     */
    private String readCachedReferenceAsString(final Reference reference) throws InvalidSignatureException {
        final InputStream inputStream = reference.getDigestInputStream();
        try {
            return InputStreamUtil.readFullyAsString(inputStream, 8192);
        } catch (IOException ioe) {
            throw new InvalidSignatureException("Unable to read the Signature references: " + ioe, ioe);
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    /**
     * Contract between verify and a message kind: getEcasRootElementName names the element the
     * layout check demands, bind builds the verified object from the checked Document, and getId
     * gives a label for the timing log.
     */
    private interface DOMBinder {
        Object bind(Document document) throws VerificationException;

        String getId(Object boundInstance) throws VerificationException;

        ElementName getEcasRootElementName();
    }

    /**
     * Binder for authenticated messages; it has no state, so one shared instance serves every
     * verifier.
     */
    private static final class SignedAuthenticatedMessageBinder implements DOMBinder {
        static final SignedAuthenticatedMessageBinder INSTANCE = new SignedAuthenticatedMessageBinder();

        @Override
        public Object bind(final Document document) throws VerificationException {
            String methodName = "verify()";
            // Works on the Document already verified, locating the same Signature and the single
            // EcasId object again.
            final Element xmlSignatureElement = getXmlSignatureElement(document);

            final Element ecasObjectElement = getEcasObjectElement(xmlSignatureElement);

            // Each field is the first matching descendant anywhere inside the EcasId object, in
            // any namespace.
            final String serviceURL = getTextValue(ecasObjectElement, ElementName.SERVICE);
            final String fingerPrint = getTextValue(ecasObjectElement, ElementName.FINGER_PRINT);
            final String username = getTextValue(ecasObjectElement, ElementName.USERNAME);
            final String loginDateString = getTextValue(ecasObjectElement, ElementName.LOGIN_TIMESTAMP);
            // The login time stays 0 when the timestamp element is absent; a present but
            // unparsable value raises InvalidDateFormatException.
            long loginDate = 0;
            if (null != loginDateString) {
                try {
                    loginDate = ISO8601DateConverter.iso8601StringToDate(loginDateString).getTime();
                } catch (ParseException pe) {
                    // Should never occur since the signature has already been validated.
                    final String message = methodName + ": Invalid login date format: \"" + loginDateString + "\": " + pe;
                    if (LOG.isErrorEnabled()) {
                        LOG.error(message, pe);
                    }
                    throw new InvalidDateFormatException(message, pe);
                }
            }
            final String loginStrength = getTextValue(ecasObjectElement, ElementName.LOGIN_STRENGTH);
            // Groups and proxies gather every matching element, giving empty lists when there are
            // none.
            final List<String> groups = getTextValues(ecasObjectElement, ElementName.GROUP);
            final List<String> proxies = getTextValues(ecasObjectElement, ElementName.PROXY);

            // Service URL, username and login strength are required; fingerprint, login time,
            // groups and proxies may be missing. A missing required field raises
            // InvalidSignatureException even though the signature itself was valid.
            if ((null != serviceURL) && (null != username) && (null != loginStrength)) {
                final MessageInfo messageInfo = new VerifiedMessageInfo(serviceURL, fingerPrint, new VerifiedAuthenticationInfo(username, groups, loginStrength, loginDate, proxies, true), true);
                if (LOG.isDebugEnabled()) {
                    LOG.debug(methodName + ": the following message signature is valid: " + messageInfo);
                }
                if (LOG.isInfoEnabled()) {
                    LOG.info("Message signed on behalf of user '" + username + "' is valid");
                }
                return new Java6VerifiedSignedAuthenticatedMessage(document, new VerifiedMessageAuthenticationSignature(messageInfo, true), true);
            } else {
                throw new InvalidSignatureException("VerifiedAuthenticatedMessage is incomplete");
            }
        }

        @Override
        public String getId(final Object boundInstance) throws VerificationException {
            // The username becomes the label in verify's timing log.
            return ((VerifiedAuthenticatedMessage) boundInstance).getMessageAuthenticationSignature().getMessageInfo().getAuthenticationInfo().getUsername();
        }

        @Override
        public ElementName getEcasRootElementName() {
            // An authenticated message's signed object must start with this element, as enforced
            // by ensureEcasSignatureStructure.
            return ElementName.MESSAGE_INFO;
        }

        /**
         * Typed wrapper around bind for callers that already hold a Document.
         */
        public VerifiedAuthenticatedMessage getSignedAuthenticatedMessage(final Document document) throws VerificationException {
            return (VerifiedAuthenticatedMessage) bind(document);
        }
    }

    /**
     * Binder for user confirmation messages; it needs the registry to turn typed extra parameters
     * and attributes into objects.
     */
    static final class SignedUserConfirmationMessageBinder implements DOMBinder {
        private final SignatureTypeRegistry signatureTypeRegistry;

        SignedUserConfirmationMessageBinder(final SignatureTypeRegistry signatureTypeRegistry) {
            // Null is rejected here, so every later registry lookup can assume a registry.
            CommonUtils.checkNotNull(signatureTypeRegistry, "extraSignatureParametersRegistry");
            this.signatureTypeRegistry = signatureTypeRegistry;
        }

        @Override
        public Object bind(final Document document) throws VerificationException {
            final Element xmlSignatureElement = getXmlSignatureElement(document);

            final Element ecasObjectElement = getEcasObjectElement(xmlSignatureElement);

            // The first element child of the EcasId object is taken as the root; whitespace text
            // before it is skipped and any later sibling elements are not looked at.
            Element ecasRootElement = null;
            final NodeList childNodes = ecasObjectElement.getChildNodes();
            for (int i = 0, n = childNodes.getLength(); i < n; i++) {
                final Node node = childNodes.item(i);
                if (Node.ELEMENT_NODE == node.getNodeType()) {
                    ecasRootElement = (Element) node;
                    break;
                }
            }

            // The root must carry the expected local name, otherwise binding fails with
            // InvalidSignatureException.
            if ((null != ecasRootElement) && getEcasRootElementName().getName().equals(ecasRootElement.getLocalName())) {
                // May be null when the element is missing; both parse methods then reject, for
                // example with "verify(null): signatureRequestInfo is incomplete".
                final String signatureId = getTextValue(ecasRootElement, ElementName.SIGNATURE_ID);
                final String methodName = "verify(" + signatureId + ')';
                // Request info is parsed before signer info, so when both are incomplete the
                // request info error is the one reported.
                final VerifiedSignatureRequestInfo signatureRequestInfo = parseSignatureRequestInfo(ecasRootElement, signatureId);
                final VerifiedSignerInfo signerInfo = parseSignerInfo(ecasRootElement, signatureId);
                final SignatureInfo signatureInfo = new VerifiedSignatureInfo(signatureId, signatureRequestInfo, signerInfo, true);
                if (LOG.isDebugEnabled()) {
                    LOG.debug(methodName + ": the following transaction signature is valid: " + signatureInfo);
                }
                if (LOG.isInfoEnabled()) {
                    LOG.info("Signature id='" + signatureId + "' on behalf of user '" + signerInfo.getUsername() + "' is valid");
                }
                return new Java6VerifiedSignedUserConfirmationMessage(document, new VerifiedUserConfirmationSignature(signatureInfo, true), true);
            } else {
                throw new InvalidSignatureException("The ECAS XML Digital Signature is invalid (\"" + getEcasRootElementName().getName() + "\" element not found)");
            }
        }

        @Override
        public String getId(final Object boundInstance) throws VerificationException {
            // The signature id becomes the label in verify's timing log.
            return ((VerifiedUserConfirmationMessage) boundInstance).getUserConfirmationSignature().getSignatureInfo().getSignatureId();
        }

        @Override
        public ElementName getEcasRootElementName() {
            return ElementName.SIGNATURE_INFO;
        }

        public VerifiedUserConfirmationMessage getSignedUserConfirmationMessage(final Document document) throws VerificationException {
            return (VerifiedUserConfirmationMessage) bind(document);
        }

        /**
         * The name-to-values map is always built, but it is mapped only when the first extra
         * attributes element carries a Type attribute; without one the result is null. An
         * unregistered type or a type without an attribute mapper raises IllegalStateException,
         * which verify does not catch.
         */
        private ExtraSignatureAttributes parseExtraSignatureAttributes(final Element ecasObjectElement) {
            ExtraSignatureAttributes extraAttributes = null;
            final Map<String, List<String>> extraAttributeMap = getTextMap(ecasObjectElement, ElementName.EXTRA_ATTRIBUTES, ElementName.EXTRA_ATTRIBUTE, "Name", ElementName.EXTRA_ATTRIBUTE_VALUE);
            final String signatureTypeId = getAttributeValue(ecasObjectElement, ElementName.EXTRA_ATTRIBUTES, "Type");
            if (null != signatureTypeId) {
                final ExtraSignatureAttributesTypeMapper typeMapper = getExtraAttributesMapper(signatureTypeId);
                if (null != typeMapper) {
                    extraAttributes = typeMapper.fromMap(extraAttributeMap);
                }
            }
            return extraAttributes;
        }

        /**
         * Resolves the type through getSignatureType first, so an unknown id fails there before
         * the mapper check.
         */
        private ExtraSignatureAttributesTypeMapper getExtraAttributesMapper(final String signatureTypeId) {
            final ExtraSignatureAttributesTypeMapper mapper = getSignatureType(signatureTypeId).getExtraAttributesMapper();
            if (null == mapper) {
                throw new IllegalStateException("Registered signature type has no extra attribute mapper");
            }
            return mapper;
        }

        /**
         * Unknown type ids are treated as a configuration problem and raise IllegalStateException
         * rather than a verification exception.
         */
        private SignatureType getSignatureType(final String signatureTypeId) {
            final SignatureType signatureType = signatureTypeRegistry.getSignatureType(signatureTypeId);
            if (null == signatureType) {
                throw new IllegalStateException("Unregistered signature type: \"" + signatureTypeId + "\"");
            }
            return signatureType;
        }

        /**
         * Same scheme as the extra attributes: a null result when no Type attribute is present,
         * and IllegalStateException for an unregistered type or a type without a parameters
         * mapper.
         */
        private ExtraSignatureParameters parseExtraSignatureParameters(final Element ecasObjectElement) {
            ExtraSignatureParameters extraParameters = null;

            final Map<String, List<String>> extraParameterMap = getTextMap(ecasObjectElement, ElementName.EXTRA_PARAMETERS, ElementName.EXTRA_PARAMETER, "Name", ElementName.EXTRA_PARAMETER_VALUE);
            final String signatureTypeId = getAttributeValue(ecasObjectElement, ElementName.EXTRA_PARAMETERS, "Type");
            if (null != signatureTypeId) {
                final ExtraSignatureParametersTypeMapper typeMapper = getExtraParametersTypeMapper(signatureTypeId);
                if (null != typeMapper) {
                    extraParameters = typeMapper.fromMap(extraParameterMap);
                }
            }
            return extraParameters;
        }

        /**
         * Resolves the type first, then requires it to have a parameters mapper.
         */
        private ExtraSignatureParametersTypeMapper getExtraParametersTypeMapper(final String signatureTypeId) {
            final SignatureType signatureType = getSignatureType(signatureTypeId);
            final ExtraSignatureParametersTypeMapper extraParametersMapper = signatureType.getExtraParametersMapper();
            if (extraParametersMapper == null) {
                throw new IllegalStateException("Registered signature type has no extra parameters mapper");
            }
            return extraParametersMapper;
        }

        /**
         * Reads the request fields from the root element; signature id, request id and service URL
         * are required and all other fields may be null or empty. The security level and TLS
         * client certificate are converted only when present. Registry lookups for extra
         * parameters run before the required-field check, so an unregistered Type raises
         * IllegalStateException even when required fields are missing.
         */
        private VerifiedSignatureRequestInfo parseSignatureRequestInfo(final Element ecasObjectElement, final String signatureId) throws VerificationException {
            final String signatureRequestId = getTextValue(ecasObjectElement, ElementName.SIGNATURE_REQUEST_ID);
            final String serviceURL = getTextValue(ecasObjectElement, ElementName.SERVICE);
            final String displayedDescription = getTextValue(ecasObjectElement, ElementName.DISPLAYED_DESCRIPTION);
            final String smsMessage = getTextValue(ecasObjectElement, ElementName.SMS_MESSAGE);
            final String fingerPrint = getTextValue(ecasObjectElement, ElementName.FINGER_PRINT);
            final List<String> acceptedStrengths = getTextValues(ecasObjectElement, ElementName.ACCEPTED_STRENGTH);
            ApplicationSecurityLevel applicationSecurityLevel = null;
            final String applicationSecurityLevelStr = getTextValue(ecasObjectElement, ElementName.APPLICATION_SECURITY_LEVEL);
            if (null != applicationSecurityLevelStr) {
                applicationSecurityLevel = ApplicationSecurityLevel.fromString(applicationSecurityLevelStr);
            }
            final List<String> authorizedUids = getTextValues(ecasObjectElement, ElementName.AUTHORIZED_UID);
            final String sessionIdHash = getTextValue(ecasObjectElement, ElementName.SESSION_ID_HASH);
            final String signatureSecretHash = getTextValue(ecasObjectElement, ElementName.SIGNATURE_SECRET_HASH);

            X509Certificate tlsClientCertificate = null;
            final String tlsClientCertificateStr = getTextValue(ecasObjectElement, ElementName.TLS_CLIENT_CERTIFICATE);
            if (null != tlsClientCertificateStr) {
                try {
                    // A certificate text that cannot be decoded raises CertificateException, which
                    // is wrapped into VerificationException.
                    tlsClientCertificate = DesktopUtil.stringToCertificate(tlsClientCertificateStr);
                } catch (CertificateException ce) {
                    // This should never occur since the XML Signature has been checked!
                    throw new VerificationException(ce);
                }
            }
            final String remoteUserIpAddress = getTextValue(ecasObjectElement, ElementName.REMOTE_USER_IP_ADDRESS);
            final ExtraSignatureParameters extraParameters = parseExtraSignatureParameters(ecasObjectElement);

            final String reason = getTextValue(ecasObjectElement, ElementName.REASON);
            // Every collected value, nulls included, is passed to the builder, and the result is
            // marked verified.
            if ((null != signatureId) && (null != signatureRequestId) && (null != serviceURL)) {
                final VerifiedSignatureRequestInfo.Builder requestInfoBuilder = new VerifiedSignatureRequestInfo.Builder();
                requestInfoBuilder.signatureRequestId(signatureRequestId);
                requestInfoBuilder.serviceURL(serviceURL);
                requestInfoBuilder.displayedDescription(displayedDescription);
                requestInfoBuilder.smsMessage(smsMessage);
                requestInfoBuilder.fingerPrint(fingerPrint);
                requestInfoBuilder.acceptedStrengths(acceptedStrengths);
                requestInfoBuilder.applicationSecurityLevel(applicationSecurityLevel);
                requestInfoBuilder.authorizedUids(authorizedUids);
                requestInfoBuilder.sessionIdHash(sessionIdHash);
                requestInfoBuilder.signatureSecretHash(signatureSecretHash);
                requestInfoBuilder.tlsClientCertificate(tlsClientCertificate);
                requestInfoBuilder.remoteUserIpAddress(remoteUserIpAddress);
                requestInfoBuilder.extraParameters(extraParameters);
                requestInfoBuilder.reason(reason);
                requestInfoBuilder.verified(true);
                return requestInfoBuilder.build();
            } else {
                throw new InvalidSignatureException("verify(" + signatureId + "): signatureRequestInfo is incomplete");
            }
        }

        /**
         * Reads the signer fields from the root element; signature id, username, login strength
         * and sign strength are required. Both timestamps default to 0 when absent, and an
         * unparsable timestamp raises InvalidDateFormatException.
         */
        private VerifiedSignerInfo parseSignerInfo(final Element ecasObjectElement, final String signatureId) throws InvalidDateFormatException, InvalidSignatureException {
            final String username = getTextValue(ecasObjectElement, ElementName.USERNAME);
            final String loginDateString = getTextValue(ecasObjectElement, ElementName.LOGIN_TIMESTAMP);
            final String mobilePhoneNumber = getTextValue(ecasObjectElement, ElementName.MOBILE_PHONE_NUMBER);
            final String moniker = getTextValue(ecasObjectElement, ElementName.MONIKER);
            final String storkId = getTextValue(ecasObjectElement, ElementName.STORK_ID);
            final String tokenCramId = getTextValue(ecasObjectElement, ElementName.TOKEN_CRAM_ID);
            final String tokenId = getTextValue(ecasObjectElement, ElementName.TOKEN_ID);
            final String deviceName = getTextValue(ecasObjectElement, ElementName.DEVICE_NAME);

            final String deviceIdentifier = getTextValue(ecasObjectElement, ElementName.DEVICE_IDENTIFIER);
            final String mobileOs = getTextValue(ecasObjectElement, ElementName.MOBILE_OS);
            final String deviceManufacturer = getTextValue(ecasObjectElement, ElementName.DEVICE_MANUFACTURER);
            final String deviceModel = getTextValue(ecasObjectElement, ElementName.DEVICE_MODEL);

            // A device object is built only when a device identifier is present, and its other
            // fields may be null; the device name is also set directly on the signer.
            MobileDevice mobileDevice = null;
            if (null != deviceIdentifier) {
                mobileDevice = MobileDevice.builder().deviceIdentifier(deviceIdentifier).deviceManufacturer(deviceManufacturer).deviceModel(deviceModel).deviceName(deviceName).mobileOs(mobileOs).build();
            }

            final String unversionedUid = getTextValue(ecasObjectElement, ElementName.UID);
            final String domain = getTextValue(ecasObjectElement, ElementName.DOMAIN);
            final String firstName = getTextValue(ecasObjectElement, ElementName.FIRST_NAME);
            final String lastName = getTextValue(ecasObjectElement, ElementName.LAST_NAME);
            final String email = getTextValue(ecasObjectElement, ElementName.EMAIL);

            long loginDate = 0;
            if (null != loginDateString) {
                try {
                    loginDate = ISO8601DateConverter.iso8601StringToDate(loginDateString).getTime();
                } catch (ParseException pe) {
                    // Should never occur since the signature has already been validated.
                    final String message = "verify(" + signatureId + "): Invalid login date format: \"" + loginDateString + "\": " + pe;
                    if (LOG.isErrorEnabled()) {
                        LOG.error(message, pe);
                    }
                    throw new InvalidDateFormatException(message, pe);
                }
            }
            final String loginStrength = getTextValue(ecasObjectElement, ElementName.LOGIN_STRENGTH);
            final String signDateString = getTextValue(ecasObjectElement, ElementName.SIGN_TIMESTAMP);
            long signDate = 0;
            if (null != signDateString) {
                try {
                    signDate = ISO8601DateConverter.iso8601StringToDate(signDateString).getTime();
                } catch (ParseException pe) {
                    // Should never occur since the signature has already been validated.
                    final String message = "verify(" + signatureId + "): Invalid signature date format: \"" + signDateString + "\": " + pe;
                    if (LOG.isErrorEnabled()) {
                        LOG.error(message, pe);
                    }
                    throw new InvalidDateFormatException(message, pe);
                }
            }
            final String signStrength = getTextValue(ecasObjectElement, ElementName.SIGN_STRENGTH);
            final String userSigningComment = getTextValue(ecasObjectElement, ElementName.USER_SIGNING_COMMENT);
            final String userSigningIpAddress = getTextValue(ecasObjectElement, ElementName.USER_SIGNING_IP_ADDRESS);
            // Parsed before the required-field check, so a registry error for the extra attributes
            // comes first.
            ExtraSignatureAttributes extraAttributes = parseExtraSignatureAttributes(ecasObjectElement);
            // A missing required field raises InvalidSignatureException tagged with the signature
            // id, which may itself print as null.
            if ((null != signatureId) && (null != username) && (null != loginStrength) && (null != signStrength)) {
                final VerifiedSignerInfo.Builder signerBuilder = new VerifiedSignerInfo.Builder();

                signerBuilder.username(username);
                signerBuilder.uid(unversionedUid);
                signerBuilder.domain(domain);
                signerBuilder.moniker(moniker);
                signerBuilder.firstName(firstName);
                signerBuilder.lastName(lastName);
                signerBuilder.email(email);
                signerBuilder.loginStrength(loginStrength);
                signerBuilder.loginTimeStamp(loginDate);
                signerBuilder.signStrength(signStrength);
                signerBuilder.signTimeStamp(signDate);
                signerBuilder.userSigningComment(userSigningComment);
                signerBuilder.mobilePhoneNumber(mobilePhoneNumber);
                signerBuilder.storkId(storkId);
                signerBuilder.tokenCramId(tokenCramId);
                signerBuilder.tokenId(tokenId);
                signerBuilder.deviceName(deviceName);
                signerBuilder.mobileDevice(mobileDevice);
                signerBuilder.userSigningIpAddress(userSigningIpAddress);
                signerBuilder.extraAttributes(extraAttributes);
                signerBuilder.verified(true);
                return signerBuilder.build();
            } else {
                throw new InvalidSignatureException("verify(" + signatureId + "): signerInfo is incomplete");
            }
        }
    }

}
