package eu.zalsatro.digit.ecas.client.signature.impl;

import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.util.Properties;

import eu.zalsatro.digit.ecas.SignOnFixture;
import eu.zalsatro.digit.ecas.client.configuration.Configurable;
import eu.zalsatro.digit.ecas.client.configuration.ConfiguratorFactory;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;
import eu.zalsatro.digit.ecas.client.configuration.ReadOnlyConfigurationHelper;
import eu.zalsatro.digit.ecas.client.signature.SignatureFactory;
import eu.zalsatro.digit.ecas.client.signature.TextMessage;
import eu.zalsatro.digit.ecas.client.signature.UserConfirmationSignatureRequestImpl;
import eu.zalsatro.digit.ecas.client.signature.UserConfirmationMessage;
import eu.zalsatro.digit.ecas.client.signature.verify.AbstractVerifierFactory;
import eu.zalsatro.digit.ecas.client.signature.verify.PublicKeyValidator;
import eu.zalsatro.digit.ecas.client.signature.verify.Verifier;
import eu.zalsatro.digit.ecas.client.signature.verify.X509CertificateValidator;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfig;

/**
 * The signature machinery as SignatureClient (behind the code-signing check) builds it, and the
 * browser's part of a user confirmation signature.
 */
public final class SignatureFixture {

	private SignatureFixture() {
	}

	/** The client configuration from filter-style keys (full names), as a Client builds it. */
	public static EcasConfigurationIntf configuration(String... keyValues) throws Exception {
		Properties p = new Properties();
		p.setProperty("eu.zalsatro.digit.ecas.client.filter.ecasBaseUrl", SignOnFixture.baseUrl());
		p.setProperty("eu.zalsatro.digit.ecas.client.filter.applicationServer", "tomcat");
		p.setProperty("eu.zalsatro.digit.ecas.client.filter.trustedCertificates", SignOnFixture.server().getCertificateBase64());
		for (int i = 0; i < keyValues.length; i += 2) {
			p.setProperty("eu.zalsatro.digit.ecas.client.filter." + keyValues[i], keyValues[i + 1]);
		}
		return new ReadOnlyConfigurationHelper(ConfiguratorFactory.getConfigurator(p), null, null).configure(false, false);
	}

	/** SignatureClient.init: the signature factory of a configuration. */
	public static SignatureFactory factory(EcasConfigurationIntf config) {
		return AbstractSignatureControllerFactory.newFactory(new SignatureConfigImpl(config.getInitSignatureUrl(), config.getSignatureUrl(),
				config.getRetrieveSignatureUrl(), config.getTransactionUrl(), config.getCertificateRevocationUrl(),
				new EcasValidationConfig.Builder(config).build().getSecureURLConfig(), config.getAcceptStrengths(), config.getApplicationSecurityLevel()));
	}

	/** SignatureClient.init: the verifier with the selected validators. */
	public static Verifier verifier(SignatureFactory factory) {
		Verifier verifier = AbstractVerifierFactory.getFactory().newVerifier(factory.getSignatureTypeRegistry());
		X509CertificateValidator x509 = AbstractVerifierFactory.newX509CertificateValidator();
		PublicKeyValidator publicKey = AbstractVerifierFactory.newPublicKeyValidator();
		((Configurable) x509).configure(factory.getSignatureConfig());
		((Configurable) publicKey).configure(factory.getSignatureConfig());
		((Configurable) verifier).configure(new VerifierConfigurationImpl(x509, publicKey));
		return verifier;
	}

	public static TextMessage text(String text) {
		return new TextMessage() {
			private String value = text;

			public String getText() {
				return value;
			}

			public void setText(String value) {
				this.value = value;
			}
		};
	}

	/** The browser at the signature page: jdoe signs; returns where the server sends the browser back to. */
	public static String sign(SignatureFactory factory, String signatureRequestId) throws Exception {
		HttpURLConnection conn = SignOnFixture.open(factory.getSignatureConfig().getSignatureUrl() + "?signatureRequestId="
				+ signatureRequestId + "&username=jdoe&password=" + SignOnFixture.PASSWORD, null);
		if (conn.getResponseCode() != 302) {
			throw new IllegalStateException("sign.do answered " + conn.getResponseCode());
		}
		return conn.getHeaderField("Location");
	}

	public static String signatureId(String location) throws Exception {
		return URLDecoder.decode(location.substring(location.indexOf("signatureId=") + "signatureId=".length()), "UTF-8");
	}

	/** Job 28 end to end: a signed user confirmation of an XML payment order for the service. */
	public static UserConfirmationMessage signedConfirmation(SignatureFactory factory, String service) throws Exception {
		String id = factory.getUserConfirmationSignatureService().getSignatureRequestId(new UserConfirmationSignatureRequestImpl.Builder(
				service, "Payment", "Approve", text("<Payment><Amount>10</Amount></Payment>")).build());
		String back = sign(factory, id);
		return factory.getUserConfirmationSignatureService().getSignedUserConfirmationMessage(back, signatureId(back));
	}
}
