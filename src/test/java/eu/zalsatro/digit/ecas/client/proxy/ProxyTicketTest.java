package eu.zalsatro.digit.ecas.client.proxy;

import static org.junit.Assert.*;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

import javax.servlet.ServletConfig;

import org.apache.catalina.startup.Tomcat;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Test;

import eu.zalsatro.digit.ecas.SignOnFixture;
import eu.zalsatro.digit.ecas.WebAppFixture;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;
import eu.zalsatro.digit.ecas.client.constants.ContextConstant;
import eu.zalsatro.digit.ecas.client.constants.SessionConstant;
import eu.zalsatro.digit.ecas.client.jaas.ServerUserValidator;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfig;
import eu.zalsatro.digit.ecas.client.validation.ValidatedUser;

/**
 * Jobs 15 and 16: receive proxy-granting tickets (ProxyCacheInit's cache, filled by EcasProxyTicketReceptor at the
 * proxyCallbackUrl, resolved on validation by ServerUserValidator) and obtain proxy tickets with
 * ProxyTicketProtocolHandler, in an embedded Tomcat against the stand-in sign-on server. The receptor's init stops at
 * the code-signing check, so it begins behind it: it only takes the cache from the context, as init does after the check.
 */
public class ProxyTicketTest {

	private static final String BACK_END = "https://back.test/api/";
	private static EcasConfigurationIntf config;

	@Test
	public void proxyGrantingTicketArrivesAndGivesProxyTickets() throws Exception {
		try (WebAppFixture app = WebAppFixture.start("<listener><listener-class>" + ProxyCacheInit.class.getName() + "</listener-class></listener>",
				(request, response) -> {
					ValidatedUser user = new ServerUserValidator(new EcasValidationConfig.Builder(config).build())
							.validate(request.getParameter("ticket"), request.getRequestURL().toString(), request);
					assertTrue(user.getPgtId(), user.getPgtId().startsWith("PGT-"));
					assertEquals(user.getPgtId(), request.getSession().getAttribute(SessionConstant.PGT_ID.toString()));
					response.getWriter().print(new ProxyTicketProtocolHandler(config).obtainProxyTicket(user.getPgtId(), BACK_END));
				})) {
			Tomcat.addServlet(app.context(), "receptor", new EcasProxyTicketReceptor() {
				@Override
				public void init(ServletConfig servletConfig) {
					Logger.getLogger(EcasProxyTicketReceptor.class).setLevel(Level.INFO); // its debug lines read the configuration init gets after the check
					clientPGTCache = (ProxyGrantingTicketCacheIntf) servletConfig.getServletContext().getAttribute(ContextConstant.PGT_CACHE.toString());
				}
			});
			app.context().addServletMappingDecoded("/proxyCallback", "receptor");
			config = SignOnFixture.configuration("proxyCallbackUrl", app.url() + "/proxyCallback");
			String service = app.url() + "/page";
			HttpURLConnection page = app.get(service + "?ticket=" + URLEncoder.encode(SignOnFixture.serviceTicket(service), "UTF-8"), null);
			String answer = SignOnFixture.read(page.getResponseCode() == 200 ? page.getInputStream() : page.getErrorStream());
			assertTrue(answer, answer.startsWith("PT-"));
		}
	}

	@Test
	public void refusedProxyGrantingTicketsAreReported() throws Exception {
		ProxyTicketProtocolHandler handler = new ProxyTicketProtocolHandler(SignOnFixture.configuration());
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
