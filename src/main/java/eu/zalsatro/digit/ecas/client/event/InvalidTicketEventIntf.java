package eu.zalsatro.digit.ecas.client.event;

import eu.zalsatro.digit.ecas.client.jaas.InvalidTicketException;
import eu.zalsatro.digit.ecas.client.resolver.HttpServletRequestHolder;

/**
 * This event notifies about the fact that a ticket
 * was not valid.
 */
public interface InvalidTicketEventIntf extends LoginExceptionEventIntf {
    HttpServletRequestHolder getHttpServletRequestHolder();

    /**
     * Typed view of getException() on the same event.
     */
    InvalidTicketException getInvalidTicketException();
}
