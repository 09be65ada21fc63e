/*
 * A signed message whose content is read as text through getText.
 */
package eu.zalsatro.digit.ecas.client.signature;

public interface SignedTextMessage extends SignedMessage, TextBased {
}
