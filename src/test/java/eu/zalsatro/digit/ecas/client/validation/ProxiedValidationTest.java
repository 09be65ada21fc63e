/*
 * Checks validation rules that go beyond a plain service ticket. proxyTicket validates a service
 * ticket for the front with DESKTOP, so the PGT comes back in the answer, then exchanges it for a
 * ticket for the back. refused builds a configuration and requires validation to throw exactly the
 * given exception class. Every call to proxyTicket makes a new ticket, since each ticket is
 * consumed by its validation.
 */
package eu.zalsatro.digit.ecas.client.validation;

import static org.junit.Assert.*;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;

import eu.zalsatro.digit.ecas.SignOnFixture;
import eu.zalsatro.digit.ecas.client.constants.ProxyGrantingProtocol;
import eu.zalsatro.digit.ecas.client.constants.TicketType;
import eu.zalsatro.digit.ecas.client.jaas.FailedTicketValidationException;
import eu.zalsatro.digit.ecas.client.jaas.InvalidLoginDateException;
import eu.zalsatro.digit.ecas.client.jaas.InvalidProxyChainException;
import eu.zalsatro.digit.ecas.client.jaas.InvalidProxyException;
import eu.zalsatro.digit.ecas.client.jaas.InvalidTicketException;
import eu.zalsatro.digit.ecas.client.proxy.ProxyTicketProtocolHandler;
import eu.zalsatro.digit.ecas.util.SecureURLFactory;

/**
 * Job 24, rules beyond the plain service ticket: proxy tickets and the trust of their proxy chain, renew,
 * accepted ticket types and the login date validator, against the stand-in sign-on server.
 */
public class ProxiedValidationTest {

	private static final String FRONT = "https://front.test/app/";
	private static final String BACK = "https://back.test/api/";

	/**
	 * A fresh builder per call, so the settings of one case never carry over to the next.
	 */
	private static EcasValidationConfig.Builder config() throws Exception {
		return new EcasValidationConfig.Builder(SignOnFixture.baseUrl() + "/cas/TicketValidationService", SignOnFixture.secureUrlConfig());
	}

	/** A proxy ticket for BACK obtained by FRONT, whose proxy-granting ticket comes back directly (DESKTOP). */
	private static String proxyTicket() throws Exception {
		ValidatedUser front = new UserValidatorHelper(config().proxyCallbackUrl(FRONT).proxyGrantingProtocol(ProxyGrantingProtocol.DESKTOP).build())
				.validate(SignOnFixture.serviceTicket(FRONT), FRONT);
		return new ProxyTicketProtocolHandler(SecureURLFactory.getSecureURL(SignOnFixture.secureUrlConfig()), SignOnFixture.baseUrl() + "/cas/proxy")
				.obtainProxyTicket(front.getPgtId(), BACK);
	}

	/**
	 * Compares exact classes, so a subclass of the expected exception fails the test; fail throws
	 * an AssertionError, which is an Error and so escapes the catch.
	 */
	private static void refused(EcasValidationConfig.Builder config, String ticket, String service, Class<? extends Exception> expected) throws Exception {
		try {
			new UserValidatorHelper(config.build()).validate(ticket, service);
			fail(expected.getName());
		} catch (Exception e) {
			assertEquals(expected, e.getClass());
		}
	}

	@Test
	public void proxyTicketsNeedATrustedChain() throws Exception {
		// Without a trust handler, a proxy ticket is refused.
		refused(config(), proxyTicket(), BACK, InvalidProxyException.class);
		// A handler trusting only another URL refuses the chain.
		refused(config().proxyChainTrustHandler(new ProxyChainTrustHandler(new String[] {"https://other.test/"})), proxyTicket(), BACK,
				InvalidProxyChainException.class);
		// Accepting service tickets only refuses a proxy ticket as a ticket.
		refused(config().acceptedTicketTypes(Collections.singleton(TicketType.SERVICE_TICKET)), proxyTicket(), BACK, InvalidTicketException.class);

		// The trusted entry differs from FRONT in the case of its scheme and host, and the test
		// expects it to be accepted.
		ValidatedUser user = new UserValidatorHelper(config().proxyChainTrustHandler(new ProxyChainTrustHandler(new String[] {"HTTPS://FRONT.test/app/"})).build())
				.validate(proxyTicket(), BACK);
		assertEquals("jdoe", user.getUser());
		assertEquals(TicketType.PROXY_TICKET, user.getTicketType());
		// The proxy list is the front's service URL, which was its callback.
		assertEquals(Arrays.asList(FRONT), user.getProxies());
	}

	@Test
	public void renewAndLoginDateRules() throws Exception {
		// A ticket from an existing sign-on session is no fresh login: renew refuses it.
		HttpURLConnection login = SignOnFixture.open(SignOnFixture.baseUrl() + "/cas/login?username=jdoe&password=" + SignOnFixture.PASSWORD, null);
		// A login without a service answers 200 and sets the server's session cookie.
		assertEquals(200, login.getResponseCode());
		// Keeps only the name=value part of the first Set-Cookie header.
		String cookie = login.getHeaderField("Set-Cookie").split(";")[0];
		// With that cookie, login for FRONT redirects at once with a ticket, without a password.
		String location = SignOnFixture.open(SignOnFixture.baseUrl() + "/cas/login?service=" + URLEncoder.encode(FRONT, "UTF-8"), cookie).getHeaderField("Location");
		// 7 is the length of ticket=, so the rest of the Location is taken as the ticket.
		refused(config().renew(true), location.substring(location.indexOf("ticket=") + 7), FRONT, InvalidTicketException.class);
		// A ticket from a login with a password passes renew.
		assertEquals("jdoe", new UserValidatorHelper(config().renew(true).build()).validate(SignOnFixture.serviceTicket(FRONT), FRONT).getUser());

		// A one-element array, so the lambda can record the date it was given.
		Date[] seen = new Date[1];
		refused(config().loginDateValidator(date -> {
			seen[0] = date;
			return false;
		}), SignOnFixture.serviceTicket(FRONT), FRONT, InvalidLoginDateException.class);
		// The date handed to the validator is the login moment, within a minute of now.
		assertTrue(Math.abs(System.currentTimeMillis() - seen[0].getTime()) < 60_000);
	}
}
