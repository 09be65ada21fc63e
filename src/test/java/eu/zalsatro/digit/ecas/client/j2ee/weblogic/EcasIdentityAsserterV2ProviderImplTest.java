/*
 * Tests the ECAS identity asserter provider in the realm's role. It gets the provider from
 * WebLogicRealm, asserts an "ECAS_TICKET" token, and runs the returned module configuration with
 * the returned handler. It checks the principals and credentials produced, the
 * user-name-and-password login module, a reused ticket, token-type checks, and the control flag
 * taken from the MBean.
 */
package eu.zalsatro.digit.ecas.client.j2ee.weblogic;

import static eu.zalsatro.digit.ecas.client.j2ee.weblogic.WebLogicRealm.*;
import static org.junit.Assert.*;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.LoginException;

import org.junit.Test;
import org.junit.experimental.categories.Category;

import eu.zalsatro.digit.WebLogicHosted;
import eu.zalsatro.digit.ecas.SignOnFixture;
import eu.zalsatro.digit.ecas.client.jaas.FailedTicketValidationException;
import eu.zalsatro.digit.ecas.client.jaas.TicketCallbackHandler;
import weblogic.security.spi.IdentityAssertionException;

/**
 * Job 19: WebLogic identity assertion. WebLogic's part ({@link WebLogicRealm}): initialize the provider with its
 * MBean, call {@code assertIdentity} and run the returned login module configuration with the returned handler.
 */
@Category(WebLogicHosted.class)
public class EcasIdentityAsserterV2ProviderImplTest {

	/** The token the WebLogic servlet authentication asserts for a ticket. */
	private static CallbackHandler ticketAsserted(String ticket) throws Exception {
		// The asserted token is a TicketCallbackHandler for the ticket and SERVICE. The handler
		// returned here is what the assertion module reads.
		return provider().assertIdentity("ECAS_TICKET", new TicketCallbackHandler(ticket, SERVICE, validationConfig(), null), null);
	}

	@Test
	public void assertedTicketGivesTheSubject() throws Exception {
		Subject subject = login(provider().getAssertionModuleConfiguration(), ticketAsserted(SignOnFixture.serviceTicket(SERVICE)));
		assertTrue(names(subject.getPrincipals()).contains("EcasUser:jdoe"));
		assertTrue(names(subject.getPrincipals()).contains("EcasGroup:ADMIN"));
		assertFalse(names(subject.getPrincipals()).contains("EcasGroup:USER"));
		// Exactly one login date is expected, and the strength credential must equal PASSWORD.
		assertEquals(1, subject.getPublicCredentials(EcasLoginDate.class).size());
		assertEquals(new EcasStrength("PASSWORD"), subject.getPublicCredentials(EcasStrength.class).iterator().next());
	}

	/** The user name and password form of a login: ticket and service. */
	private static CallbackHandler nameAndPassword(final String ticket) {
		// Answers a NameCallback with the ticket and a PasswordCallback with SERVICE, and rejects
		// every other callback type.
		return new CallbackHandler() {
			public void handle(Callback[] callbacks) throws UnsupportedCallbackException {
				for (Callback callback : callbacks) {
					if (callback instanceof NameCallback) {
						((NameCallback) callback).setName(ticket);
					} else if (callback instanceof PasswordCallback) {
						((PasswordCallback) callback).setPassword(SERVICE.toCharArray());
					} else {
						throw new UnsupportedCallbackException(callback);
					}
				}
			}
		};
	}

	@Test
	public void ticketAndServiceAsUserNameAndPassword() throws Exception {
		AppConfigurationEntry module = provider().getLoginModuleConfiguration();
		assertTrue(names(login(module, nameAndPassword(SignOnFixture.serviceTicket(SERVICE))).getPrincipals()).contains("EcasUser:jdoe"));
		assertEquals("true", module.getOptions().get("PropagateCauseForLoginException"));
		// The plain login module is SUFFICIENT, unlike the assertion module's flag, and it
		// propagates the cause of a login failure.
		assertEquals(AppConfigurationEntry.LoginModuleControlFlag.SUFFICIENT, module.getControlFlag());
		// a name that is no service or proxy ticket is not validated: it is left to the realm's other login modules
		try {
			login(module, nameAndPassword("TGT-1-abc"));
			fail();
		} catch (LoginException ignored) {
			assertFalse(ignored instanceof FailedTicketValidationException);
		}
	}

	@Test
	public void invalidTicketFailsTheLogin() throws Exception {
		String ticket = SignOnFixture.serviceTicket(SERVICE);
		// The first login uses up the ticket. Asserting it again still yields a handler, so the
		// rejection comes only at login, as FailedTicketValidationException.
		login(provider().getAssertionModuleConfiguration(), ticketAsserted(ticket));
		CallbackHandler reused = ticketAsserted(ticket);
		assertNotNull(reused);
		try {
			login(provider().getAssertionModuleConfiguration(), reused);
			fail();
		} catch (FailedTicketValidationException expected) {
		}
	}

	@Test
	public void onlyEcasTokensAreAsserted() throws Exception {
		CallbackHandler token = new TicketCallbackHandler("ST-1", SERVICE, validationConfig(), null);
		// A token type other than ECAS_TICKET is not asserted and gives null.
		assertNull(provider().assertIdentity("PASSWORD", token, null));
		// The three cases are a null token type, a token that is not a CallbackHandler, and a null
		// token. Each must fail with IdentityAssertionException.
		for (Object[] wrong : new Object[][] {{null, token}, {"ECAS_TICKET", "ST-1"}, {"ECAS_TICKET", null}}) {
			try {
				provider().assertIdentity((String) wrong[0], wrong[1], null);
				fail(String.valueOf(wrong[0]) + wrong[1]);
			} catch (Exception expected) {
				assertTrue(expected.toString(), expected instanceof IdentityAssertionException);
			}
		}
	}

	@Test
	public void controlFlagComesFromTheMBean() throws Exception {
		EcasIdentityAsserterV2MBeanImpl mbean = new EcasIdentityAsserterV2MBeanImpl();
		mbean.setEcasBaseUrl(SignOnFixture.baseUrl());
		// With no control flag set on the MBean, the assertion module is REQUISITE.
		assertEquals(AppConfigurationEntry.LoginModuleControlFlag.REQUISITE, initialize(mbean).getAssertionModuleConfiguration().getControlFlag());
		// "SUFFICIENT" is accepted in WebLogicRealm, yet lower-case "sufficient", an unknown
		// "ALWAYS" and null are all refused.
		for (String flag : new String[] {"sufficient", "ALWAYS", null}) {
			try {
				mbean.setControlFlag(flag);
				fail(flag);
			} catch (IllegalArgumentException expected) {
			}
		}
	}
}
