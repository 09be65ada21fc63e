/*
 * Builds a redirection interceptor from an AllAjaxInterceptionFilter and an
 * UnauthorizedInterceptionExecutor, the latter answering with a flushed 401 status; the parent
 * class receives both and decides when each is used.
 */
package eu.zalsatro.digit.ecas.client.http.ajax;

import eu.zalsatro.digit.ecas.client.http.AbstractRedirectionInterceptor;
import eu.zalsatro.digit.ecas.client.http.RedirectionInterceptor;

import java.io.Serializable;

/**
 * Specialization of the abstract class {@link AbstractRedirectionInterceptor} to intercept AJAX redirections
 * to ECAS and generate a 401 HTTP message instead.
 */
public final class UnauthorizedAjaxRedirectionInterceptor extends AbstractRedirectionInterceptor
        implements RedirectionInterceptor, Serializable {
    /**
     * Generated version id.
     */
    private static final long serialVersionUID = 8001383229525421953L;

    /**
     * Specialized constructor.
     */
    @SuppressWarnings("synthetic-access")
    public UnauthorizedAjaxRedirectionInterceptor() {
        // Each interceptor gets its own new filter and executor, so none are shared between
        // instances.
        super(new AllAjaxInterceptionFilter(), new UnauthorizedInterceptionExecutor());
    }
}
