package eu.zalsatro.digit.ecas.client.signature.impl;

import java.net.HttpURLConnection;
import java.net.URLDecoder;

import eu.zalsatro.digit.ecas.SignOnFixture;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;
import eu.zalsatro.digit.ecas.client.signature.SignatureFactory;
import eu.zalsatro.digit.ecas.client.signature.TextMessage;

/**
 * The client configuration from the settings a user gives, the signature services the library's factory builds from
 * it, and the browser's part of a user confirmation signature at the stand-in sign-on server.
 */
public final class SignatureFixture {

	private SignatureFixture() {
	}

	/** No project method outside SignatureClient (behind the check) turns a configuration into a SignatureConfig. */
	public static SignatureFactory factory(EcasConfigurationIntf c) {
		return AbstractSignatureControllerFactory.newFactory(new SignatureConfigImpl(c.getInitSignatureUrl(), c.getSignatureUrl(), c.getRetrieveSignatureUrl(),
				c.getTransactionUrl(), c.getCertificateRevocationUrl(), c.getSecureURLConfig(), c.getAcceptStrengths(), c.getApplicationSecurityLevel()));
	}

	public static TextMessage text(String text) {
		return new TextMessage() {
			public String getText() {
				return text;
			}

			public void setText(String value) {
			}
		};
	}

	/** The browser at the signature page: jdoe signs; returns where the server sends the browser back to. */
	public static String sign(EcasConfigurationIntf config, String signatureRequestId) throws Exception {
		HttpURLConnection conn = SignOnFixture.open(config.getSignatureUrl() + "?signatureRequestId=" + signatureRequestId
				+ "&username=jdoe&password=" + SignOnFixture.PASSWORD, null);
		if (conn.getResponseCode() != 302) {
			throw new IllegalStateException("sign.do answered " + conn.getResponseCode());
		}
		return conn.getHeaderField("Location");
	}

	public static String signatureId(String location) throws Exception {
		return URLDecoder.decode(location.substring(location.indexOf("signatureId=") + "signatureId=".length()), "UTF-8");
	}
}
