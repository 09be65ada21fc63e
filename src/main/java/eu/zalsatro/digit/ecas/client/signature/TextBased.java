/*
 * Read access to text content, shared by signed and unsigned text messages.
 */
package eu.zalsatro.digit.ecas.client.signature;

public interface TextBased {

    /**
     * Returns the text message.
     *
     * @return the text message.
     */
    String getText();
}
