package eu.zalsatro.digit.ecas.client.resolver.service;

import eu.zalsatro.digit.ecas.client.EcasUtil;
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
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This {@link StatefulServiceResolver service-resolver} determines the
 * end-user service URL as seen by the browser.
 * <p>
 * On login, an HTML form is sent to the browser which posts back the service
 * URL (possibly encoded with the Anti-Proxy HTML Rewrite). The received
 * service is validated and stored in the request, the HTTP session and a
 * cookie.
 * </p><p>
 * When resolving, the request attribute is consulted first, then the HTTP
 * session (or the cookie if no session can be created), then the
 * form-authentication target URL; otherwise the service URL is calculated
 * from the current HTTP request.
 * </p>
 */
public final class ReverseProxyAwareServiceResolver extends AbstractStatefulServiceResolver implements ServiceResolver, 
		InteractiveServiceResolver, ConfigurationDependent, Serializable {

	static Class reverseProxyAwareServiceResolverClass;
	static Class stringClass;
	private static final long serialVersionUID = 7684516617776900949L;
	public static final String DEFAULT_ENCODING = "UTF-8";
	public static final String HTTP_CRLF = "\r\n";

	private static final String FALLBACK_COOKIE_NAME = "ecdecw";
	private static final String APHRW_PREFIX = "{aphrw}";
	private static final String WYSIWYG_FORM_HTML = "ReverseProxyAwareServiceResolver.html";
	private static final String SERVICE_URL_PLACE_HOLDER = "${SERVICE_URL}";
	private static final String CLONED_PARAMS_PLACE_HOLDER = "${CLONED_PARAMS}";
	private static final String WYSIWYG_SERVICE_FORM_HTML_TEMPLATE = getWysiwygServiceFormHtmlTemplate();

	private final static Logger LOG = ClientFactory.getInstance().getLogger(reverseProxyAwareServiceResolverClass == null ? (reverseProxyAwareServiceResolverClass = loadClass("eu.zalsatro.digit.ecas.client.resolver.service.ReverseProxyAwareServiceResolver")) : reverseProxyAwareServiceResolverClass);

	public String getService(final HttpServletRequest request, final EcasConfigurationIntf configuration, final EcasServletAuthentication ecasServletAuthentication) {
		String targetURL = (String) request.getAttribute(RequestConstant.WYSIWYG_URL.toString());
		if (null == targetURL) {
			String source = null;
			try {
				final HttpSession session = HttpSessionHandlerStrategy.getInstance().getOrCreateSession(request);
				targetURL = (String) session.getAttribute(RequestConstant.WYSIWYG_URL.toString());
				source = "session";
			} catch(SessionCreationRuntimeException sce) {
				// no HttpSession available
				// let's try a cookie
				String cookieValue = CookieHelper.getCookieValue(request, getCookieName(request));
				if ((null != cookieValue) && (!CookieHelper.isDisabled(cookieValue))) {
					try {
						final byte[] bytes = java.util.Base64.getMimeDecoder().decode(cookieValue);
						targetURL = new String(bytes, DEFAULT_ENCODING);
						source = "cookie";
					} catch (IOException | IllegalArgumentException ignore) {
						// ignore
					}
				}
			}
			if (null == targetURL) {
				// it is possible that form-authentication already stored a value
				if (null != ecasServletAuthentication) {
					try {
						targetURL = ecasServletAuthentication.getAbsoluteTargetURLForFormAuthentication(request);
					} catch (ServletException ignore) {
						// no cached target HTTP-url
					}
				}
				if (null == targetURL) {
					// fallback to the default calculation from the current request
					targetURL = super.getService(request, configuration, ecasServletAuthentication);
				}
			} else {
				// a valid source has been found, this is a good sign
				if (LOG.isDebugEnabled()) {
					LOG.debug(new StringBuffer().append("retrieved in ").append(source).append(": end-user service \"").append(targetURL).append("\"").toString());
				}
			}
		}
		return targetURL;
	}

	/**
	 * @param request
	 *            servlet-request
	 * @param response
	 *            the servlet-response
	 * @return the service, or <code>null</code> when the HTML form has been sent
	 */
	public String getServiceForLogin(final HttpServletRequest request, final HttpServletResponse response) throws IOException, ServletException {
		final String wysiwygUrl = request.getParameter(RequestConstant.WYSIWYG_URL.toString());
		if (null == wysiwygUrl) {
			// this is the initial redirect by the application
			response.setStatus(HttpServletResponse.SC_OK, "ECAS Authentication Required");
			response.setContentType("text/html; charset=".concat(DEFAULT_ENCODING.toLowerCase()));
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Cache-Control", "no-cache,no-store,must-revalidate");
			response.setDateHeader("Expires", -1);
			final String location = super.getService(request, getConfiguration(), getEcasServletAuthentication());
			final PrintWriter writer = response.getWriter();
			final String contentType = request.getContentType();
			Map parameterMap;
			if ((null != contentType) &&
					 contentType.trim().toLowerCase().startsWith("application/x-www-form-urlencoded")) {
				parameterMap = request.getParameterMap();
			} else {
				parameterMap = Collections.EMPTY_MAP;
			}
			boolean removeTicket = (null != request.getParameter(RequestConstant.TICKET.toString()));
			final String escapedLocation = EcasUtil.filterHtml(location);
			writer.write(getWysiwygServiceFormHtml(escapedLocation, parameterMap, removeTicket));
			response.flushBuffer();
			return null;
		} else {
			// this is the request via JavaScript
			String service = invertAntiProxyHtmlRewrite(wysiwygUrl);
			validateService(service);
			// we try to remove the unwanted query-string parameters
			final int idx = service.indexOf('?');
			if (idx != -1) {
				String query = service.substring(idx + 1);
				query = EcasUtil.removeUnwantedQueryStringParameters(query);
				service = service.substring(0, idx);
				if ((null != query) && (query.trim().length() > 0)) {
					service = new StringBuffer().append(service).append('?').append(query).toString();
				}
			}
			if (null != getEcasServletAuthentication()) {
				getEcasServletAuthentication().setAbsoluteTargetURLForFormAuthentication(request, service);
			}
			request.setAttribute(RequestConstant.WYSIWYG_URL.toString(), service);
			try {
				final HttpSession session = HttpSessionHandlerStrategy.getInstance().getOrCreateSession(request);
				session.setAttribute(RequestConstant.WYSIWYG_URL.toString(), service);
			} catch(SessionCreationRuntimeException sce) {
				// ignore
			}
			CookieHelper.addCookie(request, response, getCookieName(request), EcasUtil.encodeInBase64(service.getBytes(DEFAULT_ENCODING)));
			if (LOG.isDebugEnabled()) {
				LOG.debug(new StringBuffer().append("received via javascript: end-user service \"").append(service).append("\"").toString());
			}
			return service;
		}
	}

	private void validateService(final String service) throws ServletException {
		if ((service.startsWith("http://") || service.startsWith("https://")) && (service.indexOf('\r') == -1)
				&& (service.indexOf('\n') == -1) && (service.indexOf('<') == -1) && (service.indexOf('>') == -1) && (service.indexOf('"') == -1)
				&& (service.indexOf('\'') == -1)) {
			try {
				new URL(service);
				// java.net.URI is looked up reflectively; if it is missing, the URL check is enough
				Class cls = Class.forName("java.net.URI");
				Constructor constructor = cls.getConstructor(new Class[] { stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass });
				constructor.newInstance(new Object[] { service });
				return;
			} catch (MalformedURLException mue) {
				// invalid service, reported below
			} catch (ClassNotFoundException cnfe) {
				// ok, go for it
				return;
			} catch (NoSuchMethodException e) {
				throw new IllegalStateException("The public URI(String str) constructor does not exist in java.net.URI");
			} catch (InvocationTargetException ite) {
				// invalid service, reported below
			} catch (InstantiationException ie) {
				throw new IllegalStateException("The java.net.URI class is abstract");
			} catch (IllegalAccessException e) {
				throw new IllegalStateException("The URI(String str) constructor is not public in java.net.URI");
			}
		}
		if (LOG.isErrorEnabled()) {
			LOG.error(new StringBuffer().append("received via javascript INVALID end-user service: (filtered) = \"")
					.append(EcasUtil.filterHtml(service)).append("\"").toString());
		}
		throw new ServletException("Invalid service");
	}

	/**
	 * @param request
	 *            servlet-request
	 * @param response
	 *            the servlet-response
	 * @return the service
	 */
	public String getServiceForValidation(final HttpServletRequest request, final HttpServletResponse response) throws IOException,
			ServletException {
		return getService(request);
	}

	public void clearState(final HttpServletRequest request) {
		throw new UnsupportedOperationException("clearState(HttpServletRequest) is not supported, use clearState(HttpServletRequest,HttpServletResponse) instead");
	}

	public void clearState(final HttpServletRequest request, final HttpServletResponse response) {
		final HttpSession session = HttpSessionHandlerStrategy.getInstance().getExistingSession(request);
		if (null != session) {
			session.removeAttribute(RequestConstant.WYSIWYG_URL.toString());
		}
		CookieHelper.removeCookie(request, response, getCookieName(request));
		return;
	}

	private String getCookieName(final HttpServletRequest request) {
		String contextPath = request.getContextPath();
		contextPath = contextPath.replace('/', '_');
		return new StringBuffer().append(FALLBACK_COOKIE_NAME).append('_').append(contextPath).toString();
	}

	private static String getWysiwygServiceFormHtmlTemplate() {
		InputStream is = null;
		try {
			final Class<?> thisClass = reverseProxyAwareServiceResolverClass == null ? (reverseProxyAwareServiceResolverClass = loadClass("eu.zalsatro.digit.ecas.client.resolver.service.ReverseProxyAwareServiceResolver")) : reverseProxyAwareServiceResolverClass;
			final String fileurl = new StringBuffer().append('/').append(thisClass.getPackage().getName().replace('.', '/')).append('/')
					.append(WYSIWYG_FORM_HTML).toString();
			is = thisClass.getResourceAsStream(fileurl);
			return InputStreamUtil.readFullyAsString(is, DEFAULT_ENCODING, 1761);
		} catch (IOException ioe) {
			final IllegalStateException ise = new IllegalStateException(new StringBuffer().append("Unable to load ").append(WYSIWYG_FORM_HTML).toString());
			ExceptionVersion.initCause(ise, ioe);
			throw ise;
		} finally {
			if (null != is) {
				try {
					is.close();
				} catch (IOException ignore) {
					// ignore
				}
			}
		}
	}

	/**
	 * @param location the intended service URL
	 * @param parameterMap the servlet-request parameters
	 * @param removeTicket should we add an empty &quot;ticket&quot; field to remove this attribute from a previous validation 
	 * @return the HTML document
	 */
	protected String getWysiwygServiceFormHtml(final String location, final Map parameterMap, final boolean removeTicket) {
		final String step1 = EcasUtil.replace(WYSIWYG_SERVICE_FORM_HTML_TEMPLATE, SERVICE_URL_PLACE_HOLDER, location, -1);
		if (parameterMap.isEmpty()) {
			return EcasUtil.replace(step1, CLONED_PARAMS_PLACE_HOLDER, "", -1);
		} else {
			final StringBuffer clonedParametersBuff = new StringBuffer(128);
			for (final Iterator it = parameterMap.entrySet().iterator(); it.hasNext();) {
				final Map.Entry entry = (Map.Entry) it.next();
				final String parameterName = (String) entry.getKey();
				if (removeTicket && RequestConstant.TICKET.toString().equals(parameterName)) {
					// the consumed ticket is not cloned, the empty field below replaces it
					continue;
				}
				final String[] parameterValues = (String[]) entry.getValue();
				for (int i = 0; i < parameterValues.length; i++) {
					clonedParametersBuff.append("<input type=\"hidden\" name=\""); //$NON-NLS-1$
					clonedParametersBuff.append(EcasUtil.filterHtml(parameterName));
					clonedParametersBuff.append("\" value=\""); //$NON-NLS-1$
					clonedParametersBuff.append(EcasUtil.filterHtml(parameterValues[i]));
					clonedParametersBuff.append("\" />").append(HTTP_CRLF); //$NON-NLS-1$
				}
			}
			if (removeTicket) {
				clonedParametersBuff.append("<input type=\"hidden\" name=\"").append(RequestConstant.TICKET.toString()).append("\" value=\"\" />").append(HTTP_CRLF); //$NON-NLS-1$
			}
			return EcasUtil.replace(step1, CLONED_PARAMS_PLACE_HOLDER, clonedParametersBuff.toString(), -1);
		}
	}

	/**
	 * @param obfuscatedService
	 * @return the original service string
	 */
	public static String invertAntiProxyHtmlRewrite(final String obfuscatedService) {
		if (obfuscatedService.startsWith(APHRW_PREFIX)) {
			final int prefixLength = APHRW_PREFIX.length();
			if (obfuscatedService.length() <= prefixLength) {
				return "";
			} else {
				final char[] result = new char[(obfuscatedService.length() - prefixLength) / 2];
				for (int i = 0; i < result.length; i++) {
					result[i] = obfuscatedService.charAt(prefixLength + 2 * i + 1);
				}
				return String.valueOf(result);
			}
		} else {
			return obfuscatedService;
		}
	}

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
