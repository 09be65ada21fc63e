/*
 * Builds a redirection interceptor from an AjaxWithoutTicketInterceptionFilter and an
 * UnauthorizedInterceptionExecutor, so the parent answers with a flushed 401 status instead of a
 * redirect; it differs from UnauthorizedAjaxRedirectionInterceptor only in the filter it passes.
 */
package eu.zalsatro.digit.ecas.client.http.ajax;

import eu.zalsatro.digit.ecas.client.http.AbstractRedirectionInterceptor;
import eu.zalsatro.digit.ecas.client.http.RedirectionInterceptor;

import java.io.Serializable;

/**
 * Specialization of the abstract class {@link AbstractRedirectionInterceptor} to intercept AJAX redirections
 * to ECAS but without ticket, and generate a 401 HTTP message instead of a redirection.
 */
public final class UnauthorizedAjaxWithoutTicketRedirectionInterceptor extends AbstractRedirectionInterceptor
        implements RedirectionInterceptor, Serializable {
    /**
     * Generated version id.
     */
    private static final long serialVersionUID = 8001383229525421953L;

    /**
     * Specialized constructor.
     */
    @SuppressWarnings("synthetic-access")
    public UnauthorizedAjaxWithoutTicketRedirectionInterceptor() {
        // The parent constructor receives the filter first and the executor second.
        super(new AjaxWithoutTicketInterceptionFilter(), new UnauthorizedInterceptionExecutor());
    }
}
