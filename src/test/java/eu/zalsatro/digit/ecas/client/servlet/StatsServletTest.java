/*
 * Serves a StatsServlet page from an embedded web app whose request handler feeds a
 * StatsEventListener by hand. The listener is the one the configuration built from its
 * authEventListeners setting. For each request, the handler fires a ticket-not-found event, an
 * authenticated event from validating the real ticket, and an invalid-ticket event from validating
 * an unknown one. The test reads the statistics page before and after one such request and expects
 * each counter to rise by one and the user to be listed with the request URL.
 */
package eu.zalsatro.digit.ecas.client.servlet;

import static org.junit.Assert.*;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import eu.zalsatro.digit.ecas.SignOnFixture;
import eu.zalsatro.digit.ecas.WebAppFixture;
import eu.zalsatro.digit.ecas.client.authentication.EcasServletAuthentication;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;
import eu.zalsatro.digit.ecas.client.event.AuthenticatedEvent;
import eu.zalsatro.digit.ecas.client.event.InvalidTicketEvent;
import eu.zalsatro.digit.ecas.client.event.StatsEventListener;
import eu.zalsatro.digit.ecas.client.event.TicketNotFoundEvent;
import eu.zalsatro.digit.ecas.client.jaas.InvalidTicketException;
import eu.zalsatro.digit.ecas.client.resolver.HttpServletRequestHolder;
import eu.zalsatro.digit.ecas.client.resolver.authentication.EcasServletAuthenticationFactory;

/**
 * Job 12: the authentication statistics page, behind the code-signing check (Client fires the events). The
 * StatsEventListener named in {@code authEventListeners} (ReadOnlyConfigurationHelper) is handed the events on a real
 * request, with a Subject and an InvalidTicketException from TomcatServletAuthentication against the stand-in, and
 * the StatsServlet shows the counters and the last user.
 */
public class StatsServletTest {

	@Test
	public void pageShowsTheEventsTheListenerCounted() throws Exception {
		final EcasConfigurationIntf configuration = SignOnFixture.configuration("authEventListeners", StatsEventListener.class.getName());
		// get(0) takes the single listener the setting names; events go to this instance, and the
		// page is expected to show its counts.
		final StatsEventListener listener = (StatsEventListener) configuration.getAuthEventListeners().get(0);
		final EcasServletAuthentication authentication = EcasServletAuthenticationFactory.getInstance().getServletAuthentication();
		try (WebAppFixture app = WebAppFixture.start("<servlet><servlet-name>stats</servlet-name><servlet-class>" + StatsServlet.class.getName()
				+ "</servlet-class></servlet><servlet-mapping><servlet-name>stats</servlet-name><url-pattern>/stats</url-pattern></servlet-mapping>",
				(request, response) -> {
					// HttpServletRequestHolder works as a lambda here, so its one abstract method
					// just returns this request.
					final HttpServletRequestHolder holder = () -> request;
					final String service = request.getRequestURL().toString();
					listener.handle(new TicketNotFoundEvent(holder));
					// Validates the ticket from the query string; the Subject this returns is what
					// the page later lists as the last user.
					listener.handle(new AuthenticatedEvent(holder,
							authentication.authenticate(request.getParameter("ticket"), service, configuration.getValidationConfig(), request)));
					// assertThrows hands back the InvalidTicketException for the event; if the
					// unknown ticket were accepted, the handler would fail and the request would
					// not return 200.
					listener.handle(new InvalidTicketEvent(holder, assertThrows(InvalidTicketException.class,
							() -> authentication.authenticate("ST-0-unknown", service, configuration.getValidationConfig(), request))));
				})) {
			// Counts are compared with this first read, so counts already held by the listener do
			// not affect the result.
			final String before = SignOnFixture.read(app.get("/stats", null).getInputStream());
			// The ticket is issued for exactly app.url() + "/page", the same URL the handler
			// passes as service, so validation can match it.
			final String page = "/page?ticket=" + SignOnFixture.serviceTicket(app.url() + "/page");
			// 200 shows that the handler ran to its end without an assertion failing.
			assertEquals(200, app.get(page, null).getResponseCode());
			final String after = SignOnFixture.read(app.get("/stats", null).getInputStream());
			// requested, successful and failed each rise by one, one per event kind sent to the
			// listener.
			for (String counter : new String[] {"requested", "successful", "failed"}) {
				assertEquals(counter, count(before, counter) + 1, count(after, counter));
			}
			// (?s) lets .* cross lines; the page is expected to list the validated user followed
			// by the full requested URL, ticket included.
			assertTrue(after, after.matches("(?s).*Last authenticated users:<br/>.* - 'jdoe' - " + Pattern.quote(app.url() + page) + "<br/>.*"));
		}
	}

	/**
	 * Reads one counter's value from the page, and fails the test if the counter's line is absent
	 * instead of treating it as zero.
	 */
	private static long count(final String page, final String counter) {
		final Matcher m = Pattern.compile("Number of " + counter + " authentications: (\\d+)").matcher(page);
		assertTrue(page, m.find());
		return Long.parseLong(m.group(1));
	}
}
