/*
 * Signed text message passed to the user confirmation verify, validate and authenticate methods.
 */
package eu.zalsatro.digit.ecas.client.signature;

public interface UserConfirmationMessage extends SignedTextMessage {
}
