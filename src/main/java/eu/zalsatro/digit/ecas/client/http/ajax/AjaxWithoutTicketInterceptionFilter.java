/*
 * Narrows AllAjaxInterceptionFilter so that AJAX requests carrying a ticket request parameter pass
 * through unintercepted, leaving them to be processed normally.
 */
package eu.zalsatro.digit.ecas.client.http.ajax;

import eu.zalsatro.digit.ecas.client.constants.RequestConstant;

import javax.servlet.http.HttpServletRequest;

/**
 * Interception filter for AJAX requests without ticket.
 */
public final class AjaxWithoutTicketInterceptionFilter extends AllAjaxInterceptionFilter {

    private static final long serialVersionUID = -2177841753101348298L;

    @Override
    public boolean mustIntercept(final HttpServletRequest request) {
        // Any ticket parameter value, even an empty one, is non-null and disables interception;
        // the AJAX header test runs only without it.
        if (null != request.getParameter(RequestConstant.TICKET.toString())) {
            // if a ticket is present this request is not intercepted
            return false;
        } else {
            // no ticket, intercept if it is an AJAX request
            return super.mustIntercept(request);
        }
    }
}
