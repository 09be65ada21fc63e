/*
 * Receives authentication outcome events through one handle overload per event interface; Java
 * picks the overload from the argument's declared type at compile time, not from its runtime
 * class.
 */
package eu.zalsatro.digit.ecas.client.event;

import java.util.EventListener;

/**
 * Listener of the authentication events, with one handler
 * per kind of event.
 */
public interface AuthenticationEventListener extends EventListener {
    void handle(AlreadyAuthenticatedEventIntf alreadyAuthenticatedEvent);

    void handle(AuthenticatedEventIntf authenticatedEvent);

    void handle(FailedTicketValidationEventIntf failedTicketValidationEvent);

    void handle(InvalidProxyEventIntf invalidProxyEvent);

    void handle(InvalidStrengthEventIntf invalidStrengthEvent);

    void handle(InvalidTicketEventIntf invalidTicketEvent);

    void handle(InvalidUserEventIntf invalidUserEvent);

    void handle(TicketNotFoundEventIntf ticketNotFoundEvent);

    void handle(LoginExceptionEventIntf loginException);

    /**
     * Catch-all for any event whose declared type is only the base AuthenticationEvent interface.
     */
    void handle(AuthenticationEvent authenticationEvent);
}
