/*
 * Typed view of a login failure caused by an invalid proxy.
 */
package eu.zalsatro.digit.ecas.client.event;

import eu.zalsatro.digit.ecas.client.jaas.InvalidProxyException;
import eu.zalsatro.digit.ecas.client.resolver.HttpServletRequestHolder;

/**
 * The proxy exception that killed the login.
 */
public interface InvalidProxyEventIntf extends LoginExceptionEventIntf {
    HttpServletRequestHolder getHttpServletRequestHolder();

    /**
     * InvalidProxyEvent returns its stored exception cast to this type.
     */
    InvalidProxyException getInvalidProxyException();
}
