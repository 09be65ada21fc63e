package eu.zalsatro.digit.ecas;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import eu.zalsatro.digit.ecas.client.configuration.ConfiguratorFactory;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;
import eu.zalsatro.digit.ecas.client.configuration.ReadOnlyConfigurationHelper;
import eu.zalsatro.digit.ecas.util.SecureURLConfig;
import signon.SignOnServer;

/**
 * One stand-in sign-on server for the whole test run, and the browser's part of the protocol.
 */
public final class SignOnFixture {

	public static final String PASSWORD = "secret";
	/** The prefix of the client's settings in init-params and property files. */
	public static final String E = "eu.zalsatro.digit.ecas.client.filter.";

	private static SignOnServer server;
	private static X509Certificate certificate;
	private static SSLContext trusting;

	private SignOnFixture() {
	}

	/** Users: jdoe (PASSWORD, groups ADMIN, USER), mfa (PASSWORD_SMS, group USER). */
	public static synchronized SignOnServer server() throws Exception {
		if (server == null) {
			Map<String, String> users = new LinkedHashMap<>();
			users.put("jdoe", PASSWORD + ";ADMIN,USER;PASSWORD;John;Doe;jdoe@app.test");
			users.put("mfa", PASSWORD + ";USER;PASSWORD_SMS");
			server = SignOnServer.start(0, "localhost", 0, users);
			certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
					new ByteArrayInputStream(Base64.getDecoder().decode(server.getCertificateBase64())));
			KeyStore trust = KeyStore.getInstance("PKCS12");
			trust.load(null);
			trust.setCertificateEntry("sign-on", certificate);
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(trust);
			trusting = SSLContext.getInstance("TLS");
			trusting.init(null, tmf.getTrustManagers(), null);
		}
		return server;
	}

	public static String baseUrl() throws Exception {
		return server().getBaseUrl();
	}

	public static X509Certificate certificate() throws Exception {
		server();
		return certificate;
	}

	/** Client settings that trust the stand-in's certificate. */
	public static SecureURLConfig secureUrlConfig() throws Exception {
		URI base = new URI(baseUrl());
		return new SecureURLConfig(2, 10000, true, base.getHost(), base.getPort(), Collections.singletonList(certificate()));
	}

	/**
	 * The client settings a user gives to reach the stand-in (ecasBaseUrl, applicationServer tomcat, trustedCertificates),
	 * with the given extra keys (bare names, then values), under the full names of filter init-params.
	 */
	public static Properties settings(String... keyValues) throws Exception {
		Properties p = new Properties();
		p.setProperty(E + "ecasBaseUrl", baseUrl());
		p.setProperty(E + "applicationServer", "tomcat");
		p.setProperty(E + "trustedCertificates", server().getCertificateBase64());
		for (int i = 0; i < keyValues.length; i += 2) {
			p.setProperty(E + keyValues[i], keyValues[i + 1]);
		}
		return p;
	}

	/** The configuration the program builds from {@link #settings(String...)} (no servlet context, no servlet authentication). */
	public static EcasConfigurationIntf configuration(String... keyValues) throws Exception {
		return new ReadOnlyConfigurationHelper(ConfiguratorFactory.getConfigurator(settings(keyValues)), null, null).configure(false, false);
	}

	/** The browser: GET a URL of the server (no redirects followed), sending the given cookie header if any. */
	public static HttpURLConnection open(String url, String cookie) throws Exception {
		server();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		if (conn instanceof HttpsURLConnection) {
			((HttpsURLConnection) conn).setSSLSocketFactory(trusting.getSocketFactory());
		}
		conn.setInstanceFollowRedirects(false);
		if (cookie != null) {
			conn.setRequestProperty("Cookie", cookie);
		}
		return conn;
	}

	/** The browser's login form: logs the user in for the service and returns the redirect location. */
	public static String login(String query, String user) throws Exception {
		HttpURLConnection conn = open(baseUrl() + "/cas/login?" + query + "&username=" + user + "&password=" + PASSWORD, null);
		if (conn.getResponseCode() != 302) {
			throw new IllegalStateException("login answered " + conn.getResponseCode());
		}
		return conn.getHeaderField("Location");
	}

	/** Logs jdoe in for the service the legacy way and returns the service ticket. */
	public static String serviceTicket(String service) throws Exception {
		String location = login("service=" + URLEncoder.encode(service, "UTF-8"), "jdoe");
		return location.substring(location.indexOf("ticket=") + "ticket=".length());
	}

	public static String read(InputStream in) throws Exception {
		try (InputStream is = in) {
			return new String(is.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
