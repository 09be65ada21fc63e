/*
 * Runs single sign-out end to end against an embedded web application whose only listener is
 * SingleSignOutHttpSessionListener, and also checks the session mapping on its own. The web app's
 * lambda routes each request by its parameters. A log-out request goes to the handler's
 * destroySession, and its answer is kept in a shared AtomicReference. A ticket is validated and
 * recorded against the session. The change and end parameters rotate or invalidate the session.
 * Every request then prints the session's USER attribute or null, and the first test asserts on
 * that body and on the stored answer.
 */
package eu.zalsatro.digit.ecas.client.session;

import static org.junit.Assert.*;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import javax.servlet.http.HttpSession;

import org.junit.Test;

import eu.zalsatro.digit.ecas.SignOnFixture;
import eu.zalsatro.digit.ecas.WebAppFixture;
import eu.zalsatro.digit.ecas.client.configuration.ConfiguratorFactory;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;
import eu.zalsatro.digit.ecas.client.configuration.ReadOnlyConfigurationHelper;
import eu.zalsatro.digit.ecas.client.constants.SessionConstant;
import eu.zalsatro.digit.ecas.client.resolver.authentication.EcasServletAuthenticationFactory;

/**
 * Job 14: single log-out started by the sign-on server, behind the code-signing check (the filter hands the work to
 * the handler that the listener declared in web.xml installs). A ticket validated with the handler's configuration
 * asks the server for single sign-out and is recorded with its session; the server's log-out POST then ends that
 * session (Success). A session whose id changed and which then ended leaves no mapping: a log-out POST for its
 * ticket answers Requester.
 */
public class SingleSignOutHttpSessionListenerTest {

	@Test
	public void serverLogOutEndsTheSessionOfItsTicket() throws Exception {
		// Written by destroySession on the container's request thread and read by the test thread
		// once the POST's response code has returned; a lambda cannot reassign a plain local
		// anyway.
		final AtomicReference<String> answer = new AtomicReference<>();
		try (WebAppFixture app = WebAppFixture.start("<listener><listener-class>" + SingleSignOutHttpSessionListener.class.getName()
				+ "</listener-class></listener>", (request, response) -> {
					// Looked up per request from the servlet context, where the listener declared
					// in the fragment passed to start put it.
					final SingleSignOutHandler handler = SingleSignOutHttpSessionListener.getSingleSignOutHandler(request.getServletContext());
					// Tested first, so a request carrying a logout request is answered by the
					// handler whatever other parameters it has.
					if (handler.isLogoutRequest(request)) {
						answer.set(handler.destroySession(request));
					} else if (null != request.getParameter("ticket")) {
						// Built from the same fixture settings for every ticket request, with the
						// two false flags passed as given.
						final EcasConfigurationIntf configuration = new ReadOnlyConfigurationHelper(ConfiguratorFactory.getConfigurator(SignOnFixture.settings()),
								request.getServletContext(), EcasServletAuthenticationFactory.getInstance().getServletAuthentication()).configure(false, false);
						// A successful validation leaves the user in the session's USER attribute,
						// which the print at the end reads back; a failing ticket throws and the
						// request fails.
						EcasServletAuthenticationFactory.getInstance().getServletAuthentication().authenticate(request.getParameter("ticket"),
								request.getRequestURL().toString(), configuration.getValidationConfig(), request);
						// Recorded only after validation succeeds, so the server's later log-out
						// POST, which names this ticket as SessionIndex, can find the session.
						handler.recordSession(request.getSession(), request.getParameter("ticket"), request.getContextPath());
					} else if (null != request.getParameter("change")) {
						// Rotates the session id while keeping its attributes; the mapping has to
						// follow the new id, which the second test checks directly.
						request.changeSessionId();
					} else if (null != request.getParameter("end")) {
						// Ending the session here lets the listener drop its mapping, so a later
						// log-out POST for this ticket finds nothing.
						request.getSession().invalidate();
					}
					// getSession(false) so that printing never creates a session; after end or a
					// server log-out there is none.
					final HttpSession session = request.getSession(false);
					// print(Object) of null writes the text null, which the last assertion
					// compares against.
					response.getWriter().print(null == session ? null : session.getAttribute(SessionConstant.USER.toString()));
				})) {
			final String service = app.url() + "/page";
			// a session whose id changes, then ends
			String ticket = SignOnFixture.serviceTicket(service);
			// The first ticket request carries no cookie, so the container creates the session
			// that recordSession maps.
			HttpURLConnection conn = app.get(service + "?ticket=" + ticket, null);
			assertEquals("jdoe", SignOnFixture.read(conn.getInputStream()));
			// Sends the session cookie from the previous response; the body still shows the user,
			// so the attributes survived the id change.
			conn = app.get(service + "?change", WebAppFixture.sessionCookie(conn, null));
			assertEquals("jdoe", SignOnFixture.read(conn.getInputStream()));
			// getResponseCode forces the request to run; its body is not needed.
			app.get(service + "?end", WebAppFixture.sessionCookie(conn, null)).getResponseCode();
			// A fresh connection without a cookie plays the server posting to the application;
			// setDoOutput turns the default GET into a POST.
			final HttpURLConnection post = app.get(service, null);
			post.setDoOutput(true);
			try (OutputStream out = post.getOutputStream()) {
				// The form value is URL-encoded SAML with this ticket as SessionIndex and ID LR-1,
				// which the answer has to quote as InResponseTo.
				out.write(("logoutRequest=" + URLEncoder.encode("<samlp:LogoutRequest xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\" ID=\"LR-1\" Version=\"2.0\" "
						+ "IssueInstant=\"2024-05-01T11:00:00Z\"><samlp:SessionIndex>" + ticket + "</samlp:SessionIndex></samlp:LogoutRequest>", "UTF-8"))
						.getBytes(StandardCharsets.UTF_8));
			}
			// The application answers 200 even when no session matched; the outcome shows only in
			// the stored SAML answer.
			assertEquals(200, post.getResponseCode());
			// Requester, because the ticket's session ended after its id changed and left no
			// mapping; the answer doubles as the failure message.
			assertTrue(answer.get(), answer.get().contains("InResponseTo=\"LR-1\"") && answer.get().contains("urn:oasis:names:tc:SAML:2.0:status:Requester"));

			// a live session: the server's log-out (the user at /cas/logout with the server's cookie) ends it
			final HttpURLConnection login = SignOnFixture.open(SignOnFixture.baseUrl() + "/cas/login?service=" + URLEncoder.encode(service, "UTF-8")
					+ "&username=jdoe&password=" + SignOnFixture.PASSWORD, null);
			// The login's Location is the service URL with a fresh ticket, so following it
			// validates and records a live session.
			conn = app.get(login.getHeaderField("Location"), null);
			assertEquals("jdoe", SignOnFixture.read(conn.getInputStream()));
			final String cookie = WebAppFixture.sessionCookie(conn, null);
			// Logging out at the server with the cookie from the login response makes the server
			// post its log-out to the application, and the server itself answers with a redirect.
			assertEquals(302, SignOnFixture.open(SignOnFixture.baseUrl() + "/cas/logout?url=" + URLEncoder.encode(service, "UTF-8"),
					WebAppFixture.sessionCookie(login, null)).getResponseCode());
			assertTrue(answer.get(), answer.get().startsWith("<samlp:LogoutResponse") && answer.get().contains("urn:oasis:names:tc:SAML:2.0:status:Success"));
			// The application's earlier session cookie no longer brings back a user: that session
			// was ended.
			assertEquals("null", SignOnFixture.read(app.get(service, cookie).getInputStream()));
		}
	}

	/**
	 * A proxy HttpSession reads its id from a one-element array, so the test can change the id the
	 * mapping sees without a container.
	 */
	@Test
	public void aMappingFollowsTheNewSessionId() {
		final String[] id = {"S1"};
		// Answers getId and getLastAccessedTime (as 0L); every other method returns null.
		final HttpSession session = (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(), new Class<?>[] {HttpSession.class},
				(proxy, method, args) -> "getId".equals(method.getName()) ? id[0] : "getLastAccessedTime".equals(method.getName()) ? 0L : null);
		final ConcurrentSingleLogOutSessionMapping mapping = new ConcurrentSingleLogOutSessionMapping();
		mapping.mapTokenAndSession("ST-1", session);
		// The session now reports S2 while the mapping still knows it as S1, as after a
		// container's changeSessionId.
		id[0] = "S2";
		// Given the old id and the session, the mapping re-keys the entry under the session's
		// current id.
		mapping.changeSessionId("S1", session);
		// S1 is gone and S2 is present; removing S2 also drops the ticket, so the lookup by ST-1
		// then gives null.
		assertFalse(mapping.removeMappingBySessionId("S1"));
		assertTrue(mapping.removeMappingBySessionId("S2"));
		assertNull(mapping.removeMappingByToken("ST-1", null));
	}
}
