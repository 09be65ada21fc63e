/*
 * Builds a response by hand from a status, headers and UTF-8 body bytes, then checks the encoding
 * it reports and the text it decodes.
 */
package eu.zalsatro.digit.ecas.util.httpclient;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The HTTPS client's reading of a server response.
 */
public class HttpResponseTest {

	@Test
	public void quotedCharsetFallsBackToTheDefault() {
		Map<String, List<String>> headers = Collections.singletonMap("Content-Type",
				Collections.singletonList("text/xml; charset=\"UTF-8\""));
		HttpResponse response = new HttpResponse(200, "OK", headers, "<a>\u00e9</a>".getBytes(StandardCharsets.UTF_8));
		assertEquals(HttpRequest.DEFAULT_HTTP_CHARACTER_ENCODING, response.getCharacterEncoding());
		// Passes only if the default encoding turns the two UTF-8 bytes of é back into one
		// character.
		assertEquals("<a>\u00e9</a>", response.getResponse());
	}
}
