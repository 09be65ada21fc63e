package eu.zalsatro.digit.ecas.client.event;

import eu.zalsatro.digit.ecas.client.resolver.HttpServletRequestHolder;

/**
 * This event notifies about the fact that the ticket
 * was not found in the session or request.
 */
public interface TicketNotFoundEventIntf extends AuthenticationEvent {
    /**
     * This event kind offers only the request holder, with no exception or subject.
     */
    HttpServletRequestHolder getHttpServletRequestHolder();
}
