package eu.zalsatro.digit.ecas.client.event;

import eu.zalsatro.digit.ecas.client.jaas.InvalidLoginDateException;
import eu.zalsatro.digit.ecas.client.resolver.HttpServletRequestHolder;

/**
 * This event notifies about the fact that the login dates
 * of the user are limited and the current date is not within
 * the allowed range.
 */
public interface InvalidLoginDateEventIntf extends LoginExceptionEventIntf {
    HttpServletRequestHolder getHttpServletRequestHolder();

    /**
     * No listener overload takes this type, so handlers receive it as a LoginExceptionEventIntf.
     */
    InvalidLoginDateException getInvalidLoginDateException();
}
