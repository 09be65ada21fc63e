/*
 * Checks that ContextualRepositorySelector picks a log4j logger repository by the thread's context
 * class loader. application() builds a class loader over a temporary directory holding one
 * log4j.properties file. repository() sets a loader as context class loader around a single
 * getLoggerRepository call and restores the previous one afterwards. The test expects different
 * root levels for two such loaders, the same repository on a repeated call, and the parent's
 * repository for a child loader that has no file of its own.
 */
package eu.zalsatro.digit.ecas.client.logging.log4j;

import static org.junit.Assert.*;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggerRepository;
import org.junit.Test;

/**
 * Job 39: one logger repository per web application, configured from the log4j file its class loader sees; a class
 * loader below it without a file of its own shares it.
 */
public class ContextualRepositorySelectorTest {

	@Test
	public void eachApplicationGetsTheRepositoryOfItsOwnConfiguration() throws Exception {
		final ClassLoader a = application("log4j.rootLogger=ERROR");
		final ClassLoader b = application("log4j.rootLogger=DEBUG");
		// An empty URL list means this loader finds log4j.properties only through its parent a, so
		// it is expected to get a's repository.
		final ClassLoader belowA = new URLClassLoader(new URL[0], a);
		final ContextualRepositorySelector selector = new ContextualRepositorySelector();
		final LoggerRepository ofA = repository(selector, a);
		assertEquals(Level.ERROR, ofA.getRootLogger().getLevel());
		assertEquals(Level.DEBUG, repository(selector, b).getRootLogger().getLevel());
		assertSame(ofA, repository(selector, a));
		assertSame(ofA, repository(selector, belowA));
	}

	public static ClassLoader application(final String log4jProperties) throws Exception {
		final Path classes = Files.createTempDirectory("classes");
		Files.write(classes.resolve("log4j.properties"), log4jProperties.getBytes(StandardCharsets.UTF_8));
		// deleteOnExit deletes in reverse order of registration, so the file registered next is
		// removed before its directory; a directory that still holds the file would not be
		// deleted.
		classes.toFile().deleteOnExit();
		classes.resolve("log4j.properties").toFile().deleteOnExit();
		return new URLClassLoader(new URL[] {classes.toUri().toURL()}, ContextualRepositorySelectorTest.class.getClassLoader());
	}

	private static LoggerRepository repository(final ContextualRepositorySelector selector, final ClassLoader application) {
		final Thread thread = Thread.currentThread();
		final ClassLoader previous = thread.getContextClassLoader();
		thread.setContextClassLoader(application);
		try {
			return selector.getLoggerRepository();
		} finally {
			// Restoring in finally keeps the runner's own context class loader in place even if
			// the selector throws.
			thread.setContextClassLoader(previous);
		}
	}
}
