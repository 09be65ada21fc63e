package eu.zalsatro.digit.ecas.client.event;

import eu.zalsatro.digit.ecas.client.jaas.InvalidStrengthException;
import eu.zalsatro.digit.ecas.client.resolver.HttpServletRequestHolder;

/**
 * This event notifies about the fact that
 * the authentication method is not secured enough
 * for accessing a specific service.
 */
public interface InvalidStrengthEventIntf extends LoginExceptionEventIntf {
    HttpServletRequestHolder getHttpServletRequestHolder();

    /**
     * Typed view of getException() on the same event.
     */
    InvalidStrengthException getInvalidStrengthException();
}
