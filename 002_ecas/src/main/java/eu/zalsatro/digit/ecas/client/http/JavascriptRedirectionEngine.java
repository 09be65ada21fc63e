/*
 * Performs a redirect by answering 200 with an HTML page that sends the browser to the target URL.
 * The page uses a meta refresh, a script that follows the page's link, and the visible link itself
 * as a last resort. Before writing, each redirection interceptor from the configuration may enrich
 * the response, and then no-cache and security headers are set. setConfiguration must be called
 * first because the configuration is read on every redirect.
 */
package eu.zalsatro.digit.ecas.client.http;

import eu.zalsatro.digit.ecas.client.EcasUtil;
import eu.zalsatro.digit.ecas.client.configuration.ConfigurationDependent;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Redirects using Javascript code.
 */
public final class JavascriptRedirectionEngine implements RedirectionEngine, ConfigurationDependent,
                                                          Serializable {

    private static final long serialVersionUID = -1668564805248970823L;

    /** The default encoding for the response. */
    public static final String DEFAULT_ENCODING = "UTF-8";

    /** HTTP compliant newline. */
    public static final String HTTP_CRLF = "\r\n";

    /** The configuration. */
    private EcasConfigurationIntf configuration;

    /**
     * {@inheritDoc} Send a redirect to the client browser using the Meta redirect header and
     * JavaScript code.
     *
     * @param request the request
     * @param response the response
     * @param redirectUrl the redirect url
     *
     * @throws IOException Signals that an I/O exception has occurred.
     * @throws ServletException the servlet exception
     */
    public void engineSendRedirect(final HttpServletRequest request, final HttpServletResponse response,
                                   final String redirectUrl) throws IOException, ServletException {
        // No 3xx status or Location header is used; the page body does the redirecting.
        response.setStatus(HttpServletResponse.SC_OK);

        final List/* <RedirectionInterceptor> */interceptors = this.configuration
                .getRedirectionInterceptors();
        for (int i = 0, n = interceptors.size(); i < n; i++) {
            final RedirectionInterceptor interceptor = (RedirectionInterceptor) interceptors.get(i);
            interceptor.enrichResponseOnRedirection(request, response);

            // Once the response is committed, the headers and body set below could no longer take
            // effect, so the redirect is aborted with the offending interceptor's class name.
            if (response.isCommitted()) {
                throw new ServletException(
                        "Bad RedirectionInterceptor prevented redirection to the ECAS Server by committing the response: \""
                        + interceptor.getClass().getName() + "\"");
            }
        }

        /* HTTP 1.0 header */
        response.setHeader("Pragma", "no-cache");
        /* HTTP 1.1 header */
        response.setHeader("Cache-Control", "no-cache,no-store");
        /* Prevents caching at the proxy server */
        response.setDateHeader("Expires", -1);

        // Allows no sources except same-origin images and scripts, plus one inline script
        // identified by the hash source. Under CSP an inline script runs only if its digest
        // matches such a source, so the script appended to the page and this value must be changed
        // together.
        final String contentSecurityPolicy = "default-src 'none'; img-src 'self'; reflected-xss 'block'; "
                + "script-src 'self' 'sha512-oeMOGKz3vBpMY0Bz/S8V1QpuVLUZxlLI3bLM76MFdjhb+KqIlWFqu+VK87jFC0NxVOCkOOuIJTaDroWW0tnArQ==';";
        final String header = "X-Content-Security-Policy";
        // The same policy is sent under the prefixed and the standard header names, so older and
        // current browsers each find one they enforce.
        response.setHeader("X-Webkit-CSP", contentSecurityPolicy);
        response.setHeader(header, contentSecurityPolicy);
        response.setHeader("Content-Security-Policy", contentSecurityPolicy);

        /* Enable most restrictive XSS protection if the browser supports it */
        response.setHeader("X-XSS-Protection", "1; mode=block");
        /* Prevents MIME type sniffing */
        response.setHeader("X-Content-Type-Options", "nosniff");

        // Gives text/html; charset=utf-8; the fixed English locale keeps the lowercasing
        // independent of the server's default locale.
        response.setContentType("text/html; charset=" + DEFAULT_ENCODING.toLowerCase(Locale.ENGLISH));

        // Filtered once, then used in the meta tag, the link target and the link text.
        final String filteredUrl = EcasUtil.filterHtml(redirectUrl);                    // filtered for cross-scripting attacks

        /*
         * Send a Meta refresh redirection together with a JavaScript redirect.
         */
        StringBuffer text = new StringBuffer()
        	.append("<html>")
        	.append("<head>")
        	.append("<title>Redirecting To ECAS</title>")
        	.append("<meta http-equiv=\"Refresh\" content=\"0; url=").append(filteredUrl).append("\" />")
        	.append("</head>")
        	.append(HTTP_CRLF)
        	.append("<body bgcolor=\"#FFFFFF\">")
        	.append(HTTP_CRLF)
        	.append("<p>This document you requested requires ECAS Authentication.</p>")
        	.append(HTTP_CRLF)
        	.append("<p>You may authenticate to access this document at <a id=\"redirection\" href=\"").append(filteredUrl).append("\">").append(filteredUrl).append("</a>.</p>")
        	.append(HTTP_CRLF)
        	.append("<script>")
        	.append("window.location.href=document.getElementById('redirection').href;")
        	.append("</script>")
        	.append(HTTP_CRLF)
        	.append("</body>")
        	.append("</html>")
        ;

        // flushBuffer commits the response, so nothing may change the status or headers after this
        // returns.
        response.getWriter().write(text.toString());
        response.flushBuffer();
    }

	/**
	 * Replaces the configuration used for all later redirects by this instance.
	 */
	@Override
	public void setConfiguration(EcasConfigurationIntf configuration) {
		this.configuration = configuration;
	}

	@Override
	public EcasConfigurationIntf getConfiguration() {
		return configuration;
	}
}
