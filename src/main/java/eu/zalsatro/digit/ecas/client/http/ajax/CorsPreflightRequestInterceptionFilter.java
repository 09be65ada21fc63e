/*
 * Recognises CORS preflight requests. A request qualifies only when its HTTP method is exactly
 * OPTIONS and it carries an Origin header that CommonUtils.isNotBlank accepts. Qualifying requests
 * are logged at debug level. This filter feeds AbstractCorsPreflightRequestRedirectionInterceptor,
 * whose handler relies on the Origin being present.
 */
package eu.zalsatro.digit.ecas.client.http.ajax;

import eu.zalsatro.digit.ecas.client.http.InterceptionFilter;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;
import eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils;

import javax.servlet.http.HttpServletRequest;

/**
 * Interception filter for CORS preflight requests.
 * Implements the {@link InterceptionFilter} interface.
 */
public class CorsPreflightRequestInterceptionFilter implements InterceptionFilter {

    private static final long serialVersionUID = 1738208771200361520L;

    private static final Logger LOG = ClientFactory.getInstance().getLogger(CorsPreflightRequestInterceptionFilter.class);

    // @formatter:off
    private static final String ORIGIN_REQUEST_HEADER  = "Origin";
    /**
     * Compared with equals, so the method name must be upper-case OPTIONS to match.
     */
    private static final String OPTIONS_HTTP_VERB      = "OPTIONS";
    // @formatter:on

    /**
     * Process filter to detect <code>Cross-Origin Resource Sharing (CORS)</code> preflight request.
     *
     * @param request the {@link javax.servlet.http.HttpServletRequest} to process.
     * @return <code>true</code> if the request method is OPTIONS and the request has a non-blank Origin header.
     */
    @Override
    public boolean mustIntercept(final HttpServletRequest request) {
        final boolean isCorsPreflightRequest = OPTIONS_HTTP_VERB.equals(request.getMethod())
                && CommonUtils.isNotBlank(request.getHeader(ORIGIN_REQUEST_HEADER));

        // Only accepted requests are logged; rejections produce no log entry.
        if (isCorsPreflightRequest && LOG.isDebugEnabled()) {
            LOG.debug("Received CORS preflight request: " + request);
        }

        return isCorsPreflightRequest;
    }
}
