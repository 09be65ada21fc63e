package eu.zalsatro.digit.ecas.client.signature;

/**
 * Abstraction of a message that has been authenticated.
 */
public interface AuthenticatedMessage extends SignedTextMessage {

}
