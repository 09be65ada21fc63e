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
 * Job 29: a front application authenticates a message for a back-end service with a proxy ticket
 * (its PGT from ticket validation, the PT as in job 16), and the back end validates the signed
 * message (job 30).
 */
public class MessageAuthenticationSignatureServiceImplTest {

	private static final String FRONT = "https://front.test/app/", PGT_URL = "https://front.test/app/pgt", BACK = "https://back.test/api/";

	/** The front end's configuration; DESKTOP returns the PGT itself in the validation answer. */
	private static EcasConfigurationIntf front() throws Exception {
		return SignatureFixture.configuration("proxyCallbackUrl", PGT_URL, "proxyGrantingProtocol", "DESKTOP");
	}

	private static String proxyTicket(EcasConfigurationIntf front) throws Exception {
		ValidatedUser user = new UserValidatorHelper(new EcasValidationConfig.Builder(front).build()).validate(SignOnFixture.serviceTicket(FRONT), FRONT);
		return new ProxyTicketProtocolHandler(front).obtainProxyTicket(user.getPgtId(), BACK);
	}

	@Test
	public void aProxyTicketAuthenticatesAMessageForTheBackEnd() throws Exception {
		EcasConfigurationIntf front = front();
		AuthenticatedMessage message = SignatureFixture.factory(front).getMessageAuthenticationSignatureService().authenticateMessage(
				new MessageAuthenticationSignatureRequestImpl(BACK, proxyTicket(front), null, SignatureFixture.text("<Order><Id>7</Id></Order>")));
		assertTrue(message.getText().contains("<Id>7</Id>"));

		ValidatedUser user = new UserValidatorHelper(new EcasValidationConfig.Builder(SignatureFixture.configuration("authorizedProxies", PGT_URL)).build())
				.validateSignedAuthenticatedMessage(message, BACK);
		assertEquals("jdoe", user.getUser());
		assertEquals(Arrays.asList("ADMIN", "USER"), user.getGroups());
		assertEquals(Arrays.asList(PGT_URL), user.getProxies());
		try {
			new UserValidatorHelper(new EcasValidationConfig.Builder(SignatureFixture.configuration()).build()).validateSignedAuthenticatedMessage(message, BACK);
			fail("proxy not authorized");
		} catch (InvalidProxyException expected) {
		}
	}

	@Test
	public void proxyTicketsAreSingleUseAndBoundToTheirService() throws Exception {
		EcasConfigurationIntf front = front();
		MessageAuthenticationSignatureService service = SignatureFixture.factory(front).getMessageAuthenticationSignatureService();
		String ticket = proxyTicket(front);
		service.authenticateMessage(new MessageAuthenticationSignatureRequestImpl(BACK, ticket, "f1", SignatureFixture.text("<a/>")));
		try {
			service.authenticateMessage(new MessageAuthenticationSignatureRequestImpl(BACK, ticket, "f1", SignatureFixture.text("<a/>")));
			fail("used twice");
		} catch (InvalidTicketException expected) {
		}
		try {
			service.authenticateMessage(new MessageAuthenticationSignatureRequestImpl("https://other.test/", proxyTicket(front), null, SignatureFixture.text("<a/>")));
			fail("other service");
		} catch (InvalidServiceException expected) {
		}
	}
}
