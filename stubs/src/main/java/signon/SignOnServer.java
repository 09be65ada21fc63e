// Stand-in sign-on server for tests and local runs: login, ticket validation, proxy tickets, log-out, certificate login.
package signon;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

/**
 * Serves the sign-on protocol the client expects (paths are the client's defaults) over HTTPS on the loopback
 * address only, with a self-signed certificate made at start. Start:
 * <pre>java -cp classes:bcprov-jdk15on-1.66.jar signon.SignOnServer [-port 8443] [-host localhost] [-mtls 8444]
 *      [-users users.properties] [-user 'jdoe=secret;ADMIN,USER;PASSWORD;John;Doe;jdoe@app.test'] ...</pre>
 * A user is {@code password;groups (CSV);strength[;firstName;lastName;email]}, in a properties file as
 * {@code user.<name>=<spec>}. Every user has assurance level 40. Service and proxy tickets are single use, bound
 * to their service and live 5 minutes; proxy-granting tickets live until log-out. The SSO session is the
 * {@code TGC} cookie. Calls to applications (PGT call-back, log-out POST) go to http or https URLs and trust any
 * certificate and host name. The mutual-TLS port asks for a client certificate and accepts any (no CA check): it
 * only reads the subject CN as the user name for certificate login.
 */
public final class SignOnServer {
	static final String NS = "urn:stand-in:sign-on";
	private static final long TICKET_LIFETIME = 300_000L;
	private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

	record User(String name, String password, List<String> groups, String strength, String firstName, String lastName, String email) {
		static User parse(final String name, final String spec) {
			final String[] f = (spec + ";;;;;").split(";", -1);
			return new User(name, f[0], csv(f[1]), f[2].isBlank() ? "PASSWORD" : f[2].trim(), blank(f[3]), blank(f[4]), blank(f[5]));
		}
	}

	/** An SSO session: who logged in, when, how, and the service tickets validated for it (for single log-out). */
	static final class Session {
		final String id;
		final User user;
		final String strength;
		final long loginDate = System.currentTimeMillis();
		final List<Ticket> validated = new CopyOnWriteArrayList<>();
		volatile boolean ended;

		Session(final String id, final User user, final String strength) {
			this.id = id;
			this.user = user;
			this.strength = strength;
		}
	}

	/** A service (SERVICE), proxy (PROXY) or proxy-granting (PGT) ticket; request = the login request parameters. */
	static final class Ticket {
		final String id, type, service;
		final List<String> proxies;
		final Map<String, String> request;
		final long created = System.currentTimeMillis();
		volatile Session session;
		volatile boolean fresh;

		Ticket(final String id, final String type, final String service, final Session session, final boolean fresh, final List<String> proxies, final Map<String, String> request) {
			this.id = id;
			this.type = type;
			this.service = service;
			this.session = session;
			this.fresh = fresh;
			this.proxies = proxies;
			this.request = request;
		}

		boolean invalid() {
			return session == null || session.ended || !"PGT".equals(type) && System.currentTimeMillis() - created > TICKET_LIFETIME;
		}
	}

	record LoginRequest(Map<String, String> params, String responseId, Ticket privateTicket) {
	}

	final Map<String, User> users;
	final Map<String, Ticket> tickets = new ConcurrentHashMap<>();
	private final Map<String, LoginRequest> loginRequests = new ConcurrentHashMap<>();
	private final Map<String, Session> sessions = new ConcurrentHashMap<>();
	private final AtomicLong counter = new AtomicLong();
	private final SecureRandom random = new SecureRandom();
	private final List<HttpsServer> servers = new ArrayList<>();
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final String host;
	private final KeyMaterial tls;
	private final SignatureEndpoints signatures;

	private SignOnServer(final int port, final String host, final int mutualTlsPort, final Map<String, User> users) throws Exception {
		this.host = host;
		this.users = users;
		tls = new KeyMaterial(host);
		signatures = new SignatureEndpoints(this);
		listen(port, false);
		if (mutualTlsPort >= 0) {
			listen(mutualTlsPort, true);
		}
	}

	/** Starts a server; users maps a user name to its spec ({@code password;groups;strength[;first;last;email]}). */
	public static SignOnServer start(final int port, final String host, final Map<String, String> users) throws Exception {
		return start(port, host, -1, users);
	}

	/** As {@link #start(int, String, Map)}, plus a mutual-TLS port for certificate login (-1: none, 0: any free port). */
	public static SignOnServer start(final int port, final String host, final int mutualTlsPort, final Map<String, String> users) throws Exception {
		final Map<String, User> known = new LinkedHashMap<>();
		users.forEach((name, spec) -> known.put(name, User.parse(name, spec)));
		return new SignOnServer(port, null == host ? "localhost" : host, mutualTlsPort, known);
	}

	public String getBaseUrl() {
		return "https://" + host + ':' + servers.get(0).getAddress().getPort();
	}

	/** Base URL of the mutual-TLS port, or null. */
	public String getMutualTlsUrl() {
		return servers.size() > 1 ? "https://" + host + ':' + servers.get(1).getAddress().getPort() : null;
	}

	/** The TLS certificate, base64 DER on one line (for the client's {@code trustedCertificates}). */
	public String getCertificateBase64() throws Exception {
		return Base64.getEncoder().encodeToString(tls.certificate.getEncoded());
	}

	/** The certificate of the key that signs XML messages, base64 DER on one line. */
	public String getSigningCertificateBase64() throws Exception {
		return Base64.getEncoder().encodeToString(signatures.signing.certificate.getEncoded());
	}

	public void stop() {
		servers.forEach(server -> server.stop(0));
		executor.shutdownNow();
	}

	private void listen(final int port, final boolean clientAuth) throws Exception {
		final HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		final SSLContext context = tls.serverContext(clientAuth);
		server.setHttpsConfigurator(new HttpsConfigurator(context) {
			@Override
			public void configure(final HttpsParameters parameters) {
				final SSLParameters ssl = context.getDefaultSSLParameters();
				ssl.setNeedClientAuth(clientAuth);
				parameters.setSSLParameters(ssl);
			}
		});
		server.createContext("/", this::handle);
		server.setExecutor(executor);
		server.start();
		servers.add(server);
	}

	private void handle(final HttpExchange x) throws IOException {
		try {
			final Map<String, String> p = params(x);
			switch (x.getRequestURI().getPath()) {
				case "/cas/login/init" -> initLogin(x, p);
				case "/cas/login" -> login(x, p);
				case "/cas/TicketValidationService" -> validate(x, p);
				case "/cas/proxy" -> proxy(x, p);
				case "/cas/logout" -> logout(x, p);
				case "/cas/ws/CertLoginService/http/post" -> certificateLogin(x, p);
				case "/cas/signature/init" -> signatures.init(x, p);
				case "/cas/signature/sign.do" -> signatures.sign(x, p);
				case "/cas/signature/get" -> signatures.get(x, p);
				case "/cas/transaction/sign" -> signatures.transaction(x, p);
				case "/cas/signature/certValidate" -> send(x, 200, "text/plain", String.valueOf(signatures.isOwn(p.get("certificate"))));
				default -> send(x, 404, "text/plain", "Not found");
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(x, 500, "text/plain", "Internal error: " + e);
			} catch (IOException ignored) {
				// response already started
			}
		} finally {
			x.close();
		}
	}

	private void initLogin(final HttpExchange x, final Map<String, String> p) throws IOException {
		final String service = p.get("service");
		if (!isUrl(service)) {
			sendXml(x, "<loginRequest><loginRequestFailure code=\"INVALID_SERVICE\">Missing or invalid service: " + esc(service) + "</loginRequestFailure></loginRequest>");
			return;
		}
		String id = p.get("loginRequestId");
		final LoginRequest old = null == id ? null : loginRequests.get(id);
		if (null == old || !service.equals(old.params().get("service"))) {
			id = newId("LR");
		}
		final StringBuilder xml = new StringBuilder("<loginRequest><loginRequestSuccess><loginRequestId>").append(id).append("</loginRequestId>");
		if ("true".equals(p.get("privateServiceTicket"))) {
			final LoginRequest request = new LoginRequest(p, newId("LRS"), issue("ST", "SERVICE", service, null, false, List.of(), p));
			loginRequests.put(id, request);
			el(xml, "loginResponseId", request.responseId());
			el(xml, "privateServiceTicket", request.privateTicket().id);
		} else {
			loginRequests.put(id, new LoginRequest(p, null, null));
		}
		sendXml(x, xml.append("</loginRequestSuccess></loginRequest>").toString());
	}

	private void login(final HttpExchange x, final Map<String, String> p) throws IOException {
		final String requestId = p.get("loginRequestId");
		LoginRequest request = null == requestId ? null : loginRequests.get(requestId);
		if (null != requestId && null == request) {
			page(x, 400, "Unknown login request");
			return;
		}
		if (null == request && null != p.get("service")) {
			request = new LoginRequest(p, null, null);
		}
		final Map<String, String> r = null == request ? Map.of() : request.params();
		Session session = null;
		final boolean fresh = null != p.get("username");
		if (fresh) {
			final User user = users.get(p.get("username"));
			if (null == user || !user.password().equals(p.get("password"))) {
				page(x, 401, "Wrong user name or password");
				return;
			}
			session = new Session(newId("TGT"), user, user.strength());
			sessions.put(session.id, session);
			x.getResponseHeaders().add("Set-Cookie", "TGC=" + session.id + "; Path=/cas; Secure; HttpOnly");
		} else if (!"true".equals(r.get("renew"))) {
			session = cookieSession(x);
		}
		if (null == session) {
			if ("true".equals(r.get("gateway"))) {
				redirect(x, r.get("service"));
			} else {
				loginForm(x, "/cas/login", p);
			}
		} else if (null == request) {
			page(x, 200, "Signed in as " + esc(session.user.name()));
		} else if (null != r.get("acceptStrengths") && !csv(r.get("acceptStrengths")).contains(session.strength)) {
			page(x, 403, "Strength " + session.strength + " is not accepted here");
		} else if (null != request.privateTicket()) {
			request.privateTicket().fresh = fresh;
			request.privateTicket().session = session;
			redirect(x, append(r.get("service"), "loginResponseId", request.responseId()));
		} else {
			redirect(x, append(r.get("service"), "ticket", issue("ST", "SERVICE", r.get("service"), session, fresh, List.of(), r).id));
		}
	}

	private void validate(final HttpExchange x, final Map<String, String> p) throws IOException {
		final String service = p.get("service"), id = p.get("ticket");
		if (null == service || null == id) {
			sendXml(x, validationFailure("INVALID_REQUEST", "service and ticket are required"));
			return;
		}
		final Ticket t = id.startsWith("ST-") || id.startsWith("PT-") ? tickets.remove(id) : null;
		final Map<String, String> r = null == t ? Map.of() : t.request;
		if (null == t || t.invalid()) {
			sendXml(x, validationFailure("INVALID_TICKET", "Ticket " + id + " not recognized"));
		} else if (!t.service.equals(service)) {
			sendXml(x, validationFailure("INVALID_SERVICE", "Ticket " + id + " was not issued for " + service));
		} else if ("true".equals(p.get("renew")) && !t.fresh || null != p.get("ticketTypes") && !csv(p.get("ticketTypes")).contains(t.type)) {
			sendXml(x, validationFailure("INVALID_TICKET", "Ticket " + id + " does not satisfy renew or ticketTypes"));
		} else if (null != r.get("sessionId") && !r.get("sessionId").equals(p.get("sessionId"))
				|| null != r.get("clientFingerprint") && !r.get("clientFingerprint").equals(doubleHash("SHA-1", p.get("clientFingerprint")))) {
			sendXml(x, validationFailure("INVALID_TICKET", "Ticket " + id + " was issued to another client"));
		} else {
			final User user = t.session.user;
			if ("SERVICE".equals(t.type)) {
				t.session.validated.add(t);
			}
			final StringBuilder xml = new StringBuilder("<cas:serviceResponse xmlns:cas=\"" + NS + "\"><cas:authenticationSuccess>");
			el(xml, "cas:user", user.name());
			el(xml, "cas:ticketType", t.type);
			el(xml, "cas:strength", t.session.strength);
			el(xml, "cas:loginDate", iso(t.session.loginDate));
			el(xml, "cas:assuranceLevel", "40");
			final List<String> wanted = null == p.get("groups") ? null : csv(p.get("groups"));
			xml.append("<cas:groups>");
			user.groups().stream().filter(g -> null == wanted || wanted.contains(g) || wanted.contains("*")).forEach(g -> el(xml, "cas:group", g));
			xml.append("</cas:groups>");
			if ("true".equals(p.get("userDetails"))) {
				el(xml, "cas:firstName", user.firstName());
				el(xml, "cas:lastName", user.lastName());
				el(xml, "cas:email", user.email());
			}
			el(xml, "cas:sso", String.valueOf(!t.fresh));
			if (null != p.get("pgtUrl")) {
				el(xml, "cas:proxyGrantingTicket", grantProxyGrantingTicket(t, p.get("pgtUrl"), p.get("proxyGrantingProtocol")));
			}
			if (!t.proxies.isEmpty()) {
				xml.append("<cas:proxies>");
				t.proxies.forEach(proxy -> el(xml, "cas:proxy", proxy));
				xml.append("</cas:proxies>");
			}
			sendXml(x, xml.append("</cas:authenticationSuccess></cas:serviceResponse>").toString());
		}
	}

	private static String validationFailure(final String code, final String message) {
		return "<cas:serviceResponse xmlns:cas=\"" + NS + "\"><cas:authenticationFailure code=\"" + code + "\">" + esc(message) + "</cas:authenticationFailure></cas:serviceResponse>";
	}

	/** Returns the PGT IOU after a successful call-back (or the PGT itself for CLIENT_CERT/DESKTOP), null if the call-back failed. */
	private String grantProxyGrantingTicket(final Ticket t, final String pgtUrl, final String protocol) {
		final List<String> chain = new ArrayList<>();
		chain.add(pgtUrl);
		chain.addAll(t.proxies);
		final Ticket pgt = new Ticket(newId("PGT"), "PGT", pgtUrl, t.session, false, chain, Map.of());
		String answer = pgt.id;
		if (!"CLIENT_CERT".equals(protocol) && !"DESKTOP".equals(protocol)) {
			answer = newId("PGTIOU");
			try {
				final HttpURLConnection connection = KeyMaterial.open(append(append(pgtUrl, "pgtIou", answer), "pgtId", pgt.id));
				if (connection.getResponseCode() / 100 != 2) {
					return null;
				}
			} catch (Exception e) {
				System.err.println("PGT call-back to " + pgtUrl + " failed: " + e);
				return null;
			}
		}
		tickets.put(pgt.id, pgt);
		return answer;
	}

	private void proxy(final HttpExchange x, final Map<String, String> p) throws IOException {
		final String pgtId = p.get("pgt"), target = p.get("targetService");
		final Ticket pgt = null == pgtId ? null : tickets.get(pgtId);
		final String body;
		if (null == pgtId || null == target) {
			body = "<cas:proxyFailure code=\"INVALID_REQUEST\">pgt and targetService are required</cas:proxyFailure>";
		} else if (null == pgt || !"PGT".equals(pgt.type) || pgt.invalid()) {
			body = "<cas:proxyFailure code=\"BAD_PGT\">PGT " + esc(pgtId) + " unknown or expired</cas:proxyFailure>";
		} else {
			body = "<cas:proxySuccess><cas:proxyTicket>" + issue("PT", "PROXY", target, pgt.session, false, pgt.proxies, Map.of()).id + "</cas:proxyTicket></cas:proxySuccess>";
		}
		sendXml(x, "<cas:serviceResponse xmlns:cas=\"" + NS + "\">" + body + "</cas:serviceResponse>");
	}

	private void logout(final HttpExchange x, final Map<String, String> p) throws IOException {
		final Session session = cookieSession(x);
		if (null != session) {
			session.ended = true;
			sessions.remove(session.id);
			session.validated.forEach(t -> sendLogoutRequest(session, t));
			x.getResponseHeaders().add("Set-Cookie", "TGC=; Path=/cas; Max-Age=0; Secure; HttpOnly");
		}
		if (null != p.get("url")) {
			redirect(x, p.get("url"));
		} else {
			page(x, 200, "Signed out");
		}
	}

	/** POSTs a SAML 2.0 LogoutRequest (form field logoutRequest) for a validated service ticket to its service. */
	private void sendLogoutRequest(final Session session, final Ticket t) {
		final String xml = "<samlp:LogoutRequest xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\" xmlns:saml=\"urn:oasis:names:tc:SAML:2.0:assertion\" ID=\""
				+ newId("LOR") + "\" Version=\"2.0\" IssueInstant=\"" + iso(System.currentTimeMillis()) + "\" Destination=\"" + esc(t.service) + "\"><saml:Issuer>"
				+ esc(getBaseUrl()) + "</saml:Issuer><saml:NameID>" + esc(session.user.name()) + "</saml:NameID><samlp:SessionIndex>" + t.id
				+ "</samlp:SessionIndex></samlp:LogoutRequest>";
		try {
			final HttpURLConnection connection = KeyMaterial.open(t.service);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(("logoutRequest=" + enc(xml)).getBytes(UTF_8));
			}
			connection.getResponseCode();
		} catch (Exception e) {
			System.err.println("Log-out request to " + t.service + " failed: " + e);
		}
	}

	private void certificateLogin(final HttpExchange x, final Map<String, String> p) throws IOException {
		String name = null;
		try {
			final X509Certificate certificate = (X509Certificate) ((HttpsExchange) x).getSSLSession().getPeerCertificates()[0];
			for (final Rdn rdn : new LdapName(certificate.getSubjectX500Principal().getName()).getRdns()) {
				if ("CN".equalsIgnoreCase(rdn.getType())) {
					name = rdn.getValue().toString();
				}
			}
		} catch (Exception e) {
			// no client certificate
		}
		final User user = null == name ? null : users.get(name);
		if (null == user || null == p.get("service")) {
			sendXml(x, "<error>" + (null == name ? "No client certificate" : null == user ? "Unknown user: " + esc(name) : "Missing service") + "</error>");
		} else {
			sendXml(x, "<serviceTicket>" + issue("ST", "SERVICE", p.get("service"), new Session(newId("TGT"), user, "CLIENT_CERT"), true, List.of(), Map.of()).id + "</serviceTicket>");
		}
	}

	private Session cookieSession(final HttpExchange x) {
		for (final String header : x.getRequestHeaders().getOrDefault("Cookie", List.of())) {
			for (final String cookie : header.split(";")) {
				final Session session = cookie.trim().startsWith("TGC=") ? sessions.get(cookie.trim().substring(4)) : null;
				if (null != session) {
					return session;
				}
			}
		}
		return null;
	}

	private Ticket issue(final String prefix, final String type, final String service, final Session session, final boolean fresh, final List<String> proxies, final Map<String, String> request) {
		final Ticket ticket = new Ticket(newId(prefix), type, service, session, fresh, proxies, request);
		tickets.put(ticket.id, ticket);
		return ticket;
	}

	String newId(final String prefix) {
		final byte[] bytes = new byte[15];
		random.nextBytes(bytes);
		return prefix + '-' + counter.incrementAndGet() + '-' + Base64.getUrlEncoder().encodeToString(bytes);
	}

	// ---- HTTP and text helpers ----

	/** Query and form parameters; the first value wins, blank values are dropped, extraSigParam:* values are joined with NUL. */
	private static Map<String, String> params(final HttpExchange x) throws IOException {
		final Map<String, String> p = new LinkedHashMap<>();
		final String body = "POST".equals(x.getRequestMethod()) ? new String(x.getRequestBody().readAllBytes(), UTF_8) : "";
		for (final String pair : (x.getRequestURI().getRawQuery() + "&" + body).split("&")) {
			final int eq = pair.indexOf('=');
			final String name = URLDecoder.decode(pair.substring(0, Math.max(eq, 0)), UTF_8), value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8);
			if (!value.isBlank()) {
				if (name.startsWith("extraSigParam:")) {
					p.merge(name, value, (a, b) -> a + '\0' + b);
				} else {
					p.putIfAbsent(name, value);
				}
			}
		}
		return p;
	}

	static void send(final HttpExchange x, final int status, final String type, final String body) throws IOException {
		final byte[] bytes = body.getBytes(UTF_8);
		x.getResponseHeaders().set("Content-Type", type);
		x.getResponseHeaders().set("Cache-Control", "no-store");
		x.sendResponseHeaders(status, bytes.length);
		x.getResponseBody().write(bytes);
	}

	static void sendXml(final HttpExchange x, final String xml) throws IOException {
		send(x, 200, "text/xml; charset=UTF-8", xml);
	}

	static void page(final HttpExchange x, final int status, final String html) throws IOException {
		send(x, status, "text/html; charset=UTF-8", "<!DOCTYPE html><html><head><title>Stand-in sign-on</title></head><body>" + html + "</body></html>");
	}

	static void redirect(final HttpExchange x, final String location) throws IOException {
		x.getResponseHeaders().set("Location", location);
		x.getResponseHeaders().set("Cache-Control", "no-store");
		x.sendResponseHeaders(302, -1);
	}

	/** A form asking for user name and password that posts the other parameters back to action. */
	static void loginForm(final HttpExchange x, final String action, final Map<String, String> p) throws IOException {
		final StringBuilder form = new StringBuilder("<form method=\"post\" action=\"").append(action).append("\">");
		p.forEach((name, value) -> form.append("password".equals(name) ? "" : "<input type=\"hidden\" name=\"" + esc(name) + "\" value=\"" + esc(value) + "\"/>"));
		page(x, 200, form.append("User <input name=\"username\"/> Password <input type=\"password\" name=\"password\"/> <input type=\"submit\" value=\"Sign in\"/></form>").toString());
	}

	static void el(final StringBuilder xml, final String name, final String value) {
		if (null != value) {
			xml.append('<').append(name).append('>').append(esc(value)).append("</").append(name).append('>');
		}
	}

	static String esc(final String s) {
		return null == s ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String enc(final String s) {
		return URLEncoder.encode(s, UTF_8);
	}

	static String append(final String url, final String name, final String value) {
		return url + (url.contains("?") ? '&' : '?') + name + '=' + enc(value);
	}

	static List<String> csv(final String s) {
		return null == s || s.isBlank() ? List.of() : List.of(s.trim().split("\\s*,\\s*"));
	}

	static boolean isUrl(final String s) {
		return null != s && s.matches("(?i)https?://[^/?#\\s]+\\S*");
	}

	static String iso(final long millis) {
		return ISO.format(Instant.ofEpochMilli(millis));
	}

	private static String blank(final String s) {
		return s.isBlank() ? null : s.trim();
	}

	/** base64(digest(digest(base64-decoded value))), the client's double hash; null if the value is missing or not base64. */
	static String doubleHash(final String algorithm, final String base64) {
		try {
			final MessageDigest digest = MessageDigest.getInstance(algorithm);
			return Base64.getEncoder().encodeToString(digest.digest(digest.digest(Base64.getMimeDecoder().decode(base64))));
		} catch (Exception e) {
			return null;
		}
	}

	public static void main(final String[] args) throws Exception {
		int port = 8443, mutualTlsPort = -1;
		String host = "localhost";
		final Map<String, String> users = new LinkedHashMap<>();
		for (int i = 0; i < args.length; i += 2) {
			final String value = i + 1 < args.length ? args[i + 1] : "";
			switch (args[i]) {
				case "-port" -> port = Integer.parseInt(value);
				case "-host" -> host = value;
				case "-mtls" -> mutualTlsPort = Integer.parseInt(value);
				case "-users" -> {
					final Properties properties = new Properties();
					try (Reader reader = Files.newBufferedReader(Path.of(value))) {
						properties.load(reader);
					}
					properties.stringPropertyNames().stream().filter(key -> key.startsWith("user.")).forEach(key -> users.put(key.substring(5), properties.getProperty(key)));
				}
				case "-user" -> users.put(value.substring(0, value.indexOf('=')).replaceFirst("^user\\.", ""), value.substring(value.indexOf('=') + 1));
				default -> {
					System.err.println("Usage: SignOnServer [-port 8443] [-host localhost] [-mtls port] [-users file] [-user 'name=password;groups;strength[;first;last;email]']...");
					System.exit(2);
				}
			}
		}
		final SignOnServer server = start(port, host, mutualTlsPort, users);
		System.out.println("baseUrl=" + server.getBaseUrl());
		if (null != server.getMutualTlsUrl()) {
			System.out.println("mutualTlsUrl=" + server.getMutualTlsUrl());
		}
		System.out.println("users=" + users.keySet());
		System.out.println("certificate=" + server.getCertificateBase64());
		System.out.println("signingCertificate=" + server.getSigningCertificateBase64());
	}
}
