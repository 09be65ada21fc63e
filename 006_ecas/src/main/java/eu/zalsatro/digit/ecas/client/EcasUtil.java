package eu.zalsatro.digit.ecas.client;

import eu.zalsatro.digit.ecas.client.j2ee.EcasServletAuthentication;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

/**
 * ECAS utility class with static helper methods for J2EE environment. Uses J2EE-based implementation of EcasServletAuthentication
 * interface.<br />
 * 
 * @see DesktopUtil
 * 
 * 
 */
public final class EcasUtil extends BaseUtil {
    /**
     * Instance of the Logger used to log debug
     */
    private static final Logger LOG = LoggerFactory.getInstance().getLogger(EcasUtil.ecasUtilClass == null ? EcasUtil.ecasUtilClass = classForName("eu.zalsatro.digit.ecas.client.EcasUtil") : EcasUtil.ecasUtilClass);

    /**
     * Private constructor to avoid instancy this class.
     */
    private EcasUtil() {
        // hide by default constructor
    }

    /**
     * Obtains the service url from the given request. It includes: http/https, port number, in case here is no standard, pathinfo and querystring.
     * 
     * @param request
     *            is Http request
     * @param server
     * @return service url (it can be null!)
     */
    public static String getService(final HttpServletRequest request, final String server) {
        // Delegates to BaseUtil with no authentication object.
        return BaseUtil.getService(request, server);
    }

    /**
     * Obtains the service url from the given request. It includes: http/https, port number, in case here is no standard, pathinfo and querystring.
     * 
     * @param request
     * @param server
     * @param ecasServletAuthentication
     *            used to get the absoluteTargetURLForFormAuthentication
     * @return service url (it can be null!)
     */
    public static String getService(final HttpServletRequest request, final String server, final EcasServletAuthentication ecasServletAuthentication) {
        // A null server is rejected before anything is looked up.
        if (null == server) {
            throw new IllegalArgumentException("name of server is required");
        }

        String targetURL = null;

        if (null != ecasServletAuthentication) {
            try {
                // A ServletException from the lookup is ignored, so targetURL stays null and is
                // passed on as null.
                targetURL = ecasServletAuthentication.getAbsoluteTargetURLForFormAuthentication(request);
            }
            catch (ServletException se) {
                // cannot get it
            }
        }

        // The seven-argument getService comes from BaseUtil. Both ports are left null.
        return getService(targetURL, request, null, server, null, null, null);
    }

    /**
     * Obtains the service url from the given request. It includes: http/https, port number, in case here is no standard, pathinfo and querystring.
     * 
     * @param request
     *            is Http request
     * @param server
     * @param port
     *            the non SSL port that will be used if not standard
     * @param sslPort
     *            the SSL port that will be used if not standard
     * @param ecasServletAuthentication
     *            used to get the absoluteTargetURLForFormAuthentication
     * @return service url (it can be null!)
     */
    public static String getService(final HttpServletRequest request, final String server, final Integer port, final Integer sslPort, final EcasServletAuthentication ecasServletAuthentication) {
        if (null == server) {
            throw new IllegalArgumentException("name of server is required");
        }

        String targetURL = null;

        if (null != ecasServletAuthentication) {
            try {
                targetURL = ecasServletAuthentication.getAbsoluteTargetURLForFormAuthentication(request);
            }
            catch (ServletException se) {
                // cannot get it
            }
        }

        // This is the same call as above, but the caller's port and sslPort are passed through.
        return getService(targetURL, request, null, server, port, sslPort, null);
    }

    /**
     * Obtains the service url from the given request. It includes: http/https, port number, in case here is no standard, pathinfo and querystring.
     * 
     * @param request
     * @param server
     * @param ecasServletAuthentication
     *            used to get the absoluteTargetURLForFormAuthentication
     * @return service url (it can be null!)
     */
    public static String getService(final HttpServletRequest request, final String server, final eu.zalsatro.digit.ecas.client.authentication.EcasServletAuthentication ecasServletAuthentication) {
        // This overload differs from the earlier three-argument one only in taking the
        // authentication-package EcasServletAuthentication. The argument's static type decides
        // which one runs.
        return BaseUtil.getService(request, server, ecasServletAuthentication);
    }

    /**
     * Obtains the service url from the given request, using the given default ports.
     * 
     * @param request
     * @param server
     * @param defPort
     * @param defSslPort
     * @return
     */
    public static String getService(final HttpServletRequest request, final String server, final Integer defPort, final Integer defSslPort) {
        // defPort and defSslPort pass straight through to BaseUtil.
        return BaseUtil.getService(request, server, defPort, defSslPort);
    }

    /**
     * Obtains the service url from the given request. It includes: http/https, port number, in case here is no standard, pathinfo and querystring.
     * 
     * @param request
     *            is Http request
     * @param server
     * @param port
     *            the non SSL port that will be used if not standard
     * @param sslPort
     *            the SSL port that will be used if not standard
     * @param ecasServletAuthentication
     *            used to get the absoluteTargetURLForFormAuthentication
     * @return service url (it can be null!)
     */
    public static String getService(final HttpServletRequest request, final String server, final Integer port, final Integer sslPort, final eu.zalsatro.digit.ecas.client.authentication.EcasServletAuthentication ecasServletAuthentication) {
        // This is the authentication-package counterpart of the five-argument overload above, and
        // it hands everything to BaseUtil.
        return BaseUtil.getService(request, server, port, sslPort, ecasServletAuthentication);
    }

    /**
     * Resolves the request URL, excluding query string parameters. Result examples: http://server.domain.ext:80/aPath/someAuthorizedPage,
     * http://server.domain.ext:443/aPath/someAuthorizedPage
     * 
     * @param request
     * @return
     */
    public static StringBuffer getRequestUrl(final HttpServletRequest request) {

        // Returns a StringBuffer that the caller may keep appending to.
        return BaseUtil.getRequestUrl(request);
    }

    /**
     * Resolves the request URL without its path.
     * 
     * @param request
     * @param server
     * @return
     */
    public static StringBuffer getRequestUrlWithoutPath(final HttpServletRequest request, final String server) {

        return BaseUtil.getRequestUrlWithoutPath(request, server);
    }

    /**
     * Analyzes the request to retrieve the server settings.
     * 
     * @param request
     * @return
     */
    protected static StringBuffer analyzeRequest(final HttpServletRequest request) {
        return BaseUtil.analyzeRequest(request);
    }

    /**
     * Removes (and filters) the passed parameterNames from the queryString.
     * 
     * @param queryString
     *            the queryString without the leading "?"
     * @param parameterName
     *            Http query string parameter like: username=pippo
     * @return the queryString.
     */
    public static String removeQueryStringParameter(final String queryString, final String parameterName) {
        return BaseUtil.removeQueryStringParameter(queryString, parameterName);
    }

    /**
     * Removes (and filters) the passed parameterNames from the provideQueryString.
     * 
     * @param queryString
     *            the queryString without the leading "?"
     * @param parameterNames
     *            is an array of Strings with many parameters that will be removed from the queryString.
     * @return the queryString.
     */
    public static String removeQueryStringParameters(final String queryString, final String[] parameterNames) {
        return BaseUtil.removeQueryStringParameters(queryString, parameterNames);
    }

    /**
     * Removes the unwanted parameters from the query string.
     * 
     * @param queryString
     * @return
     */
    public static String removeUnwantedQueryStringParameters(final String queryString) {
        return BaseUtil.removeUnwantedQueryStringParameters(queryString);
    }

    /**
     * The real server port on which this session started, regardless of proxies.
     * 
     * @param request
     *            The active request.
     * @return The real server port.
     */
    public static int getRealServerPort(final HttpServletRequest request) {
        return BaseUtil.getRealServerPort(request);
    }

    /**
     * Replaces a string (repl) inside another string (text). Starting from the begining, it replaces max times if max is a possitive number. In other cases all the posible replacements are done.
     * 
     * @param text
     *            The string that will be explored
     * @param repl
     *            The replacement string
     * @param with
     *            The replacing string
     * @param max
     *            the maximum number of replacements. If 0 then no change is done. If negative all the replacements are done.
     * @return a new string with the replacements done
     */
    public static String replace(final String text, final String repl, final String with, final int max) {

        // The callee counts down its own copy of max. See DesktopUtil.replace for the null, empty
        // and negative-max rules.
        return DesktopUtil.replace(text, repl, with, max);
    }

    /**
     * Filters an html input field replacing the sensitive characters significant to the html code by their html code (&lt;,&gt;, &amp;, " and ')
     * 
     * @param value
     *            String to be filtered.
     * @return a new filtered string
     */
    public static String filterHtml(final String value) {

        // Returns the same instance when nothing needs escaping.
        return DesktopUtil.filterHtml(value);
    }

    /**
     * Converts an array of bytes to a string in BASE64 format.
     * 
     * @param bytes
     *            Array of bytes to be transformed.
     * @return A string with the BASE64 conversion
     */
    public static String encodeInBase64(final byte[] bytes) {

        return DesktopUtil.encodeInBase64(bytes);
    }

    /**
     * Encodes in BASE64 the sha1 hash of the original byte array.
     * 
     * @param bytes
     *            byte array to be hashed two times.
     * @return String with the hashed (two times sha) BASE64 encoded.
     */
    public static String shaDouble(final byte[] bytes) {

        // The result is the Base64 of SHA-1 applied twice, which is 28 characters long.
        return DesktopUtil.shaDouble(bytes);
    }

    /**
     * Get the last value of a given parameter, using the last <code>?param</code> in case of multiple.
     * 
     * @param request
     * @param parameterName
     * @return
     */
    public static String getLastParameter(final HttpServletRequest request, final String parameterName) {
        // Repeated parameters give the last value, so for "?a=1&a=2" the result is "2". A missing
        // parameter gives null.
        String value = null;

        try {
            String[] list = request.getParameterValues(parameterName);

            if ((null != list) && (list.length >= 1)) {
                value = list[list.length - 1];
            }
        }
        catch (Exception ex) {
            // The level check avoids logging work when warn is disabled.
            if (LOG.isWarnEnabled()) {
                LOG.warn(ex.toString(), ex);
            }

            // Any exception from getParameterValues is logged at warn, and the single-value
            // getParameter result is returned instead.
            value = request.getParameter(parameterName);
        }

        return value;
    }

    /**
     * Returns the host from the auth server URL.
     * 
     * @param url
     *            String with the auth server URL.
     * @return String with the host of the auth server.
     */
    public static String getHost(final String url) {

        // Throws IllegalStateException, not MalformedURLException, for a URL that cannot be
        // parsed.
        return DesktopUtil.getHost(url);
    }

    /**
     * Extracts the port in the URL. If there is no port in the URL, it will return either one of 80 for a http connection or 443 for
     * https connection.
     * 
     * @param url
     *            URL where to extract the port from.
     * @return Port number munbered in the URL.
     */
    public static int getPort(final String url) {

        // Gives 80 for http or 443 for https when no port is written, and -1 for other protocols.
        // Throws IllegalStateException for a malformed URL.
        return DesktopUtil.getPort(url);
    }    
    
    /*
     * Attempts loading specified class, and throws NoClassDefFoundError in case ClassNotFoundException is catched.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // The checked exception is turned into an Error so the static LOG initializer can call
            // this method.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }    
    
    /**
     * Filled by the LOG initializer on first use and reused afterwards.
     */
    static Class ecasUtilClass;
}
