/*
 * Gives servlet code one static entry point for request, URL, query-string, encoding and hashing
 * helpers by forwarding each call to BaseUtil or DesktopUtil, so callers depend only on this
 * class. The only logic of its own is in the getService overloads taking the j2ee
 * EcasServletAuthentication, which resolve a form-authentication target URL before handing off to
 * BaseUtil, and in getLastParameter. No state is shared beyond the logger and the cached Class
 * object used to create it.
 */
package eu.zalsatro.digit.ecas.client;

import eu.zalsatro.digit.ecas.client.j2ee.EcasServletAuthentication;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

/**
 * The collection of commonly used functionalities.
 */
public final class EcasUtil extends BaseUtil {

    /** {@link Logger} instance. */
    private static final Logger LOG = LoggerFactory.getInstance().getLogger(EcasUtil.ecasUtilClass == null ? (ecasUtilClass = loadClass("eu.zalsatro.digit.ecas.client.EcasUtil")) : EcasUtil.ecasUtilClass);

    /** Only static methods are accessed on this class. */
    private EcasUtil() {
    }
    
    public static HttpServletRequest getOriginalRequest(HttpServletRequest request) {
        return BaseUtil.getOriginalRequest(request);
    }

    public static String getRequestURI(HttpServletRequest request) {
        return BaseUtil.getRequestURI(request);
    }

    public static String getRequestContextPath(HttpServletRequest request) {
        return BaseUtil.getRequestContextPath(request);
    }

    public static String getRequestServletPath(HttpServletRequest request) {
        return BaseUtil.getRequestServletPath(request);
    }

    public static String getRequestQueryString(HttpServletRequest request) {
        return BaseUtil.getRequestQueryString(request);
    }

    public static String getService(HttpServletRequest request, final String server) {
        return BaseUtil.getService(request, server);
    }
    
    public static String getService(HttpServletRequest request, final String server, final EcasServletAuthentication ecasServletAuthentication) {
        // Fails fast on a missing server name, before any authentication lookup is attempted.
        if (null == server) {
            throw new IllegalArgumentException("name of server is required");
        }        
        
        String targetURL = null;
        if (null != ecasServletAuthentication) {
            try {
                targetURL = ecasServletAuthentication.getAbsoluteTargetURLForFormAuthentication(request);
            }
            catch (ServletException se) {
                // ignore
            }
        }
        
        // targetURL is still null here when no authentication object was given or when it threw
        // ServletException, so BaseUtil receives null in that case.
        return BaseUtil.getService(targetURL, request, null, server, null, null, null);
    }
    
    /**
     * Same flow as the three-argument variant, except that port and sslPort are forwarded to
     * BaseUtil instead of nulls.
     */
    public static String getService(HttpServletRequest request, final String server, final Integer port, final Integer sslPort, final EcasServletAuthentication ecasServletAuthentication) {
        if (null == server) {
            throw new IllegalArgumentException("name of server is required");
        }        
        
        String targetURL = null;
        if (null != ecasServletAuthentication) {
            try {
                targetURL = ecasServletAuthentication.getAbsoluteTargetURLForFormAuthentication(request);
            }
            catch (ServletException se) {
                // ignore
            }
        }
        
        return BaseUtil.getService(targetURL, request, null, server, port, sslPort, null);
    }

    /**
     * Unlike the j2ee variant above, this overload takes the authentication-package type and
     * leaves all of the work to BaseUtil.
     */
    public static String getService(HttpServletRequest request, final String server, final eu.zalsatro.digit.ecas.client.authentication.EcasServletAuthentication ecasServletAuthentication) {
        return BaseUtil.getService(request, server, ecasServletAuthentication);
    }
    
    public static String getService(HttpServletRequest request, final String server, final Integer port, final Integer sslPort) {
        return BaseUtil.getService(request, server, port, sslPort);
    }

    public static String getService(HttpServletRequest request, final String server, final Integer port, final Integer sslPort, final eu.zalsatro.digit.ecas.client.authentication.EcasServletAuthentication ecasServletAuthentication) {
        return BaseUtil.getService(request, server, port, sslPort, ecasServletAuthentication);
    }

    public static StringBuffer getRequestUrl(HttpServletRequest request) {
        return BaseUtil.getRequestUrl(request);
    }

    public static StringBuffer getRequestUrlWithoutPath(HttpServletRequest request, final String server) {
        return BaseUtil.getRequestUrlWithoutPath(request, server);
    }

    protected static StringBuffer analyzeRequest(HttpServletRequest request) {
        return BaseUtil.analyzeRequest(request);
    }

    public static String removeQueryStringParameter(final String queryString, final String parameter) {
        return BaseUtil.removeQueryStringParameter(queryString, parameter);
    }

    public static String removeQueryStringParameters(final String queryString, final String[] parameters) {
        return BaseUtil.removeQueryStringParameters(queryString, parameters);
    }

    public static String removeUnwantedQueryStringParameters(final String queryString) {
        return BaseUtil.removeUnwantedQueryStringParameters(queryString);
    }

    public static int getRealServerPort(HttpServletRequest request) {
        return BaseUtil.getRealServerPort(request);
    }

    /**
     * A negative max removes the limit, because the decrement in DesktopUtil.replace only stops at
     * zero. Example: replace("a-b-c", "-", "+", 1) gives "a+b-c". A null or empty repl, or a max
     * of 0, returns text unchanged.
     */
    public static String replace(final String text, final String repl, final String with, int max) {
        return DesktopUtil.replace(text, repl, with, max);
    }

    /**
     * Escapes the five characters < > " ' &. When none occur, the same String instance is
     * returned; for example "a<b" becomes "a&lt;b".
     */
    public static String filterHtml(final String value) {
        return DesktopUtil.filterHtml(value);
    }

    public static String encodeInBase64(final byte[] bytes) {
        return DesktopUtil.encodeInBase64(bytes);
    }

    public static byte[] decodeFromBase64(final String base64) throws IOException {
        return DesktopUtil.decodeFromBase64(base64);
    }

    /**
     * Hashes the input, then hashes that digest again, and Base64-encodes the second result. An
     * unavailable algorithm surfaces as IllegalStateException.
     */
    public static String shaDouble(final byte[] bytes) {
        return DesktopUtil.shaDouble(bytes);
    }

    public static String sha512Double(final byte[] bytes) {
        return DesktopUtil.sha512Double(bytes);
    }
    
    /**
     * For a query such as a=1&a=2, this returns "2". It returns null when the parameter is absent
     * or has no values.
     */
    public static String getLastParameter(final javax.servlet.http.HttpServletRequest request, final String parameterName) {
        try {
            String[] values = request.getParameterValues(parameterName);
            if (null != values && values.length >= 1) {
                return values[values.length - 1];
            }
            return null;
        }
        catch (Exception ex) {
            // On any failure while reading the values, the exception is logged at warn level and
            // the single-value lookup is used instead.
            if (LOG.isWarnEnabled()) {
                LOG.warn(ex.toString(), ex); // log the inner exception
            }
            return request.getParameter(parameterName);
        }
    }    

    public static String getHost(String url) {
        return DesktopUtil.getHost(url);
    }

    /**
     * An explicit port in the URL wins. Otherwise https gives 443, http gives 80 and any other
     * protocol gives -1. A malformed URL becomes IllegalStateException.
     */
    public static int getPort(String url) {
        return DesktopUtil.getPort(url);
    }

    /**
     * The input is returned unchanged when it has no '?' or ends with '?'. Otherwise the part
     * before '?' is kept, and '?' plus the filtered query is appended only if the filter returns
     * non-null.
     */
    public static String removeTicket (final String targetURL) {
        return DesktopUtil.removeTicket(targetURL);
    }

    /**
     * Reloading counts as enabled for any interval of zero or more. A non-numeric system property
     * value makes Long.parseLong throw NumberFormatException.
     */
    public static boolean isConfigFileReloadingEnabled() {
        return DesktopUtil.isConfigFileReloadingEnabled();
    }
    
    public static long getConfigFileReloadingCheckIntervalMillis() {
        return DesktopUtil.getConfigFileReloadingCheckIntervalMillis();
    }

    public static String getParameterFromRawQueryString(String requestedURL, String parameterName) {
        return BaseUtil.getParameterFromRawQueryString(requestedURL, parameterName);
    }
    
    /**
     * Loads the class from the supplied class name.
     *
     * @param  className  fully qualified class name to be loaded.
     * @return Returns the requested class; never <code>null</code>.
     */                            
    static Class loadClass(final String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException cnfe) {
            // A missing class is turned into an Error, so the LOG initializer that calls this
            // fails class initialization rather than returning null.
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
    
    /**
     * Filled lazily by the LOG initializer. Because this field has no initializer of its own, the
     * value assigned there is not reset when static initialization reaches this declaration.
     */
    static Class ecasUtilClass; 
    
}
