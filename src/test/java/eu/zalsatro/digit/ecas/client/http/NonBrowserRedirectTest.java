package eu.zalsatro.digit.ecas.client.http;

import static org.junit.Assert.*;

import java.net.HttpURLConnection;

import org.junit.Test;

import eu.zalsatro.digit.ecas.SignOnFixture;
import eu.zalsatro.digit.ecas.WebAppFixture;
import eu.zalsatro.digit.ecas.client.filter.ClientFlowFilter;

/**
 * Job 31 (non-browser redirect handling), run in Tomcat behind the filter's login step: the httpRedirector and
 * redirectionInterceptors configured in the filter's init-params answer instead of (or besides) the plain redirect:
 * robots, AJAX (JSON or 401), the legacy query-string redirect, the JavaScript page and the browser POST form.
 */
public class NonBrowserRedirectTest {

	private static final String E = "eu.zalsatro.digit.ecas.client.filter.";
	private static final String AJAX = "eu.zalsatro.digit.ecas.client.http.ajax.";

	private static String body(final HttpURLConnection conn) throws Exception {
		return SignOnFixture.read(conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream());
	}

	@Test
	public void redirectorsAndInterceptors() throws Exception {
		try (WebAppFixture app = WebAppFixture.start(ClientFlowFilter.filter("plain", "/plain/*")
				+ ClientFlowFilter.filter("json", "/json/*", E + "httpRedirector", AJAX + "JsonHttpRedirector")
				+ ClientFlowFilter.filter("unauthorized", "/unauthorized/*", E + "httpRedirector", AJAX + "UnauthorizedHttpRedirector")
				+ ClientFlowFilter.filter("legacy", "/legacy/*", E + "httpRedirector", LegacyHttpRedirector.class.getName())
				+ ClientFlowFilter.filter("js", "/js/*", E + "httpRedirector", JavascriptHttpRedirector.class.getName())
				+ ClientFlowFilter.filter("post", "/post/*", E + "httpRedirector", BrowserPostRedirector.class.getName())
				+ ClientFlowFilter.filter("ajax", "/ajax/*", E + "redirectionInterceptors", AJAX + "UnauthorizedAjaxRedirectionInterceptor")
				+ ClientFlowFilter.PAGE)) {
			final String login = SignOnFixture.baseUrl() + "/cas/login";
			final String[] xhr = {"X-Requested-With", "XMLHttpRequest"};

			HttpURLConnection conn = app.get("/plain/p", null, "User-Agent", "Mozilla/5.0 (compatible; Googlebot/2.1)");
			assertEquals(401, conn.getResponseCode());
			conn = app.get("/plain/p", null);
			assertEquals(303, conn.getResponseCode());
			assertEquals("noindex, nofollow", conn.getHeaderField("X-Robots-Tag"));

			conn = app.get("/json/p", null, xhr);
			assertEquals(200, conn.getResponseCode());
			assertTrue(conn.getContentType().startsWith("application/json"));
			assertTrue(body(conn).contains("\"status\" : \"ECAS_AUTHENTICATION_REQUIRED\""));
			assertEquals(303, app.get("/json/p", null).getResponseCode());
			assertEquals(401, app.get("/unauthorized/p", null, xhr).getResponseCode());
			assertEquals(401, app.get("/ajax/p", null, xhr).getResponseCode());
			assertEquals(303, app.get("/ajax/p", null).getResponseCode());

			conn = app.get("/legacy/p?x=1", null);
			assertEquals(303, conn.getResponseCode());
			assertTrue(conn.getHeaderField("Location"), conn.getHeaderField("Location")
					.startsWith(login + "?service=" + java.net.URLEncoder.encode(app.url() + "/legacy/p", "UTF-8")));
			assertTrue(conn.getHeaderField("Location").contains("&acceptStrengths="));

			conn = app.get("/js/p", null);
			assertEquals(200, conn.getResponseCode());
			String page = body(conn);
			assertTrue(page, page.contains("<a id=\"redirection\" href=\"" + login + "?loginRequestId=LR-"));

			conn = app.get("/post/p", null);
			assertEquals(200, conn.getResponseCode());
			page = body(conn);
			assertTrue(page, page.contains("action=\"" + login + "\"") && page.contains("name=\"loginRequestId\" value=\"LR-"));
		}
	}
}
