/*
 * A writable text message: adds setText to the read-only TextBased view.
 */
package eu.zalsatro.digit.ecas.client.signature;

public interface TextMessage extends Message, TextBased {

    /**
     * Sets the text message.
     */
    void setText(String text);
}
