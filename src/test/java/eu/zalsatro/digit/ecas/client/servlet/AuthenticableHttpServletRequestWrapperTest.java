package eu.zalsatro.digit.ecas.client.servlet;

import static org.junit.Assert.*;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

import eu.zalsatro.digit.ecas.SignOnFixture;
import eu.zalsatro.digit.ecas.WebAppFixture;

/**
 * Job 40 (container login/logout on the request object), run in Tomcat: both logout() (which reads the
 * configuration through Client.getConfigFromContext) and authenticate() (a throw-away EcasFilter) stop at the
 * code-signing check of Client; no redirect is sent.
 */
public class AuthenticableHttpServletRequestWrapperTest {

	/** Calls logout() or authenticate() as the application would and shows what stopped it. */
	public static class Account extends HttpServlet {
		@Override
		protected void doGet(final HttpServletRequest req, final HttpServletResponse resp) throws IOException {
			final AuthenticableHttpServletRequestWrapper request = new AuthenticableHttpServletRequestWrapper(req, resp);
			try {
				if (req.getRequestURI().endsWith("/logout")) {
					request.logout();
				} else {
					request.authenticate(resp);
				}
				resp.getWriter().write("done");
			} catch (LinkageError | Exception e) {
				resp.getWriter().write(e instanceof LinkageError ? "stopped" : e.toString());
			}
		}
	}

	@Test
	public void logoutAndAuthenticateStopAtTheCheck() throws Exception {
		try (WebAppFixture app = WebAppFixture.start("<servlet><servlet-name>account</servlet-name><servlet-class>" + Account.class.getName()
				+ "</servlet-class></servlet><servlet-mapping><servlet-name>account</servlet-name><url-pattern>/account/*</url-pattern></servlet-mapping>")) {
			for (String path : new String[] {"/account/logout", "/account/login"}) {
				assertEquals(path, "stopped", SignOnFixture.read(app.get(path, null).getInputStream()));
			}
		}
	}
}
