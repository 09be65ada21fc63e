/*
 * Typed view of a login failure caused by an invalid user.
 */
package eu.zalsatro.digit.ecas.client.event;

import eu.zalsatro.digit.ecas.client.jaas.InvalidUserException;
import eu.zalsatro.digit.ecas.client.resolver.HttpServletRequestHolder;

/**
 * The user exception that killed the login.
 */
public interface InvalidUserEventIntf extends LoginExceptionEventIntf {
    HttpServletRequestHolder getHttpServletRequestHolder();

    /**
     * InvalidUserEvent returns its stored exception cast to this type.
     */
    InvalidUserException getInvalidUserException();
}
