package eu.zalsatro.digit.ecas.client.validation;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

import eu.zalsatro.digit.ecas.SignOnFixture;
import eu.zalsatro.digit.ecas.client.jaas.FailedTicketValidationException;
import eu.zalsatro.digit.ecas.client.jaas.InvalidStrengthException;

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
		helper.validate(ticket, SERVICE);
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
}
