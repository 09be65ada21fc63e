package eu.zalsatro.digit.ecas.client.servlet;

import static org.junit.Assert.*;

import java.net.HttpURLConnection;

import org.junit.Test;

import eu.zalsatro.digit.ecas.WebAppFixture;

/**
 * Job 11 (PostFormAuthDispatcher: redirect after container form authentication), run for real in Tomcat: the forced
 * page wins, else the stored form-authentication target (none on Tomcat), else the fallback page; context-relative
 * pages get the context path unless contextRelativeURLs is false.
 */
public class PostFormAuthDispatcherTest {

	private static String servlet(final String name, final String... params) {
		final StringBuilder xml = new StringBuilder("<servlet><servlet-name>").append(name)
				.append("</servlet-name><servlet-class>eu.zalsatro.digit.ecas.client.servlet.PostFormAuthDispatcher</servlet-class>");
		for (int i = 0; i < params.length; i += 2) {
			xml.append("<init-param><param-name>eu.zalsatro.digit.ecas.formAuth.").append(params[i]).append("</param-name><param-value>")
					.append(params[i + 1]).append("</param-value></init-param>");
		}
		return xml.append("</servlet><servlet-mapping><servlet-name>").append(name).append("</servlet-name><url-pattern>/").append(name)
				.append("</url-pattern></servlet-mapping>").toString();
	}

	@Test
	public void forcedThenFallbackPage() throws Exception {
		try (WebAppFixture app = WebAppFixture.start(servlet("forced", "forcedRedirectionPage", "home.jsp", "fallBackPage", "/start")
				+ servlet("fallback", "fallBackPage", "/start") + servlet("absolute", "forcedRedirectionPage", "https://elsewhere.test/x", "contextRelativeURLs", "false"))) {
			for (String[] expected : new String[][] {{"forced", "/app/home.jsp"}, {"fallback", "/app/start"}, {"absolute", "https://elsewhere.test/x"}}) {
				final HttpURLConnection conn = app.get("/" + expected[0], null);
				assertEquals(302, conn.getResponseCode());
				assertEquals(expected[1], conn.getHeaderField("Location").replaceFirst(";jsessionid=.*", ""));
			}
		}
	}
}
