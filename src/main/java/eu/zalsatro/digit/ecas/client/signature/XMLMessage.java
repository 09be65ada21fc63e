package eu.zalsatro.digit.ecas.client.signature;

import org.w3c.dom.Document;

/**
 * An XML message.
 *
 */
public interface XMLMessage extends TextMessage, DocumentBased {

    /**
     * Set the message from XML document.
     *
     * @param document The document with the message.
     */
    void setDocument(Document document);
}
