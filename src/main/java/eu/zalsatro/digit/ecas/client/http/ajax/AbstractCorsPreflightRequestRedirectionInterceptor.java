/*
 * Answers CORS preflight requests directly instead of passing them down the filter chain.
 * CorsPreflightRequestInterceptionFilter selects OPTIONS requests that carry an Origin header. A
 * package-private decorator then routes them to doOptions. doOptions sets the content type,
 * anti-caching headers, the CORS and optional P3P headers and the Allow header, then commits an
 * empty 204 response. Subclasses must supply getAllowedOrigin and may override the other protected
 * getters to change header values.
 */
package eu.zalsatro.digit.ecas.client.http.ajax;

import eu.zalsatro.digit.ecas.client.http.AbstractRedirectionInterceptor;
import eu.zalsatro.digit.ecas.client.http.InterceptionExecutor;
import eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils;
import eu.zalsatro.digit.ecas.util.httpclient.GeneralOrEntityHeader;
import eu.zalsatro.digit.ecas.util.httpclient.RequestHeader;
import eu.zalsatro.digit.ecas.util.httpclient.ResponseHeader;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base redirection interceptor for CORS preflight requests.
 */
public abstract class AbstractCorsPreflightRequestRedirectionInterceptor extends AbstractRedirectionInterceptor implements Serializable {

    /**
     * Inner class for CORS preflight request interception executor.
     */
    static final class InterceptionExecutorDecorator implements InterceptionExecutor {

        /**
         * Null until the enclosing constructor injects this instance; doOptions is reached only
         * through this field.
         */
        private AbstractCorsPreflightRequestRedirectionInterceptor interceptor;

        @Override
        public void executeInterception(final HttpServletRequest request, final HttpServletResponse response, final FilterChain fc)
                throws IOException, ServletException {
            // The chain is passed along but doOptions never calls it, so an intercepted preflight
            // never reaches the application.
            interceptor.doOptions(request, response, fc);
        }

        /**
         * Package-private so only code in this package, in practice the constructor, can rebind
         * the target.
         */
        void setInterceptor(final AbstractCorsPreflightRequestRedirectionInterceptor interceptor) {
            this.interceptor = interceptor;
        }
    }

    /**
     * Same two-step wiring as the AJAX interceptor: build the decorator for super, then hand it
     * this instance once construction allows it.
     */
    protected AbstractCorsPreflightRequestRedirectionInterceptor() {
        super(new CorsPreflightRequestInterceptionFilter(), new InterceptionExecutorDecorator());

        // Cast valid because the executor retrieved is the decorator created in the super call.
        final InterceptionExecutorDecorator interceptionExecutor = (InterceptionExecutorDecorator) getInterceptionExecutor();
        interceptionExecutor.setInterceptor(this);
    }

    /**
     * Process a preflight request instead of the normal filter chain. This interceptor sends a response to the client with an empty HTTP
     * body (status code 204) together with a set of HTTP headers describing the allowed <code>Cross-Origin Resource Sharing (CORS)</code>
     * requests and, optionally, a <code>Platform for Privacy Preferences (P3P)</code> policy.
     *
     * @param request  the {@link javax.servlet.http.HttpServletRequest} to process.
     * @param response the {@link javax.servlet.http.HttpServletResponse} in output that will be sent to the client.
     * @param fc       the {@link javax.servlet.FilterChain} instance (not used).
     * @throws IOException      if an I/O exception occurs.
     * @throws ServletException if a servlet exception occurs.
     */
    void doOptions(final HttpServletRequest request, final HttpServletResponse response, final FilterChain fc) throws IOException, ServletException {

        // advertise the allowed content type in the response header
        setContentType(request, response);

        // prevent the browser from caching the preflight response
        preventCaching(response);

        // advertise browser-specific and/or Cross-Origin resources available
        handleCrossOrigin(request, response);

        // advertise the allowed HTTP methods in the response header Allow field
        GeneralOrEntityHeader.ALLOW.set(response, getAllowedHttpMethods());

        // Must stay last, because sendResponse flushes the buffer and commits the response;
        // headers set after it would no longer reach the client.
        sendResponse(response);

        // done! no additional chaining
    }

    // @formatter:off
    @NotNull
    protected String getAccessControlAllowHeaders() {
        // the response header Access-Control-Allow-Headers field value must be a comma-separated list
        return "Accept,Accept-Charset,Accept-Encoding,Accept-Language,Authorization,Cache-Control,Connection,Content-Length,Content-Type,Cookie,Date,Host,If-Modified-Since,Origin,Referer,Upgrade-Insecure-Requests,User-Agent,Via,X-Correlation-ID,X-Csrf-Token,X-Forwarded-For,X-Forwarded-Host,X-Forwarded-Proto,X-Requested-With";
    }

    /**
     * Boxed so overrides can compute the value; handleCrossOrigin unboxes it with intValue, so
     * returning null would throw there.
     */
    @NotNull
    protected Integer getAccessControlMaxAge() {
        // 604800 seconds = 168 hours or 7 days or 1 week
        return 7 * 24 * 3600; // (7*24*3600=604800) seconds or (60*60=3600) seconds/hour
    }

    /**
     * Used twice: verbatim for the Allow header, and with OPTIONS appended when absent for
     * Access-Control-Allow-Methods.
     */
    @NotNull
    protected String getAllowedHttpMethods() {
        // With this default, Allow is "POST, GET" and Access-Control-Allow-Methods becomes "POST,
        // GET, OPTIONS".
        return "POST, GET";
    }

    /**
     * Receives the request's Origin header value; the returned string is written as
     * Access-Control-Allow-Origin without further checks.
     */
    @NotNull
    protected abstract String getAllowedOrigin(@NotNull final String origin);

    /**
     * The charset in this value also decides the request character encoding in setContentType.
     */
    @NotNull
    protected String getContentType() {
        // Gives UTF-8 as the response encoding that setContentType then copies onto the request.
        return "application/json;charset=UTF-8";
    }

    /**
     * A null or blank result means no P3P header is set at all.
     */
    @Nullable
    protected String getP3pPolicy() {
        // no P3P policy by default; subclasses may return one to have the P3P response header set
        return null;
    }

    // @formatter:on

    protected void handleCrossOrigin(@NotNull final HttpServletRequest request, @NotNull final HttpServletResponse response) {

        // add a Platform for Privacy Preferences (P3P) policy to the response header, if any
        final String p3pPolicy = getP3pPolicy();
        // isNotBlank filters out both the null default and empty or whitespace policies.
        if (CommonUtils.isNotBlank(p3pPolicy)) {
            ResponseHeader.P3P.set(response, getP3pPolicy());
        }

        // For intercepted requests this is non-blank, because the interception filter required a
        // non-blank Origin.
        final String origin = RequestHeader.ORIGIN.getString(request);

        ResponseHeader.ACCESS_CONTROL_ALLOW_ORIGIN.set(response, getAllowedOrigin(origin));
        // With the default, the preflight result may be cached by the browser for 604800 seconds.
        ResponseHeader.ACCESS_CONTROL_MAX_AGE.set(response, getAccessControlMaxAge().intValue());
        ResponseHeader.ACCESS_CONTROL_ALLOW_HEADERS.set(response, getAccessControlAllowHeaders());
        // Always sent as "true", so browsers may include cookies and credentials on the actual
        // cross-origin call.
        ResponseHeader.ACCESS_CONTROL_ALLOW_CREDENTIALS.set(response, "true");

        // the response header Access-Control-Allow-Methods field must indicate the allowed HTTP methods...
        String allowedHttpMethods = getAllowedHttpMethods();
        // ...remembering that OPTIONS is always allowed
        if (allowedHttpMethods.indexOf("OPTIONS") == -1) allowedHttpMethods += ", OPTIONS";
        // The indexOf check is case-sensitive: an override returning "get, options" would get ",
        // OPTIONS" appended as well.
        ResponseHeader.ACCESS_CONTROL_ALLOW_METHODS.set(response, allowedHttpMethods);
    }

    /**
     * Note the contrast with Access-Control-Max-Age: these headers stop HTTP caches from storing
     * the response, while the max-age header governs the browser's preflight cache.
     */
    protected void preventCaching(@NotNull final HttpServletResponse response) {

        // use a Pragma general header field to support legacy clients prior to HTTP/1.1
        GeneralOrEntityHeader.PRAGMA.set(response, "no-cache");
        // prevent caching of the preflight response in the browser
        GeneralOrEntityHeader.CACHE_CONTROL.set(response, "no-cache,no-store,no-transform");
        // an expiry date in the past
        GeneralOrEntityHeader.EXPIRES.setDate(response, -1L);
    }

    /**
     * The body is never written, so the 204 response stays empty.
     */
    protected void sendResponse(@NotNull final HttpServletResponse response) throws IOException {

        // HTTP 204 No Content: the preflight response has an empty body
        response.setStatus(HttpServletResponse.SC_NO_CONTENT);
        // Commits status and headers at once; after this, headers or status cannot be changed.
        response.flushBuffer();
    }

    /**
     * Runs first in doOptions, before any output is flushed, so the content type and charset still
     * apply.
     */
    protected void setContentType(@NotNull final HttpServletRequest request, @NotNull final HttpServletResponse response)
            throws UnsupportedEncodingException {

        // use the allowed content type in the response header
        response.setContentType(getContentType());
        // Takes the charset the container derived from getContentType, UTF-8 by default, and
        // applies it to the request. setCharacterEncoding declares UnsupportedEncodingException,
        // hence the throws clause.
        request.setCharacterEncoding(response.getCharacterEncoding());
    }
}
