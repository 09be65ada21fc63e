/*
 * Checks that the signature check in Client blocks the client's filters and servlets when the
 * classes run unsigned. It deploys a web app where EcasFilter guards a page, and expects the
 * context not to reach STARTED and the page not to answer 200. It then loads each class built on
 * Client by name and expects class initialisation to fail with the signature message.
 */
package eu.zalsatro.digit.ecas.client.filter;

import static org.junit.Assert.*;

import java.io.IOException;
import java.net.HttpURLConnection;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.LifecycleState;
import org.junit.Test;

import eu.zalsatro.digit.ecas.WebAppFixture;

/**
 * Jobs 1, 3-10 (every filter and servlet built on Client): the code-signing check holds. A filter registered in
 * web.xml cannot start, so the application does not serve the protected page; no Client subclass can be loaded.
 */
public class ClientGateTest {

	/** The page behind the filter. */
	public static class Page extends HttpServlet {
		@Override
		protected void doGet(final HttpServletRequest req, final HttpServletResponse resp) throws IOException {
			resp.getWriter().write("page");
		}
	}

	@Test
	public void filtersBuiltOnClientDoNotStart() throws Exception {
		try (WebAppFixture app = WebAppFixture.start("<filter><filter-name>ecas</filter-name>"
				+ "<filter-class>eu.zalsatro.digit.ecas.client.filter.EcasFilter</filter-class>"
				+ "<init-param><param-name>eu.zalsatro.digit.ecas.client.filter.ecasBaseUrl</param-name><param-value>https://localhost:8443</param-value></init-param>"
				+ "</filter><filter-mapping><filter-name>ecas</filter-name><url-pattern>/protected/*</url-pattern></filter-mapping>"
				+ "<servlet><servlet-name>page</servlet-name><servlet-class>" + Page.class.getName() + "</servlet-class></servlet>"
				+ "<servlet-mapping><servlet-name>page</servlet-name><url-pattern>/protected/page</url-pattern></servlet-mapping>")) {
			// A filter that cannot start keeps the whole context from reaching STARTED, so the
			// page behind it is not served either.
			assertNotEquals(LifecycleState.STARTED, app.context().getState());
			final HttpURLConnection conn = app.get("/protected/page", null);
			assertNotEquals(200, conn.getResponseCode());
		}
		// Nested classes are given by their full binary name with $; bare names are resolved in
		// this package.
		for (String name : new String[] {"EcasFilter", "GatewayFilter", "Servlet30GatewayFilter", "AuxiliaryEcasFilter", "MultiFactorAuthorizationFilter",
				"TargetedUserMultiFactorAuthorizationFilter", "TargetedUserRenewAuthorizationFilter", "AbstractChosenStrengthsAuthorizationFilter",
				"ErrorDispatchingFilter", "NoErrorDispatchingFilter", "SpringFilter", "eu.zalsatro.digit.ecas.client.servlet.FormLogin$ServletClient"}) {
			final String className = name.contains(".") ? name : getClass().getPackage().getName() + '.' + name;
			try {
				// Class.forName initialises the class. The first failure surfaces as
				// ExceptionInInitializerError with the signature message. Once Client's
				// initialisation has failed, later attempts, including through a subclass, give
				// NoClassDefFoundError with "Could not initialize class".
				Class.forName(className);
				fail(className);
			} catch (ExceptionInInitializerError e) {
				assertTrue(e.getCause().getMessage(), e.getCause().getMessage().startsWith("Invalid ECAS Client Signature"));
			} catch (NoClassDefFoundError e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith("Could not initialize class"));
			}
		}
	}
}
