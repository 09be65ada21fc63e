package eu.zalsatro.digit.ecas.client.filter;

import static org.junit.Assert.*;

import java.net.HttpURLConnection;

import org.junit.Test;

import eu.zalsatro.digit.ecas.SignOnFixture;
import eu.zalsatro.digit.ecas.WebAppFixture;

/**
 * Job 3 (GatewayFilter: optional sign-on), from behind the code-signing check: the login negotiation asks for
 * gateway; without an SSO session the stand-in sends the browser back without a ticket and the request goes on
 * anonymously, with one it sends a ticket and the user is signed in.
 */
public class GatewayFlowTest {

	@Test
	public void anonymousWithoutSsoSessionSignedInWithOne() throws Exception {
		try (WebAppFixture app = WebAppFixture.start(ClientFlowFilter.filter("gateway", "/*", "gateway", "true") + ClientFlowFilter.PAGE)) {
			HttpURLConnection conn = app.get("/page", null);
			assertEquals(303, conn.getResponseCode());
			String cookie = WebAppFixture.sessionCookie(conn, null);
			HttpURLConnection sso = SignOnFixture.open(conn.getHeaderField("Location"), null);
			assertEquals(302, sso.getResponseCode());
			String back = sso.getHeaderField("Location");
			assertFalse(back, back.contains("ticket="));
			conn = app.get(back, cookie);
			assertEquals(200, conn.getResponseCode());
			assertEquals("null", SignOnFixture.read(conn.getInputStream()));

			final HttpURLConnection signIn = SignOnFixture.open(SignOnFixture.baseUrl() + "/cas/login?username=jdoe&password=" + SignOnFixture.PASSWORD, null);
			assertEquals(200, signIn.getResponseCode());
			final String tgc = WebAppFixture.sessionCookie(signIn, null);
			conn = app.get("/page", null);
			cookie = WebAppFixture.sessionCookie(conn, null);
			sso = SignOnFixture.open(conn.getHeaderField("Location"), tgc);
			back = sso.getHeaderField("Location");
			assertTrue(back, back.contains("ticket=ST-"));
			conn = app.get(back, cookie);
			assertEquals("jdoe", SignOnFixture.read(conn.getInputStream()));
		}
	}
}
