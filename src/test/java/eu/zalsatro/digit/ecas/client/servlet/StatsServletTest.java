package eu.zalsatro.digit.ecas.client.servlet;

import static org.junit.Assert.*;

import java.io.IOException;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.security.auth.login.LoginException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

import eu.zalsatro.digit.ecas.SignOnFixture;
import eu.zalsatro.digit.ecas.WebAppFixture;
import eu.zalsatro.digit.ecas.client.configuration.ConfiguratorFactory;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;
import eu.zalsatro.digit.ecas.client.configuration.ReadOnlyConfigurationHelper;
import eu.zalsatro.digit.ecas.client.event.AuthenticatedEvent;
import eu.zalsatro.digit.ecas.client.event.AuthenticationEventListener;
import eu.zalsatro.digit.ecas.client.event.InvalidTicketEvent;
import eu.zalsatro.digit.ecas.client.event.StatsEventListener;
import eu.zalsatro.digit.ecas.client.event.TicketNotFoundEvent;
import eu.zalsatro.digit.ecas.client.jaas.InvalidTicketException;
import eu.zalsatro.digit.ecas.client.resolver.HttpServletRequestHolder;
import eu.zalsatro.digit.ecas.client.resolver.authentication.EcasServletAuthenticationFactory;

/**
 * Job 12: the authentication statistics page. The listener is named in {@code authEventListeners}; the client's
 * events (here fired by {@link Protected} as Client fires them, since the filter stops at the code-signing check)
 * are counted and shown by the StatsServlet.
 */
public class StatsServletTest {

	private static final String E = "eu.zalsatro.digit.ecas.client.filter.";

	@Test
	public void pageCountsTheClientEvents() throws Exception {
		try (WebAppFixture app = WebAppFixture.start("<servlet><servlet-name>stats</servlet-name><servlet-class>" + StatsServlet.class.getName()
				+ "</servlet-class></servlet><servlet-mapping><servlet-name>stats</servlet-name><url-pattern>/stats</url-pattern></servlet-mapping>"
				+ "<servlet><servlet-name>protected</servlet-name><servlet-class>" + Protected.class.getName() + "</servlet-class>"
				+ param("ecasBaseUrl", SignOnFixture.baseUrl()) + param("trustedCertificates", Base64.getEncoder().encodeToString(SignOnFixture.certificate().getEncoded()))
				+ param("authEventListeners", StatsEventListener.class.getName())
				+ "<load-on-startup>1</load-on-startup></servlet><servlet-mapping><servlet-name>protected</servlet-name><url-pattern>/protected</url-pattern></servlet-mapping>")) {
			final String before = SignOnFixture.read(app.get("/stats", null).getInputStream());
			final String ticket = SignOnFixture.serviceTicket(app.url() + "/protected");
			for (String query : new String[] {"", "?ticket=" + ticket, "?ticket=ST-0-unknown"}) {
				assertEquals(200, app.get("/protected" + query, null).getResponseCode());
			}
			final String after = SignOnFixture.read(app.get("/stats", null).getInputStream());
			for (String counter : new String[] {"requested", "successful", "failed"}) {
				assertEquals(counter, count(before, counter) + 1, count(after, counter));
			}
			assertTrue(after, after.matches("(?s).*Last authenticated users:<br/>.* - 'jdoe' - " + Pattern.quote(app.url() + "/protected?ticket=" + ticket) + "<br/>.*"));
		}
	}

	/** A protected page: what the client does with its configured listeners (Client.protectFlow, fire*Event). */
	public static class Protected extends HttpServlet {
		private EcasConfigurationIntf configuration;

		@Override
		public void init() throws ServletException {
			try {
				configuration = new ReadOnlyConfigurationHelper(ConfiguratorFactory.getConfigurator(getServletConfig()), getServletContext(),
						EcasServletAuthenticationFactory.getInstance().getServletAuthentication()).configure();
			} catch (Exception e) {
				throw new ServletException(e);
			}
		}

		@Override
		protected void doGet(final HttpServletRequest req, final HttpServletResponse res) throws IOException {
			final HttpServletRequestHolder holder = () -> req;
			final String ticket = req.getParameter("ticket");
			for (AuthenticationEventListener listener : (List<AuthenticationEventListener>) configuration.getAuthEventListeners()) {
				if (null == ticket) {
					listener.handle((TicketNotFoundEvent) new TicketNotFoundEvent(holder));
					continue;
				}
				try {
					listener.handle((AuthenticatedEvent) new AuthenticatedEvent(holder, EcasServletAuthenticationFactory.getInstance().getServletAuthentication()
							.authenticate(ticket, req.getRequestURL().toString(), configuration.getValidationConfig(), req)));
				} catch (InvalidTicketException e) {
					listener.handle((InvalidTicketEvent) new InvalidTicketEvent(holder, e));
				} catch (LoginException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	private static long count(final String page, final String counter) {
		final Matcher m = Pattern.compile("Number of " + counter + " authentications: (\\d+)").matcher(page);
		assertTrue(page, m.find());
		return Long.parseLong(m.group(1));
	}

	private static String param(final String name, final String value) {
		return "<init-param><param-name>" + E + name + "</param-name><param-value>" + value + "</param-value></init-param>";
	}
}
