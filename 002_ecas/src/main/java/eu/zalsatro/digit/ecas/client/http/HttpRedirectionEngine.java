/*
 * Sends the browser to the ECAS login URL with a plain HTTP redirect. The status depends on the
 * protocol version, and security and no-cache headers are added. Each configured
 * RedirectionInterceptor may then enrich the response, but any interceptor that commits it makes
 * the redirect fail. A small HTML body with a link to the same URL follows for clients that do not
 * follow the Location header. setConfiguration must be called before engineSendRedirect, which
 * reads the interceptor list from it.
 */
package eu.zalsatro.digit.ecas.client.http;

import eu.zalsatro.digit.ecas.client.DesktopUtil;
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
 * Provides the default HTTP redirection engine as the original standard.
 * 
 */
public final class HttpRedirectionEngine implements RedirectionEngine, ConfigurationDependent, Serializable {

    private static final long serialVersionUID = -2173234003389145838L;

    /**
     * UTF-8 encoding.
     */
    public static final String DEFAULT_ENCODING = "UTF-8";

    /**
     * HTTP CRLF.
     */
    public static final String HTTP_CRLF = "\r\n";

    /**
     * The configuration.
     */
    private EcasConfigurationIntf configuration;

    /*
     * (non-Javadoc)
     * @see eu.zalsatro.digit.ecas.client.http.RedirectionEngine#engineSendRedirect(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, java.lang.String)
     */
    public void engineSendRedirect(final HttpServletRequest request, final HttpServletResponse response, final String redirectionUrl) throws IOException, ServletException {
        final String httpProtocol = request.getProtocol();
        int status;
        // Example: a request with protocol "HTTP/1.1" gets 303 See Other. "HTTP/1.0", or any other
        // value, gets 302.
        if ("HTTP/1.1".equals(httpProtocol)) {
            // protocol 1.1 (default)
            status = HttpServletResponse.SC_SEE_OTHER;
        } else {
            status = HttpServletResponse.SC_MOVED_TEMPORARILY;
        }

        response.setStatus(status, "ECAS Authentication Required");
        // The URL is escaped for header use here, but it is HTML-filtered for the body below,
        // because the two contexts need different encoding.
        response.setHeader("Location", DesktopUtil.escapeHeader(redirectionUrl));
        response.setHeader("Pragma", "no-cache");
        // no-transform is added here, unlike BrowserPostRedirector.
        response.setHeader("Cache-Control", "no-cache,no-store,no-transform");
        response.setDateHeader("Expires", -1L);

        // No script or image source is allowed, since this page only shows static text and a link.
        final String contentSecurityPolicy = "default-src 'none';" +
                // globally block any external resource
                " reflected-xss 'block';"; // used for Chrome, Opera and Safari
        response.setHeader("X-Webkit-CSP", contentSecurityPolicy);
        response.setHeader("X-Content-Security-Policy", contentSecurityPolicy);
        response.setHeader("Content-Security-Policy", contentSecurityPolicy);

        response.setHeader("X-XSS-Protection", "1; mode=block");
        response.setHeader("X-Content-Type-Options", "nosniff");

        // Interceptors run after the status and headers are set, so they can still add to or
        // change headers. They run in list order.
        final List redirectionInterceptors = this.configuration.getRedirectionInterceptors();
        final int n = redirectionInterceptors.size();
        for (int i = 0; i < n; i++) {
            final RedirectionInterceptor redirectionInterceptor = (RedirectionInterceptor) redirectionInterceptors.get(i);
            redirectionInterceptor.enrichResponseOnRedirection(request, response);
            // Each interceptor is checked as soon as it returns, and the one that committed the
            // response is named in the ServletException. The redirect body is then never written.
            if (response.isCommitted()) {
                throw new ServletException("Bad RedirectionInterceptor prevented redirection to the ECAS Server by committing the response: \""
                        + redirectionInterceptor.getClass().getName() + "\"");
            }
        }

        // The content type is set only after the interceptors have run, just before the body is
        // written.
        response.setContentType("text/html; charset=" + DEFAULT_ENCODING.toLowerCase(Locale.ENGLISH));
        // The filtered URL goes into both the href and the link text. The raw URL is used only in
        // the Location header.
        final String filteredUrl = DesktopUtil.filterHtml(redirectionUrl);
        response.getWriter().write(
                "<html><head><title>" + status + " - "
                        + "Redirecting To ECAS"
                        + "</title></head>" + HTTP_CRLF + "<body bgcolor=\"#FFFFFF\">" + HTTP_CRLF
                        + "<p>This document you requested requires ECAS Authentication.</p>" + HTTP_CRLF
                        + "<p>You may authenticate to access this document at <a href=\"" + filteredUrl + "\">" + filteredUrl + "</a>.</p>"
                        + HTTP_CRLF + "</body></html>");
        // Flushing commits the status, headers and body together.
        response.flushBuffer();
    }

    /*
     * (non-Javadoc)
     * @see eu.zalsatro.digit.ecas.client.configuration.ConfigurationDependent#setConfiguration(eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf)
     */
    public void setConfiguration(final EcasConfigurationIntf configuration) {
        // Null is accepted here, but engineSendRedirect will then fail when it reads the
        // interceptor list.
        this.configuration = configuration;
    }

    /**
     * @return this object's ECAS configuration.
     */
    public EcasConfigurationIntf getConfiguration() {
        return this.configuration;
    }
}
