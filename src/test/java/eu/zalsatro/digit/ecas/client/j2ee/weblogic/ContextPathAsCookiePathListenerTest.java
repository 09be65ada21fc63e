/*
 * Runs the listener's contextInitialized on a mocked WebLogic context for the path "/app" and for
 * the root path "". Each session configuration starts with cookie path "/", and the test checks it
 * becomes "/app" and "/" respectively, so an empty context path maps to "/".
 */
package eu.zalsatro.digit.ecas.client.j2ee.weblogic;

import static org.junit.Assert.*;

import javax.servlet.ServletContextEvent;

import org.junit.Test;
import org.junit.experimental.categories.Category;

import eu.zalsatro.digit.WebLogicHosted;
import weblogic.servlet.internal.session.SessionConfigManager;

/**
 * Job 21: the WebLogic session cookie path becomes the context path when the application starts.
 */
@Category(WebLogicHosted.class)
public class ContextPathAsCookiePathListenerTest {

	@Test
	public void cookiePathIsTheContextPath() throws Exception {
		for (String[] pathAndCookiePath : new String[][] {{"/app", "/app"}, {"", "/"}}) {
			// A fresh session configuration for each case keeps the first result from carrying
			// into the second.
			SessionConfigManager sessions = new SessionConfigManager("JSESSIONID", "/", true, true);
			new ContextPathAsCookiePathListener().contextInitialized(
					new ServletContextEvent(WebLogicContext.create(pathAndCookiePath[0], sessions)));
			assertEquals(pathAndCookiePath[1], sessions.getCookiePath());
		}
	}
}
