package eu.zalsatro.digit.ecas.client.session;

import static org.junit.Assert.*;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.security.auth.login.LoginException;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.Test;

import eu.zalsatro.digit.ecas.SignOnFixture;
import eu.zalsatro.digit.ecas.WebAppFixture;
import eu.zalsatro.digit.ecas.client.authentication.EcasServletAuthentication;
import eu.zalsatro.digit.ecas.client.configuration.Configurator;
import eu.zalsatro.digit.ecas.client.configuration.ConfiguratorFactory;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;
import eu.zalsatro.digit.ecas.client.configuration.ReadOnlyConfigurationHelper;
import eu.zalsatro.digit.ecas.client.configuration.ServletContextAware;
import eu.zalsatro.digit.ecas.client.constants.ContextConstant;
import eu.zalsatro.digit.ecas.client.constants.SessionConstant;
import eu.zalsatro.digit.ecas.client.resolver.authentication.EcasServletAuthenticationFactory;
import eu.zalsatro.digit.ecas.client.resolver.session.HttpSessionHandlerStrategy;
import eu.zalsatro.digit.ecas.client.validation.DetailedValidationConfigIntf;

/**
 * Job 14: single log-out started by the sign-on server. The listener declared in web.xml installs the handler; the
 * client (here {@link SignOut}, since the filter stops at the code-signing check) validates with it, maps the ticket
 * to the session and answers the server's log-out POST; the server's log-out then ends the application session.
 */
public class SingleSignOutHttpSessionListenerTest {

	private static final String E = "eu.zalsatro.digit.ecas.client.filter.";

	@Test
	public void serverLogOutEndsTheApplicationSession() throws Exception {
		try (WebAppFixture app = WebAppFixture.start("<listener><listener-class>" + SingleSignOutHttpSessionListener.class.getName() + "</listener-class></listener>"
				+ "<filter><filter-name>ecas</filter-name><filter-class>" + SignOut.class.getName() + "</filter-class>"
				+ param("ecasBaseUrl", SignOnFixture.baseUrl()) + param("trustedCertificates", Base64.getEncoder().encodeToString(SignOnFixture.certificate().getEncoded()))
				+ "</filter><filter-mapping><filter-name>ecas</filter-name><url-pattern>/*</url-pattern></filter-mapping>"
				+ "<servlet><servlet-name>page</servlet-name><servlet-class>" + Page.class.getName() + "</servlet-class></servlet>"
				+ "<servlet-mapping><servlet-name>page</servlet-name><url-pattern>/page</url-pattern></servlet-mapping>")) {
			final String service = app.url() + "/page";
			final HttpURLConnection login = SignOnFixture.open(SignOnFixture.baseUrl() + "/cas/login?service=" + URLEncoder.encode(service, "UTF-8")
					+ "&username=jdoe&password=" + SignOnFixture.PASSWORD, null);
			assertEquals(302, login.getResponseCode());
			final String signOnCookie = WebAppFixture.sessionCookie(login, null);
			final HttpURLConnection back = app.get(login.getHeaderField("Location"), null);
			assertEquals("jdoe", SignOnFixture.read(back.getInputStream()));
			assertTrue(SignOut.singleSignOut);
			final String cookie = WebAppFixture.sessionCookie(back, null);
			assertEquals("jdoe", SignOnFixture.read(app.get("/page", cookie).getInputStream()));

			// the server POSTs the SAML LogoutRequest to the service: the session is invalidated, the answer is a 202 Success
			assertEquals(302, SignOnFixture.open(SignOnFixture.baseUrl() + "/cas/logout?url=" + URLEncoder.encode(service, "UTF-8"), signOnCookie).getResponseCode());
			assertTrue(SignOut.answer, SignOut.answer.startsWith("202 <samlp:LogoutResponse") && SignOut.answer.contains("urn:oasis:names:tc:SAML:2.0:status:Success"));
			assertEquals("anonymous", SignOnFixture.read(app.get("/page", cookie).getInputStream()));

			// a log-out request for a ticket this application does not know is answered, with the Requester status
			final HttpURLConnection post = app.get("/page", null);
			post.setDoOutput(true);
			try (OutputStream out = post.getOutputStream()) {
				out.write(("logoutRequest=" + URLEncoder.encode("<samlp:LogoutRequest xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\" ID=\"LR-1\" Version=\"2.0\" "
						+ "IssueInstant=\"2024-05-01T11:00:00Z\"><samlp:SessionIndex>ST-unknown</samlp:SessionIndex></samlp:LogoutRequest>", "UTF-8")).getBytes(StandardCharsets.UTF_8));
			}
			assertEquals(202, post.getResponseCode());
			final String body = SignOnFixture.read(post.getInputStream());
			assertTrue(body, body.contains("InResponseTo=\"LR-1\"") && body.contains("urn:oasis:names:tc:SAML:2.0:status:Requester"));
		}
	}

	/** What the client does with the log-out handler (Client.protectFlow): log-out POSTs first, then ticket validation and the mapping. */
	public static class SignOut implements Filter {
		static volatile boolean singleSignOut;
		static volatile String answer;
		private EcasConfigurationIntf configuration;
		private EcasServletAuthentication authentication;

		@Override
		public void init(final FilterConfig filterConfig) throws ServletException {
			try {
				final Configurator configurator = ConfiguratorFactory.getConfigurator(filterConfig);
				((ServletContextAware) configurator).setServletContext(filterConfig.getServletContext());
				authentication = EcasServletAuthenticationFactory.getInstance().getServletAuthentication();
				configuration = new ReadOnlyConfigurationHelper(configurator, filterConfig.getServletContext(), authentication).configure();
				singleSignOut = ((DetailedValidationConfigIntf) configuration.getValidationConfig()).isSingleSignOutEnabled();
			} catch (Exception e) {
				throw new ServletException(e);
			}
		}

		@Override
		public void doFilter(final ServletRequest req, final ServletResponse res, final FilterChain chain) throws IOException, ServletException {
			final HttpServletRequest request = (HttpServletRequest) req;
			final HttpServletResponse response = (HttpServletResponse) res;
			final SingleSignOutHandler handler = (SingleSignOutHandler) request.getServletContext().getAttribute(ContextConstant.SINGLE_SIGN_OUT_HANDLER.getName());
			if (handler.isLogoutRequest(request)) {
				final String logoutResponse = handler.destroySession(request);
				response.setStatus(HttpServletResponse.SC_ACCEPTED);
				response.setContentType("text/xml; charset=utf-8");
				response.getWriter().write(logoutResponse);
				answer = response.getStatus() + " " + logoutResponse;
				return;
			}
			final String ticket = request.getParameter("ticket");
			if (null != ticket) {
				HttpSessionHandlerStrategy.getInstance().getOrCreateSession(request);
				try {
					authentication.authenticate(ticket, request.getRequestURL().toString(), configuration.getValidationConfig(), request);
				} catch (LoginException e) {
					throw new ServletException(e);
				}
				handler.recordSession(HttpSessionHandlerStrategy.getInstance().getExistingSession(request), ticket, request.getContextPath());
			}
			chain.doFilter(request, response);
		}
	}

	public static class Page extends HttpServlet {
		@Override
		protected void service(final HttpServletRequest req, final HttpServletResponse res) throws IOException {
			final HttpSession session = req.getSession(false);
			final Object user = null == session ? null : session.getAttribute(SessionConstant.USER.toString());
			res.getWriter().print(null == user ? "anonymous" : user);
		}
	}

	private static String param(final String name, final String value) {
		return "<init-param><param-name>" + E + name + "</param-name><param-value>" + value + "</param-value></init-param>";
	}
}
