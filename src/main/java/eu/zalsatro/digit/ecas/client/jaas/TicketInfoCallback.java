package eu.zalsatro.digit.ecas.client.jaas;

import javax.security.auth.callback.Callback;

/**
 * Callback asking for the information of a ticket to validate (ticket, service, user address).
 * The information type is private to the validation package, which fills and reads it.
 */
public interface TicketInfoCallback extends Callback {
}
