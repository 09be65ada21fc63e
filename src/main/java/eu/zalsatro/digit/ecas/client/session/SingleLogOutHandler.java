/*
 * Pairs the protocol handler that recognises log-out requests with the session handler that acts
 * on them.
 */
package eu.zalsatro.digit.ecas.client.session;

/**
 * Interface for the logical handler performing session manipulation on a
 * single log out request.
 */
public interface SingleLogOutHandler {

    SingleLogOutProtocolHandler getProtocolHandler();

    SingleLogOutSessionHandler getSessionHandler();
}
