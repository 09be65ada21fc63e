package eu.zalsatro.digit.ecas.client.filter;

import static org.junit.Assert.*;

import java.net.HttpURLConnection;
import java.util.Properties;

import org.junit.Test;

import eu.zalsatro.digit.ecas.SignOnFixture;
import eu.zalsatro.digit.ecas.WebAppFixture;
import eu.zalsatro.digit.ecas.client.authentication.EcasServletAuthentication;
import eu.zalsatro.digit.ecas.client.configuration.CasConfiguration;
import eu.zalsatro.digit.ecas.client.configuration.ConfiguratorFactory;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;
import eu.zalsatro.digit.ecas.client.configuration.ReadOnlyConfigurationHelper;
import eu.zalsatro.digit.ecas.client.http.LoginParameters;
import eu.zalsatro.digit.ecas.client.resolver.authentication.EcasServletAuthenticationFactory;
import eu.zalsatro.digit.ecas.client.resolver.service.StatefulServiceResolver;

/**
 * Jobs 1 (EcasFilter) and 3 (GatewayFilter) stop at the code-signing check; behind it, on real requests in the embedded
 * Tomcat, the classes they hand the work to: the configuration from the filter's settings (ReadOnlyConfigurationHelper),
 * the configured service resolver, the configured DefaultHttpRedirector (login negotiation, then the redirect), the
 * user's login at the stand-in, and TomcatServletAuthentication validating the returned ticket on the request carrying it.
 */
public class ProtectedResourceFlowTest {

	/** A request without ticket gets the configured login redirect, gateway asked or not; one with a ticket its validation. */
	private static WebAppFixture app(final boolean gateway) throws Exception {
		final EcasServletAuthentication authentication = EcasServletAuthenticationFactory.getInstance().getServletAuthentication();
		final Properties settings = SignOnFixture.settings();
		settings.setProperty(CasConfiguration.SERVER_NAME_PARAM, "127.0.0.1");
		final EcasConfigurationIntf configuration = new ReadOnlyConfigurationHelper(ConfiguratorFactory.getConfigurator(settings), null, authentication).configure();
		return WebAppFixture.start("", (request, response) -> {
			final String service = ((StatefulServiceResolver) configuration.getServiceResolver()).getService(request);
			final String ticket = request.getParameter("ticket");
			if (null == ticket) {
				configuration.getHttpRedirector().sendRedirect(request, response,
						new LoginParameters.Builder().service(service).enableStrength(true).gateway(gateway).build());
			} else {
				response.getWriter().print(authentication.authenticate(ticket, service, configuration.getValidationConfig(), request));
			}
		});
	}

	@Test
	public void ecasFilterLoginRedirectThenTicketValidated() throws Exception {
		try (WebAppFixture app = app(false)) {
			HttpURLConnection conn = app.get("/page?x=1", null);
			assertEquals(303, conn.getResponseCode());
			final String location = conn.getHeaderField("Location");
			assertTrue(location, location.startsWith(SignOnFixture.baseUrl() + "/cas/login?loginRequestId=LR-"));
			final String back = SignOnFixture.login(location.substring(location.indexOf('?') + 1), "jdoe");
			assertTrue(back, back.startsWith(app.url() + "/page?x=1&ticket=ST-"));
			conn = app.get(back, WebAppFixture.sessionCookie(conn, null));
			assertTrue(SignOnFixture.read(conn.getInputStream()).contains("user=\"jdoe\""));
		}
	}

	@Test
	public void gatewayFilterTicketOnlyWithSsoSession() throws Exception {
		try (WebAppFixture app = app(true)) {
			final String location = app.get("/page", null).getHeaderField("Location");
			HttpURLConnection sso = SignOnFixture.open(location, null);
			assertEquals(302, sso.getResponseCode());
			assertEquals(app.url() + "/page", sso.getHeaderField("Location"));
			final String tgc = WebAppFixture.sessionCookie(SignOnFixture.open(SignOnFixture.baseUrl() + "/cas/login?username=jdoe&password=" + SignOnFixture.PASSWORD, null), null);
			sso = SignOnFixture.open(location, tgc);
			assertTrue(sso.getHeaderField("Location"), sso.getHeaderField("Location").startsWith(app.url() + "/page?ticket=ST-"));
		}
	}
}
