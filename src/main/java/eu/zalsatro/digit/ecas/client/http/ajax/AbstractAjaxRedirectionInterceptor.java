/*
 * Base for interceptors that act on every AJAX request, detected by AllAjaxInterceptionFilter. The
 * executor handed to the superclass is a private decorator that forwards each interception to this
 * instance's handleAjaxRequest. Subclasses only implement that hook. No response enrichment is
 * done before a redirect.
 */
package eu.zalsatro.digit.ecas.client.http.ajax;

import eu.zalsatro.digit.ecas.client.http.AbstractRedirectionInterceptor;
import eu.zalsatro.digit.ecas.client.http.InterceptionExecutor;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base redirection interceptor for AJAX requests.
 */
public abstract class AbstractAjaxRedirectionInterceptor extends AbstractRedirectionInterceptor {

    private static final long serialVersionUID = -5266384484274452907L;

    /**
     * Inner class for AJAX interception executor.
     */
    private static final class InterceptionExecutorDecorator implements InterceptionExecutor {

        /**
         * The decorator is stored by the superclass, so it carries its own serialization id.
         */
        private static final long serialVersionUID = 7030182253451395456L;

        /**
         * Back-reference to the owning interceptor; it stays null until the enclosing constructor
         * calls setInterceptor.
         */
        private AbstractAjaxRedirectionInterceptor interceptor;

        @Override
        public void executeInterception(final HttpServletRequest request, final HttpServletResponse response, final FilterChain fc)
                throws IOException, ServletException {
            // Forwards the request, response and chain unchanged, so the subclass decides whether
            // to continue the chain or answer directly.
            interceptor.handleAjaxRequest(request, response, fc);
        }

        /**
         * Private so that only the enclosing constructor can wire the decorator.
         */
        private void setInterceptor(final AbstractAjaxRedirectionInterceptor interceptor) {
            this.interceptor = interceptor;
        }
    }

    protected AbstractAjaxRedirectionInterceptor() {
        // this cannot be passed to a decorator inside the super call, so the decorator is built
        // empty here and linked to this instance just below.
        super(new AllAjaxInterceptionFilter(), new InterceptionExecutorDecorator());

        // The cast relies on getInterceptionExecutor returning the executor that was passed to
        // super on the previous line.
        final InterceptionExecutorDecorator interceptionExecutor = (InterceptionExecutorDecorator) getInterceptionExecutor();
        interceptionExecutor.setInterceptor(this);
    }

    /**
     * Final and a no-op that returns the same response object, so AJAX subclasses cannot add
     * headers on this path.
     */
    @Override
    public final HttpServletResponse enrichResponseOnRedirection(final HttpServletRequest request, final HttpServletResponse response)
            throws IOException, ServletException {
        // Nothing to do here
        return response;
    }

    /**
     * Invoked through the decorator for each request the AJAX filter accepts.
     */
    protected abstract void handleAjaxRequest(final HttpServletRequest request, final HttpServletResponse response, final FilterChain filterChain)
            throws IOException, ServletException;
}
