/*
 * Works out the end-user service URL for login through a two-step browser exchange. A first
 * request gets an HTML form page and a separate script. A later request that carries the wysiwyg
 * URL parameter supplies the URL. When a session is available, that return request must carry an
 * HMAC of the session id and a one-time transaction id stored in the session before the URL is
 * accepted. An accepted URL is cached as a request attribute, a session attribute and a Base64
 * cookie. getService reads these back, consulting the cookie only when no session can be created,
 * before falling back to the authentication's form target or the superclass default.
 */
package eu.zalsatro.digit.ecas.client.resolver.service;

import eu.zalsatro.digit.ecas.client.EcasUtil;
import eu.zalsatro.digit.ecas.client.TimingIndependentComparator;
import eu.zalsatro.digit.ecas.client.authentication.EcasServletAuthentication;
import eu.zalsatro.digit.ecas.client.configuration.ConfigurationDependent;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;
import eu.zalsatro.digit.ecas.client.constants.RequestConstant;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.ExceptionVersion;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;
import eu.zalsatro.digit.ecas.client.resolver.session.HttpSessionHandlerStrategy;
import eu.zalsatro.digit.ecas.client.resolver.session.SessionCreationRuntimeException;
import eu.zalsatro.digit.ecas.client.session.CookieHelper;
import eu.zalsatro.digit.ecas.util.commons.io.InputStreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import sun.misc.BASE64Decoder;

/**
 * All fields declared here are static, so serializing an instance carries no cached service; the
 * cached values live in the request, the session and a cookie.
 */
public final class ReverseProxyAwareServiceResolver extends AbstractStatefulServiceResolver implements ServiceResolver,
        InteractiveServiceResolver, ConfigurationDependent, Serializable {
    /**
	 * default encoding, used to encode text
	 */
	public static final String DEFAULT_ENCODING = "UTF-8";

	/**
	 * Ends each hidden input line that getWysiwygServiceFormHtml writes.
	 */
	public static final String HTTP_CRLF = "\r\n";

	private static final long serialVersionUID = 7684516617776900949L;

	/**
	 * Shared by the static key generation and getRandomUniqueString, which also uses it as the
	 * lock guarding sequence.
	 */
	private static final SecureRandom SECURE_RANDOM = new SecureRandom();

	/**
	 * Prefix of the per-context cookie name built by getCookieName.
	 */
	private static final String FALLBACK_COOKIE_NAME = "ecdecw";

	/**
	 * A submitted URL starting with this marker has the marker removed and every whitespace
	 * character after it dropped by invertAntiProxyHtmlRewrite.
	 */
	private static final String APHRW_PREFIX = "{aphrw}";

	private static final String WYSIWYG_FORM_HTML = "ReverseProxyAwareServiceResolver.html";

	private static final String WYSIWYG_FORM_JS = "ReverseProxyAwareServiceResolver.min.js";

	/**
	 * The placeholders from here to TX_ID_VALUE_PLACE_HOLDER, plus SESSION_TRACKING_PLACE_HOLDER,
	 * are substituted in the HTML template by getWysiwygServiceFormHtml.
	 */
	private static final String SERVICE_URL_PLACE_HOLDER = "${SERVICE_URL}";

	private static final String CLONED_PARAMS_PLACE_HOLDER = "${CLONED_PARAMS}";

	private static final String JS_URL_PLACE_HOLDER = "${JS_URL}";

	private static final String TX_ID_NAME_PLACE_HOLDER = "${TX_ID_NAME}";

	private static final String TX_ID_VALUE_PLACE_HOLDER = "${TX_ID_VALUE}";

	/**
	 * Both resources are read during class initialization, so a missing file makes the class
	 * itself fail to initialize rather than failing on a single request.
	 */
	private static final String WYSIWYG_SERVICE_FORM_HTML_TEMPLATE = getWysiwygServiceFormFile(WYSIWYG_FORM_HTML);

	private static final String WYSIWYG_SERVICE_FORM_JS = getWysiwygServiceFormFile(WYSIWYG_FORM_JS);

	/**
	 * Request parameter whose presence alone makes getServiceForLogin return the script;
	 * writeHtmlFormResponse gives it the value "js" in the script URL.
	 */
	private static final String WYSIWYG_JS = "eu.zalsatro.digit.ecas.client.wysiwygJs";

	private static final String SESSION_TRACKING_PLACE_HOLDER = "${SESSION_TRACKING}";

	private static final Logger LOG = ClientFactory.getInstance().getLogger(ReverseProxyAwareServiceResolver.class);

	/**
	 * HMAC key for session tracking, filled with random bytes once per class load, so tracking
	 * values computed under an earlier load do not verify.
	 */
	private static final byte[] SECRET_IDENTIFIER = new byte[128];

	/**
	 * Parameter names that are never copied into the generated form as hidden inputs.
	 */
	private static final Set RESERVED_PARAMETER_NAMES;

	/**
	 * Incremented under the SECURE_RANDOM lock, so each string from getRandomUniqueString has a
	 * distinct numeric prefix within this class load.
	 */
	private static long sequence = 0L;

	static {
		// Static initializers run in textual order, so SECURE_RANDOM is already constructed when
		// the key is filled here.
		SECURE_RANDOM.nextBytes(SECRET_IDENTIFIER);

		Set reservedParameterNames = new HashSet();
		reservedParameterNames.add(RequestConstant.WYSIWYG_URL.toString());
		reservedParameterNames.add(RequestConstant.IGNORE_RE_SUBMIT_POST.toString());
		reservedParameterNames.add(RequestConstant.IGNORE_GATEWAY.toString());
		reservedParameterNames.add(RequestConstant.SESSION_TRACKING.toString());

		RESERVED_PARAMETER_NAMES = Collections.unmodifiableSet(reservedParameterNames);
	}

	/**
	 * Reads a resource from this class's package as a UTF-8 string. A missing resource or a read
	 * error becomes an IllegalStateException, with the I/O error kept as its cause. The stream is
	 * closed in every case, and errors while closing are ignored.
	 */
	private static String getWysiwygServiceFormFile(final String fileName) {
		InputStream stream = null;
		try {
			final Class thisClass = ReverseProxyAwareServiceResolver.class;

			// Resolves next to this class, e.g.
			// "/eu/zalsatro/digit/ecas/client/resolver/service/ReverseProxyAwareServiceResolver.html".
			stream = thisClass.getResourceAsStream('/' + thisClass.getPackage().getName().replace('.', '/') + '/'
					+ fileName);
			if (null == stream) {
				throw new IllegalStateException("Unable to load \"" + fileName + "\": not found in "
						+ thisClass.getClassLoader());
			}

			return InputStreamUtil.readFullyAsString(stream, DEFAULT_ENCODING, 4096);
		} catch (IOException ex) {
			final IllegalStateException ise = new IllegalStateException("Unable to load \"" + fileName + '\"');
            ExceptionVersion.initCause(ise, ex);
			throw ise;
		} finally {
			if (null != stream) {
				try {
					stream.close();
				} catch (IOException ex) {
					/* ignore it */
				}
			}
		}
	}

	public static String invertAntiProxyHtmlRewrite(final String obfuscatedService) {
		if (obfuscatedService.startsWith(APHRW_PREFIX)) {
			final int prefixLength = APHRW_PREFIX.length();
			final int length = obfuscatedService.length();
			if (length <= prefixLength) {
				return "";
			}

			// Sized to the whole input, so there is room even when nothing is dropped; only the
			// first resultLength characters are used.
			final char[] result = new char[length];
			int resultLength = 0;

			for (int i = prefixLength; i < length; i++) {
				final char ch = obfuscatedService.charAt(i);
				if (!Character.isWhitespace(ch)) {
					result[resultLength++] = ch;
				}
			}

			return String.valueOf(result, 0, resultLength);
		} else {
			return obfuscatedService;
		}
	}

	/**
	 * Rejected because clearing state also removes the cookie, and that needs the response.
	 */
	public void clearState(final HttpServletRequest request) {
		throw new UnsupportedOperationException("clearState(HttpServletRequest) is not supported, use "
				+ "clearState(HttpServletRequest,HttpServletResponse) instead");
	}

	/**
	 * Drops the session copy only when a session already exists, but always removes the cookie
	 * copy. The request attribute is left as it is.
	 */
	public void clearState(final HttpServletRequest request, final HttpServletResponse response) {
		final HttpSession session = HttpSessionHandlerStrategy.getInstance().getExistingSession(request);

		if (null != session) {
			session.removeAttribute(RequestConstant.WYSIWYG_URL.toString());
		}

		CookieHelper.removeCookie(request, response, getCookieName(request));
	}

	/**
	 * Gives the 32-byte HMAC-SHA256 of the session id's UTF-8 bytes under SECRET_IDENTIFIER. The
	 * same session therefore always maps to the same bytes during one class load. Each checked
	 * exception is wrapped into an IllegalStateException that keeps it as the cause.
	 */
	private byte[] computeSessionTracking(final HttpSession existingSession) {
		try {
			final byte[] existingId = existingSession.getId().getBytes(DEFAULT_ENCODING);
            final String macAlgorithm = "HmacSHA256";
            final Mac mac = Mac.getInstance(macAlgorithm);

			mac.init(new SecretKeySpec(SECRET_IDENTIFIER, macAlgorithm));

			return mac.doFinal(existingId);
		} catch (final UnsupportedEncodingException uee) {
			final IllegalStateException ise = new IllegalStateException(uee.toString());
            ExceptionVersion.initCause(ise, uee);
			throw ise;
		} catch (final NoSuchAlgorithmException nsae) {
			final IllegalStateException ise = new IllegalStateException(nsae.toString());
            ExceptionVersion.initCause(ise, nsae);
			throw ise;
		} catch (final InvalidKeyException ike) {
			final IllegalStateException ise = new IllegalStateException(ike.toString());
            ExceptionVersion.initCause(ise, ike);
			throw ise;
		}
	}

	private void debugService(final String targetURL, final String source) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("retrieved in " + source + ": end-user service \"" + targetURL + "\"");
		}
	}

	/**
	 * Reads the request attribute first, then the session attribute. Reading the session calls
	 * getOrCreateSession, which may create a session as a side effect. The cookie is read only
	 * when session creation throws. Values that CookieHelper.isDisabled flags are ignored, and a
	 * Base64 decode error also gives null.
	 */
	private String getCachedService(final HttpServletRequest request) {
		// try first to get the wysiwyg service from the request

		String targetURL = (String) request.getAttribute(RequestConstant.WYSIWYG_URL.toString());
		if (null != targetURL) {
			debugService(targetURL, "request attribute");
			return targetURL;
		}

		// then try to get it from the session

		try {
			final HttpSession session = HttpSessionHandlerStrategy.getInstance().getOrCreateSession(request);

			targetURL = (String) session.getAttribute(RequestConstant.WYSIWYG_URL.toString());
			if (null != targetURL) {
				debugService(targetURL, "session attribute");
				return targetURL;
			}
		} catch (SessionCreationRuntimeException sce) {
			/* try now from cookie */
			final String cookieValue = CookieHelper.getCookieValue(request, getCookieName(request));
			if (null != cookieValue) {
				if (!CookieHelper.isDisabled(cookieValue)) {
					try {
						final byte bytes[] = (new BASE64Decoder()).decodeBuffer(cookieValue);
						targetURL = new String(bytes, DEFAULT_ENCODING);
						debugService(targetURL, "cookie");
						return targetURL;
					} catch (IOException ignore) {
					}
				}
			}
		}

		return null;
	}

	/**
	 * Turns a context path of "/app" into the name FALLBACK_COOKIE_NAME + "__app". For the root
	 * context "", the name is the prefix followed by a single "_".
	 */
	private String getCookieName(final HttpServletRequest request) {
		String contextPath = request.getContextPath();
		// cookie name cannot contain "/"
		contextPath = contextPath.replace('/', '_');

		return FALLBACK_COOKIE_NAME + '_' + contextPath;
	}

	/**
	 * Produces "<sequence>-<Base64 of random bytes>", for example "1-" followed by the encoding on
	 * the first call. The counter and the random bytes are taken under one lock.
	 */
	private String getRandomUniqueString(final int numberOfBytes) {
		final byte bytes[] = new byte[numberOfBytes];
		final long current;

		synchronized (SECURE_RANDOM) {
			SECURE_RANDOM.nextBytes(bytes);
			current = ++sequence;
		}

		return current + "-" + EcasUtil.encodeInBase64(bytes);
	}

	/**
	 * Tries the cached copies first. If none is found, it tries the form authentication's stored
	 * target, ignoring a ServletException from that call. As a last step it uses the superclass
	 * default.
	 */
	public String getService(final HttpServletRequest request, final EcasConfigurationIntf configuration,
			final EcasServletAuthentication ecasServletAuthentication) {
		String targetURL = getCachedService(request);

		if (null == targetURL) {
			// check if login occurs during ECAS 2 basic authentication
			if (null != ecasServletAuthentication) {
				try {
					targetURL = ecasServletAuthentication.getAbsoluteTargetURLForFormAuthentication(request);
				} catch (ServletException ignore) {
					/* fall back to the default service below */
				}
			}
			if (null == targetURL) {
				/* if WYSIWYG fails, use default service */
				targetURL = super.getService(request, configuration, ecasServletAuthentication);
			}
		}
		return targetURL;
	}

	/**
	 * Returns the service for login.
	 * 
	 * @param request
	 *            the HTTP request
	 * @param response
	 *            the HTTP response
	 * @return the service sent back by the javascript, or null when a response
	 *         has been written instead
	 * @throws ServletException
	 *             in case of error
	 */
	public String getServiceForLogin(final HttpServletRequest request, final HttpServletResponse response)
			throws IOException, ServletException {

		// check if JS has sent anything back

		final String wysiwygUrl = request.getParameter(RequestConstant.WYSIWYG_URL.toString());
		// A posted-back URL takes priority over the script and form branches.
		if (null != wysiwygUrl) {
			return processWysiwygUrlParameter(request, response, wysiwygUrl);
		}

		// check if JS is being requested from an dumb browser

		final String wysiwygJs = request.getParameter(WYSIWYG_JS);
		// Only the presence of the parameter matters. The script is served by its own request
		// because the policy in setResponseHeaders allows only same-origin script sources.
		if (null != wysiwygJs) {
			writeJavaScriptResponse(response);
			return null;
		}

		// send back the response by default

		writeHtmlFormResponse(request, response);
		// Any other request receives the form page, and the caller gets null because the response
		// is already written.
		return null;
	}

	/**
	 * Delegates to the single-argument getService; the response is not used here.
	 */
	public String getServiceForValidation(final HttpServletRequest request, final HttpServletResponse response)
			throws IOException, ServletException {
		return getService(request);
	}

	/**
	 * Fills the placeholders in a fixed order. The location and jsUrl arrive already HTML-filtered
	 * from the caller, while the transaction id and tracking values are inserted as given. Each
	 * parameter value becomes its own hidden input, so {"a":["1","2"]} yields two inputs named
	 * "a". Reserved names, transaction-id names and, when removeTicket is set, the ticket are
	 * skipped.
	 */
	String getWysiwygServiceFormHtml(final String location, final Map parameterMap, final boolean removeTicket,
			final String jsUrl, final String txIdName, final String txIdValue, final String sessionTrackingValue) {
		final String step1 = EcasUtil.replace(WYSIWYG_SERVICE_FORM_HTML_TEMPLATE, SERVICE_URL_PLACE_HOLDER, location,
				-1);
		final String step2 = EcasUtil.replace(step1, JS_URL_PLACE_HOLDER, jsUrl, -1);
		final String step3 = EcasUtil.replace(step2, TX_ID_NAME_PLACE_HOLDER, txIdName, -1);
		final String step4 = EcasUtil.replace(step3, TX_ID_VALUE_PLACE_HOLDER, txIdValue, -1);
		final String step5 = EcasUtil.replace(step4, SESSION_TRACKING_PLACE_HOLDER, sessionTrackingValue, -1);

		// With an empty map no empty ticket input is added, even when removeTicket is true.
		if (parameterMap.isEmpty()) {
			return EcasUtil.replace(step5, CLONED_PARAMS_PLACE_HOLDER, "", -1);
		}

		final StringBuffer clonedParametersBuff = new StringBuffer(128);

		for (Iterator it = parameterMap.entrySet().iterator(); it.hasNext();) {
			final Map.Entry entry = (Map.Entry) it.next();
			final String parameterName = (String) entry.getKey();

			if (RESERVED_PARAMETER_NAMES.contains(parameterName) || isTransactionIdParam(parameterName)
					|| (removeTicket && RequestConstant.TICKET.toString().equals(parameterName))) {
				/* reserved and transaction id parameters are not cloned */

				continue;
			}

			final String[] parameterValues = (String[]) entry.getValue();
			for (int i = 0; i < parameterValues.length; i++) {
				clonedParametersBuff.append("<input type=\"hidden\" name=\"");
				clonedParametersBuff.append(EcasUtil.filterHtml(parameterName));
				clonedParametersBuff.append("\" value=\"");
				clonedParametersBuff.append(EcasUtil.filterHtml(parameterValues[i]));
				clonedParametersBuff.append("\" />").append(HTTP_CRLF);
			}
		}

		// Adds one ticket input with an empty value in place of the skipped one.
		if (removeTicket) {
			clonedParametersBuff.append("<input type=\"hidden\" name=\"");
			clonedParametersBuff.append(RequestConstant.TICKET.toString());
			clonedParametersBuff.append("\" value=\"\" />" + HTTP_CRLF);
		}

		return EcasUtil.replace(step5, CLONED_PARAMS_PLACE_HOLDER, clonedParametersBuff.toString(), -1);
	}

	/**
	 * A null or blank value gives false. A value that is not valid Base64 throws an
	 * IllegalStateException instead of returning false. Otherwise the decoded bytes are compared
	 * with the HMAC recomputed for the given session.
	 */
	private boolean isExpectedSession(final HttpSession existingSession, String sessionTracking) {
		if ((null == sessionTracking) || ((sessionTracking = sessionTracking.trim()).length() == 0)) {
			return false;
		}

		final byte submittedBytes[];

		try {
			submittedBytes = EcasUtil.decodeFromBase64(sessionTracking);
		} catch (final IOException ioe) {
			final IllegalStateException ise = new IllegalStateException(ioe.toString());
            ExceptionVersion.initCause(ise, ioe);
			throw ise;
		}

		final byte expectedBytes[] = computeSessionTracking(existingSession);

		return TimingIndependentComparator.equals(expectedBytes, submittedBytes);
	}

	private boolean isTransactionIdParam(final String paramName) {
		// A prefix match, so generated names such as TRANSACTION_ID + ".1-…" are recognised.
		return null != paramName && paramName.startsWith(RequestConstant.TRANSACTION_ID.toString());
	}

	/**
	 * Takes the first matching parameter in the map's iteration order that has a value, and uses
	 * its last value. It then compares that value with the session attribute of the same name.
	 */
	private boolean isTransactionIdValid(final HttpSession existingSession, final HttpServletRequest request) {
		String txIdParamName = null;
		String txIdParamValue = null;

		for (final Iterator i = request.getParameterMap().entrySet().iterator(); i.hasNext();) {
			final Map.Entry entry = (Map.Entry) i.next();
			final String paramName = (String) entry.getKey();
			if (!isTransactionIdParam(paramName)) {
				continue;
			}

			final String[] paramValues = (String[]) entry.getValue();
			if ((null != paramValues) && (paramValues.length > 0)) {
				txIdParamName = paramName;
				txIdParamValue = paramValues[paramValues.length - 1];
				break;
			}
		}

		if (null == txIdParamName) {
			return false;
		}

		final String storedTxId = (String) existingSession.getAttribute(txIdParamName);
		if (null == storedTxId) {
			return false;
		}

		// Removed before comparing, so a stored id can be used at most once, whether or not the
		// values match.
		existingSession.removeAttribute(txIdParamName);

		return storedTxId.equals(txIdParamValue);
	}

	private String processWysiwygUrlParameter(final HttpServletRequest request, final HttpServletResponse response,
			final String wysiwygUrl) throws ServletException, IOException {
		String service = invertAntiProxyHtmlRewrite(wysiwygUrl);

		validateService(service);

		final int idx = service.indexOf('?');
		if (idx != -1) {
			String query = service.substring(idx + 1);
			query = EcasUtil.removeUnwantedQueryStringParameters(query);
			service = service.substring(0, idx);
			if ((null != query) && (query.trim().length() > 0)) {
				service = service + '?' + query;
			}
		}

		try {
			final HttpSession session = HttpSessionHandlerStrategy.getInstance().getOrCreateSession(request);

			final String sessionTracking = request.getParameter(RequestConstant.SESSION_TRACKING.toString());

			if (!isExpectedSession(session, sessionTracking)) {
				// A fresh form page, with a new transaction id and tracking value, is sent instead
				// of failing.
				writeHtmlFormResponse(request, response);
				return null;
			}

			if (!isTransactionIdValid(session, request)) {
				response.sendError(HttpServletResponse.SC_FORBIDDEN);
				response.flushBuffer();
				return null;
			}

			session.setAttribute(RequestConstant.WYSIWYG_URL.toString(), service);
		} catch (SessionCreationRuntimeException sce) {
			/* we skip second entry caching */
		}

		if (null != getEcasServletAuthentication()) {
			// stores the requested URL in order to get it back in case of
			// redirect from ECAS 2 basic authentication
			getEcasServletAuthentication().setAbsoluteTargetURLForFormAuthentication(request, service);
		}

		request.setAttribute(RequestConstant.WYSIWYG_URL.toString(), service);
		// The cookie copy is what getCachedService falls back on when sessions cannot be created.
		CookieHelper.addCookie(request, response, getCookieName(request), EcasUtil.encodeInBase64(service
				.getBytes(DEFAULT_ENCODING)));

		if (LOG.isDebugEnabled()) {
			LOG.debug("received via javascript: end-user service \"" + service + "\"");
		}

		return service;
	}

	/**
	 * Marks the page as not cacheable and sends the same content security policy under three
	 * header names. That policy allows scripts only from the same origin, which rules out inline
	 * script in the form page.
	 */
	private void setResponseHeaders(final HttpServletResponse response) {
		response.setStatus(HttpServletResponse.SC_OK, "ECAS Authentication Required");
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-cache,no-store,must-revalidate");
		response.setDateHeader("Expires", -1L);

		final String contentSecurityPolicy = "default-src 'none'; connect-src 'self'; script-src 'self'";
		response.setHeader("X-Webkit-CSP", contentSecurityPolicy); /* for Chrome, webkit browsers */
		response.setHeader("X-Content-Security-Policy", contentSecurityPolicy);
		response.setHeader("Content-Security-Policy", contentSecurityPolicy);

		response.setHeader("X-XSS-Protection", "1; mode=block");
		response.setHeader("X-Content-Type-Options", "nosniff");
	}

	private void validateService(final String service) throws ServletException {
		if (!(service.startsWith("http://") || service.startsWith("https://")) || (service.indexOf('\r') != -1)
				|| (service.indexOf('\n') != -1) || (service.indexOf('<') != -1) || (service.indexOf('>') != -1)
				|| (service.indexOf('\"') != -1) || (service.indexOf('\'') != -1)) {
			if (LOG.isErrorEnabled()) {
				LOG.error("received via javascript INVALID end-user service: (filtered) = \""
						+ EcasUtil.filterHtml(service) + "\"");
			}

			throw new ServletException("Invalid service");
		}

		try {
			new URL(service);

			final Class uriClass = Class.forName("java.net.URI");
			final Constructor uriConstructor = uriClass.getConstructor(new Class[] { String.class });
			uriConstructor.newInstance(new Object[] { service });
		} catch (final MalformedURLException muree) {
			if (LOG.isErrorEnabled()) {
				LOG.error("received via javascript INVALID end-user service: (filtered) = \""
						+ EcasUtil.filterHtml(service) + "\"");
			}

			throw new ServletException("Invalid service");
		} catch (final ClassNotFoundException ignore) { // java.net.URI not available
		} catch (final NoSuchMethodException nsme) { // java.net.URI or String don't
			// implement the (String str)
			// constructor properly
			throw new IllegalStateException("The public URI(String str) constructor does not exist in java.net.URI");
		} catch (final InvocationTargetException iee) // java.net.URI's constructor
		// has thrown a URISyntaxException
		{
			if (LOG.isErrorEnabled()) {
				LOG.error("received via javascript INVALID end-user service: (filtered) = \""
						+ EcasUtil.filterHtml(service) + "\"");
			}

			throw new ServletException("Invalid service");
		} catch (final InstantiationException iee) { // java.net.URI is an abstract
			// class
			throw new IllegalStateException("The java.net.URI class is abstract");
		} catch (final IllegalAccessException iae) { // java.net.URI's needs to be public
			throw new IllegalStateException("The URI(String str) constructor is not public in java.net.URI");
		}
	}

	private void writeHtmlFormResponse(final HttpServletRequest request, final HttpServletResponse response)
			throws IOException {
		setResponseHeaders(response);
		// The header and content type are set before getWriter, since a charset set after the
		// writer is obtained is not applied.
		response.setContentType("text/html; charset=" + DEFAULT_ENCODING.toLowerCase(Locale.ENGLISH));

		final String location = super.getService(request, getConfiguration(), getEcasServletAuthentication());
		final PrintWriter writer = response.getWriter();

		final String contentType = request.getContentType();
		final Map parameterMap;

		// Body parameters are cloned only for URL-encoded form posts. For other requests the query
		// parameters reach the page through jsUrl instead.
		if ((null != contentType)
				&& contentType.trim().toLowerCase(Locale.ENGLISH)
						.startsWith("application/x-www-form-urlencoded")) {
			parameterMap = request.getParameterMap();
		} else {
			parameterMap = Collections.EMPTY_MAP;
		}

		/*
		 * we don't put the ticket because: 1) it is supposed to have been
		 * consumed 2) the presence of a request parameter "ticket" triggers the
		 * authentication process
		 */

		final boolean removeTicket = null != request.getParameter(RequestConstant.TICKET.toString());

		final String escapedLocation = EcasUtil.filterHtml(location);
		// A new random name per page lets several form pages in one session each keep their own
		// stored value.
		final String txIdName = RequestConstant.TRANSACTION_ID.toString() + '.' + getRandomUniqueString(12);
		final String txIdValue = "CTX-" + getRandomUniqueString(66);

		final String sessionTrackingValue;

		try {
			final HttpSession session = HttpSessionHandlerStrategy.getInstance().getOrCreateSession(request);
			session.setAttribute(txIdName, txIdValue);

			/*
			 * we encode the session ID into the generated HTML page to
			 * mitigate session hijacking/tampering
			 */

			sessionTrackingValue = EcasUtil.encodeInBase64(computeSessionTracking(session));
		} catch (final SessionCreationRuntimeException sce) {
			// Unlike processWysiwygUrlParameter, this path needs a session, so a creation failure
			// surfaces as an IOException that keeps the original as its cause.
			final IOException ioException = new IOException(sce.toString());
            ExceptionVersion.initCause(ioException, sce);
			throw ioException;
		}

		/*
		 * we pass to the javascript the query string so that it can put back
		 * every query parameter which is not "ticket"
		 */

		String queryString = request.getQueryString();
		// No query gives "?eu.zalsatro.digit.ecas.client.wysiwygJs=js", and "a=1" gives
		// "?a=1&eu.zalsatro.digit.ecas.client.wysiwygJs=js". The whole string is HTML-filtered because
		// it goes into the page.
		if ((null == queryString) || (queryString.trim().length() == 0)) {
			queryString = "?";
		} else {
			queryString = "?" + queryString + "&";
		}

		final String jsUrl = EcasUtil.filterHtml(queryString + WYSIWYG_JS + "=js");

		writer.write(getWysiwygServiceFormHtml(escapedLocation, parameterMap, removeTicket, jsUrl, txIdName, txIdValue,
				sessionTrackingValue));

		// Commits the page so nothing further is written to this response.
		response.flushBuffer();
	}

	/**
	 * Serves the script text loaded at class initialization, with the same cache and policy
	 * headers as the form page.
	 */
	private void writeJavaScriptResponse(final HttpServletResponse response) throws IOException {
		setResponseHeaders(response);
		response.setContentType("application/javascript; charset=" + DEFAULT_ENCODING.toLowerCase(Locale.ENGLISH));

		final PrintWriter writer = response.getWriter();
		writer.write(WYSIWYG_SERVICE_FORM_JS);
		response.flushBuffer();
	}
}
