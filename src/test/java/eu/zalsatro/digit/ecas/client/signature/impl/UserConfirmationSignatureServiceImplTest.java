/*
 * Tests the user confirmation signature flow. The service returns a signature request id, and
 * SignatureFixture.sign plays the browser signing at the server and returns the redirect back to
 * the service. The service then fetches the signed message using that URL and the signatureId read
 * from it. Results are checked with UserValidatorHelper, failures by exception type, and session
 * binding with a proxy HttpSession backed by a map.
 */
package eu.zalsatro.digit.ecas.client.signature.impl;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.junit.Test;

import eu.zalsatro.digit.ecas.SignOnFixture;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;
import eu.zalsatro.digit.ecas.client.constants.SessionConstant;
import eu.zalsatro.digit.ecas.client.signature.InvalidRequestException;
import eu.zalsatro.digit.ecas.client.signature.InvalidServiceException;
import eu.zalsatro.digit.ecas.client.signature.InvalidTicketException;
import eu.zalsatro.digit.ecas.client.signature.UserConfirmationMessage;
import eu.zalsatro.digit.ecas.client.signature.UserConfirmationSignatureRequestImpl;
import eu.zalsatro.digit.ecas.client.signature.UserConfirmationSignatureService;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfig;
import eu.zalsatro.digit.ecas.client.validation.UserValidatorHelper;
import eu.zalsatro.digit.ecas.client.validation.ValidatedUser;

/**
 * Job 28: request a user confirmation signature through the UserConfirmationSignatureServiceImpl that
 * AbstractSignatureControllerFactory builds (init, the user signs at the sign-on server, retrieve), and job 30 on its
 * result: UserValidatorHelper verifies the signed message with its own verifier set-up.
 */
public class UserConfirmationSignatureServiceImplTest {

	/**
	 * Already has a query, so the server appends signatureId with an ampersand, as the first test
	 * checks.
	 */
	private static final String SERVICE = "https://app.test/app/sign?order=7";
	private final EcasConfigurationIntf config;
	private final UserConfirmationSignatureService service;

	public UserConfirmationSignatureServiceImplTest() throws Exception {
		config = SignOnFixture.configuration();
		// Each test instance builds its own service from the fixture configuration.
		service = SignatureFixture.factory(config).getUserConfirmationSignatureService();
	}

	private String sign(UserConfirmationSignatureRequestImpl.Builder request) throws Exception {
		// Builds the request, registers it to get a request id, then signs it, returning the
		// Location the server redirects to.
		return SignatureFixture.sign(config, service.getSignatureRequestId(request.build()));
	}

	@Test
	public void userConfirmsAndTheApplicationGetsTheVerifiedMessage() throws Exception {
		String back = sign(new UserConfirmationSignatureRequestImpl.Builder(SERVICE, "Payment", "Approve", SignatureFixture.text("<Payment><Amount>10</Amount></Payment>")));
		// The return URL is the service URL plus &signatureId=…, and the URL itself is the failure
		// message.
		assertTrue(back, back.startsWith(SERVICE + "&signatureId="));
		// Passes the whole return URL as the service, and the test expects it to be accepted.
		UserConfirmationMessage message = service.getSignedUserConfirmationMessage(back, SignatureFixture.signatureId(back));
		assertTrue(message.getText().contains("<Amount>10</Amount>"));

		// Validated against SERVICE, without the signatureId part.
		ValidatedUser user = new UserValidatorHelper(new EcasValidationConfig.Builder(config).build()).validateSignedUserConfirmationMessage(message, SERVICE);
		assertEquals("jdoe", user.getUser());
		assertEquals("PASSWORD", user.getStrength());
	}

	@Test
	public void failuresOfTheServerAreTyped() throws Exception {
		try {
			// An invalid service is refused already when the request id is asked for, before any
			// signing.
			sign(new UserConfirmationSignatureRequestImpl.Builder("not a service", "d", "r", SignatureFixture.text("<a/>")));
			fail();
		} catch (InvalidServiceException expected) {
		}
		// A valid request is signed only to get an id for the retrieval checks that follow.
		String signatureId = SignatureFixture.signatureId(sign(new UserConfirmationSignatureRequestImpl.Builder(SERVICE, "d", "r", SignatureFixture.text("<a/>"))));
		try {
			// A mismatching service is refused without using up the signature, since the retrieval
			// with SERVICE afterwards still succeeds.
			service.getSignedUserConfirmationMessage("https://other.test/", signatureId);
			fail();
		} catch (InvalidServiceException expected) {
		}
		assertNotNull(service.getSignedUserConfirmationMessage(SERVICE, signatureId));
		try {
			// A second retrieval fails with InvalidTicketException: a signature is handed out
			// once.
			service.getSignedUserConfirmationMessage(SERVICE, signatureId);
			fail("handed out twice");
		} catch (InvalidTicketException expected) {
		}
	}

	@Test
	public void aSignatureBoundToASessionIsHandedOutToThatSessionOnly() throws Exception {
		HttpSession session = session("S1");
		// bindToSession ties the request to S1, and what the service keeps for the binding goes
		// into that session's attribute map.
		String back = sign(new UserConfirmationSignatureRequestImpl.Builder(SERVICE, "d", "r", SignatureFixture.text("<a/>")).bindToSession(session));
		try {
			// A session with another id is refused with InvalidRequestException, and the signature
			// stays retrievable by S1.
			service.getSignedUserConfirmationMessage(session("S2"), back, SignatureFixture.signatureId(back));
			fail();
		} catch (InvalidRequestException expected) {
		}
		assertNotNull(service.getSignedUserConfirmationMessage(session, back, SignatureFixture.signatureId(back)));
		// After a successful retrieval, the secret kept in the session has been removed.
		assertNull(session.getAttribute(SessionConstant.SIGNATURE_SECRET.toString()));
	}

	/** A session with an id and attributes. */
	private static HttpSession session(String id) {
		// Attributes live in one map per session; any method other than the four below throws, so
		// the test fails if the service uses more of HttpSession.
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
