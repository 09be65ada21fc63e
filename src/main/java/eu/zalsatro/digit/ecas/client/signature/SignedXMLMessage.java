/*
 * A signed text message that is also document based.
 */
package eu.zalsatro.digit.ecas.client.signature;

public interface SignedXMLMessage extends SignedTextMessage, DocumentBased {

}
