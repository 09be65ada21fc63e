/*
 * Concrete interceptor that pairs the all-AJAX filter with JsonInterceptionExecutor. Every request
 * with X-Requested-With equal to XMLHttpRequest is therefore handled by that executor rather than
 * redirected.
 */
package eu.zalsatro.digit.ecas.client.http.ajax;

import eu.zalsatro.digit.ecas.client.http.AbstractRedirectionInterceptor;
import eu.zalsatro.digit.ecas.client.http.RedirectionInterceptor;

import java.io.Serializable;

/**
 * Redirection interceptor for AJAX requests.
 * <p>
 * AJAX requests are detected using the <code>X-Requested-With</code> header and handled by a {@link JsonInterceptionExecutor}.
 */
public final class JsonAjaxRedirectionInterceptor extends AbstractRedirectionInterceptor implements RedirectionInterceptor, Serializable {

    private static final long serialVersionUID = 7731230825262445787L;

    /**
     * Public no-argument constructor so the interceptor can be created by reflection or
     * configuration.
     */
    public JsonAjaxRedirectionInterceptor() {
        super(new AllAjaxInterceptionFilter(), new JsonInterceptionExecutor());
    }
}
