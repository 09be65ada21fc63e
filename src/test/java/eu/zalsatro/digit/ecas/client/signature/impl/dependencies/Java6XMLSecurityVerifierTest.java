package eu.zalsatro.digit.ecas.client.signature.impl.dependencies;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import eu.zalsatro.digit.ecas.SignOnFixture;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;
import eu.zalsatro.digit.ecas.client.signature.SignatureFactory;
import eu.zalsatro.digit.ecas.client.signature.impl.SignatureFixture;
import eu.zalsatro.digit.ecas.client.signature.impl.SimpleAuthenticatedMessage;
import eu.zalsatro.digit.ecas.client.signature.impl.SimpleUserConfirmationMessage;
import eu.zalsatro.digit.ecas.client.signature.verify.InvalidCertificateException;
import eu.zalsatro.digit.ecas.client.signature.verify.InvalidSignatureException;
import eu.zalsatro.digit.ecas.client.signature.verify.Verifier;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfig;
import eu.zalsatro.digit.ecas.client.validation.UserValidatorHelper;

/**
 * Job 30, error paths: a signed message that was changed, reshaped or signed with a certificate the
 * sign-on server does not vouch for is refused by the verifier and by UserValidatorHelper.
 */
public class Java6XMLSecurityVerifierTest {

	private static final String SERVICE = "https://app.test/app/sign";
	private static EcasConfigurationIntf config;
	private static Verifier verifier;
	private static String signed;

	@BeforeClass
	public static void signOnce() throws Exception {
		config = SignatureFixture.configuration();
		SignatureFactory factory = SignatureFixture.factory(config);
		verifier = SignatureFixture.verifier(factory);
		signed = SignatureFixture.signedConfirmation(factory, SERVICE).getText();
	}

	@Test
	public void changedOrReshapedMessagesAreRefused() throws Exception {
		String[][] tampered = {
				{"<Username>jdoe</Username>", "<Username>root</Username>"}, // signed object
				{"<Amount>10</Amount>", "<Amount>1000</Amount>"}, // enveloping document
				{"</ds:Object>", "</ds:Object><ds:Object Id=\"More\"><SignatureInfo/></ds:Object>"}, // injected object
				{"URI=\"#EcasId\"", "URI=\"#Other\""}}; // reference to another element
		for (String[] change : tampered) {
			String text = signed.replace(change[0], change[1]);
			assertNotEquals(signed, text);
			try {
				verifier.verifySignedUserConfirmationMessage(new SimpleUserConfirmationMessage(text));
				fail(change[1]);
			} catch (InvalidSignatureException expected) {
			}
		}
		try {
			verifier.verifySignedAuthenticatedMessage(new SimpleAuthenticatedMessage(signed));
			fail("a user confirmation is no authenticated message");
		} catch (InvalidSignatureException expected) {
		}
		try {
			new UserValidatorHelper(new EcasValidationConfig.Builder(config).build())
					.validateSignedUserConfirmationMessage(new SimpleUserConfirmationMessage(signed.replace("jdoe", "root")), SERVICE);
			fail();
		} catch (eu.zalsatro.digit.ecas.client.jaas.InvalidSignatureException expected) {
		}
	}

	@Test
	public void aSignerTheServerDoesNotVouchForIsRefused() throws Exception {
		// the sign-on server's TLS certificate instead of its signing certificate
		String foreign = signed.replaceFirst("<ds:X509Certificate>[^<]*</ds:X509Certificate>",
				"<ds:X509Certificate>" + SignOnFixture.server().getCertificateBase64() + "</ds:X509Certificate>");
		try {
			verifier.verifySignedUserConfirmationMessage(new SimpleUserConfirmationMessage(foreign));
			fail();
		} catch (InvalidCertificateException expected) {
		}
		try {
			new UserValidatorHelper(new EcasValidationConfig.Builder(config).build())
					.validateSignedUserConfirmationMessage(new SimpleUserConfirmationMessage(foreign), SERVICE);
			fail();
		} catch (eu.zalsatro.digit.ecas.client.jaas.InvalidSignatureException expected) {
			assertTrue(expected.getCause() instanceof InvalidCertificateException);
		}
	}
}
