/*
 * Drives message authentication with proxy tickets from the front end's side and checks how the
 * back end validates the result. Each test gets a fresh proxy ticket: it validates a new service
 * ticket with the front configuration, takes the PGT from the result and asks
 * ProxyTicketProtocolHandler for a ticket for the back end. authenticate then hands the service,
 * the ticket and an order text to the service built by the factory. The back end's
 * UserValidatorHelper accepts the message only when the front's callback URL is among its
 * authorized proxies.
 */
package eu.zalsatro.digit.ecas.client.signature.impl;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

import eu.zalsatro.digit.ecas.SignOnFixture;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;
import eu.zalsatro.digit.ecas.client.jaas.InvalidProxyException;
import eu.zalsatro.digit.ecas.client.proxy.ProxyTicketProtocolHandler;
import eu.zalsatro.digit.ecas.client.signature.AuthenticatedMessage;
import eu.zalsatro.digit.ecas.client.signature.InvalidServiceException;
import eu.zalsatro.digit.ecas.client.signature.InvalidTicketException;
import eu.zalsatro.digit.ecas.client.signature.MessageAuthenticationSignatureRequestImpl;
import eu.zalsatro.digit.ecas.client.signature.MessageAuthenticationSignatureService;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfig;
import eu.zalsatro.digit.ecas.client.validation.UserValidatorHelper;
import eu.zalsatro.digit.ecas.client.validation.ValidatedUser;

/**
 * Job 29: a front application authenticates a message for a back end with a proxy ticket (PGT from ticket validation,
 * PT from ProxyTicketProtocolHandler) through the MessageAuthenticationSignatureServiceImpl of
 * AbstractSignatureControllerFactory; the back end validates it with UserValidatorHelper (job 30).
 */
public class MessageAuthenticationSignatureServiceImplTest {

	/**
	 * The callback URL is where the front declares its PGT, and it is also the proxy the back end
	 * has to authorize.
	 */
	private static final String FRONT = "https://front.test/app/", PGT_URL = "https://front.test/app/pgt", BACK = "https://back.test/api/";
	/** The front end's configuration; DESKTOP returns the PGT itself in the validation answer. */
	private final EcasConfigurationIntf front;
	/**
	 * Built per test instance by the factory from the front configuration.
	 */
	private final MessageAuthenticationSignatureService service;

	public MessageAuthenticationSignatureServiceImplTest() throws Exception {
		front = SignOnFixture.configuration("proxyCallbackUrl", PGT_URL, "proxyGrantingProtocol", "DESKTOP");
		service = SignatureFixture.factory(front).getMessageAuthenticationSignatureService();
	}

	private AuthenticatedMessage authenticate(String service, String ticket) throws Exception {
		// The third request argument is passed as null; every call sends the same order text.
		return this.service.authenticateMessage(new MessageAuthenticationSignatureRequestImpl(service, ticket, null, SignatureFixture.text("<Order><Id>7</Id></Order>")));
	}

	private String proxyTicket() throws Exception {
		// Each call uses up a new service ticket, so every proxy ticket comes from a fresh PGT.
		ValidatedUser user = new UserValidatorHelper(new EcasValidationConfig.Builder(front).build()).validate(SignOnFixture.serviceTicket(FRONT), FRONT);
		return new ProxyTicketProtocolHandler(front).obtainProxyTicket(user.getPgtId(), BACK);
	}

	@Test
	public void aProxyTicketAuthenticatesAMessageForTheBackEnd() throws Exception {
		AuthenticatedMessage message = authenticate(BACK, proxyTicket());
		assertTrue(message.getText().contains("<Id>7</Id>"));

		// Authorizes the front's callback URL as proxy, and the result then reports it as the
		// proxy chain.
		ValidatedUser user = new UserValidatorHelper(new EcasValidationConfig.Builder(SignOnFixture.configuration("authorizedProxies", PGT_URL)).build())
				.validateSignedAuthenticatedMessage(message, BACK);
		assertEquals("jdoe", user.getUser());
		assertEquals(Arrays.asList("ADMIN", "USER"), user.getGroups());
		assertEquals(Arrays.asList(PGT_URL), user.getProxies());
		try {
			// A configuration with no authorized proxies refuses the same message with
			// InvalidProxyException.
			new UserValidatorHelper(new EcasValidationConfig.Builder(SignOnFixture.configuration()).build()).validateSignedAuthenticatedMessage(message, BACK);
			fail("proxy not authorized");
		} catch (InvalidProxyException expected) {
		}
	}

	@Test
	public void proxyTicketsAreSingleUseAndBoundToTheirService() throws Exception {
		String ticket = proxyTicket();
		// The first use succeeds; the second use of the same ticket has to throw
		// InvalidTicketException.
		authenticate(BACK, ticket);
		try {
			authenticate(BACK, ticket);
			fail("used twice");
		} catch (InvalidTicketException expected) {
		}
		try {
			// A fresh ticket is used, so the refusal can only come from the service mismatch and
			// not from reuse.
			authenticate("https://other.test/", proxyTicket());
			fail("other service");
		} catch (InvalidServiceException expected) {
		}
	}
}
