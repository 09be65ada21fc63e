package eu.zalsatro.digit.ecas.client.resolver.service;

import static org.junit.Assert.*;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The form that posts the request again to the service behind a reverse proxy, once the ticket is used.
 */
public class ReverseProxyAwareServiceResolverTest {

	@Test
	public void theConsumedTicketIsNotResubmitted() {
		final Map<String, String[]> parameters = new LinkedHashMap<>();
		parameters.put("ticket", new String[] { "ST-1-spent" });
		parameters.put("q", new String[] { "x" });
		final String html = new ReverseProxyAwareServiceResolver().getWysiwygServiceFormHtml("https://app.test/", parameters, true);
		assertFalse(html, html.contains("ST-1-spent"));
		assertTrue(html, html.contains("name=\"ticket\" value=\"\""));
		assertTrue(html, html.contains("name=\"q\" value=\"x\""));
	}
}
