/*
 * Signs one user confirmation for the whole class, then checks that the validation helper refuses
 * altered copies of its text. Each case edits the signed XML with a string replace and asserts
 * that the edit took effect. It then uses refused to get the cause of the
 * InvalidSignatureException the helper throws, and the cause's type tells which check refused the
 * text.
 */
package eu.zalsatro.digit.ecas.client.signature.impl.dependencies;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import eu.zalsatro.digit.ecas.SignOnFixture;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;
import eu.zalsatro.digit.ecas.client.jaas.InvalidSignatureException;
import eu.zalsatro.digit.ecas.client.signature.UserConfirmationSignatureRequestImpl;
import eu.zalsatro.digit.ecas.client.signature.UserConfirmationSignatureService;
import eu.zalsatro.digit.ecas.client.signature.impl.SignatureFixture;
import eu.zalsatro.digit.ecas.client.signature.impl.SimpleAuthenticatedMessage;
import eu.zalsatro.digit.ecas.client.signature.impl.SimpleUserConfirmationMessage;
import eu.zalsatro.digit.ecas.client.signature.verify.InvalidCertificateException;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfig;
import eu.zalsatro.digit.ecas.client.validation.UserValidatorHelper;

/**
 * Job 30, error paths: UserValidatorHelper, with its own verifier set-up (Java6XMLSecurityVerifier, the selected
 * certificate validators), refuses a signed message changed, reshaped or signed by a certificate the server does not vouch for.
 */
public class Java6XMLSecurityVerifierTest {

	private static final String SERVICE = "https://app.test/app/sign";
	/**
	 * Set once in signOnce and then shared, read-only, by every test.
	 */
	private static UserValidatorHelper helper;
	private static String signed;

	@BeforeClass
	public static void signOnce() throws Exception {
		EcasConfigurationIntf config = SignOnFixture.configuration();
		UserConfirmationSignatureService service = SignatureFixture.factory(config).getUserConfirmationSignatureService();
		String back = SignatureFixture.sign(config, service.getSignatureRequestId(new UserConfirmationSignatureRequestImpl.Builder(SERVICE, "Payment", "Approve",
				SignatureFixture.text("<Payment><Amount>10</Amount></Payment>")).build()));
		// Only the signed text is kept; each check wraps it in a new
		// SimpleUserConfirmationMessage.
		signed = service.getSignedUserConfirmationMessage(back, SignatureFixture.signatureId(back)).getText();
		helper = new UserValidatorHelper(new EcasValidationConfig.Builder(config).build());
	}

	/** Why the helper refuses the signed user confirmation. */
	private static Throwable refused(String text) throws Exception {
		try {
			helper.validateSignedUserConfirmationMessage(new SimpleUserConfirmationMessage(text), SERVICE);
		} catch (InvalidSignatureException expected) {
			// The cause, not the wrapper, carries the verifier's reason.
			return expected.getCause();
		}
		// Reached only if validation returned, meaning the altered text was accepted.
		throw new AssertionError("accepted " + text);
	}

	@Test
	public void changedOrReshapedMessagesAreRefused() throws Exception {
		String[][] tampered = {
				{"<Username>jdoe</Username>", "<Username>root</Username>"}, // signed object
				{"<Amount>10</Amount>", "<Amount>1000</Amount>"}, // enveloping document
				{"</ds:Object>", "</ds:Object><ds:Object Id=\"More\"><SignatureInfo/></ds:Object>"}, // injected object
				{"URI=\"#EcasId\"", "URI=\"#Other\""}}; // reference to another element
		for (String[] change : tampered) {
			// replace changes every occurrence of the pattern; the next assertion guards against a
			// pattern absent from the signed text, which would leave the case testing nothing.
			String text = signed.replace(change[0], change[1]);
			assertNotEquals(signed, text);
			// The fully qualified class is the verify package's InvalidSignatureException,
			// distinct from the jaas one caught in refused; the replacement text is the failure
			// message.
			assertEquals(change[1], eu.zalsatro.digit.ecas.client.signature.verify.InvalidSignatureException.class, refused(text).getClass());
		}
		try {
			// The same signed text passed as an authenticated message has to be refused too.
			helper.validateSignedAuthenticatedMessage(new SimpleAuthenticatedMessage(signed), SERVICE);
			fail("a user confirmation is no authenticated message");
		} catch (InvalidSignatureException expected) {
		}
	}

	/**
	 * replaceFirst swaps the content of the first certificate element and leaves the signature
	 * unchanged, and the cause has to be InvalidCertificateException.
	 */
	@Test
	public void aSignerTheServerDoesNotVouchForIsRefused() throws Exception {
		// the sign-on server's TLS certificate instead of its signing certificate
		assertTrue(refused(signed.replaceFirst("<ds:X509Certificate>[^<]*</ds:X509Certificate>",
				"<ds:X509Certificate>" + SignOnFixture.server().getCertificateBase64() + "</ds:X509Certificate>")) instanceof InvalidCertificateException);
	}
}
