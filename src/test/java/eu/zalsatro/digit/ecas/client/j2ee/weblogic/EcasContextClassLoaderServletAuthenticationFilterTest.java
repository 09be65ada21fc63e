/*
 * Two WebLogic-hosted checks. The first initializes the provider's first servlet authentication
 * filter with a proxy FilterConfig, appends an application listener to the context's listener
 * list, and runs that list in order. It expects a LinkageError, but only after the application
 * listener has run. The second replaces the global JAAS configuration with one holding the
 * IdentityAssertion module, authenticates a service ticket through Weblogic9ServletAuthentication,
 * and restores the original configuration.
 */
package eu.zalsatro.digit.ecas.client.j2ee.weblogic;

import static eu.zalsatro.digit.ecas.client.j2ee.weblogic.WebLogicRealm.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.junit.Test;
import org.junit.experimental.categories.Category;

import eu.zalsatro.digit.WebLogicHosted;
import eu.zalsatro.digit.ecas.SignOnFixture;
import eu.zalsatro.digit.ecas.client.authentication.Weblogic9ServletAuthentication;
import weblogic.servlet.internal.EventsManager;
import weblogic.servlet.internal.WebAppServletContext;
import weblogic.servlet.internal.session.SessionConfigManager;

/**
 * Job 20: WebLogic servlet authentication filter. The provider's filter creates the application's ECAS filter after
 * the application's own listeners; that filter is a {@code Client} and stops at the code-signing check here. Behind
 * it, the WebLogic servlet authentication it hands tickets to asserts the identity through the provider (job 19).
 */
@Category(WebLogicHosted.class)
public class EcasContextClassLoaderServletAuthenticationFilterTest {

	/** The listeners WebLogic starts the application with, in order. */
	@SuppressWarnings("unchecked")
	private static List<ServletContextListener> listeners(ServletContext context) throws Exception {
		// Reads the private eventsManager and ctxListeners fields by reflection and returns the
		// live list, so additions made to it change what runs.
		Field events = WebAppServletContext.class.getDeclaredField("eventsManager");
		Field listeners = EventsManager.class.getDeclaredField("ctxListeners");
		events.setAccessible(true);
		listeners.setAccessible(true);
		return (List<ServletContextListener>) listeners.get(events.get(context));
	}

	@Test
	public void applicationFilterIsMadeAfterTheApplicationListeners() throws Exception {
		final ServletContext context = WebLogicContext.create("/app", new SessionConfigManager("JSESSIONID", "/", true, true));
		// The proxy answers getServletContext with the mocked context and returns null for every
		// other FilterConfig method.
		provider().getServletAuthenticationFilters()[0].init((FilterConfig) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {FilterConfig.class}, (proxy, method, args) -> "getServletContext".equals(method.getName()) ? context : null));
		final List<String> started = new ArrayList<>();
		// Added after the filter's init, so this listener comes after anything init placed in the
		// list.
		listeners(context).add(new ServletContextListener() {
			public void contextInitialized(ServletContextEvent event) {
				started.add("application");
			}
		});
		try {
			// The application listener must run before the LinkageError ends the loop; otherwise
			// started stays empty and the last assertion fails.
			for (ServletContextListener listener : listeners(context)) {
				listener.contextInitialized(new ServletContextEvent(context));
			}
			fail("the code-signing check let the filter pass");
		} catch (LinkageError codeSigningCheck) {
		}
		assertEquals(Collections.singletonList("application"), started);
	}

	@Test
	public void ticketIsAssertedThroughTheProvider() throws Exception {
		// The global configuration is saved so the finally block can restore it for later tests.
		Configuration jaas = Configuration.getConfiguration();
		Configuration.setConfiguration(realm(new AppConfigurationEntry(IdentityAssertion.class.getName(),
				AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, Collections.<String, Object>emptyMap())));
		try {
			Subject subject = Weblogic9ServletAuthentication.getInstance().authenticate(SignOnFixture.serviceTicket(SERVICE), SERVICE,
					validationConfig(), null);
			// The subject returned is read-only, and the ECAS user principal is checked by class
			// name and user name.
			assertTrue(subject.isReadOnly());
			assertTrue(names(subject.getPrincipals()).contains("EcasUser:jdoe"));
		} finally {
			Configuration.setConfiguration(jaas);
		}
	}
}
