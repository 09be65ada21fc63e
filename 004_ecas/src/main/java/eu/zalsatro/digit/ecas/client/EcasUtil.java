package eu.zalsatro.digit.ecas.client;

import eu.zalsatro.digit.ecas.client.j2ee.EcasServletAuthentication;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

/**
 * Miscellaneous utility functions.
 * <p/>
 * <strong>Client applications should only use this class</strong> and never
 * reuse the {@link eu.zalsatro.digit.ecas.client.BaseUtil }, which is reserved 
 * for internal ECAS client use.
 */
public final class EcasUtil extends BaseUtil {
    /**
     * Used only by getLastParameter to log the exception before falling back.
     */
    private static final Logger LOG = LoggerFactory.getInstance().getLogger(EcasUtil.class);

    private EcasUtil() {
    }

    /**
     * Given a request, return the original one.
     *
     * @param request current request to be checked for unmasking.
     * @return the original request.
     */
    public static HttpServletRequest getOriginalRequest(HttpServletRequest request) {
        // Most methods here only delegate to BaseUtil or DesktopUtil, keeping this class as the
        // public entry point. The behaviour lives in those classes.
        return BaseUtil.getOriginalRequest(request);
    }

    /**
     * Reconstruct the Original request URI by UN-mask it.
     *
     * @param request request to extract the URI from.
     * @return the request URI.
     */
    public static String getRequestURI(HttpServletRequest request) {
        return BaseUtil.getRequestURI(request);
    }

    /**
     * Reconstruct the Original request Context Path by UN-mask it.
     *
     * @param request request to extract the contextPath from.
     * @return the request contextPath.
     */
    public static String getRequestContextPath(HttpServletRequest request) {
        return BaseUtil.getRequestContextPath(request);
    }

    /**
     * Reconstruct the Original request Servlet Path by UN-mask it.
     *
     * @param request request to extract the servletPath from.
     * @return the request servletPath.
     */
    public static String getRequestServletPath(HttpServletRequest request) {
        return BaseUtil.getRequestServletPath(request);
    }

    /**
     * Reconstruct the Original request query string by UN-mask it.
     *
     * @param request request to extract the queryString from.
     * @return the request queryString.
     */
    public static String getRequestQueryString(HttpServletRequest request) {
        return BaseUtil.getRequestQueryString(request);
    }

    /**
     * Construct the URL used for redirecting the user to ECAS with
     * <code>service</code> parameter pointing to the given request URL.
     *
     * @param request
     *            { @link HttpServletRequest }
     * @param server
     *            authentication server URL (REQUIRED)
     * @return a string representing the ECAS URL with the service parameter URL
     *         including encoding.
     */
    public static String getService(HttpServletRequest request, String server) {
        return BaseUtil.getService(request, server);
    }

    /**
     * Construct the URL used for redirecting the user to ECAS with
     * <code>service</code> parameter pointing to the given request URL.
     * <p/>
     * The target URL for form authentication is taken from
     * <code>ecasServletAuthentication</code> when available.
     *
     * @param request                   { @link HttpServletRequest }
     * @param server                    authentication server URL (REQUIRED)
     * @param ecasServletAuthentication wrapper extracting userAgent and extracting the authentication method.
     * @return a string representing the ECAS URL with the service parameter URL
     *         including encoding.
     */
    public static String getService(HttpServletRequest request, String server,
                                    EcasServletAuthentication ecasServletAuthentication) {
        // A null server is rejected before the authentication wrapper is consulted.
        if (null == server) {
            throw new IllegalArgumentException("name of server is required");
        }

        // targetURL stays null when no wrapper is given or the wrapper throws.
        String targetURL = null;
        if (null != ecasServletAuthentication) {
            try {
                targetURL = ecasServletAuthentication.getAbsoluteTargetURLForFormAuthentication(request);
            } catch (ServletException se) {
                // Ignored: the service URL is then built from the request.
            }
        }
        // The two nulls after server fill the places where the port overload below passes port and
        // sslPort, so default ports are used here.
        return BaseUtil.getService(targetURL, request, null, server, null, null, null);
    }

    /**
     * Construct the URL used for redirecting the user to ECAS with
     * <code>service</code> parameter pointing to the given request URL.
     * <p/>
     * The target URL for form authentication is taken from
     * <code>ecasServletAuthentication</code> when available.
     *
     * @param request                   { @link HttpServletRequest }.
     * @param server                    authentication server URL (REQUIRED).
     * @param port                      explicitly configure the used port or <code>null</code> if default port.
     * @param sslPort                   explicitly configure the used SSL port or <code>null</code> if default SSL port.
     * @param ecasServletAuthentication wrapper extracting userAgent and extracting the authentication method.
     * @return a string representing the ECAS URL with the service parameter URL
     *         including encoding.
     */
    public static String getService(HttpServletRequest request, String server, Integer port, Integer sslPort,
                                    EcasServletAuthentication ecasServletAuthentication) {
        if (null == server) {
            throw new IllegalArgumentException("name of server is required");
        }

        String targetURL = null;
        if (null != ecasServletAuthentication) {
            try {
                // A ServletException is dropped rather than propagated, so one failing wrapper
                // never blocks building the service URL.
                targetURL = ecasServletAuthentication.getAbsoluteTargetURLForFormAuthentication(request);
            } catch (ServletException se) {
                // Ignored: the service URL is then built from the request.
            }
        }
        // A null port or sslPort means the corresponding default port.
        return BaseUtil.getService(targetURL, request, null, server, port, sslPort, null);
    }

    /**
     * Construct the URL used for redirecting the user to ECAS with
     * <code>service</code> parameter pointing to the given request URL.
     *
     * @param request                   { @link HttpServletRequest }
     * @param server                    authentication server URL (REQUIRED)
     * @param ecasServletAuthentication wrapper extracting userAgent and extracting the authentication method.
     * @return a string representing the ECAS URL with the service parameter URL
     *         including encoding.
     */
    public static String getService(HttpServletRequest request, String server,
                                    eu.zalsatro.digit.ecas.client.authentication.EcasServletAuthentication ecasServletAuthentication) {
        // Same as the overload taking the j2ee wrapper, but for the wrapper type from the
        // authentication package, and handled entirely by BaseUtil.
        return BaseUtil.getService(request, server, ecasServletAuthentication);
    }

    /**
     * Construct the URL used for redirecting the user to ECAS with
     * <code>service</code> parameter pointing to the given request URL.
     *
     * @param request  { @link HttpServletRequest }.
     * @param server   authentication server URL (REQUIRED).
     * @param port     explicitly configure the used port or <code>null</code> if default port.
     * @param sslPort  explicitly configure the used SSL port or <code>null</code> if default SSL port.
     * @return a string representing the ECAS URL with the service parameter URL
     *         including encoding.
     */
    public static String getService(HttpServletRequest request, String server, Integer port, Integer sslPort) {
        return BaseUtil.getService(request, server, port, sslPort);
    }

    /**
     * Construct the URL used for redirecting the user to ECAS with
     * <code>service</code> parameter pointing to the given request URL.
     *
     * @param request                   { @link HttpServletRequest }.
     * @param server                    authentication server URL (REQUIRED).
     * @param port                      explicitly configure the used port or <code>null</code> if default port.
     * @param sslPort                   explicitly configure the used SSL port or <code>null</code> if default SSL port.
     * @param ecasServletAuthentication wrapper extracting userAgent and extracting the authentication method.
     * @return a string representing the ECAS URL with the service parameter URL
     *         including encoding.
     */
    public static String getService(HttpServletRequest request, String server, Integer port, Integer sslPort,
                                    eu.zalsatro.digit.ecas.client.authentication.EcasServletAuthentication ecasServletAuthentication) {
        return BaseUtil.getService(request, server, port, sslPort, ecasServletAuthentication);
    }

    /**
     * Rebuild the request URL based on the current request.
     *
     * @param request
     *            { @link HttpServletRequest }
     * @return a buffer containing the URL until the Request parameters
     */
    public static StringBuffer getRequestUrl(HttpServletRequest request) {
        // The result is a mutable buffer, so callers can append a query string to it.
        return BaseUtil.getRequestUrl(request);
    }

    /**
     * Rebuild the request URL based on the current request and the
     * <code>server</code> string as context (protocol and authority) minus the
     * path.
     *
     * @param request { @link HttpServletRequest   }.
     * @param server  authentication server URL (REQUIRED).
     * @return a buffer containing the URL until the Request parameters
     */
    public static StringBuffer getRequestUrlWithoutPath(HttpServletRequest request, String server) {
        // The protocol and authority come from server, and the path from the request.
        return BaseUtil.getRequestUrlWithoutPath(request, server);
    }

    /**
     * Analyze the request to build a target String based on the method, contextPath,
     * servletPath and pathInfo.
     *
     * @param request { @link HttpServletRequest }.
     * @return a buffer containing the URL until the Request parameters
     *         but not the host, protocol and port.
     */
    protected static StringBuffer analyzeRequest(HttpServletRequest request) {
        // The class is final with a private constructor, so protected here gives package access
        // only.
        return BaseUtil.analyzeRequest(request);
    }

    /**
     * Remove a parameter from a query string.
     *
     * @param queryString query string from which to remove a parameter, if present.
     * @param parameter   parameter to remove, if present.
     * @return query string without the given parameter.
     */
    public static String removeQueryStringParameter(String queryString, String parameter) {
        return BaseUtil.removeQueryStringParameter(queryString, parameter);
    }

    /**
     * Remove a set of parameter from a query string.
     *
     * @param queryString query string from which to remove parameters, if present.
     * @param parameters  parameters to remove, if present.
     * @return query string without the given parameters.
     */
    public static String removeQueryStringParameters(String queryString, String[] parameters) {
        return BaseUtil.removeQueryStringParameters(queryString, parameters);
    }

    /**
     * Remove some unwanted parameters from a query string.
     *
     * @param queryString query string from which to remove parameters, if present.
     * @return partial query string without the unwanted parameters.
     */
    public static String removeUnwantedQueryStringParameters(String queryString) {
        // Removes the same parameters that removeTicket strips from a full URL.
        return BaseUtil.removeUnwantedQueryStringParameters(queryString);
    }

    /**
     * Get the real server port of the request.
     *
     * @param request request to extract the server port from.
     * @return the server port.
     */
    public static int getRealServerPort(HttpServletRequest request) {
        return BaseUtil.getRealServerPort(request);
    }

    /**
     * Replace text according to the specified pattern.
     *
     * @param text text containing placeholders to be replace.
     * @param repl placeholder replacement pattern.
     * @param with replacement of the placeholders.
     * @param max  max number of substitution or {@code -1} for no limit.
     * @return string with the placeholders replaced, or the unchanged text if any argument is
     *         <code>null</code>, <code>repl</code> is empty or <code>max</code> is 0.
     */
    public static String replace(String text, String repl, String with, int max) {
        // Delegates unchanged; the null, empty and max rules in the javadoc apply as stated there.
        return DesktopUtil.replace(text, repl, with, max);
    }

    /**
     * Filter the given HTML by replacing <, >, ", ' and & characters to their respective
     * character entities.
     *
     * @param value source value to filter.
     * @return filtered value, suitable for output to an HTML output stream.
     */
    public static String filterHtml(String value) {
        return DesktopUtil.filterHtml(value);
    }

    /**
     * Encode the bytes in base64 on a single line.
     *
     * @param bytes bytes to encode in base64.
     * @return encoded base64 values as a string.
     */
    public static String encodeInBase64(byte[] bytes) {
        return DesktopUtil.encodeInBase64(bytes);
    }

    /**
     * Decode a base64 string.
     *
     * @param base64Text source base64 string to decode.
     * @return decoded bytes.
     */
    public static byte[] decodeFromBase64(String base64Text) throws IOException {
        // A decoding failure surfaces as an IOException.
        return DesktopUtil.decodeFromBase64(base64Text);
    }

    /**
     * Perform two iterations of SHA-1 digest on the bytes.
     *
     * @param bytes bytes to generate the digest from.
     * @return string containing the base64 representation of the digital digest.
     */
    public static String shaDouble(byte[] bytes) {
        return DesktopUtil.shaDouble(bytes);
    }

    /**
     * Perform two iterations of SHA-512 digest on the bytes.
     *
     * @param bytes bytes to generate the digest from.
     * @return string containing the base64 representation of the digital digest.
     */
    public static String sha512Double(byte[] bytes) {
        return DesktopUtil.sha512Double(bytes);
    }

    /**
     * Retrieve the last value of the parameter from the Request so that
     * we avoid using the first one if a duplicate exist.
     *
     * @param request       containing the parameter.
     * @param parameterName name of the parameter.
     * @return the last value, null if the parameter was not found, or the first value on exception.
     */
    public static String getLastParameter(HttpServletRequest request, String parameterName) {
        // Taking the last value makes a parameter that is repeated later in the request win over
        // its first occurrence.
        try {
            String[] values = request.getParameterValues(parameterName);
            // An empty array is treated like a missing parameter, giving null.
            if (null != values && values.length >= 1) {
                return values[values.length - 1];
            }
            return null;
        } catch (Exception ex) {
            if (LOG.isWarnEnabled()) {
                LOG.warn(ex.toString(), ex);
            }
            // The fallback getParameter returns the first value, not the last. If it throws as
            // well, that exception propagates.
            return request.getParameter(parameterName);
        }
    }

    /**
     * Get host part from full URL.
     *
     * @param url string representing the full URL.
     * @return host part of the full URL.
     */
    public static String getHost(final String url) {
        // A malformed URL is rethrown as IllegalStateException.
        return DesktopUtil.getHost(url);
    }

    /**
     * Get port part from full URL.
     *
     * @param url string representing the full URL.
     * @return port part of the full URL or default port if none.
     */
    public static int getPort(final String url) {
        // Only http and https default to 443 and 80; other schemes without an explicit port give
        // -1.
        return DesktopUtil.getPort(url);
    }

    /**
     * Clean up the targetURL by removing the unwanted query string parameters.
     *
     * @param targetURL target URL to remove ticket from.
     * @return same target URL but without the unwanted query string parameters.
     */
    public static String removeTicket(String targetURL) {
        // A null targetURL throws NullPointerException.
        return DesktopUtil.removeTicket(targetURL);
    }

    /**
     * Check to see if ECAS Client config file reloading is enabled.
     *
     * @return boolean indicator of whether ECAS Client config file reloading
     *         is enabled.
     */
    public static boolean isConfigFileReloadingEnabled() {
        // A negative configured interval disables reloading.
        return DesktopUtil.isConfigFileReloadingEnabled();
    }

    /**
     * Get ECAS Client config file reloading check interval.
     * <p/>
     * The interval determines how often ECAS Client will check to see if it's config
     * file has changed.  If the file has changed then the config is reloaded.
     *
     * @return long indicating number of milliseconds between config file checks.
     */
    public static long getConfigFileReloadingCheckIntervalMillis() {
        return DesktopUtil.getConfigFileReloadingCheckIntervalMillis();
    }
}
