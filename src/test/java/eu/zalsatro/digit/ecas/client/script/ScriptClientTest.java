/*
 * Drives ScriptClient against a sign-on server's mutual TLS certificate-login endpoint. keyStore()
 * builds a PKCS12 store whose one key entry carries a self-signed certificate assembled from
 * BouncyCastle ASN.1 parts. builder() points a ScriptClient.Builder at SignOnFixture's server and
 * trusts that server's certificate. The tests expect a current certificate to yield a ticket that
 * the validation service accepts, expired or mismatched certificates to be refused at build time,
 * an unknown subject to get an IOException, a used builder to refuse a second build, and host name
 * verification to be on unless turned off.
 */
package eu.zalsatro.digit.ecas.client.script;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.junit.Test;

import eu.zalsatro.digit.ecas.SignOnFixture;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfig;
import eu.zalsatro.digit.ecas.client.validation.UserValidatorHelper;
import eu.zalsatro.digit.ecas.client.validation.ValidatedUser;
import signon.SignOnServer;

/**
 * Job 27: a script obtains a service ticket with a client certificate (ScriptClient over mutual TLS against
 * the stand-in sign-on server's certificate-login port).
 */
public class ScriptClientTest {

	private static final String SERVICE = "https://app.test/robot/";
	/**
	 * builder() hands ScriptClient a clone, so this shared array stays usable even if the builder
	 * clears the copy it receives.
	 */
	private static final char[] PASS = "changeit".toCharArray();

	/** A key store holding one RSA key under "me", with a self-signed certificate CN=cn valid from notBefore for a day. */
	private static KeyStore keyStore(String cn, long notBefore, KeyPair certified) throws Exception {
		// A fresh signing key for each call; the certificate's public key comes from it unless
		// certified is given.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair key = generator.generateKeyPair();
		AlgorithmIdentifier algorithm = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
		V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
		// The start time doubles as serial number, so stores built at different milliseconds get
		// different serials.
		tbs.setSerialNumber(new ASN1Integer(BigInteger.valueOf(notBefore)));
		tbs.setIssuer(new X500Name("CN=" + cn));
		tbs.setSubject(new X500Name("CN=" + cn));
		tbs.setStartDate(new Time(new Date(notBefore)));
		// 86,400,000 ms is one day: a notBefore two days back gives an expired certificate, and
		// one minute back gives a current one.
		tbs.setEndDate(new Time(new Date(notBefore + 86_400_000L)));
		// Passing certified puts another key's public half in the certificate, so the entry's
		// certificate no longer matches its private key.
		tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance((certified == null ? key : certified).getPublic().getEncoded()));
		// The algorithm inside the to-be-signed part must equal the outer one added below, and
		// both name SHA-256 with RSA to agree with the signature.
		tbs.setSignature(algorithm);
		TBSCertificate certificate = tbs.generateTBSCertificate();
		Signature signature = Signature.getInstance("SHA256withRSA");
		signature.initSign(key.getPrivate());
		// Signs the DER encoding of the to-be-signed part; that part, the algorithm and the
		// signature bit string then form the X.509 certificate SEQUENCE.
		signature.update(certificate.getEncoded());
		ASN1EncodableVector sequence = new ASN1EncodableVector();
		sequence.add(certificate);
		sequence.add(algorithm);
		sequence.add(new DERBitString(signature.sign()));
		KeyStore store = KeyStore.getInstance("PKCS12");
		// load(null, null) initialises an empty store, which KeyStore requires before any entry is
		// set.
		store.load(null, null);
		// CertificateFactory parses the assembled DER into the X509Certificate chain that
		// setKeyEntry takes.
		store.setKeyEntry("me", key.getPrivate(), PASS, new X509Certificate[] {(X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(new DERSequence(sequence).getEncoded()))});
		return store;
	}

	private static ScriptClient.Builder builder(KeyStore store) throws Exception {
		// Five-second timeouts and a single connection keep a hanging server from stalling the
		// test.
		return ScriptClient.builder(store, "me", PASS.clone())
				.ecasServerCertLoginUrl(SignOnFixture.server().getMutualTlsUrl() + "/cas/ws/CertLoginService/http/post")
				.additionalTrustedCertificates(Collections.singletonList(SignOnFixture.certificate()))
				.connectTimeoutMillis(5000).readTimeoutMillis(5000).maxConnections(1);
	}

	@Test
	public void certificateLoginGivesAServiceTicket() throws Exception {
		// Valid from a minute ago, so a small clock difference cannot make the certificate not yet
		// valid.
		String ticket = builder(keyStore("jdoe", System.currentTimeMillis() - 60_000, null)).build().getServiceTicket(SERVICE);
		ValidatedUser user = new UserValidatorHelper(new EcasValidationConfig.Builder(SignOnFixture.baseUrl() + "/cas/TicketValidationService",
				SignOnFixture.secureUrlConfig()).build()).validate(ticket, SERVICE);
		assertEquals("jdoe", user.getUser());
		// This strength shows that the ticket came from a certificate login.
		assertEquals("CLIENT_CERT", user.getStrength());
	}

	@Test
	public void unusableKeysAndUnknownUsersAreRefused() throws Exception {
		long now = System.currentTimeMillis();
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		// First store: expired certificate; second: certificate over another key's public key.
		// build() is expected to reject both with IllegalArgumentException, before any connection.
		for (KeyStore store : new KeyStore[] {keyStore("jdoe", now - 2 * 86_400_000L, null), keyStore("jdoe", now - 60_000, generator.generateKeyPair())}) {
			try {
				builder(store).build();
				fail();
			} catch (IllegalArgumentException expected) {
			}
		}

		// A well-formed current certificate whose subject the server does not know.
		ScriptClient.Builder builder = builder(keyStore("nobody", now - 60_000, null));
		try {
			builder.build().getServiceTicket(SERVICE);
			fail();
		} catch (IOException expected) {
			assertEquals("Unknown user: nobody", expected.getMessage());
		}
		try {
			builder.build();
			fail();
		} catch (IllegalStateException expected) {
		}
	}

	@Test
	public void theServerHostNameIsVerifiedByDefault() throws Exception {
		// A second server whose certificate names elsewhere.test.
		SignOnServer elsewhere = SignOnServer.start(0, "elsewhere.test", 0, Collections.singletonMap("jdoe", SignOnFixture.PASSWORD + ";USER;PASSWORD"));
		try {
			// Trusting this server's own certificate takes chain trust out of the picture, so a
			// refusal below points at the host name.
			X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
					new ByteArrayInputStream(Base64.getDecoder().decode(elsewhere.getCertificateBase64())));
			// The certificate names elsewhere.test (and 127.0.0.1), not localhost.
			String url = elsewhere.getMutualTlsUrl().replace("elsewhere.test", "localhost") + "/cas/ws/CertLoginService/http/post";
			long now = System.currentTimeMillis();
			try {
				ScriptClient.builder(keyStore("jdoe", now - 60_000, null), "me", PASS.clone()).ecasServerCertLoginUrl(url)
						.additionalTrustedCertificates(Collections.singletonList(certificate))
						.connectTimeoutMillis(5000).readTimeoutMillis(5000).maxConnections(1).build().getServiceTicket(SERVICE);
				fail("a certificate for elsewhere.test was accepted for localhost");
			} catch (IOException expected) {
			}
			// The same call with verifyHostname(false) must give a ticket, which shows that
			// verification is what refused the previous call.
			assertNotNull(ScriptClient.builder(keyStore("jdoe", now - 60_000, null), "me", PASS.clone()).ecasServerCertLoginUrl(url)
					.additionalTrustedCertificates(Collections.singletonList(certificate)).verifyHostname(false)
					.connectTimeoutMillis(5000).readTimeoutMillis(5000).maxConnections(1).build().getServiceTicket(SERVICE));
		} finally {
			// Stops the extra server even when an assertion fails.
			elsewhere.stop();
		}
	}
}
