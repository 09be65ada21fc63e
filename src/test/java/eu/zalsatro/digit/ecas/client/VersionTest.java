package eu.zalsatro.digit.ecas.client;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Job 34: print the client version. Run from unsigned classes, Version.main refuses with a SecurityException.
 */
public class VersionTest {

	@Test
	public void unsignedClassesAreRefused() {
		try {
			Version.main(new String[0]);
			fail();
		} catch (SecurityException expected) {
			assertEquals("Missing jar signature", expected.getMessage());
		}
	}
}
