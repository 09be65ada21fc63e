/*
 * After form authentication, redirects the user to a target page chosen from the forced page, the
 * stored target URL, the fallback page or an empty location, like FormLogin's dispatch but as a
 * standalone servlet. init reads the three redirect init-params; GET and POST requests share the
 * same flow. A local removeTicket rebuilds the target URL with its query string filtered by
 * EcasUtil before the redirect.
 */
package eu.zalsatro.digit.ecas.client.servlet;

import eu.zalsatro.digit.ecas.client.EcasUtil;
import eu.zalsatro.digit.ecas.client.authentication.EcasServletAuthentication;
import eu.zalsatro.digit.ecas.client.constants.ServletConfigConstant;
import eu.zalsatro.digit.ecas.client.resolver.authentication.EcasServletAuthenticationFactory;
import eu.zalsatro.digit.ecas.client.resolver.session.HttpSessionHandlerStrategy;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public final class PostFormAuthDispatcher extends HttpServlet {

	private static final long serialVersionUID = -7505501133016522819L;
	private String forcedRedirectionPage;

	private String fallBackPage;

	private boolean contextRelativeURLs;

	/**
	 * 
	 * @param servletConfig
	 * @throws ServletException
	 */
	public void init(final ServletConfig servletConfig) throws ServletException {
		super.init(servletConfig);

		forcedRedirectionPage = servletConfig.getInitParameter(ServletConfigConstant.FORCED_REDIRECTION_PAGE.toString());
		fallBackPage = servletConfig.getInitParameter(ServletConfigConstant.FALLBACK_PAGE.toString());

		String contextRelativeValue = servletConfig.getInitParameter(ServletConfigConstant.CONTEXT_RELATIVE.toString());
		// Missing value or "true" in any case, ignoring spaces, enables context-relative pages;
		// any other value disables it.
		contextRelativeURLs = null == contextRelativeValue || "true".equalsIgnoreCase(contextRelativeValue.trim());
	}

	protected void doPost(final HttpServletRequest httpServletRequest, final HttpServletResponse httpServletResponse) 
		throws ServletException, IOException {
		// POST requests follow exactly the same flow as GET requests.
		doGet(httpServletRequest, httpServletResponse);
	}

	protected void doGet(final HttpServletRequest httpServletRequest, final HttpServletResponse httpServletResponse) 
		throws ServletException, IOException {
		final HttpSession session = HttpSessionHandlerStrategy.getInstance().getOrCreateSession(httpServletRequest);
		final EcasServletAuthentication auth = EcasServletAuthenticationFactory.getInstance().getServletAuthentication();

		auth.ensureFormAuthBehaviour(session);

		String targetURL;
		// A configured forced page always takes precedence over the stored target URL.
		if (null == forcedRedirectionPage) {
			targetURL = auth.getAbsoluteTargetURLForFormAuthentication(httpServletRequest);
			if (null == targetURL && null != fallBackPage) {
				if (contextRelativeURLs) {
					targetURL = toContextRelativeURL(httpServletRequest, fallBackPage);
				} else {
					targetURL = fallBackPage;
				}
			} else if (null == targetURL) {
				// Neither a stored target nor a fallback: the redirect goes to an empty location.
				targetURL = "";
			} else {
				targetURL = removeTicket(targetURL);
			}
		} else {
			if (contextRelativeURLs) {
				targetURL = toContextRelativeURL(httpServletRequest, forcedRedirectionPage);
			} else {
				targetURL = forcedRedirectionPage;
			}
		}

		// Clean-up happens only after the target URL has been read.
		auth.cleanUpAfterAuthentication(session);

		httpServletResponse.sendRedirect(httpServletResponse.encodeRedirectURL(targetURL));
	}

	/**
	 * 
	 * @param request
	 * @param relativeURL
	 * @return the URL prefixed with the request's context path
	 */
	private static String toContextRelativeURL(final HttpServletRequest request, final String relativeURL) {
		// relativeURL must be non-empty. With context path "/app", "home.jsp" and "/home.jsp" both
		// become "/app/home.jsp".
		if ('/' == relativeURL.charAt(0)) {
			return new StringBuffer().append(request.getContextPath()).append(relativeURL).toString();
		} else {
			return new StringBuffer().append(request.getContextPath()).append('/').append(relativeURL).toString();
		}
	}

	/**
	 * 
	 * In order to support application single sign on, the target
	 * Url Query String must not contain the Ticket Id
	 * 
	 * @param targetURL
	 * 
	 * @return the target Url without the unwanted query string parameters
	 */
	private static String removeTicket(final String targetURL) {
		// check for a query string
		final int queryStart = targetURL.indexOf('?');
		if (queryStart == -1 || queryStart == targetURL.length() - 1) {
			return targetURL;
		}

		// The query string excludes the '?' itself; the prefix kept below excludes it too, so it
		// is added back only if parameters remain.
		String queryString = targetURL.substring(queryStart + 1);
		final StringBuffer sbuff = new StringBuffer(targetURL.length());

		// add URL string up till the query string
		sbuff.append(targetURL.substring(0, queryStart));

		// strip out unwanted query string parameters
		queryString = EcasUtil.removeUnwantedQueryStringParameters(queryString);

		// append updated query string if any
		if (null != queryString) {
			sbuff.append("?").append(queryString);
		}

		return sbuff.toString();
	}
}
