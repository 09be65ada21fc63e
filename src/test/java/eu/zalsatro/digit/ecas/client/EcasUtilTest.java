package eu.zalsatro.digit.ecas.client;

import static org.junit.Assert.*;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Base64;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

import eu.zalsatro.digit.ecas.SignOnFixture;
import eu.zalsatro.digit.ecas.WebAppFixture;

/**
 * Job 33: helper functions, the service URL taken from the request without the sign-on parameters, and
 * the container-free helpers (base64, double hashes, certificate to string and back, URL parts).
 */
public class EcasUtilTest {

	/** Answers the service URL of its request, as the program takes it, and the last value of parameter a. */
	public static class Page extends HttpServlet {
		@Override
		protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
			// The fixed host "app.test:8080" keeps the expected URL independent of Tomcat's real
			// free port.
			response.getWriter().print(EcasUtil.getService(request, "app.test:8080") + " " + EcasUtil.getLastParameter(request, "a"));
		}
	}

	/** Forwards to the page. */
	public static class Forward extends HttpServlet {
		@Override
		protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
			// The query added by the forward supplies a=3, while the service URL should still come
			// from the request as the browser sent it.
			request.getRequestDispatcher("/page?a=3").forward(request, response);
		}
	}

	/**
	 * Builds one servlet declaration and its mapping as a web.xml fragment.
	 */
	private static String servlet(String name, Class<?> type, String path) {
		return "<servlet><servlet-name>" + name + "</servlet-name><servlet-class>" + type.getName() + "</servlet-class></servlet>"
				+ "<servlet-mapping><servlet-name>" + name + "</servlet-name><url-pattern>" + path + "</url-pattern></servlet-mapping>";
	}

	@Test
	public void serviceUrlComesFromTheOriginalRequestWithoutSignOnParameters() throws Exception {
		try (WebAppFixture app = WebAppFixture.start(servlet("page", Page.class, "/page") + servlet("fwd", Forward.class, "/fwd"))) {
			// ticket, loginResponseId and changePasswordImminent are removed, while "tickets"
			// stays because it only starts with "ticket". The %20 encoding and the parameter order
			// are kept, and the last a is 2.
			assertEquals("http://app.test:8080/app/page?a=1&tickets=2&b=x%20y&a=2 2", SignOnFixture.read(app.get(
					"/page?a=1&ticket=ST-1-x&loginResponseId=LRS-1&changePasswordImminent=true&tickets=2&b=x%20y&a=2", null).getInputStream()));
			// Through the forward, the service URL stays /app/fwd?e=1 with the ticket removed, and
			// the last a is the forwarded 3.
			assertEquals("http://app.test:8080/app/fwd?e=1 3", SignOnFixture.read(app.get("/fwd?e=1&ticket=ST-2-y", null).getInputStream()));
		}
		assertEquals("https://app.test/p?x=1", DesktopUtil.removeTicket("https://app.test/p?ticket=ST-1&x=1"));
		// When the ticket is the only parameter, the "?" is dropped as well.
		assertEquals("https://app.test/p", DesktopUtil.removeTicket("https://app.test/p?ticket=ST-1"));
		// Of the two ticket values, the last one is returned, with %20 decoded to a space.
		assertEquals("ST 1", EcasUtil.getParameterFromRawQueryString("https://app.test/p?ticket=x&ticket=ST%201", "ticket"));
	}

	@Test
	public void containerFreeHelpers() throws Exception {
		byte[] data = "session-id".getBytes(StandardCharsets.US_ASCII);
		assertArrayEquals(data, DesktopUtil.decodeFromBase64(DesktopUtil.encodeInBase64(data)));
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1"), sha512 = MessageDigest.getInstance("SHA-512");
		// The expected values hash twice with the same algorithm and then Base64-encode the
		// result.
		assertEquals(Base64.getEncoder().encodeToString(sha1.digest(sha1.digest(data))), EcasUtil.shaDouble(data));
		assertEquals(Base64.getEncoder().encodeToString(sha512.digest(sha512.digest(data))), DesktopUtil.sha512Double(data));

		X509Certificate certificate = SignOnFixture.certificate();
		assertEquals(certificate, DesktopUtil.stringToCertificate(DesktopUtil.certificateToString(certificate)));
		assertEquals(certificate, DesktopUtil.stringToCertificate(DesktopUtil.certificateToStringWithHeaders(certificate)));
		// certificateToString may add line breaks, so whitespace is removed before comparing with
		// the server's Base64 text.
		assertEquals(SignOnFixture.server().getCertificateBase64(), DesktopUtil.certificateToString(certificate).replaceAll("\\s", ""));

		assertEquals("sso.test", DesktopUtil.getHost("https://sso.test/cas"));
		// With no port in the URL, getPort uses the scheme's default: 443 for https and 80 for
		// http.
		assertEquals(443, DesktopUtil.getPort("https://sso.test/cas"));
		assertEquals(80, DesktopUtil.getPort("http://sso.test/cas"));
		assertEquals(7003, DesktopUtil.getPort("https://sso.test:7003/cas"));
	}
}
