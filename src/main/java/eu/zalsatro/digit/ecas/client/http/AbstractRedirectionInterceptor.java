/*
 * Base class for redirection interceptors that keeps the decision apart from the action. The
 * injected InterceptionFilter decides whether a request is intercepted, and the injected
 * InterceptionExecutor performs the mandatory interception. Both collaborators are required and
 * fixed at construction. interceptMandatoryRedirection runs the executor when the filter matches.
 * interceptOptionalRedirection instead passes a matching request on down the filter chain. By
 * default enrichResponseOnRedirection leaves the response untouched, so subclasses may override it
 * to add headers before a redirect.
 */
package eu.zalsatro.digit.ecas.client.http;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;
import eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils;

import java.io.IOException;
import java.io.Serializable;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Abstract implementation of the RedirectionInterceptor interface that ensures a single interception
 * policy is made (based on an injected InterceptionFilter) and make the implementer to decide the action
 * to take at interception time (with an injected InterceptionExecutor).
 * <br>
 * 
 */
public abstract class AbstractRedirectionInterceptor implements RedirectionInterceptor, Serializable {

    private static final long serialVersionUID = -5975821330339320327L;

    /**
     * The logger is static, so it is shared by all instances and is not part of the serialized
     * state.
     */
    private static final Logger LOG = ClientFactory.getInstance().getLogger(AbstractRedirectionInterceptor.class);

    /**
     * The interception filter holding the current policy to apply.
     */
    private final InterceptionFilter interceptionFilter;

    /**
     * The interception executor to run when interception is required.
     */
    private final InterceptionExecutor interceptionExecutor;

    /**
     * Full constructor where the two needed collaborators are being injected.
     * 
     * @param interceptionFilter the filter to apply for interception decision.
     * @param interceptionExecutor the executor implementation for interception action.
     */
    protected AbstractRedirectionInterceptor(final InterceptionFilter interceptionFilter, final InterceptionExecutor interceptionExecutor) {
        // Both checks run before either field is assigned, so an instance never holds a null
        // collaborator.
        CommonUtils.checkNotNull(interceptionFilter, "interceptionFilter");
        CommonUtils.checkNotNull(interceptionExecutor, "interceptionExecutor");
        this.interceptionFilter = interceptionFilter;
        this.interceptionExecutor = interceptionExecutor;
    }

    /*
     * (non-Javadoc)
     * @see eu.zalsatro.digit.ecas.client.http.RedirectionInterceptor#enrichResponseOnRedirection(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    public HttpServletResponse enrichResponseOnRedirection(final HttpServletRequest request, final HttpServletResponse response)
            throws IOException, ServletException {
        // Returns the same response object unchanged. A subclass adding content must not commit
        // the response, because HttpRedirectionEngine rejects a committed response after this
        // call.
        return response;
    }

    /**
     * Intercepts the request for further server-side processing.
     * 
     * @param request the request to be intercepted
     * @param response the response from which to extract response information on redirection
     * @param fc the original filter chain to carry on later on with or without modifications on receiving flows.
     * @throws IOException delegating of IO exceptions.
     * @throws ServletException delegating of servlet exceptions.
     */
    protected final void executeInterception(final HttpServletRequest request, final HttpServletResponse response, final FilterChain fc)
            throws IOException, ServletException {
        // Final, so the executor is always the action taken on a mandatory interception.
        this.interceptionExecutor.executeInterception(request, response, fc);
    }

    /**
     * @return the interception executor currently associated to this interceptor.
     */
    protected InterceptionExecutor getInterceptionExecutor() {
        return this.interceptionExecutor;
    }

    /**
     * @return the interception filter currently associated to this interceptor.
     */
    protected InterceptionFilter getInterceptionFilter() {
        return this.interceptionFilter;
    }

    /*
     * (non-Javadoc)
     * @see eu.zalsatro.digit.ecas.client.http.RedirectionInterceptor#interceptMandatoryRedirection(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, javax.servlet.FilterChain)
     */
    public final boolean interceptMandatoryRedirection(final HttpServletRequest request, final HttpServletResponse response, final FilterChain fc)
            throws IOException, ServletException {
        // The filter is asked once for each call. A true return tells the caller that the executor
        // has taken over the request.
        if (mustIntercept(request)) {
            // The debug guard keeps the string concatenation of the request out of normal runs.
            if (LOG.isDebugEnabled()) {
                LOG.debug("Must intercept received request: " + request);
            }
            executeInterception(request, response, fc);
            // The return value only reports that interception happened. Whatever the executor
            // wrote to the response stands.
            return true;
        } else if (LOG.isDebugEnabled()) {
            LOG.debug("Must not intercept received request: " + request);
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * @see eu.zalsatro.digit.ecas.client.http.RedirectionInterceptor#interceptOptionalRedirection(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, javax.servlet.FilterChain)
     */
    public final boolean interceptOptionalRedirection(final HttpServletRequest request, final HttpServletResponse response, final FilterChain fc)
            throws IOException, ServletException {
        // Unlike the mandatory path, a matching request skips the executor and goes straight on
        // through the original chain.
        if (mustIntercept(request)) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Gateway peek request intercepted: " + request.getRequestURI());
            }
            // With a null chain nothing can be forwarded, so false is returned even when the
            // filter matched.
            if (null != fc) {
                fc.doFilter(request, response);
                return true;
            }
        }
        return false;
    }

    /**
     * Checks whether this request must be intercepted or not. Internally, it delegates the decision to the
     * interception filter in place.
     * 
     * @param request the coming request on this filter.
     * @return {@code true} if this request must be intercepted, otherwise {@code false}.
     */
    protected final boolean mustIntercept(final HttpServletRequest request) {
        // Both interception entry points rely on this single decision point.
        return interceptionFilter.mustIntercept(request);
    }
}
