/*
 * Checks how a ConfigurationAdapter, wrapped around a base configurator by ConfiguratorDecorator,
 * changes the client configuration that ReadOnlyConfigurationHelper builds from it. Each test
 * builds the decorated configurator with decorator and turns it into an EcasConfigurationIntf with
 * configure. It then probes that configuration's strength manager, its renew settings, or its
 * redirector and ticket validation against the sign-on server that SignOnFixture runs. The
 * multi-factor case also rebuilds the undecorated configuration through IdemConfigurator, so any
 * difference in accepted strengths comes from the adapter and not from the settings.
 */
package eu.zalsatro.digit.ecas.client.configuration;

import static org.junit.Assert.*;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Collections;

import javax.servlet.ServletContext;

import org.junit.Test;

import eu.zalsatro.digit.ecas.SignOnFixture;
import eu.zalsatro.digit.ecas.WebAppFixture;
import eu.zalsatro.digit.ecas.client.authentication.EcasServletAuthentication;
import eu.zalsatro.digit.ecas.client.http.LoginParameters;
import eu.zalsatro.digit.ecas.client.jaas.InvalidTicketException;
import eu.zalsatro.digit.ecas.client.resolver.authentication.EcasServletAuthenticationFactory;
import eu.zalsatro.digit.ecas.client.validation.UserValidatorHelper;

/**
 * Jobs 4 (AuxiliaryEcasFilter with configuration-adapter-class), 5 (MultiFactorAuthorizationFilter and its targeted
 * variant) and 6 (TargetedUserRenewAuthorizationFilter), from behind the code-signing check: the configurations
 * AuxiliaryEcasFilter.setConfigurator builds with the adapter (ConfiguratorDecorator, then ReadOnlyConfigurationHelper;
 * the original one through IdemConfigurator), their strength manager, redirector and validation against the stand-in.
 */
public class ConfigurationAdapterTest {

	private static final String SERVICE = "https://app.test/renew/";

	/**
	 * Only acceptStrengths varies between tests; every other setting comes from
	 * SignOnFixture.settings, so a change there shifts every case in this class.
	 */
	private static ConfiguratorDecorator decorator(final ConfigurationAdapter adapter, final String acceptStrengths) throws Exception {
		return new ConfiguratorDecorator(ConfiguratorFactory.getConfigurator(SignOnFixture.settings("acceptStrengths", acceptStrengths)), adapter);
	}

	private static EcasConfigurationIntf configure(final Configurator configurator) throws Exception {
		// No servlet context is given, and configure(true, false) is called the same way as in
		// ConfiguratorFactoryTest, so results differ only by the configurator passed in.
		return new ReadOnlyConfigurationHelper(configurator, (ServletContext) null, authentication(), null).configure(true, false);
	}

	private static EcasServletAuthentication authentication() {
		return EcasServletAuthenticationFactory.getInstance().getServletAuthentication();
	}

	@Test
	public void multiFactorAdapterMakesPasswordUsersStepUp() throws Exception {
		final ConfiguratorDecorator decorator = decorator(MultiFactorConfigurationAdapter.INSTANCE, "PASSWORD,PASSWORD_SMS");
		final EcasConfigurationIntf adapted = configure(decorator);
		// With the adapter, a login of strength PASSWORD alone finds no acceptable strength
		// (null). The original configuration, with the same accepted list, returns PASSWORD
		// itself.
		assertNull(adapted.getValidationConfig().getStrengthManager().firstAcceptable(Collections.singleton("PASSWORD")));
		assertEquals("PASSWORD", configure(new IdemConfigurator(decorator.getOriginalConfiguration())).getValidationConfig().getStrengthManager()
				.firstAcceptable(Collections.singleton("PASSWORD")));
		// The handler plays the application. A request ending in /login is redirected to the
		// sign-on server with strength enabled and a service ending in /back. Any other request
		// validates its ticket parameter with the adapted validation settings and prints the first
		// principal's name.
		try (WebAppFixture app = WebAppFixture.start("", (request, response) -> {
			if (request.getRequestURI().endsWith("/login")) {
				adapted.getHttpRedirector().sendRedirect(request, response,
						new LoginParameters.Builder().service(request.getRequestURL() + "/back").enableStrength(true).build());
			} else {
				response.getWriter().print(authentication().authenticate(request.getParameter("ticket"), request.getRequestURL().toString(),
						adapted.getValidationConfig(), request).getPrincipals().iterator().next().getName());
			}
		})) {
			final HttpURLConnection login = app.get("/login", null);
			// Keeps only the query part of the redirect Location, so SignOnFixture.login can
			// replay the same login request for two different users.
			final String query = login.getHeaderField("Location").split("\\?")[1];
			try {
				// The password-only user jdoe is expected to be refused. SignOnFixture.login
				// reports the refusal as an IllegalStateException carrying the 403 status.
				SignOnFixture.login(query, "jdoe");
				fail("password login accepted for multi-factor");
			} catch (IllegalStateException expected) {
				assertEquals("login answered 403", expected.getMessage());
			}
			// The session cookie of the first response goes back with the ticket request, so
			// validation runs in the session that started the login; the mfa user then gets
			// through.
			final HttpURLConnection back = app.get(SignOnFixture.login(query, "mfa"), WebAppFixture.sessionCookie(login, null));
			assertEquals("mfa", SignOnFixture.read(back.getInputStream()));
		}
	}

	@Test
	public void multiFactorAdapterNeedsAMultiFactorStrength() throws Exception {
		// The multi-factor adapter fails while configuring when acceptStrengths lists only
		// PASSWORD, before any login is attempted.
		try {
			configure(decorator(MultiFactorConfigurationAdapter.INSTANCE, "PASSWORD"));
			fail("no multi-factor strength accepted");
		} catch (IllegalStateException expected) {
		}
	}

	@Test
	public void renewAdapterRefusesSingleSignOnTickets() throws Exception {
		final EcasConfigurationIntf configuration = configure(decorator(RenewConfigurationAdapter.INSTANCE, "PASSWORD"));
		// The renew adapter forces renew and sets trust of a JEE subject not made by this client
		// to false.
		assertEquals(Boolean.TRUE, configuration.isForcingRenew());
		assertEquals(Boolean.FALSE, configuration.getTrustNonEcasJEESubject());
		final UserValidatorHelper validator = new UserValidatorHelper(configuration.getValidationConfig());
		// A service ticket from a fresh credential login still validates under renew.
		assertEquals("jdoe", validator.validate(SignOnFixture.serviceTicket(SERVICE), SERVICE).getUser());

		// Signs jdoe in directly to obtain the single sign-on cookie; only the name=value part
		// before the first semicolon is kept to send back.
		final HttpURLConnection signIn = SignOnFixture.open(SignOnFixture.baseUrl() + "/cas/login?username=jdoe&password=" + SignOnFixture.PASSWORD, null);
		final String tgc = signIn.getHeaderField("Set-Cookie").split(";")[0];
		// A second login request carrying that cookie and no credentials is answered by a redirect
		// whose ticket comes from the existing session.
		final String back = SignOnFixture.open(SignOnFixture.baseUrl() + "/cas/login?service=" + URLEncoder.encode(SERVICE, "UTF-8"), tgc).getHeaderField("Location");
		try {
			// The ticket value starts 7 characters after the index of ticket=, the length of that
			// marker. Validating it must fail because renew is forced.
			validator.validate(back.substring(back.indexOf("ticket=") + 7), SERVICE);
			fail("single sign-on ticket accepted with renew");
		} catch (InvalidTicketException expected) {
		}
	}
}
