/*
 * Tests the Tomcat authenticator valves in two ways. The first test deploys one context per valve
 * class, built from a context.xml that declares the valve and a web.xml that puts every path
 * behind the ADMIN role. It expects Tomcat to refuse to start the context with a signature error,
 * checks that the path then answers 404, and deletes the temporary docBase. The second test builds
 * the configuration from the valve's string settings, validates a service ticket through
 * TomcatServletAuthentication in a servlet handler and registers the principal. The Who servlet
 * then reads that principal from the session on a later request.
 */
package eu.zalsatro.digit.ecas.client.j2ee.tomcat;

import static org.junit.Assert.*;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Comparator;
import java.util.stream.Stream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.LifecycleState;
import org.apache.catalina.core.StandardContext;
import org.apache.catalina.startup.Constants;
import org.apache.catalina.startup.ContextConfig;
import org.junit.Test;

import eu.zalsatro.digit.ecas.SignOnFixture;
import eu.zalsatro.digit.ecas.WebAppFixture;
import eu.zalsatro.digit.ecas.client.configuration.ConfiguratorFactory;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;
import eu.zalsatro.digit.ecas.client.configuration.ReadOnlyConfigurationHelper;

/**
 * Jobs 17 and 18: the Tomcat authenticator valves. Declared in a context as a user declares them, they stop at the
 * code-signing check when the valve builds its client; behind it, {@link TomcatServletAuthentication} on a request with
 * a ticket: in-process validation (TicketLoginModule) with the settings of the valve, then the {@link EcasPrincipal}
 * registered with the valve as the container principal.
 */
public class EcasAuthenticatorTest {

	@Test
	public void valvesInContextXmlStopAtTheCodeSigningCheck() throws Exception {
		try (WebAppFixture app = WebAppFixture.start("")) {
			for (Class<?> valve : new Class<?>[] {EcasAuthenticator.class, GatewayValve.class}) {
				final String path = "/" + valve.getSimpleName();
				final Path docBase = Files.createTempDirectory("valved");
				// Jar scanning of the class path and manifests is turned off. The ecasBaseUrl and
				// groups attributes are applied to the valve as bean properties.
				final Path contextXml = write(docBase.resolve("META-INF/context.xml"), "<Context><JarScanner scanClassPath=\"false\" scanManifest=\"false\"/>"
						+ "<Valve className=\"" + valve.getName() + "\" ecasBaseUrl=\"" + SignOnFixture.baseUrl() + "\" groups=\"ADMIN\"/></Context>");
				write(docBase.resolve("WEB-INF/web.xml"), "<web-app xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" version=\"4.0\" metadata-complete=\"true\">"
						+ servlet("who", Who.class, "/who") + "<security-constraint><web-resource-collection><web-resource-name>all</web-resource-name>"
						+ "<url-pattern>/*</url-pattern></web-resource-collection><auth-constraint><role-name>ADMIN</role-name></auth-constraint>"
						+ "</security-constraint><security-role><role-name>ADMIN</role-name></security-role></web-app>");
				final StandardContext ctx = new StandardContext();
				ctx.setName(path);
				ctx.setPath(path);
				ctx.setDocBase(docBase.toString());
				// Points Tomcat at the context.xml written above, which is how the valve gets into
				// this context.
				ctx.setConfigFile(contextXml.toUri().toURL());
				// The test class loader is the parent, so the valve and Who classes resolve from
				// the test class path.
				ctx.setParentClassLoader(getClass().getClassLoader());
				final ContextConfig config = new ContextConfig();
				// NoDefaultWebXml keeps the global web.xml out, so only the servlet declared above
				// exists.
				config.setDefaultWebXml(Constants.NoDefaultWebXml);
				ctx.addLifecycleListener(config);
				try {
					// addChild starts the context, and a start failure surfaces as
					// IllegalStateException.
					app.context().getParent().addChild(ctx);
					fail(path + " started");
				} catch (IllegalStateException refused) {
					// the first client class to load tells why; later ones only that their class cannot be initialised
					assertTrue(causes(refused), causes(refused).matches("(?s).*(Invalid ECAS Client Signature|Could not initialize class eu.zalsatro.digit.ecas.client.).*"));
				}
				// Swaps "/app" in the base URL for the valve path. A 404 shows that the refused
				// context serves nothing.
				assertEquals(404, app.get(app.url().replace("/app", path) + "/who", null).getResponseCode());
				try (Stream<Path> files = Files.walk(docBase)) {
					// Reverse order deletes files before their directories, since File.delete
					// leaves a directory that is not empty.
					files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
				}
			}
		}
	}

	@Test
	public void validatedTicketBecomesTheContainerPrincipal() throws Exception {
		final EcasAuthenticator valve = new EcasAuthenticator();
		valve.setEcasBaseUrl(SignOnFixture.baseUrl());
		// The trusted certificate is passed as the Base64 text of its DER encoding.
		valve.setTrustedCertificates(Base64.getEncoder().encodeToString(SignOnFixture.certificate().getEncoded()));
		valve.setGroups("ADMIN");
		// User details make the email available to Who. The character encoding set here shows up
		// later as the request encoding.
		valve.setRequestingUserDetails("true");
		valve.setRequestCharacterEncoding("ISO-8859-15");
		// the configuration TomcatClient builds from the valve settings (Client.setConfigurationResource)
		final EcasConfigurationIntf configuration = new ReadOnlyConfigurationHelper(ConfiguratorFactory.getConfigurator(valve.getStringConfiguration()),
				null, TomcatServletAuthentication.getInstance()).configure(false, false);
		try (WebAppFixture app = WebAppFixture.start(servlet("who", Who.class, "/who"), (req, res) -> {
			final TomcatServletAuthentication authentication = TomcatServletAuthentication.getInstance();
			// The service passed is the request URL, so the ticket must be issued for app.url() +
			// "/login", as it is below. impersonate then makes the validated principal the
			// request's user.
			authentication.impersonate(authentication.authenticate(req.getParameter("ticket"), req.getRequestURL().toString(),
					configuration.getValidationConfig(), req), new HttpServletRequestWrapper(req));
			res.getWriter().print(req.getRemoteUser());
		})) {
			// the valve's own start stops at the check (its client); it stays in the pipeline, where the container finds it
			app.context().getPipeline().addValve(valve);
			// The valve's start failed, yet the valve stays in the pipeline.
			assertEquals(LifecycleState.FAILED, valve.getState());
			final HttpURLConnection login = app.get("/login?ticket=" + SignOnFixture.serviceTicket(app.url() + "/login"), null);
			assertEquals("jdoe", SignOnFixture.read(login.getInputStream()));
			// the container keeps the principal in the (renewed) session: another request is authenticated by Tomcat
			assertEquals("jdoe ECAS true false jdoe@app.test ISO-8859-15", SignOnFixture.read(app.get("/who", WebAppFixture.sessionCookie(login, null)).getInputStream()));
		}
	}

	public static class Who extends HttpServlet {
		@Override
		protected void doGet(final HttpServletRequest req, final HttpServletResponse res) throws IOException {
			// The cast assumes the container principal is an EcasPrincipal; a request with no user
			// would fail on getEmail.
			final EcasPrincipal principal = (EcasPrincipal) req.getUserPrincipal();
			res.getWriter().print(req.getRemoteUser() + ' ' + req.getAuthType() + ' ' + req.isUserInRole("ADMIN") + ' ' + req.isUserInRole("USER") + ' ' + principal.getEmail() + ' ' + req.getCharacterEncoding());
		}
	}

	/**
	 * Returns a servlet and servlet-mapping fragment, used both inside web.xml and as the
	 * fixture's servlet declaration.
	 */
	static String servlet(final String name, final Class<?> type, final String pattern) {
		return "<servlet><servlet-name>" + name + "</servlet-name><servlet-class>" + type.getName() + "</servlet-class></servlet><servlet-mapping><servlet-name>"
				+ name + "</servlet-name><url-pattern>" + pattern + "</url-pattern></servlet-mapping>";
	}

	/**
	 * Creates the parent directories first, so paths such as META-INF/context.xml can be written
	 * into a fresh docBase.
	 */
	private static Path write(final Path file, final String content) throws IOException {
		Files.createDirectories(file.getParent());
		return Files.write(file, content.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Joins each throwable in the cause chain, one per line, so the (?s) pattern can match a
	 * message at any depth.
	 */
	private static String causes(Throwable t) {
		final StringBuilder s = new StringBuilder();
		for (; null != t; t = t.getCause()) {
			s.append(t).append('\n');
		}
		return s.toString();
	}
}
