/*
 * Builds one read-only ECAS configuration for each redirector or interceptor class, serves them
 * all from one Tomcat web app keyed by servlet path, and checks how each one answers a request
 * that needs a login. The handler looks up the configuration for the request path. Without an
 * "intercept" parameter it calls the configured HttpRedirector with login parameters for the
 * request URL. With that parameter it prints the boolean result of the first
 * RedirectionInterceptor. The assertions drive the app as a plain client, a crawler and an
 * XMLHttpRequest caller, and inspect status codes, headers and bodies.
 */
package eu.zalsatro.digit.ecas.client.http;

import static org.junit.Assert.*;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import eu.zalsatro.digit.ecas.SignOnFixture;
import eu.zalsatro.digit.ecas.WebAppFixture;
import eu.zalsatro.digit.ecas.client.configuration.ConfiguratorFactory;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;
import eu.zalsatro.digit.ecas.client.configuration.ReadOnlyConfigurationHelper;

/**
 * Job 31 (non-browser redirect handling), from behind the code-signing check: the HttpRedirector
 * ({@code httpRedirector}) and first RedirectionInterceptor ({@code redirectionInterceptors}) of configurations built by
 * ReadOnlyConfigurationHelper from those settings, called on requests in Tomcat that need a login: robots, AJAX (JSON
 * or 401), the legacy query-string redirect, the JavaScript page, the browser POST form and the plain redirect.
 */
public class NonBrowserRedirectTest {

	@Test
	public void redirectorsAndInterceptors() throws Exception {
		final Map<String, EcasConfigurationIntf> configured = new HashMap<>();
		for (String name : new String[] {"DefaultHttpRedirector", "ajax.JsonHttpRedirector", "ajax.UnauthorizedHttpRedirector", "LegacyHttpRedirector",
				"JavascriptHttpRedirector", "BrowserPostRedirector", "ajax.UnauthorizedAjaxRedirectionInterceptor"}) {
			// The key is "/" plus the name after its first dot, so "ajax.JsonHttpRedirector"
			// becomes "/JsonHttpRedirector". A name with no dot gives indexOf -1, so substring(0)
			// keeps it whole. Class names ending in "Interceptor" go under the
			// "redirectionInterceptors" setting and all others under "httpRedirector".
			configured.put("/" + name.substring(name.indexOf('.') + 1), new ReadOnlyConfigurationHelper(ConfiguratorFactory.getConfigurator(SignOnFixture.settings(
					name.endsWith("Interceptor") ? "redirectionInterceptors" : "httpRedirector", "eu.zalsatro.digit.ecas.client.http." + name)), null, null).configure());
		}
		try (WebAppFixture app = WebAppFixture.start("", (request, response) -> {
			// Only paths built into the map above are requested; any other path would give a null
			// configuration here.
			final EcasConfigurationIntf configuration = configured.get(request.getServletPath());
			if (null == request.getParameter("intercept")) {
				configuration.getHttpRedirector().sendRedirect(request, response,
						new LoginParameters.Builder().service(request.getRequestURL().toString()).enableStrength(true).build());
			} else {
				// The body is the interceptor's return value as text, so a request that is not
				// AJAX reads back "false".
				response.getWriter().print(((RedirectionInterceptor) configuration.getRedirectionInterceptors().get(0)).interceptMandatoryRedirection(request, response, null));
			}
		})) {
			final String login = SignOnFixture.baseUrl() + "/cas/login";
			final String[] xhr = {"X-Requested-With", "XMLHttpRequest"};

			// The default redirector's interceptor answers a crawler User-Agent with 401. A plain
			// client is instead sent a 303 to the login page with a loginRequestId and a noindex,
			// nofollow X-Robots-Tag.
			assertEquals(401, app.get("/DefaultHttpRedirector?intercept", null, "User-Agent", "Mozilla/5.0 (compatible; Googlebot/2.1)").getResponseCode());
			HttpURLConnection conn = app.get("/DefaultHttpRedirector", null);
			assertEquals(303, conn.getResponseCode());
			assertTrue(conn.getHeaderField("Location").startsWith(login + "?loginRequestId=LR-"));
			assertEquals("noindex, nofollow", conn.getHeaderField("X-Robots-Tag"));

			// The JSON redirector answers only XMLHttpRequest calls with a 200 JSON status body; a
			// plain request still gets the ordinary 303.
			conn = app.get("/JsonHttpRedirector", null, xhr);
			assertEquals(200, conn.getResponseCode());
			assertTrue(conn.getContentType().startsWith("application/json"));
			assertTrue(SignOnFixture.read(conn.getInputStream()).contains("\"status\" : \"ECAS_AUTHENTICATION_REQUIRED\""));
			assertEquals(303, app.get("/JsonHttpRedirector", null).getResponseCode());
			assertEquals(401, app.get("/UnauthorizedHttpRedirector", null, xhr).getResponseCode());
			assertEquals(401, app.get("/UnauthorizedAjaxRedirectionInterceptor?intercept", null, xhr).getResponseCode());
			assertEquals("false", SignOnFixture.read(app.get("/UnauthorizedAjaxRedirectionInterceptor?intercept", null).getInputStream()));

			// Because enableStrength(true) was set, the legacy redirect puts the URL-encoded
			// service in the query string, followed by acceptStrengths.
			String page = app.get("/LegacyHttpRedirector", null).getHeaderField("Location");
			assertTrue(page, page.startsWith(login + "?service=" + URLEncoder.encode(app.url() + "/LegacyHttpRedirector", "UTF-8") + "&acceptStrengths="));
			// The JavaScript redirector returns a page whose "redirection" link carries the
			// loginRequestId. The browser POST redirector returns a form that posts loginRequestId
			// to the login URL.
			page = SignOnFixture.read(app.get("/JavascriptHttpRedirector", null).getInputStream());
			assertTrue(page, page.contains("<a id=\"redirection\" href=\"" + login + "?loginRequestId=LR-"));
			page = SignOnFixture.read(app.get("/BrowserPostRedirector", null).getInputStream());
			assertTrue(page, page.contains("action=\"" + login + "\"") && page.contains("name=\"loginRequestId\" value=\"LR-"));
		}
	}
}
