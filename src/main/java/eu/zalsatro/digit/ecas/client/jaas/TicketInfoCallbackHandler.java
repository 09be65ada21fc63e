package eu.zalsatro.digit.ecas.client.jaas;

import javax.security.auth.callback.CallbackHandler;

/**
 * Callback handler that supplies the ticket information to {@link TicketInfoCallback} callbacks.
 */
public interface TicketInfoCallbackHandler extends CallbackHandler {
}
