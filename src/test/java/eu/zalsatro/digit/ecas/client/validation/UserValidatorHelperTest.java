/*
 * Validates tickets in plain Java against the fixture's sign-on server, each test building its
 * configuration from a fresh builder. The tests cover the user's details, tickets that are
 * single-use and bound to their service, and refused strengths. They also cover parsing a proxy
 * success without a login date, and a per-request configuration deciding instead of the helper's
 * own.
 */
package eu.zalsatro.digit.ecas.client.validation;

import static org.junit.Assert.*;

import java.io.StringReader;
import java.util.Arrays;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import eu.zalsatro.digit.ecas.SignOnFixture;
import eu.zalsatro.digit.ecas.client.jaas.FailedTicketValidationException;
import eu.zalsatro.digit.ecas.client.jaas.InvalidStrengthException;
import javax.xml.parsers.SAXParserFactory;

/**
 * Job: validate a ticket in plain Java, against the stand-in sign-on server.
 */
public class UserValidatorHelperTest {

	private static final String SERVICE = "https://app.test/app/";

	private static EcasValidationConfig.Builder config() throws Exception {
		return new EcasValidationConfig.Builder(SignOnFixture.baseUrl() + "/cas/TicketValidationService", SignOnFixture.secureUrlConfig());
	}

	@Test
	public void validTicketGivesTheUser() throws Exception {
		// Asks for ADMIN only, and the result lists just that group.
		ValidatedUser user = new UserValidatorHelper(config().groups(Arrays.asList("ADMIN")).build())
				.validate(SignOnFixture.serviceTicket(SERVICE), SERVICE);
		assertEquals("jdoe", user.getUser());
		assertEquals(Arrays.asList("ADMIN"), user.getGroups());
		assertEquals("PASSWORD", user.getStrength());
		assertNotNull(user.getLoginDate());
	}

	@Test
	public void reusedOrForeignTicketsFail() throws Exception {
		UserValidatorHelper helper = new UserValidatorHelper(config().build());
		String ticket = SignOnFixture.serviceTicket(SERVICE);
		// The first use succeeds and consumes the ticket.
		helper.validate(ticket, SERVICE);
		// A reused ticket and a fresh ticket for another service both have to fail with
		// FailedTicketValidationException; the service is the failure message.
		for (String[] attempt : new String[][] {{ticket, SERVICE}, {SignOnFixture.serviceTicket(SERVICE), "https://other.test/"}}) {
			try {
				helper.validate(attempt[0], attempt[1]);
				fail(attempt[1]);
			} catch (FailedTicketValidationException expected) {
			}
		}
	}

	@Test(expected = InvalidStrengthException.class)
	public void strengthNotAcceptedIsRefused() throws Exception {
		new UserValidatorHelper(config().acceptedStrengths(Arrays.asList("PASSWORD_SMS")).build())
				.validate(SignOnFixture.serviceTicket(SERVICE), SERVICE);
	}

	@Test
	public void proxySuccessWithoutLoginDateIsParsed() throws Exception {
		ProxyResultHolderSaxHandler handler = new ProxyResultHolderSaxHandler();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Namespace-aware, so the handler sees the elements in the cas namespace.
		factory.setNamespaceAware(true);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		reader.setContentHandler(handler);
		reader.parse(new InputSource(new StringReader("<cas:serviceResponse xmlns:cas=\"https://ecas.ec.europa.eu/cas/schemas\">"
				+ "<cas:authenticationSuccess><cas:user>jdoe</cas:user><cas:strength>PASSWORD</cas:strength></cas:authenticationSuccess>"
				+ "</cas:serviceResponse>")));
		// A success without a loginDate element parses, with a null date rather than a failure.
		AuthenticationSuccess success = (AuthenticationSuccess) handler.getResult();
		assertEquals("jdoe", success.getUser());
		assertNull(success.getLoginDate());
	}

	@Test(expected = InvalidStrengthException.class)
	public void perRequestConfigDecidesTheStrength() throws Exception {
		// The helper's own configuration sets no strengths; the refusal comes from the
		// configuration passed for this request.
		new UserValidatorHelper(config().build()).internalValidate(SignOnFixture.serviceTicket(SERVICE), SERVICE, null, false, null, null,
				config().acceptedStrengths(Arrays.asList("PASSWORD_SMS")).build(), null);
	}
}
