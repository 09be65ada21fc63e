package eu.zalsatro.digit.ecas.client.proxy;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Properties;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import eu.zalsatro.digit.ecas.SignOnFixture;
import eu.zalsatro.digit.ecas.client.configuration.ConfiguratorFactory;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationView;
import eu.zalsatro.digit.ecas.client.constants.ContextConstant;
import eu.zalsatro.digit.ecas.client.constants.SessionConstant;
import eu.zalsatro.digit.ecas.client.jaas.ServerUserValidator;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfig;
import eu.zalsatro.digit.ecas.client.validation.ValidatedUser;

/**
 * Jobs 15 and 16: receive proxy-granting tickets (ProxyCacheInit's cache, filled by a call-back at the
 * proxyCallbackUrl path, resolved on validation) and obtain proxy tickets with ProxyTicketProtocolHandler,
 * in an embedded Tomcat against the stand-in sign-on server. The receptor servlet stops at the code-signing
 * check, so the call-back here hands the pair to the installed cache as the receptor does.
 */
public class ProxyTicketTest {

	private static final String E = "eu.zalsatro.digit.ecas.client.filter.";
	private static final String BACK_END = "https://back.test/api/";

	private static Tomcat tomcat;
	private static Context context;
	private static String app;
	private static EcasConfigurationIntf config;

	/** The call-back: the pair goes to the cache ProxyCacheInit put in the context. */
	public static final class CallbackServlet extends HttpServlet {
		@Override
		protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException {
			((ProxyGrantingTicketCacheIntf) getServletContext().getAttribute(ContextConstant.PGT_CACHE.toString()))
					.addProxyGrantingTicket(req.getParameter("pgtIou"), req.getParameter("pgtId"));
			res.getWriter().print("<proxySuccess/>");
		}
	}

	/** The protected page: validates its ticket in-process (as the container step of the filter does). */
	public static final class PageServlet extends HttpServlet {
		@Override
		protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
			try {
				String service = req.getRequestURL().toString();
				ValidatedUser user = new ServerUserValidator(new EcasValidationConfig.Builder(config).build())
						.validate(req.getParameter("ticket"), service, req);
				res.getWriter().print(user.getUser() + " " + user.getPgtIou() + " " + user.getPgtId() + " "
						+ req.getSession().getAttribute(SessionConstant.PGT_ID.toString()));
			} catch (Exception e) {
				res.sendError(500, e.toString());
			}
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		File base = Files.createTempDirectory("tomcat").toFile();
		tomcat = new Tomcat();
		tomcat.setBaseDir(base.getPath());
		tomcat.setPort(0);
		tomcat.getConnector().setProperty("address", "127.0.0.1");
		context = tomcat.addContext("/app", base.getPath());
		context.addParameter(ContextConstant.PGT_TIMEOUT.toString(), "600");
		context.addApplicationListener(ProxyCacheInit.class.getName());
		Tomcat.addServlet(context, "callback", new CallbackServlet());
		context.addServletMappingDecoded("/proxyCallback", "callback");
		Tomcat.addServlet(context, "page", new PageServlet());
		context.addServletMappingDecoded("/page", "page");
		tomcat.start();
		app = "http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/app";

		Properties p = new Properties();
		p.setProperty(E + "ecasBaseUrl", SignOnFixture.baseUrl());
		p.setProperty(E + "applicationServer", "tomcat");
		p.setProperty(E + "trustedCertificates", SignOnFixture.server().getCertificateBase64());
		p.setProperty(E + "proxyCallbackUrl", app + "/proxyCallback");
		config = new EcasConfigurationView(ConfiguratorFactory.getConfigurator(p).configure());
	}

	@AfterClass
	public static void stop() throws Exception {
		tomcat.stop();
		tomcat.destroy();
	}

	@Test
	public void proxyGrantingTicketArrivesAndGivesProxyTickets() throws Exception {
		ProxyGrantingTicketCacheIntf cache = (ProxyGrantingTicketCacheIntf) context.getServletContext().getAttribute("ecas.client.pgtCache");
		assertTrue(cache instanceof ProxyGrantingTicketCache);

		String service = app + "/page";
		HttpURLConnection page = SignOnFixture.open(service + "?ticket=" + URLEncoder.encode(SignOnFixture.serviceTicket(service), "UTF-8"), null);
		assertEquals(200, page.getResponseCode());
		String[] answer = SignOnFixture.read(page.getInputStream()).split(" ");
		assertEquals("jdoe", answer[0]);
		assertTrue(answer[1], answer[1].startsWith("PGTIOU-"));
		assertTrue(answer[2], answer[2].startsWith("PGT-"));
		assertEquals(answer[2], answer[3]);
		assertEquals(answer[2], cache.retrieveProxyGrantingTicket(answer[1]));

		ProxyTicketProtocolHandler handler = new ProxyTicketProtocolHandler(config);
		String proxyTicket = handler.obtainProxyTicket(answer[2], BACK_END);
		assertTrue(proxyTicket, proxyTicket.startsWith("PT-"));
		assertNotEquals(proxyTicket, handler.obtainProxyTicket(answer[2], BACK_END));
	}

	@Test
	public void refusedProxyGrantingTicketsAreReported() throws Exception {
		ProxyTicketProtocolHandler handler = new ProxyTicketProtocolHandler(config);
		try {
			handler.obtainProxyTicket("PGT-0-unknown", BACK_END);
			fail();
		} catch (InvalidProxyGrantingTicketException expected) {
		}
		try {
			handler.obtainProxyTicket("PGT-0-unknown", "");
			fail();
		} catch (IOException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().startsWith("INVALID_REQUEST"));
		}
	}
}
