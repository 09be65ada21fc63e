package eu.zalsatro.digit.ecas.client.event;

/**
 * This event notifies about the outcome of an authentication
 * attempt.
 */
public interface AuthenticationEvent {
}
