package eu.zalsatro.digit.ecas.client.filter;

import static org.junit.Assert.*;

import java.net.HttpURLConnection;

import org.junit.Test;

import eu.zalsatro.digit.ecas.SignOnFixture;
import eu.zalsatro.digit.ecas.WebAppFixture;
import eu.zalsatro.digit.ecas.client.configuration.MultiFactorConfigurationAdapter;

/**
 * Jobs 4 and 5 (AuxiliaryEcasFilter with a configuration-adapter-class, MultiFactorAuthorizationFilter), from behind
 * the code-signing check: a second filter whose configuration goes through the ConfiguratorDecorator with the
 * multi-factor adapter sends a user signed in with a password back to login (step-up); the login asks for
 * multi-factor strengths only, so the stand-in refuses the password user and lets the SMS user in.
 */
public class StepUpFlowTest {

	private static String signIn(final WebAppFixture app, final String path, final String cookie, final String user) throws Exception {
		final HttpURLConnection conn = app.get(path, cookie);
		assertEquals(303, conn.getResponseCode());
		final String location = conn.getHeaderField("Location");
		final String query = location.substring(location.indexOf('?') + 1);
		if ("mfa".equals(user)) {
			try {
				SignOnFixture.login(query, "jdoe");
				fail("password login accepted for multi-factor");
			} catch (IllegalStateException expected) {
				assertEquals("login answered 403", expected.getMessage());
			}
		}
		final HttpURLConnection back = app.get(SignOnFixture.login(query, user), WebAppFixture.sessionCookie(conn, cookie));
		assertEquals(user, SignOnFixture.read(back.getInputStream()));
		return WebAppFixture.sessionCookie(back, WebAppFixture.sessionCookie(conn, cookie));
	}

	@Test
	public void passwordUserMustStepUp() throws Exception {
		try (WebAppFixture app = WebAppFixture.start(ClientFlowFilter.filter("basic", "/basic/*")
				+ ClientFlowFilter.filter("strong", "/strong/*", AuxiliaryEcasFilter.CONFIGURATION_ADAPTER_CLASS_INIT_PARAM, MultiFactorConfigurationAdapter.class.getName(),
						"eu.zalsatro.digit.ecas.client.filter.acceptStrengths", "PASSWORD,PASSWORD_SMS,PASSWORD_TOKEN")
				+ ClientFlowFilter.PAGE)) {
			String cookie = signIn(app, "/basic/page", null, "jdoe");
			cookie = signIn(app, "/strong/page", cookie, "mfa");
			assertEquals(200, app.get("/strong/page", cookie).getResponseCode());
			assertEquals(200, app.get("/basic/page", cookie).getResponseCode());
		}
	}
}
