// Stand-in sign-on server for tests and local runs: key pairs, self-signed certificates and TLS contexts.
package signon;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtensionsGenerator;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;

/** An RSA 2048 key pair with a self-signed certificate (CN and DNS SAN = host, IP SAN 127.0.0.1), made at start. */
final class KeyMaterial {
	final KeyPair keyPair;
	final X509Certificate certificate;

	KeyMaterial(final String host) throws Exception {
		final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		keyPair = generator.generateKeyPair();
		final X500Name name = new X500Name("CN=" + host);
		final long now = System.currentTimeMillis();
		final AlgorithmIdentifier algorithm = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
		final V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
		tbs.setSerialNumber(new ASN1Integer(new BigInteger(64, new SecureRandom())));
		tbs.setIssuer(name);
		tbs.setSubject(name);
		tbs.setStartDate(new Time(new Date(now - 3600_000L)));
		tbs.setEndDate(new Time(new Date(now + 365L * 86400_000L)));
		tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(keyPair.getPublic().getEncoded()));
		tbs.setSignature(algorithm);
		final ExtensionsGenerator extensions = new ExtensionsGenerator();
		extensions.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[] {
				new GeneralName(GeneralName.dNSName, host), new GeneralName(GeneralName.iPAddress, "127.0.0.1")}));
		tbs.setExtensions(extensions.generate());
		final TBSCertificate tbsCertificate = tbs.generateTBSCertificate();
		final Signature signature = Signature.getInstance("SHA256withRSA");
		signature.initSign(keyPair.getPrivate());
		signature.update(tbsCertificate.getEncoded(ASN1Encoding.DER));
		final ASN1EncodableVector certificateSequence = new ASN1EncodableVector();
		certificateSequence.add(tbsCertificate);
		certificateSequence.add(algorithm);
		certificateSequence.add(new DERBitString(signature.sign()));
		certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(new DERSequence(certificateSequence).getEncoded(ASN1Encoding.DER)));
	}

	/** Server TLS context; with clientAuth, any client certificate is accepted (no CA check: it is only read for its CN). */
	SSLContext serverContext(final boolean clientAuth) throws Exception {
		final KeyStore keyStore = KeyStore.getInstance("PKCS12");
		keyStore.load(null, null);
		keyStore.setKeyEntry("server", keyPair.getPrivate(), new char[0], new X509Certificate[] {certificate});
		final KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, new char[0]);
		final SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), clientAuth ? TRUST_ALL : null, null);
		return context;
	}

	/** Trusts any certificate: used only for the stand-in's own calls to applications (PGT call-back, log-out POST). */
	static final TrustManager[] TRUST_ALL = {new X509TrustManager() {
		public void checkClientTrusted(final X509Certificate[] chain, final String authType) {
		}

		public void checkServerTrusted(final X509Certificate[] chain, final String authType) {
		}

		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}
	}};

	/** Opens a connection to an application URL (http or https; https trusts any certificate and host name). */
	static HttpURLConnection open(final String url) throws Exception {
		final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		if (connection instanceof HttpsURLConnection https) {
			final SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, TRUST_ALL, null);
			https.setSSLSocketFactory(context.getSocketFactory());
			https.setHostnameVerifier((host, session) -> true);
		}
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(10000);
		connection.setInstanceFollowRedirects(false);
		return connection;
	}
}
