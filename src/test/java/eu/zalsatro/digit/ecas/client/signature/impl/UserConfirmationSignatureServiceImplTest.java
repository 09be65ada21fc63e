package eu.zalsatro.digit.ecas.client.signature.impl;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.junit.Test;

import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;
import eu.zalsatro.digit.ecas.client.constants.SessionConstant;
import eu.zalsatro.digit.ecas.client.signature.InvalidRequestException;
import eu.zalsatro.digit.ecas.client.signature.InvalidServiceException;
import eu.zalsatro.digit.ecas.client.signature.InvalidTicketException;
import eu.zalsatro.digit.ecas.client.signature.SignatureFactory;
import eu.zalsatro.digit.ecas.client.signature.SignatureInfo;
import eu.zalsatro.digit.ecas.client.signature.UserConfirmationMessage;
import eu.zalsatro.digit.ecas.client.signature.UserConfirmationSignatureRequestImpl;
import eu.zalsatro.digit.ecas.client.signature.UserConfirmationSignatureService;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfig;
import eu.zalsatro.digit.ecas.client.validation.UserValidatorHelper;
import eu.zalsatro.digit.ecas.client.validation.ValidatedUser;

/**
 * Job 28: request a user confirmation signature (init, the user signs at the sign-on server, retrieve),
 * and job 30 on its result: the signed message verified as SignatureClient and UserValidatorHelper do.
 */
public class UserConfirmationSignatureServiceImplTest {

	private static final String SERVICE = "https://app.test/app/sign?order=7";

	@Test
	public void userConfirmsAndTheApplicationGetsTheVerifiedMessage() throws Exception {
		EcasConfigurationIntf config = SignatureFixture.configuration();
		SignatureFactory factory = SignatureFixture.factory(config);
		UserConfirmationSignatureService service = factory.getUserConfirmationSignatureService();
		String requestId = service.getSignatureRequestId(new UserConfirmationSignatureRequestImpl.Builder(SERVICE, "Payment", "Approve",
				SignatureFixture.text("<Payment><Amount>10</Amount></Payment>")).build());
		String back = SignatureFixture.sign(factory, requestId);
		assertTrue(back, back.startsWith(SERVICE + "&signatureId="));
		UserConfirmationMessage message = service.getSignedUserConfirmationMessage(back, SignatureFixture.signatureId(back));
		assertTrue(message.getText().contains("<Amount>10</Amount>"));

		SignatureInfo info = SignatureFixture.verifier(factory).verifySignedUserConfirmationMessage(message).getUserConfirmationSignature().getSignatureInfo();
		assertEquals(SignatureFixture.signatureId(back), info.getSignatureId());
		assertEquals(requestId, info.getSignatureRequestInfo().getSignatureRequestId());
		assertEquals(SERVICE, info.getSignatureRequestInfo().getService());
		assertEquals("Payment", info.getSignatureRequestInfo().getDisplayedDescription());
		assertEquals("jdoe", info.getSignerInfo().getUsername());
		assertEquals("PASSWORD", info.getSignerInfo().getSignStrength());

		ValidatedUser user = new UserValidatorHelper(new EcasValidationConfig.Builder(config).build()).validateSignedUserConfirmationMessage(message, SERVICE);
		assertEquals("jdoe", user.getUser());
		assertEquals("PASSWORD", user.getStrength());
	}

	@Test
	public void failuresOfTheServerAreTyped() throws Exception {
		SignatureFactory factory = SignatureFixture.factory(SignatureFixture.configuration());
		UserConfirmationSignatureService service = factory.getUserConfirmationSignatureService();
		try {
			service.getSignatureRequestId(new UserConfirmationSignatureRequestImpl.Builder("not a service", "d", "r", SignatureFixture.text("<a/>")).build());
			fail();
		} catch (InvalidServiceException expected) {
		}
		String back = SignatureFixture.sign(factory, service.getSignatureRequestId(
				new UserConfirmationSignatureRequestImpl.Builder(SERVICE, "d", "r", SignatureFixture.text("<a/>")).build()));
		String signatureId = SignatureFixture.signatureId(back);
		try {
			service.getSignedUserConfirmationMessage("https://other.test/", signatureId);
			fail();
		} catch (InvalidServiceException expected) {
		}
		assertNotNull(service.getSignedUserConfirmationMessage(SERVICE, signatureId));
		try {
			service.getSignedUserConfirmationMessage(SERVICE, signatureId);
			fail("handed out twice");
		} catch (InvalidTicketException expected) {
		}
	}

	@Test
	public void aSignatureBoundToASessionIsHandedOutToThatSessionOnly() throws Exception {
		SignatureFactory factory = SignatureFixture.factory(SignatureFixture.configuration());
		UserConfirmationSignatureService service = factory.getUserConfirmationSignatureService();
		HttpSession session = session("S1"), other = session("S2");
		String back = SignatureFixture.sign(factory, service.getSignatureRequestId(new UserConfirmationSignatureRequestImpl.Builder(
				"https://app.test/app/sign", "d", "r", SignatureFixture.text("<a/>")).bindToSession(session).build()));
		try {
			service.getSignedUserConfirmationMessage(other, back, SignatureFixture.signatureId(back));
			fail();
		} catch (InvalidRequestException expected) {
		}
		assertNotNull(service.getSignedUserConfirmationMessage(session, back, SignatureFixture.signatureId(back)));
		assertNull(session.getAttribute(SessionConstant.SIGNATURE_SECRET.toString()));
	}

	/** A session with an id and attributes. */
	private static HttpSession session(String id) {
		Map<String, Object> attributes = new HashMap<>();
		return (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(), new Class<?>[] {HttpSession.class}, (proxy, method, args) -> {
			switch (method.getName()) {
				case "getId": return id;
				case "getAttribute": return attributes.get(args[0]);
				case "setAttribute": return attributes.put((String) args[0], args[1]);
				case "removeAttribute": return attributes.remove(args[0]);
				default: throw new UnsupportedOperationException(method.getName());
			}
		});
	}
}
