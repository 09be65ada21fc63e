package eu.zalsatro.digit.ecas.client;

import edu.yale.its.tp.cas.client.Util;

import eu.zalsatro.digit.ecas.client.authentication.EcasServletAuthentication;
import eu.zalsatro.digit.ecas.client.constants.RequestConstant;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.ExceptionVersion;
import eu.zalsatro.digit.ecas.client.resolver.hostname.ServerNameResolverFactory;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;
import eu.zalsatro.digit.ecas.client.resolver.port.ServerPortResolverFactory;
import eu.zalsatro.digit.ecas.client.resolver.session.HttpSessionHandlerStrategy;
import eu.zalsatro.digit.ecas.client.util.reflect.ReflectionUtil;
import eu.zalsatro.digit.ecas.util.RFC3986PercentCodec;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.ServletRequestWrapper;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Base utility methods for building service URLs and inspecting HTTP requests.
 * 
 * @see edu.yale.its.tp.cas.client.Util
 */
class BaseUtil extends Util {
	/**
	 * <code>Logger</code> for this class
	 */
	private static final Logger LOG = LoggerFactory.getInstance().getLogger(BaseUtil.class);

	/**
	 * Request attribute holding the original request URI of a forwarded request.
	 */
	public static final String JAVAX_SERVLET_FORWARD_REQUEST_URI = "javax.servlet.forward.request_uri";

	/**
	 * Request attribute holding the original context path of a forwarded request.
	 */
	public static final String JAVAX_SERVLET_FORWARD_CONTEXT_PATH = "javax.servlet.forward.context_path";

	/**
	 * Request attribute holding the original servlet path of a forwarded request.
	 */
	public static final String JAVAX_SERVLET_FORWARD_SERVLET_PATH = "javax.servlet.forward.servlet_path";

	/**
	 * Request attribute holding the original query string of a forwarded request.
	 */
	public static final String JAVAX_SERVLET_FORWARD_QUERY_STRING = "javax.servlet.forward.query_string";

	/**
	 * Query string parameters that are removed when generating service URLs.
	 */
	static final String[] REMOVED_QUERY_STRING_ATTRIBUTES = { RequestConstant.TICKET.toString(),
			RequestConstant.LOGIN_RESPONSE_ID.toString(),
			RequestConstant.CHANGE_PWD_IMMINENT.toString(),
			RequestConstant.CHANGE_PWD_SUCCESS.toString(), RequestConstant.WYSIWYG_URL.toString() };

	/**
	 * Get the "original" request that was received by the application server from the client.
	 * 
	 * @param request
	 *        The current HTTP request, possibly a proxy for a request or an instance of a
	 *        <code>ServletRequestWrapper</code> around some HTTP request.
	 * 
	 * @return The "original" <code>HttpServletRequest</code> object that was received from the client.
	 */
	public static HttpServletRequest getOriginalRequest(HttpServletRequest request) {
		// unwrap any ServletRequestWrapper layers
		request = getOriginalRequestWithoutProxy(request);

		// the unwrapped request may still be a proxy around the actual request
		HttpServletRequest proxiedObject = ReflectionUtil.getProxiedObject(request, HttpServletRequest.class);
		// if "request" is a proxy
		if (null != proxiedObject) {
			// then unwrap the proxied request object
			request = getOriginalRequestWithoutProxy(proxiedObject);
		}
		// Only one proxy layer is resolved. If the proxied request unwraps to another proxy, that
		// proxy is returned as is.
		return request;
	}

	/**
	 * Get the "original" request that was received by the application server from the client, without
	 * resolving proxies.
	 * 
	 * @param request
	 *        The current HTTP request or an instance of a <code>ServletRequestWrapper</code> around some
	 *        HTTP request.
	 * 
	 * @return The innermost wrapped request object, or <code>null</code> if the <code>request</code>
	 *         parameter is <code>null</code>.
	 */
	private static HttpServletRequest getOriginalRequestWithoutProxy(HttpServletRequest request) {
		// while this request object is actually a ServletRequestWrapper
		while (request instanceof ServletRequestWrapper) {
			// then get its wrappee (i.e. one level deeper into the (delegation
			// pattern-based) object model of wrapped servlet requests)
			request = (HttpServletRequest) ((ServletRequestWrapper) request).getRequest();
		}
		// A null request is not a ServletRequestWrapper, so null is returned unchanged.
		return request;
	}

	/**
	 * Constructs the service URL for the given request.<br/>
	 * 
	 * Note : no session will be created/gotten when processing this request!
	 * 
	 * @param request
	 *        the HttpServletRequest
	 * @param serviceName
	 *        the server's name, or <code>null</code> to use the configured server name
	 * @return the service URL
	 */
	public static String getService(HttpServletRequest request, String serviceName) {
		// A null serviceName is resolved to the configured server name further down.
		return getService(request, serviceName, null);
	}

	/**
	 * Ports are passed as null, so the request's real port is used.
	 */
	public static String getService(HttpServletRequest request, String serviceName,
			EcasServletAuthentication ecasServletAuthentication) {
		return getService(request, serviceName, null, null, ecasServletAuthentication);
	}

	/**
	 * Utility method that returns the request URI, preferring the original one of a forwarded request.<br/>
	 * 
	 * Note : no session will be created/gotten when processing this request!
	 * 
	 * @param request
	 *        the HttpServletRequest
	 * @return the request URI.
	 */
	public static String getRequestURI(HttpServletRequest request) {
		// first check to see if the "javax.servlet.forward.request_uri"
		// attribute is defined, which holds the original request URI of a forwarded request
		String requestURI = (String) request.getAttribute(JAVAX_SERVLET_FORWARD_REQUEST_URI);

		// if not set then use the getRequestURI() instead
		if (null == requestURI) {
			requestURI = request.getRequestURI();
		}

		// During a forward the container sets the forward attribute, so this is the URI the client
		// requested, not the forward target.
		return requestURI;
	}

	/**
	 * Utility method that returns the context path, preferring the original one of a forwarded request.<br/>
	 * 
	 * Note : no session will be created/gotten when processing this request!
	 * 
	 * @param request
	 *        the HttpServletRequest
	 * @return the URI path to which the request belongs.
	 */
	public static String getRequestContextPath(HttpServletRequest request) {
		// first check to see if the "javax.servlet.forward.context_path"
		// attribute is defined, which holds the original context path of a forwarded request
		String contextPath = (String) request.getAttribute(JAVAX_SERVLET_FORWARD_CONTEXT_PATH);

		// if not set then use the getContextPath() instead
		if (null == contextPath) {
			contextPath = request.getContextPath();
		}

		// During a forward this is the context path of the original request.
		return contextPath;
	}

	/**
	 * Utility method that returns the servlet path, preferring the original one of a forwarded request.<br/>
	 * 
	 * Note : no session will be created/gotten when processing this request!
	 * 
	 * @param request
	 *        the HttpServletRequest
	 * @return the servlet path to which the request belongs.
	 */
	public static String getRequestServletPath(HttpServletRequest request) {
		// first check to see if the "javax.servlet.forward.servlet_path" attribute is defined,
		// which holds the original servlet path of a forwarded request
		String servletPath = (String) request.getAttribute(JAVAX_SERVLET_FORWARD_SERVLET_PATH);

		// if not set then use the getServletPath() instead
		if (null == servletPath) {
			servletPath = request.getServletPath();
		}

		// During a forward this is the servlet path of the original request.
		return servletPath;
	}

	/**
	 * Utility method that returns the query string, preferring the original one of a forwarded request.<br/>
	 * 
	 * Note : no session will be created/gotten when processing this request!
	 * 
	 * @param request
	 *        the HttpServletRequest
	 * @return the request query string.
	 */
	public static String getRequestQueryString(HttpServletRequest request) {
		// first check to see if the "javax.servlet.forward.query_string" attribute is defined,
		// which holds the original query string of a forwarded request
		String queryString = (String) request.getAttribute(JAVAX_SERVLET_FORWARD_QUERY_STRING);

		// if not set then use the getQueryString() instead
		if (null == queryString) {
			queryString = request.getQueryString();
		}

		// The result may be null when the request has no query string.
		return queryString;
	}

	/**
	 * Construct a service's URL from a target URL string, a target service, a potential new context path
	 * (optional, could be <code>null</code>) etc.
	 * 
	 * @param targetURL
	 *        The target service URL
	 * @param scheme
	 *        The URL scheme, "http" or "https"
	 * @param server
	 *        The name of the target server
	 * @param port
	 *        The port of the target service
	 * @param oldContextPath
	 *        The old context path of the target URL
	 * @param newContextPath
	 *        An optional new context path for the target service
	 * @return The service URL
	 * @throws URISyntaxException
	 */
	static String getService(String targetURL, String scheme, String server, int port,
			String oldContextPath, String newContextPath) throws URISyntaxException {
		// parse targetURL into a URI-object
		URI uri = new URI(targetURL);

		// compose service URL (minus query string) from targetURL data
		StringBuilder buf = new StringBuilder();
		// The caller's scheme is always used. The target URL's own scheme is dropped, and so is
		// any fragment, since only path and query are copied.
		buf.append(scheme).append(':').append("//");
		if (uri.getRawAuthority() != null) {
			if (uri.getHost() != null) {
				// With "ignore", the target URL's host and explicit port are kept. Otherwise the
				// given server replaces them.
				if ("ignore".equalsIgnoreCase(server)) {
					buf.append(uri.getHost());
					if (uri.getPort() != -1){
						buf.append(':').append(uri.getPort());
					}
				} else {
					buf.append(server);
					// -1 means the default port for the scheme. A server value that already
					// contains ':' is taken to carry its own port.
					if (port != -1 && server.indexOf(':') == -1){
						buf.append(':').append(port);
					}
				}
			}
		}
		// The raw path is used so that percent-encoded octets are not decoded and re-encoded.
		if (null == newContextPath) {
			if (uri.getRawPath() != null && uri.getRawPath().length() != 0) {
				// reconstruct the path part as a "raw", percent-encoded string
				buf.append(uri.getRawPath());
			}
		} else {
			// Only the first occurrence of the old context path is replaced, wherever it appears
			// in the path. For example, "/old/x" with old "/old" and new "/new" gives "/new/x". A
			// null raw path (opaque URI) gets the new context path alone, and an empty path gets
			// nothing.
			if (uri.getRawPath() != null) {
				if (uri.getRawPath().length() != 0) {
					buf.append(replaceContextPath(uri.getRawPath(), oldContextPath, newContextPath));
				}
			} else {
				buf.append(newContextPath);
			}
		}
		if (uri.getRawQuery() != null) {
			// remove unwanted parameters from the service's query parameters
			// append query to 'buf'
			String queryString = removeUnwantedQueryStringParameters(uri.getRawQuery());
			// A null result means every parameter was removed, so no "?" is appended.
			if (null != queryString) {
				buf.append("?").append(queryString);
			}
		}
		return buf.toString();
	}

	/**
	 * Validates the given URI-formatted string according to RFC 2396 and returns a string representation
	 * of a well-formed <code>URI</code> string.
	 * <p>
	 * This method throws a <code>MalformedURLException</code> if this method's
	 * <code>service</code>-parameter is "invalid".
	 * </p>
	 * 
	 * @param service
	 *        the service URI which is to be filtered against invalid content
	 * @return the given URI <b>as is</b>, which is supplied by <code>String URI.toString()</code> of
	 *         <code>java.net.URI</code>, or <code>null</code> if <code>service</code> is <code>null</code>
	 * @throws MalformedURLException
	 *         if the given URI-formatted string does not comply with RFC 2396
	 * @see java.net.URI#URI(String)
	 * @see java.net.URI#toString()
	 */
	public static String validateService(String service) throws MalformedURLException {
		// A null service passes through as null instead of failing.
		if (null == service) {
			return null;
		}
		try {
			// Parsing only validates the string. toString returns it with its original
			// percent-encoding.
			URI uri = new URI(service);
			// this returns the "original", percent-encoded octet-sequences
			// (i.e. "%26" where "&" was, etc.)
			return uri.toString();
		} catch (URISyntaxException use) {
			String message = "Invalid service URI \"" + EcasUtil.filterHtml(service)
					+ "\" - cannot redirect a malformed service URL to ECAS: " + use.getMessage();
			if (LOG.isErrorEnabled()) {
				LOG.error(message, use);
			}
			MalformedURLException malformedURLException = new MalformedURLException(message);
			// MalformedURLException has no constructor taking a cause, so the URISyntaxException
			// is attached with initCause.
			malformedURLException.initCause(use);
			throw malformedURLException;
		}
	}

	/**
	 * Replace a substring of a string.
	 * 
	 * @param text
	 *        String to be substituted (i.e. output String)
	 * @param repl
	 *        String to look for and replace
	 * @param with
	 *        String to replace with
	 * @param max
	 *        Maximum number of substitutions to be executed (use -1 for unlimited)
	 * 
	 * @return The modified String
	 */
	public static String replace(String text, String repl, String with, int max) {
		// An empty search string would match at every position, so it is rejected along with null
		// arguments and max 0. The text is returned unchanged (null stays null).
		if (text == null || repl == null || repl.length() == 0 || with == null || max == 0) {
			return text;
		}

		int start = 0;
		int end = text.indexOf(repl);
		if (end == -1) {
			return text;
		}

		StringBuilder buf = new StringBuilder(text.length());
		do {
			buf.append(text.substring(start, end)).append(with);
			// The search resumes after the replaced occurrence, so matches never overlap. For
			// example, replace("aaa", "aa", "b", -1) gives "ba".
			start = end + repl.length();
		} while (--max != 0 && (end = text.indexOf(repl, start)) != -1);

		buf.append(text.substring(start));
		return buf.toString();
	}

	/**
	 * Replace an old context path whenever applicable.
	 * 
	 * @param path
	 *        The URI path containing an old context path
	 * @param oldContextPath
	 *        The old context path to be replaced
	 * @param newContextPath
	 *        The new context path
	 * 
	 * @return A path in which the old context path could be updated with a new one
	 */
	private static String replaceContextPath(String path, String oldContextPath, String newContextPath) {
		String result;
		// replace also returns the path unchanged when oldContextPath is null or empty. For a root
		// context ("") the new context path is therefore never inserted.
		if (null != newContextPath) {
			result = replace(path, oldContextPath, newContextPath, 1);
		} else {
			result = path;
		}
		return result;
	}

	/**
	 * Constructs an appropriate CAS 1.0 service parameter value, including an encoded return address.<br/>
	 * 
	 * Note : no session will be created/gotten when processing this request!
	 * 
	 * @param request
	 *        the HttpServletRequest
	 * @param serverName
	 *        the server's name, or <code>null</code> to use the configured server name
	 * @param serverHttpPort
	 *        the port to use for HTTP service URLs, or <code>null</code> to use the request's port
	 * @param serverHttpsPort
	 *        the port to use for HTTPS service URLs, or <code>null</code> to use the request's port
	 * @return the service parameter URL (escaped, but not XML encoded)
	 * @see edu.yale.its.tp.cas.client.Util#getService(javax.servlet.http.HttpServletRequest)
	 */
	public static String getService(HttpServletRequest request, String serverName, Integer serverHttpPort,
			Integer serverHttpsPort) {
		return getService(request, serverName, serverHttpPort, serverHttpsPort, null);
	}

	/**
	 * Constructs an appropriate CAS 1.0 service parameter value, including an encoded return address.<br/>
	 * 
	 * Note : no session will be created/gotten when processing this request!
	 * 
	 * @param request
	 *        the HttpServletRequest
	 * @param serverName
	 *        the server's name, or <code>null</code> to use the configured server name
	 * @param serverHttpPort
	 *        the port to use for HTTP service URLs, or <code>null</code> to use the request's port
	 * @param serverHttpsPort
	 *        the port to use for HTTPS service URLs, or <code>null</code> to use the request's port
	 * @param ecasServletAuthentication
	 *        an optional source of the target URL
	 * @return the service parameter URL (escaped, but not XML encoded)
	 * @see edu.yale.its.tp.cas.client.Util#getService(javax.servlet.http.HttpServletRequest)
	 */
	public static String getService(HttpServletRequest request, String serverName, Integer serverHttpPort,
			Integer serverHttpsPort, EcasServletAuthentication ecasServletAuthentication) {
		// A null scheme means the request's scheme, and a null new context path keeps the
		// request's context path.
		return getService(request, null, serverName, serverHttpPort, serverHttpsPort, null,
				ecasServletAuthentication);
	}

	/**
	 * Constructs an appropriate CAS 1.0 service parameter value, including an encoded return address.<br/>
	 * 
	 * Note : no session will be created/gotten when processing this request!
	 * 
	 * @param request
	 *        the HttpServletRequest
	 * @param scheme
	 *        A URL protocol scheme, "http" or "https"
	 * @param serverName
	 *        the server's name, or <code>null</code> to use the configured server name
	 * @param serverHttpPort
	 *        the port to use for HTTP service URLs, or <code>null</code> to use the request's port
	 * @param serverHttpsPort
	 *        the port to use for HTTPS service URLs, or <code>null</code> to use the request's port
	 * @param newContextPath
	 *        A new context path for the target service
	 * @param ecasServletAuthentication
	 *        an optional source of the target URL
	 * @return the service parameter URL (escaped, but not XML encoded)
	 * @see edu.yale.its.tp.cas.client.Util#getService(javax.servlet.http.HttpServletRequest)
	 */
	public static String getService(HttpServletRequest request, String scheme, String serverName,
			Integer serverHttpPort, Integer serverHttpsPort, String newContextPath,
			EcasServletAuthentication ecasServletAuthentication) {
		// This stays null when there is no authentication object or it cannot supply a URL.
		String targetURL = null;
		if (null != ecasServletAuthentication) {
			try {
				// A ServletException leaves targetURL null, and the service URL is then built from
				// the request.
				targetURL = ecasServletAuthentication.getAbsoluteTargetURLForFormAuthentication(request);
			} catch (ServletException ignore) {
				// no target URL available: fall back to the request URL
			}
		}
		// The server name is resolved here because the overloads below reject a null server name.
		if (null == serverName) {
			serverName = ServerNameResolverFactory.getInstance().getResolver()
					.getConfiguredServerName(request);
		}
		return getService(targetURL, request, scheme, serverName, serverHttpPort, serverHttpsPort,
				newContextPath);
	}

	/**
	 * Constructs an appropriate CAS 1.0 service parameter value, including an encoded return address.<br/>
	 * 
	 * Note : no session will be created/gotten when processing this request!
	 * 
	 * @param targetURL
	 *        A target service URL
	 * @param request
	 *        the HttpServletRequest
	 * @param scheme
	 *        A URL protocol scheme, "http" or "https"
	 * @param serverName
	 *        the server's name
	 * @param serverHttpPort
	 *        the port to use for HTTP service URLs, or <code>null</code> to use the request's port
	 * @param serverHttpsPort
	 *        the port to use for HTTPS service URLs, or <code>null</code> to use the request's port
	 * @param newContextPath
	 *        A new context path for the target service
	 * @return the service parameter URL (escaped, but not XML encoded)
	 * @see edu.yale.its.tp.cas.client.Util#getService(javax.servlet.http.HttpServletRequest)
	 */
	static String getService(String targetURL, HttpServletRequest request, String scheme, String serverName,
			Integer serverHttpPort, Integer serverHttpsPort, String newContextPath) {
		// Callers in this class resolve a null server name before this point.
		if (serverName == null) {
			throw new IllegalArgumentException("name of server is required");
		}
		if (null != targetURL) {
			try {
				// The scheme defaults to the request's scheme for the URL text. The port, however,
				// is computed from the scheme argument as given, so a null scheme means
				// getNeededPort falls back to request.isSecure(). An invalid scheme throws
				// IllegalArgumentException, which is not caught below.
				return getService(targetURL, null == scheme ? request.getScheme() : scheme, serverName,
						getNeededPort(request, scheme, serverHttpPort, serverHttpsPort),
						getRequestContextPath(request), newContextPath);
			} catch (URISyntaxException ignore) {
				// invalid target URL: fall back to the request URL
			}
		}
		return getServiceNoTargetURL(request, scheme, serverName, serverHttpPort, serverHttpsPort,
				newContextPath);
	}

	/**
	 * Constructs an appropriate CAS 1.0 service parameter value, including an encoded return address.<br/>
	 * 
	 * @param request
	 *        the HttpServletRequest
	 * @param scheme
	 *        A URL protocol scheme, "http" or "https"
	 * @param serverName
	 *        the server's name
	 * @param serverHttpPort
	 *        the port to use for HTTP service URLs, or <code>null</code> to use the request's port
	 * @param serverHttpsPort
	 *        the port to use for HTTPS service URLs, or <code>null</code> to use the request's port
	 * @param newContextPath
	 *        An optional new context path for the target application
	 * @return the service parameter URL (escaped, but not XML encoded)
	 * @see edu.yale.its.tp.cas.client.Util#getService(javax.servlet.http.HttpServletRequest)
	 */
	static String getServiceNoTargetURL(HttpServletRequest request, String scheme, String serverName,
			Integer serverHttpPort, Integer serverHttpsPort, String newContextPath) {
		if (serverName == null) {
			throw new IllegalArgumentException("name of server is required");
		}
		// scheme, server and port part of the service URL
		StringBuffer sb = getRequestUrlWithoutPath(request, scheme, serverName, serverHttpPort, serverHttpsPort);
		String requestURI;
		// Only the first occurrence of the request's context path is replaced.
		if (null != newContextPath) {
			String contextPath = getRequestContextPath(request);
			// replace the request's context path in the URI by the new one
			requestURI = replaceContextPath(getRequestURI(request), contextPath, newContextPath);
		} else {
			requestURI = getRequestURI(request);
		}
		// The request URI is appended as the container returns it, which is not decoded.
		sb.append(requestURI);
		String queryString = getRequestQueryString(request);
		if (null != queryString) {
			// remove unwanted parameters from the service's query parameters
			queryString = removeUnwantedQueryStringParameters(queryString);
			// If filtering removes every parameter, the URL ends without a "?".
			if (null != queryString) {
				// append query to 'sb'
				sb.append("?").append(queryString);
			}
		}
		return sb.toString();
	}

	/**
	 * Constructs the full URL of the request: protocol name, server name, optional server port, request
	 * URI and query string.<br/>
	 * 
	 * @param httpRequest
	 *        the HttpServletRequest
	 * @return the request's URL, in a url form like https://app.example/path?query, or <code>null</code>
	 *         if <code>httpRequest</code> is <code>null</code>
	 * @see edu.yale.its.tp.cas.client.Util#getService(javax.servlet.http.HttpServletRequest)
	 */
	public static StringBuffer getRequestUrl(HttpServletRequest httpRequest) {
		StringBuffer sb = null;
		if (null != httpRequest) {
			// This uses the request's own server name and does not filter the query string, so
			// parameters such as the ticket are kept.
			sb = getRequestUrlWithoutPath(httpRequest, httpRequest.getServerName());
			sb.append(getRequestURI(httpRequest));
			String query = getRequestQueryString(httpRequest);
			// An empty query string adds no "?".
			if (null != query && query.length() != 0) {
				sb.append("?").append(query);
			}
		}
		return sb;
	}

	/**
	 * Constructs a url containing only protocol name, server name and optional server port.<br/>
	 * 
	 * @param httpRequest
	 *        the HttpServletRequest
	 * @param serverName
	 *        the server's name, or "ignore" to use the request's server name
	 * @return the request's URL, in a url form like https://app.example .
	 * @see edu.yale.its.tp.cas.client.Util#getService(javax.servlet.http.HttpServletRequest)
	 */
	public static StringBuffer getRequestUrlWithoutPath(HttpServletRequest httpRequest, String serverName) {
		// With no scheme and no configured ports, the scheme comes from request.isSecure() and the
		// port from the real server port.
		return getRequestUrlWithoutPath(httpRequest, null, serverName, null, null);
	}

	/**
	 * Constructs a url containing only protocol name, server name and optional server port.<br/>
	 * 
	 * @param httpRequest
	 *        the HttpServletRequest
	 * @param scheme
	 *        A URL protocol scheme, "http" or "https"
	 * @param serverName
	 *        the server's name, or "ignore" to use the request's server name
	 * @param serverHttpPort
	 *        the port to use for HTTP URLs, or <code>null</code> to use the request's port
	 * @param serverHttpsPort
	 *        the port to use for HTTPS URLs, or <code>null</code> to use the request's port
	 * @return the request's URL, in a url form like https://app.example:8443
	 * @throws IllegalArgumentException
	 *         if <code>scheme</code> is neither "http" nor "https"
	 * @see edu.yale.its.tp.cas.client.Util#getService(javax.servlet.http.HttpServletRequest)
	 */
	public static StringBuffer getRequestUrlWithoutPath(HttpServletRequest httpRequest, String scheme,
			String serverName, Integer serverHttpPort, Integer serverHttpsPort) {
		StringBuffer sb = new StringBuffer();
		// to avoid calling "request.isSecure()" twice
		boolean https = false;
		boolean http = false;
		// Locale.ENGLISH keeps the lower-casing independent of the default locale, so "HTTP"
		// always compares equal to "http". A blank scheme counts as absent and falls back to
		// request.isSecure().
		if (null!=scheme && (scheme=scheme.trim().toLowerCase(Locale.ENGLISH)).length()!=0) {
			if ("https".equals(scheme)) {
				https=true;
			} else if ("http".equals(scheme)) {
				http=true;
			} else {
				throw new IllegalArgumentException("invalid protocol scheme: \""+scheme+"\"");
			}
			sb.append(scheme).append("://");
		} else if (httpRequest.isSecure()) {
			https=true;
			sb.append("https://");
		} else {
			http=true;
			sb.append("http://");
		}
		if ("ignore".equalsIgnoreCase(serverName)) {
			serverName = httpRequest.getServerName();
		}
		sb.append(serverName);
		int neededPort = -1;
		// do not append port information if it has already been specified in the "serverName" parameter
		if (serverName.indexOf(':')==-1) {
			// A configured port applies only to its own scheme. Otherwise the request's real port
			// is used, and getNeededPort(request) decides default-port suppression by
			// request.isSecure(), not by the chosen scheme.
			if (https && null!=serverHttpsPort) {
				neededPort = getNeededPort(true, serverHttpsPort.intValue());
			} else if (http && null!=serverHttpPort) {
				neededPort = getNeededPort(false, serverHttpPort.intValue());
			} else {
				neededPort = getNeededPort(httpRequest);
			}
			if (-1 != neededPort) {
				sb.append(':').append(neededPort);
			}
		}
		return sb;
	}

	/**
	 * Analyzes an HTTP request and returns a {@code StringBuffer} containing its headers, cookies,
	 * properties, request attributes and session attributes.
	 * 
	 * Note : no session will be created when processing this request.
	 * 
	 * @param request
	 *        the HttpServletRequest to analyze
	 * @return the analysis, or <code>null</code> if <code>request</code> is <code>null</code>
	 */
	static StringBuffer analyzeRequest(HttpServletRequest request) {
		// Throwable is caught so that building diagnostics never fails the caller. Whatever was
		// collected before the failure is still returned.
		StringBuffer analysis = null;
		try {
			if (null != request) {
				analysis = new StringBuffer();
				analysis.append(request).append(":\n");
				analysis.append("\t-class: ").append(request.getClass()).append("\n");
				Enumeration enumeration = request.getHeaderNames();
				if (null != enumeration) {
					while (enumeration.hasMoreElements()) {
						String headerName = (String) enumeration.nextElement();
						Enumeration enumHeaderValues = request.getHeaders(headerName);
						while (enumHeaderValues.hasMoreElements()) {
							String value = (String) enumHeaderValues.nextElement();
							analysis.append("\t-Header: ").append(headerName).append(": ").append(value);
							analysis.append("\n");
						}
					}
				}
				Cookie[] cookies = request.getCookies();
				if (null != cookies) {
					for (int i = 0; i < cookies.length; i++) {
						analysis.append("\t-Cookie n?").append(i + 1).append(": ");
						analysis.append(cookies[i].getName()).append("=").append(cookies[i].getValue());
						analysis.append("\n");
					}
				}
				analysis.append("\t-request.getRemoteAddr(): ").append(request.getRemoteAddr()).append("\n");
				analysis.append("\t-request.getRemoteHost(): ").append(request.getRemoteHost()).append("\n");
				analysis.append("\t-request.getRemoteUser(): ").append(request.getRemoteUser()).append("\n");
				analysis.append("\t-request.getProtocol(): ").append(request.getProtocol()).append("\n");
				analysis.append("\t-request.getMethod(): ").append(request.getMethod()).append("\n");
				analysis.append("\t-request.getScheme(): ").append(request.getScheme()).append("\n");
				analysis.append("\t-request.isSecure(): ").append(request.isSecure()).append("\n");
				analysis.append("\t-request.getAuthType()): ").append(request.getAuthType()).append("\n");
				analysis.append("\t-request.getServerName(): ").append(request.getServerName()).append("\n");
				analysis.append("\t-request.getServerPort(): ").append(request.getServerPort()).append("\n");
				// The real port comes from the port resolver and may differ from getServerPort().
				analysis.append("\t-request.get R e a l ServerPort(): ").append(getRealServerPort(request)).append(
						"\n");
				analysis.append("\t-request.getContextPath(): ").append(getRequestContextPath(request)).
					append("\n");
				analysis.append("\t-request.getServletPath(): ").append(getRequestServletPath(request)).
					append("\n");
				analysis.append("\t-request.getPathInfo(): ").append(request.getPathInfo()).append("\n");
				analysis.append("\t-request.getPathTranslated(): ").append(request.getPathTranslated()).
					append("\n");
				analysis.append("\t-request.getRequestURI(): ").append(getRequestURI(request)).append("\n");
				analysis.append("\t-request.getRequestURL(): ").append(request.getRequestURL().toString()).
					append("\n");
				analysis.append("\t-request.getQueryString()): ").append(
						getRequestQueryString(request)).append("\n");
				analysis.append("\t-request.getContentLength(): ").append(request.getContentLength()).append(
						"\n");
				analysis.append("\t-request.getContentType(): ").append(request.getContentType()).append("\n");
				analysis.append("\t-request.getCharacterEncoding()): ").append(
						request.getCharacterEncoding()).append("\n");
				// getExistingSession is used so that the analysis never creates a session.
				analysis.append("\t-request.getSession(false): ").append(
						HttpSessionHandlerStrategy.getInstance().getExistingSession(request)).append("\n");
				analysis.append("\t-request.isRequestedSessionIdFromCookie(): ").append(
						request.isRequestedSessionIdFromCookie()).append("\n");
				analysis.append("\t-request.isRequestedSessionIdFromURL(): ").append(
						request.isRequestedSessionIdFromURL()).append("\n");
				analysis.append("\t-request.isRequestedSessionIdValid(): ").append(
						request.isRequestedSessionIdValid()).append("\n");
				Enumeration requestAttributes = request.getAttributeNames();
				if (null != requestAttributes) {
					while (requestAttributes.hasMoreElements()) {
						String attrKey = (String) requestAttributes.nextElement();
						analysis.append("\t-request attribute: \"").append(attrKey).append("\", value: \"");
						analysis.append(request.getAttribute(attrKey)).append("\"\n");
					}
				}
				HttpSession session = HttpSessionHandlerStrategy.getInstance().getExistingSession(request);
				if (null != session) {
					Enumeration sessionAttributes = session.getAttributeNames();
					if (null != sessionAttributes) {
						while (sessionAttributes.hasMoreElements()) {
							String attrKey = (String) sessionAttributes.nextElement();
							analysis.append("\t-session attribute: \"").append(attrKey).append("\", value: \"");
							analysis.append(session.getAttribute(attrKey)).append("\"\n");
						}
					}
				} else {
					analysis.append("\t-session is null");
				}
			}
		} catch (Throwable th) {
			if (LOG.isErrorEnabled()) {
				// The partial analysis is logged together with the failure.
				LOG.error("analyzeRequest (request: " + request + ") failed: " + analysis, th);
			}
		}
		return analysis;
	}

	/**
	 * Decodes an URL or query string parameter using UTF-8.<br/>
	 * This method catches <code>java.io.UnsupportedEncodingException</code> and rethrows it as a
	 * <code>java.lang.IllegalStateException</code>.
	 * 
	 * @param value
	 *        an URL or query string parameter value, not necessarily in percent-encoded form
	 * @return a UTF-8 decoded string
	 * @throws IllegalStateException
	 *         if <code>UTF-8</code> is not supported
	 */
	private static String decodeUrl(String value) {
		try {
			// The Java platform must support UTF-8, so the catch below is not expected to run.
			return RFC3986PercentCodec.UTF8_PERCENT_CODEC.decode(value);
		} catch (UnsupportedEncodingException ex) {
			IllegalStateException illegalStateException = new IllegalStateException(
					"UTF-8 is not supported! : " + ex);
			ExceptionVersion.initCause(illegalStateException, ex);
			throw illegalStateException;
		}
	}

	/**
	 * Removes all key-value pairs in a query string whose decoded form starts with the given parameter
	 * name followed by "=".
	 * 
	 * Matching is case-sensitive.
	 * 
	 * @param queryString
	 *        A query string
	 * @param parameter
	 *        The name of a query string parameter to be removed
	 * @return A new query string or <code>null</code>, if no key-value pair remains
	 */
	public static String removeQueryStringParameter(String queryString, String parameter) {
		// StringTokenizer skips empty tokens, so "a=1&&b=2&" comes back as "a=1&b=2". A null query
		// string would fail here, so callers check for null first.
		StringTokenizer tokenizer = new StringTokenizer(queryString, "&");
		StringBuilder query = new StringBuilder();
		// The trailing "=" keeps longer names from matching. "ticket" removes "ticket=ST-1" but
		// keeps "tickets=2", and it also keeps a bare "ticket" with no value.
		String exclPattern = parameter + "=";
		while (tokenizer.hasMoreElements()) {
			String rawParamKeyValue = tokenizer.nextToken();
			// match against the decoded form, but keep the raw form in the result
			String paramKeyValue = decodeUrl(rawParamKeyValue);
			// case-sensitive matching
			if (!paramKeyValue.startsWith(exclPattern)) {
				query.append(rawParamKeyValue).append("&");
			}
		}
		// The method returns null, not "", when every pair is removed. Callers rely on that to
		// leave out the "?".
		if (query.length() > 0) {
			// remove a terminating "&"
			return query.substring(0, query.length() - 1);
		}
		return null;
	}

	/**
	 * Removes all key-value pairs in a query string whose decoded form starts with any of the given
	 * parameter names followed by "=".
	 * 
	 * Matching is case-sensitive.
	 * 
	 * @param queryString
	 *        A query string
	 * @param parameters
	 *        A list of query string parameter names
	 * @return A new query string or <code>null</code>, if no key-value pair remains
	 */
	public static String removeQueryStringParameters(String queryString, String[] parameters) {
		StringTokenizer tokenizer = new StringTokenizer(queryString, "&");
		StringBuilder query = new StringBuilder();
		while (tokenizer.hasMoreElements()) {
			String rawParamKeyValue = tokenizer.nextToken();
			// match against the decoded form, but keep the raw form in the result
			String paramKeyValue = decodeUrl(rawParamKeyValue);
			boolean append = true;
			// The loop stops at the first matching name.
			for (int i = 0; append && i < parameters.length; i++) {
				String exclPattern = parameters[i] + "=";
				// case-sensitive matching
				if (paramKeyValue.startsWith(exclPattern)) {
					append = false;
				}
			}
			if (append) {
				query.append(rawParamKeyValue).append("&");
			}
		}
		if (query.length() > 0) {
			// remove a terminating "&"
			return query.substring(0, query.length() - 1);
		}
		return null;
	}

	/**
	 * Removes the query string parameters listed in {@link #REMOVED_QUERY_STRING_ATTRIBUTES} from a
	 * service URL's query string.
	 * 
	 * @param queryString
	 *        A query string
	 * @return A new query string or <code>null</code>, if no key-value pair remains
	 */
	public static String removeUnwantedQueryStringParameters(String queryString) {
		return removeQueryStringParameters(queryString, REMOVED_QUERY_STRING_ATTRIBUTES);
	}

	/**
	 * Returns the decoded value of the last key-value pair, in the query string of the URL (after
	 * its first "?"), whose decoded key is the given parameter name.
	 * 
	 * @param requestedURL
	 *        An URL, or a query string preceded by "?"
	 * @param parameterName
	 *        The name of a query string parameter
	 * @return The value (empty for a key without "="), or <code>null</code> if there is none
	 */
	public static String getParameterFromRawQueryString(String requestedURL, String parameterName) {
		String value = null;
		int qm = requestedURL.indexOf('?');
		if (qm != -1) {
			StringTokenizer tokenizer = new StringTokenizer(requestedURL.substring(qm + 1), "&");
			while (tokenizer.hasMoreTokens()) {
				String rawParamKeyValue = tokenizer.nextToken();
				int eq = rawParamKeyValue.indexOf('=');
				if (parameterName.equals(decodeUrl(eq == -1 ? rawParamKeyValue : rawParamKeyValue.substring(0, eq)))) {
					value = eq == -1 ? "" : decodeUrl(rawParamKeyValue.substring(eq + 1));
				}
			}
		}
		return value;
	}

	/**
	 * Returns the server port through which the request was actually received, as determined by the
	 * server port resolver for this request.
	 * 
	 * @param request
	 *        the HttpServletRequest
	 * @return The <i>actual</i> server port
	 */
	public static int getRealServerPort(HttpServletRequest request) {
		// The resolver is chosen per request.
		return ServerPortResolverFactory.getServerPortResolver(request).getRealServerPort(request);
	}

	/**
	 * Calculates the port to include in a service/request URL: non-secure non-80 or secure non-443
	 * 
	 * @param secured
	 *        Whether the URL uses HTTPS
	 * @param port
	 *        The port number used by the server
	 * @return the port, or -1 if it is the default port for the scheme
	 */
	static int getNeededPort(boolean secured, int port) {
		// && binds tighter than ||. For example, (true, 443) gives -1, (true, 80) gives 80, and
		// (false, 8080) gives 8080.
		if (secured && port == 443 || !secured && port == 80) {
			return -1;
		}
		return port;
	}

	/**
	 * Calculates the port to include in a service/request URL: non-secure non-80 or secure non-443
	 */
	static int getNeededPort(HttpServletRequest request) {
		// The default port is judged by request.isSecure(), so an insecure request on 443 keeps
		// ":443".
		return getNeededPort(request.isSecure(), getRealServerPort(request));
	}

	static int getNeededPort(HttpServletRequest request, String scheme, Integer serverHttpPort,
			Integer serverHttpsPort) {
		// to avoid calling "request.isSecure()" twice
		boolean https = false;
		boolean http = false;
		// Unlike getRequestUrlWithoutPath, a blank scheme is not treated as absent here. It is
		// rejected with IllegalArgumentException.
		if (null != scheme) {
			scheme = scheme.trim().toLowerCase(Locale.ENGLISH);
			if ("https".equals(scheme)) {
				https = true;
			} else if ("http".equals(scheme)) {
				http = true;
			} else {
				throw new IllegalArgumentException("invalid protocol scheme: \"" + scheme + "\"");
			}
		} else if (request.isSecure()) {
			https = true;
		} else {
			http = true;
		}
		// Each configured port applies only when its scheme is selected. Otherwise the request's
		// real port is used.
		if (https && null != serverHttpsPort) {
			return getNeededPort(true, serverHttpsPort.intValue());
		} else if (http && null != serverHttpPort) {
			return getNeededPort(false, serverHttpPort.intValue());
		} else {
			return getNeededPort(request);
		}
	}
}
