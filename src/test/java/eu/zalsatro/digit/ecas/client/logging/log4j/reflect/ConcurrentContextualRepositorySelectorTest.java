package eu.zalsatro.digit.ecas.client.logging.log4j.reflect;

import static org.junit.Assert.*;

import org.apache.log4j.Hierarchy;
import org.apache.log4j.Level;
import org.junit.Test;

import eu.zalsatro.digit.ecas.client.logging.log4j.ContextualRepositorySelectorTest;

/**
 * Job 39 with {@code -Deu.zalsatro.digit.ecas.client.logging.log4jRepositorySelectorEnabled=true}: the selector that
 * property turns on for the library's own loggers keeps one logger repository per web application class loader,
 * each configured from the log4j file that loader sees, and recorded in that loader.
 */
public class ConcurrentContextualRepositorySelectorTest {

	@Test
	public void eachApplicationClassLoaderKeepsItsOwnRepository() throws Throwable {
		final ClassLoader a = ContextualRepositorySelectorTest.application("log4j.rootLogger=ERROR");
		final ClassLoader b = ContextualRepositorySelectorTest.application("log4j.rootLogger=DEBUG");
		final ConcurrentContextualRepositorySelector selector = new ConcurrentContextualRepositorySelector();
		final Hierarchy ofA = hierarchy(selector, a);
		assertEquals(Level.ERROR, ofA.getRootLogger().getLevel());
		assertEquals(Level.DEBUG, hierarchy(selector, b).getRootLogger().getLevel());
		assertSame(ofA, hierarchy(selector, a));
	}

	private static Hierarchy hierarchy(final ConcurrentContextualRepositorySelector selector, final ClassLoader application) throws Throwable {
		final Thread thread = Thread.currentThread();
		final ClassLoader previous = thread.getContextClassLoader();
		thread.setContextClassLoader(application);
		try {
			return (Hierarchy) selector.invoke(null, null, null);
		} finally {
			thread.setContextClassLoader(previous);
		}
	}
}
