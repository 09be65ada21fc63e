/*
 * Turns the text of a SAML2 LogoutRequest into a Saml2LogoutRequest. parse borrows a
 * non-validating XMLReader from a shared pool, installs a fresh SAX handler that feeds a
 * Saml2LogoutRequest.Builder, and calls build only after the whole document is parsed. The handler
 * records Destination, ID and IssueInstant from the LogoutRequest element and the trimmed text of
 * Issuer, NameID and SessionIndex elements found inside it. Any failure is logged and turns into a
 * null result, and the borrowed reader always goes back to the pool.
 */
package eu.zalsatro.digit.ecas.client.session;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;
import eu.zalsatro.digit.ecas.util.xml.XMLReaderPool;
import eu.zalsatro.digit.ecas.util.xml.XMLReaderPoolFactory;

import java.io.CharArrayWriter;
import java.io.StringReader;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the body of a SAML2 LogoutRequest.
 */
public final class Saml2LogoutRequestParser {
    /**
     * LOG is initialised before parserClass in textual order, so parserClass is still null here
     * and loadClass runs; because parserClass has no initializer of its own, the loaded class
     * stays stored in it.
     */
    private static final Logger LOG = ClientFactory.getInstance().getLogger(Saml2LogoutRequestParser.parserClass == null ? (Saml2LogoutRequestParser.parserClass = loadClass("eu.zalsatro.digit.ecas.client.session.Saml2LogoutRequestParser")) : Saml2LogoutRequestParser.parserClass);
    static Class parserClass;

    /**
     * @param xmlAsString the body of the SAML2 LogOut message as a String
     * @return the parsed Saml2LogoutRequest; null if a problem was encountered
     */
    public static Saml2LogoutRequest parse(final String xmlAsString) {
        final Saml2LogoutRequest.Builder builder = new Saml2LogoutRequest.Builder();
        final Saml2LogoutRequestSaxHandler saxHandler = new Saml2LogoutRequestSaxHandler(builder);

        final XMLReaderPool poolForParsing = XMLReaderPoolFactory.getInstance().getNonValidatingPool();
        XMLReader xmlReader = null;
        try {
            xmlReader = poolForParsing.get();
            // Both handlers are set on every borrowed reader because pooled readers are reused
            // across calls.
            xmlReader.setContentHandler(saxHandler);
            xmlReader.setErrorHandler(saxHandler);
            xmlReader.parse(new InputSource(new StringReader(xmlAsString)));
            // Reached only when parsing completed; a malformed document or a handler exception
            // jumps to the catch and yields null instead of a partly filled request.
            return builder.build();
        } catch (final Exception e) {
            LOG.error(e, e);
            return null;
        } finally {
            // If borrowing from the pool failed, xmlReader is still null and there is nothing to
            // release.
            if (null != xmlReader) {
                poolForParsing.release(xmlReader);
            }
        }
    }

    static final class Saml2LogoutRequestSaxHandler
            extends DefaultHandler {
        private static final String LOGOUT_REQUEST_TAG = "LogoutRequest";
        private static final String DESTINATION_ATTRIBUTE = "Destination";
        private static final String ID_ATTRIBUTE = "ID";
        private static final String ISSUE_INSTANT_ATTRIBUTE = "IssueInstant";
        private static final String ISSUER_TAG = "Issuer";
        private static final String NAME_ID_TAG = "NameID";
        private static final String SESSION_INDEX_TAG = "SessionIndex";

        private final Saml2LogoutRequest.Builder builder;
        /**
         * Reset at every start tag and appended to by characters, so at an end tag it holds the
         * text seen since the most recent start tag, which for a leaf element such as NameID is
         * its whole content even when delivered in several chunks.
         */
        private final CharArrayWriter currentText = new CharArrayWriter(128);
        /**
         * Limits Issuer, NameID and SessionIndex to elements that appear between the LogoutRequest
         * start and end tags.
         */
        private boolean inLogoutRequest = false;

        Saml2LogoutRequestSaxHandler(final Saml2LogoutRequest.Builder builder) {
            this.builder = builder;
        }

        @Override
        public void startElement(final String namespaceURI,
                                 final String localName,
                                 final String qName,
                                 final Attributes attributes) throws SAXException {
            currentText.reset();
            if (LOGOUT_REQUEST_TAG.equals(localName)) {
                final int length = attributes.getLength();
                for (int i = 0; i < length; i++) {
                    if (DESTINATION_ATTRIBUTE.equals(attributes.getLocalName(i))) {
                        builder.destination(attributes.getValue(i));
                    } else if (ID_ATTRIBUTE.equals(attributes.getLocalName(i))) {
                        builder.id(attributes.getValue(i));
                    }
                    if (ISSUE_INSTANT_ATTRIBUTE.equals(attributes.getLocalName(i))) {
                        builder.issueInstant(attributes.getValue(i));
                    }
                }
                inLogoutRequest = true;
            }
        }

        @Override
        public void endElement(final String namespaceURI, final String localName, final String qName) throws SAXException {
            if (LOGOUT_REQUEST_TAG.equals(localName)) {
                inLogoutRequest = false;
            } else if (inLogoutRequest) {
                if (ISSUER_TAG.equals(localName)) {
                    // Trimming drops layout whitespace, so a value written as a line break and
                    // indent followed by abc yields abc.
                    final String value = currentText.toString().trim();
                    builder.issuer(value);
                } else if (NAME_ID_TAG.equals(localName)) {
                    final String value = currentText.toString().trim();
                    builder.nameId(value);
                } else if (SESSION_INDEX_TAG.equals(localName)) {
                    final String value = currentText.toString().trim();
                    builder.sessionIndex(value);
                }
            }
        }

        @Override
        public void characters(final char[] ch, final int start, final int length) throws SAXException {
            currentText.write(ch, start, length);

        }
    }

    private Saml2LogoutRequestParser() {
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
