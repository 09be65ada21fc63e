/*
 * Explicitly starts client authentication for any request sent to it: GET and POST both go to a
 * nested Client subclass, whose doProtect drives the flow and calls back into its process methods.
 * init reads redirect and error-forward init-params into fields that the nested client reads
 * through its back-reference to this servlet. Any successful login, new or already established,
 * ends in a redirect to the forced page, the stored target URL with the ticket stripped, the
 * fallback page, or an empty location, in that order of preference. Login failures are forwarded
 * to a per-exception page, or otherwise to the mandatory default error page, with the exception
 * set as a request attribute.
 */
package eu.zalsatro.digit.ecas.client.servlet;

import eu.zalsatro.digit.ecas.client.Client;
import eu.zalsatro.digit.ecas.client.DesktopUtil;
import eu.zalsatro.digit.ecas.client.authentication.EcasServletAuthentication;
import eu.zalsatro.digit.ecas.client.configuration.ConfigurationException;
import eu.zalsatro.digit.ecas.client.constants.RequestConstant;
import eu.zalsatro.digit.ecas.client.constants.ServletConfigConstant;
import eu.zalsatro.digit.ecas.client.jaas.FailedTicketValidationException;
import eu.zalsatro.digit.ecas.client.jaas.InvalidUserException;
import eu.zalsatro.digit.ecas.client.jaas.UnexpectedLoginException;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.HttpServletRequestHolder;
import eu.zalsatro.digit.ecas.client.resolver.HttpServletResponseHolder;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;
import eu.zalsatro.digit.ecas.client.resolver.session.HttpSessionHandlerStrategy;
import eu.zalsatro.digit.ecas.client.resolver.session.SessionCreationRuntimeException;

import java.io.IOException;

import javax.security.auth.login.LoginException;
import javax.servlet.FilterChain;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Web component that allows the client authentication process to be
 * explicity started by sending a request to it.
 */
public final class FormLogin extends HttpServlet {

	private static final long serialVersionUID = -7044630786537419355L;
	private static final Logger LOG = ClientFactory.getInstance().getLogger(FormLogin.class);

	/**
	 * When set, this page wins over the stored target URL for every successful login; null lets
	 * dispatch use the target URL or the fallback.
	 */
	private String forcedRedirectionPage;
	private String fallBackPage;

	/**
	 * True when the init-param is absent or equals "true" ignoring case and surrounding spaces; it
	 * then makes redirect pages get the context path and forward paths get a leading slash.
	 */
	private boolean contextRelativeURLs;

	/**
	 * Mandatory: init fails without it, so dispatchError always has a forward to fall back on.
	 */
	private String defaultErrorForward;

	/**
	 * May be null, like the other three per-exception forwards below; dispatchError then uses
	 * defaultErrorForward.
	 */
	private String invalidUserForward;

	private String failedTicketValidationForward;

	private String unexpectedLoginExceptionForward;

	private String loginExceptionForward;

	/**
	 * Created and initialised in init; every request, the destroy call and the context publication
	 * go through it.
	 */
	private ServletClient ecasClient;

	/**
	 * 
	 * @param config
	 * @throws ServletException
	 */
	public void init(final ServletConfig config) throws ServletException {
		// Runs first so the servlet keeps its config, which the client and later calls rely on.
		super.init(config);

		ecasClient = new ServletClient(this);
		// A ConfigurationException is wrapped in a ServletException so the container sees init as
		// failed and does not put the servlet into service.
		try {
			ecasClient.doInit(config);
		} catch (ConfigurationException ce) {
			throw new ServletException(ce.toString(), ce);
		}

		forcedRedirectionPage = config.getInitParameter(ServletConfigConstant.FORCED_REDIRECTION_PAGE.toString());
		fallBackPage = config.getInitParameter(ServletConfigConstant.FALLBACK_PAGE.toString());

		String contextRelativeValue = config.getInitParameter(ServletConfigConstant.CONTEXT_RELATIVE.toString());
		// For example, a missing value or " TRUE " gives true, while "false" or "yes" gives false.
		contextRelativeURLs = null == contextRelativeValue || "true".equalsIgnoreCase(contextRelativeValue.trim());

		defaultErrorForward = config.getInitParameter(ServletConfigConstant.DEFAULT_ERROR_FORWARD.toString());

		if (null == defaultErrorForward) {
			throw new ServletException(new StringBuffer().append("The init-param ").append(ServletConfigConstant.DEFAULT_ERROR_FORWARD.toString()).append(
					" must be specified").toString());
		}

		invalidUserForward = config.getInitParameter(ServletConfigConstant.INVALID_USER_FORWARD.toString());
		failedTicketValidationForward = config.getInitParameter(ServletConfigConstant.FAILED_TICKET_VALIDATION_FORWARD.toString());
		unexpectedLoginExceptionForward = config.getInitParameter(ServletConfigConstant.UNEXPTECTED_LOGIN_EXCEPTION_FORWARD.toString());
		loginExceptionForward = config.getInitParameter(ServletConfigConstant.LOGIN_EXCEPTION_FORWARD.toString());

		try {
			// Done last, so the configuration is only handed to the servlet context after every
			// init-param check has passed.
			ecasClient.putConfigInContext(config.getServletContext());
		} catch (ConfigurationException ce) {
			throw new ServletException(ce);
		}
	}

	protected void doGet(final HttpServletRequest httpServletRequest, final HttpServletResponse httpServletResponse) 
		throws ServletException, IOException {
		// GET requests follow exactly the same flow as POST requests.
		doPost(httpServletRequest, httpServletResponse);
	}

	protected void doPost(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
		ecasClient.doProtect(request, response);
	}

	public void destroy() {
		ecasClient.doDestroy();
	}

	/**
	 * 
	 * @param request
	 * @param relativeURL
	 * @return the URL prefixed with the request's context path
	 */
	static String toContextRelativeURL(final HttpServletRequest request, final String relativeURL) {
		// The URL must be non-empty, since charAt(0) throws on "". With context path "/app", both
		// "home.jsp" and "/home.jsp" become "/app/home.jsp".
		if ('/' == relativeURL.charAt(0)) {
			return new StringBuffer().append(request.getContextPath()).append(relativeURL).toString();
		}
		return new StringBuffer().append(request.getContextPath()).append('/').append(relativeURL).toString();
	}

	/**
	 * 
	 * @param contextRelativeURL
	 * @return the URL with a leading slash
	 */
	static String checkContextRelative(final String contextRelativeURL) {
		// A leading slash makes the RequestDispatcher path relative to the web application root
		// rather than to the current request path; "error.jsp" becomes "/error.jsp", "/error.jsp"
		// is returned unchanged.
		if ('/' == contextRelativeURL.charAt(0)) {
			return contextRelativeURL;
		}
		return new StringBuffer().append('/').append(contextRelativeURL).toString();
	}

	/**
	 * Client that redirects authenticated users and forwards login failures to the configured error pages.
	 */
	private static class ServletClient extends Client {
		/**
		 * Back-reference needed because this static nested class has no implicit outer instance;
		 * it reads the outer servlet's init-param fields.
		 */
		private final FormLogin formLogin;

		/**
		 * 
		 * @param formLogin
		 */
		private ServletClient(final FormLogin formLogin) {
			super();
			this.formLogin = formLogin;
		}

		/**
		 * Overridden only to delegate; declared here in the servlet package, these protected
		 * methods become callable from FormLogin, which is not a Client subclass.
		 */
		protected void doInit(final Object resource) throws ConfigurationException {
			super.doInit(resource);
		}

		protected void doDestroy() {
			super.doDestroy();
		}

		/**
		 * The filter chain is not continued: an already authenticated user gets the same redirect
		 * as a newly authenticated one.
		 */
		protected void processAlreadyAuthenticatedUser(final HttpServletRequestHolder requestHolder,
													   final HttpServletResponseHolder responseHolder, 
													   final FilterChain fc)
			throws ServletException, IOException, SessionCreationRuntimeException {
			dispatch(requestHolder, responseHolder);
		}

		protected void processAuthenticatedUser(final HttpServletRequestHolder requestHolder,
												final HttpServletResponseHolder responseHolder, 
												final FilterChain fc) 
			throws ServletException, IOException, SessionCreationRuntimeException {
			dispatch(requestHolder, responseHolder);
		}

		@Override
		protected void processInvalidUser(final HttpServletRequestHolder requestHolder,
										  final HttpServletResponseHolder responseHolder, 
										  final InvalidUserException iue)
			throws ServletException, IOException {
			// Each failure type uses its own forward, which may be null and is then replaced by
			// the default in dispatchError.
			dispatchError(requestHolder, responseHolder, iue, formLogin.invalidUserForward);
		}

		@Override
		protected void processFailedTicketValidation(final HttpServletRequestHolder requestHolder,
													 final HttpServletResponseHolder responseHolder, 
													 final FailedTicketValidationException ftve) 
			throws ServletException, IOException {
			dispatchError(requestHolder, responseHolder, ftve, formLogin.failedTicketValidationForward);
		}

		@Override
		protected void processUnexpectedLoginException(final HttpServletRequestHolder requestHolder, 
													   final HttpServletResponseHolder responseHolder,
													   final UnexpectedLoginException ule) 
			throws ServletException, IOException {
			dispatchError(requestHolder, responseHolder, ule, formLogin.unexpectedLoginExceptionForward);
		}

		@Override
		protected void processLoginException(final HttpServletRequestHolder requestHolder,
											 final HttpServletResponseHolder responseHolder, 
											 final LoginException le) 
			throws ServletException, IOException {
			dispatchError(requestHolder, responseHolder, le, formLogin.loginExceptionForward);
		}

		protected void putConfigInContext(final ServletContext context) throws ConfigurationException {
			super.putConfigInContext(context);
		}

		/**
		 * 
		 * @param requestHolder
		 * @param responseHolder
		 * @param le
		 * @param forward
		 * @throws ServletException
		 * @throws IOException
		 */
		protected void dispatchError(final HttpServletRequestHolder requestHolder, final HttpServletResponseHolder responseHolder,
									 final LoginException le, String forward) 
			throws ServletException, IOException {
			final HttpServletRequest request = requestHolder.getHttpServletRequest();
			final HttpServletResponse response = responseHolder.getHttpServletResponse();

			// Expose the LoginException to the request
			request.setAttribute(RequestConstant.LOGIN_EXCEPTION_ATTRIBUTE.toString(), le);

			// Per-exception forward missing, so the mandatory default page from init is used.
			if (null == forward) {
				forward = formLogin.defaultErrorForward;
			}

			// Without context-relative mode the forward path is used exactly as configured.
			if (formLogin.contextRelativeURLs) {
				forward = checkContextRelative(forward);
			}

			// Forwarding needs a response that is not yet committed, otherwise the container
			// throws IllegalStateException.
			request.getRequestDispatcher(forward).forward(request, response);
		}

		/**
		 * 
		 * @param requestHolder
		 * @param responseHolder
		 * @throws ServletException
		 * @throws IOException
		 */
		private void dispatch(final HttpServletRequestHolder requestHolder, final HttpServletResponseHolder responseHolder) 
			throws ServletException, IOException, SessionCreationRuntimeException {
			HttpServletRequest request = requestHolder.getHttpServletRequest();
			HttpServletResponse response = responseHolder.getHttpServletResponse();

			// The session must exist before the authentication object prepares and later cleans up
			// its form-auth state in it.
			final HttpSession session = HttpSessionHandlerStrategy.getInstance().getOrCreateSession(request);
			final EcasServletAuthentication auth = getEcasServletAuthentication();

			auth.ensureFormAuthBehaviour(session);

			String targetURL;
			// Precedence: forced page, then stored target URL, then fallback page, then an empty
			// location.
			if (null == formLogin.forcedRedirectionPage) {
				targetURL = auth.getAbsoluteTargetURLForFormAuthentication(request);
				if (null == targetURL && null != formLogin.fallBackPage) {
					if (formLogin.contextRelativeURLs) {
						targetURL = toContextRelativeURL(request, formLogin.fallBackPage);
					} else {
						targetURL = formLogin.fallBackPage;
					}
				} else if (null == targetURL) {
					// No target and no fallback: the redirect goes to an empty location.
					targetURL = "";
				} else {
					// The ticket is removed from the stored target URL so it does not travel on in
					// the redirect.
					targetURL = DesktopUtil.removeTicket(targetURL);
				}
			} else {
				if (formLogin.contextRelativeURLs) {
					targetURL = toContextRelativeURL(request, formLogin.forcedRedirectionPage);
				} else {
					targetURL = formLogin.forcedRedirectionPage;
				}
			}

			// Clean-up runs only after the target URL has been read from the authentication
			// object.
			auth.cleanUpAfterAuthentication(session);
			// encodeRedirectURL lets the container add the session id when cookies are not in use.
			response.sendRedirect(response.encodeRedirectURL(targetURL));
		}
	}
}
