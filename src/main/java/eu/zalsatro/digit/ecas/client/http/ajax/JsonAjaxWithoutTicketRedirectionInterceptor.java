/*
 * Same as JsonAjaxRedirectionInterceptor, except that AJAX requests with a ticket parameter are
 * not intercepted. Those requests proceed normally, while ticketless AJAX requests go to
 * JsonInterceptionExecutor.
 */
package eu.zalsatro.digit.ecas.client.http.ajax;

import eu.zalsatro.digit.ecas.client.http.AbstractRedirectionInterceptor;
import eu.zalsatro.digit.ecas.client.http.RedirectionInterceptor;

import java.io.Serializable;

/**
 * Redirection interceptor for AJAX requests without ticket.
 * <p>
 * Check {@link AjaxWithoutTicketInterceptionFilter} for more details.
 * 
 * @see JsonAjaxRedirectionInterceptor 
 */
public final class JsonAjaxWithoutTicketRedirectionInterceptor 
        extends AbstractRedirectionInterceptor implements RedirectionInterceptor, Serializable {
    
    private static final long serialVersionUID = -3119482869297055956L;

    /**
     * The only difference from JsonAjaxRedirectionInterceptor is the filter passed here.
     */
    public JsonAjaxWithoutTicketRedirectionInterceptor() {
        super (new AjaxWithoutTicketInterceptionFilter(), new JsonInterceptionExecutor());
    }
}
