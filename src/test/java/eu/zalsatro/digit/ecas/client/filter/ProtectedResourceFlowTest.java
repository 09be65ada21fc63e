package eu.zalsatro.digit.ecas.client.filter;

import static org.junit.Assert.*;

import java.net.HttpURLConnection;

import org.junit.Test;

import eu.zalsatro.digit.ecas.SignOnFixture;
import eu.zalsatro.digit.ecas.WebAppFixture;

/**
 * Job 1 (EcasFilter: protect web resources with SSO login), from behind the code-signing check: the filter's
 * init-params in web.xml, login negotiation and redirect, the user's login at the stand-in, ticket validation by the
 * Tomcat servlet authentication (TicketLoginModule), then the session; a bad ticket leads to a new login, a ticket
 * of another service fails the request.
 */
public class ProtectedResourceFlowTest {

	@Test
	public void loginRedirectTicketAndSession() throws Exception {
		try (WebAppFixture app = WebAppFixture.start(ClientFlowFilter.filter("ecas", "/protected/*") + ClientFlowFilter.PAGE)) {
			HttpURLConnection conn = app.get("/protected/page", null);
			assertEquals(303, conn.getResponseCode());
			final String location = conn.getHeaderField("Location");
			assertTrue(location, location.startsWith(SignOnFixture.baseUrl() + "/cas/login?loginRequestId=LR-"));
			String cookie = WebAppFixture.sessionCookie(conn, null);

			final String back = SignOnFixture.login(location.substring(location.indexOf('?') + 1), "jdoe");
			assertTrue(back, back.startsWith(app.url() + "/protected/page") && back.contains("?ticket=ST-"));
			conn = app.get(back, cookie);
			assertEquals(200, conn.getResponseCode());
			assertEquals("jdoe", SignOnFixture.read(conn.getInputStream()));
			cookie = WebAppFixture.sessionCookie(conn, cookie);

			conn = app.get("/protected/other", cookie);
			assertEquals(200, conn.getResponseCode());
			assertEquals("jdoe", SignOnFixture.read(conn.getInputStream()));
		}
	}

	@Test
	public void badOrForeignTickets() throws Exception {
		try (WebAppFixture app = WebAppFixture.start(ClientFlowFilter.filter("ecas", "/protected/*") + ClientFlowFilter.PAGE)) {
			HttpURLConnection conn = app.get("/protected/page?ticket=ST-1-unknown", null);
			assertEquals(303, conn.getResponseCode());
			assertTrue(conn.getHeaderField("Location").contains("/cas/login?loginRequestId="));
			conn = app.get("/protected/page?ticket=" + SignOnFixture.serviceTicket("https://other.test/"), null);
			assertEquals(500, conn.getResponseCode());
		}
	}
}
