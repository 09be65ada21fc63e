/*
 * Sends the user to the login URL with a self-submitting HTML POST form in place of an HTTP
 * redirect, so the negotiated transaction id travels in the request body. setConfiguration must be
 * called first, because it stores the configuration and builds the TransactionIdNegotiator that
 * sendRedirect uses. The form comes from a classpath HTML template, which is loaded once when the
 * class loads and is then filled per request with the login URL and the login request id.
 * Responses are marked uncacheable and restricted by a Content-Security-Policy.
 */
package eu.zalsatro.digit.ecas.client.http;

import eu.zalsatro.digit.ecas.client.EcasUtil;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;
import eu.zalsatro.digit.ecas.client.resolver.ExceptionVersion;
import eu.zalsatro.digit.ecas.client.resolver.session.SessionCreationRuntimeException;
import eu.zalsatro.digit.ecas.util.commons.io.InputStreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A concrete implementation of HttpRedirector generating automatically a transaction id and sending
 * it through a browser POST form. This way the transactionId is carried in the body.
 * <br>
 * This implementation is bound to an EcasConfiguration, which provides the loginUrl and is used to
 * negotiate the transaction id.
 * <br>
 * Note:
 * There is no 'ECAS Authentication Required' message displayed to the user with a link. Instead, a page
 * auto-submitting the POST form is returned.
 * 
 */
public final class BrowserPostRedirector implements HttpRedirector, Serializable {

    private static final long serialVersionUID = -111573445016703621L;

    /**
     * Default UTF-8 encoding.
     */
    public static final String DEFAULT_ENCODING = "UTF-8";

    /**
     * HTTP crlf.
     */
    public static final String HTTP_CRLF = "\r\n";

    /**
     * The resource is looked up next to this class, in the same package directory on the
     * classpath.
     */
    private static final String BROWSER_POST_HTML = "BrowserPostRedirector.html";
    /**
     * URL place holder.
     */
    private static final String LOGIN_URL_PLACE_HOLDER = "${LOGIN_URL}";
    private static final String LOGIN_REQUEST_ID_PLACE_HOLDER = "${LOGIN_REQUEST_ID}";

    /**
     * This is loaded during class initialisation. If the resource cannot be read, the
     * IllegalStateException makes class initialisation fail and the class unusable.
     */
    private static final String BROWSER_POST_FORM_HTML_TEMPLATE = getBrowserPostFormHtmlTemplate();

    /**
     * Configuration object.
     */
    private EcasConfigurationIntf configuration;

    /**
     * Transaction id negotiator.
     */
    private TransactionIdNegotiator transactionIdNegotiator;

    /*
     * (non-Javadoc)
     * @see eu.zalsatro.digit.ecas.client.http.HttpRedirector#setConfiguration(eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf)
     */
    public void setConfiguration(final EcasConfigurationIntf configuration) {
        // Rejects null before any field changes, so a failed call leaves the earlier configuration
        // and negotiator in place.
        if (null == configuration) {
            throw new IllegalArgumentException("illegal null configuration");
        }
        this.configuration = configuration;
        // Each call rebuilds the negotiator for browser POST with client fingerprinting turned on,
        // so it always matches the latest configuration.
        this.transactionIdNegotiator =
                new TransactionIdNegotiator.Builder().browserPOST(true).clientFingerprintEnabled(true).configuration(configuration).build();
    }

    /**
     * @return this redirector configuration object.
     */
    protected EcasConfigurationIntf getConfiguration() {
        return this.configuration;
    }

    /*
     * (non-Javadoc)
     * @see eu.zalsatro.digit.ecas.client.http.HttpRedirector#sendRedirect(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, eu.zalsatro.digit.ecas.client.http.LoginParameters)
     */
    public void sendRedirect(final HttpServletRequest request, final HttpServletResponse response, final LoginParameters loginParameters)
            throws IOException, ServletException, SessionCreationRuntimeException {

        // The transaction id is negotiated before any header is set. If negotiation throws, the
        // response is left as it was.
        final String loginRequestId = this.transactionIdNegotiator.negotiateTransactionId(request, response, loginParameters);

        // Status 200 and not 3xx, because the browser itself submits the returned form.
        response.setStatus(HttpServletResponse.SC_OK, "ECAS Authentication Required");

        response.setContentType("text/html; charset=" + DEFAULT_ENCODING.toLowerCase(Locale.ENGLISH));
        response.setHeader("Pragma", "no-cache");
        response.setHeader("Cache-Control", "no-cache,no-store");
        response.setDateHeader("Expires", -1L);

        // Only scripts from the same origin plus the one inline script whose SHA-512 hash is
        // listed may run. If the auto-submit script in the HTML template changes, this hash must
        // change with it or the form will not submit.
        final String contentSecurityPolicy =
                "default-src 'none';" + // globally block any external resource
                        " img-src 'self';" + // require internal references for images
                        " reflected-xss 'block';" + // used for Chrome, Opera and Safari
                        " script-src 'self'" + // allow only internal references for scripts
                        " 'sha512-+e9gBsog9asomlzz0dhNZxGeTl58NDByONgYfll6mYpO+qM5QzNPG07H+UOpoudiw1W0tY7F+1ljycyqrrmlVw=='" + // allow
                                                                                                                                  // defined
                                                                                                                                  // sha for
                                                                                                                                  // below
                                                                                                                                  // autosubmit
                                                                                                                                  // script
                        ";"; // don't merge those!
        // The same policy is sent under the legacy prefixed names and the standard name, so
        // browsers that understand only one of them still apply it.
        response.setHeader("X-Webkit-CSP", contentSecurityPolicy);
        response.setHeader("X-Content-Security-Policy", contentSecurityPolicy);
        response.setHeader("Content-Security-Policy", contentSecurityPolicy);

        response.setHeader("X-XSS-Protection", "1; mode=block");
        response.setHeader("X-Content-Type-Options", "nosniff");
        final String loginUrl = getConfiguration().getLoginUrl();

        final PrintWriter writer = response.getWriter();
        // The filled template is written in one go after all headers are set, because headers set
        // after writing may be ignored once the response is committed.
        writer.write(getBrowserPostFormHtmlTemplate(loginUrl, loginRequestId));
        // Flushing commits the response, so nothing later in the chain can change its status or
        // headers.
        response.flushBuffer();

    }

    private static String getBrowserPostFormHtmlTemplate() {
        InputStream is = null;
        try {
            final Class thisClass = BrowserPostRedirector.class;
            is =
                    thisClass.getResourceAsStream("/" + thisClass.getPackage().getName().replace('.', '/') + '/'
                            + BROWSER_POST_HTML);
            // The template is read as UTF-8, which matches the charset declared in the response
            // Content-Type.
            return InputStreamUtil.readFullyUTF8AsString(is);
        } catch (final IOException ioe) {
            final IllegalStateException ex = new IllegalStateException("Unable to load BrowserPostRedirector.html");
            ExceptionVersion.initCause(ex, ioe);
            throw ex;
        } finally {

            // The stream is closed in every case, and a failure while closing is ignored so it
            // cannot hide the result or the load error.
            if (null != is) {
                try {
                    is.close();
                } catch (final IOException ignore) {
                }
            }
        }
    }

    /**
     * Works on the static template, so the shared copy is never changed. Both placeholders are
     * replaced through EcasUtil.replace with the values as given.
     */
    protected String getBrowserPostFormHtmlTemplate(final String loginUrl, final String loginRequestId) {
        String template = BROWSER_POST_FORM_HTML_TEMPLATE;
        template = EcasUtil.replace(template, LOGIN_URL_PLACE_HOLDER, loginUrl, -1);
        template = EcasUtil.replace(template, LOGIN_REQUEST_ID_PLACE_HOLDER, loginRequestId, -1);
        return template;
    }

}
