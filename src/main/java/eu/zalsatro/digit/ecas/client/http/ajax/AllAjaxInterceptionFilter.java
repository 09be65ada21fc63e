/*
 * Decides interception by one test: the X-Requested-With header equals XMLHttpRequest, ignoring
 * case. It logs accepted requests at debug level. This is the default filter for the AJAX
 * interceptors and the parent of the ticket-aware filter.
 */
package eu.zalsatro.digit.ecas.client.http.ajax;

import eu.zalsatro.digit.ecas.client.http.InterceptionFilter;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;

import javax.servlet.http.HttpServletRequest;

/**
 * Interception filter for AJAX requests.
 * Implements the {@link InterceptionFilter} interface.
 */
public class AllAjaxInterceptionFilter implements InterceptionFilter {

    private static final long serialVersionUID = -8262643788249741890L;
    /**
     * Public copies of the header name and value also defined in AbstractAjaxHttpRedirector; both
     * must change together to keep detection consistent.
     */
    public static final String X_REQUESTED_WITH = "X-Requested-With";
    public static final String XML_HTTP_REQUEST = "XMLHttpRequest";
    
    private static final Logger LOG = 
        ClientFactory.getInstance().getLogger(AllAjaxInterceptionFilter.class);

    @Override
    public boolean mustIntercept(final HttpServletRequest request) {
        // A missing header yields null, and equalsIgnoreCase(null) returns false, so such requests
        // are never intercepted.
        final String xRequestedWithHeader = request.getHeader(X_REQUESTED_WITH);
        if (XML_HTTP_REQUEST.equalsIgnoreCase(xRequestedWithHeader)) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Received AJAX request: " + request);
            }
            return true;
        }
        return false;
    }
}
