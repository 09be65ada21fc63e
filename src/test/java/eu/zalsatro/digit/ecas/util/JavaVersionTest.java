/*
 * Checks comparisons of parsed version strings against version constants and other strings, for
 * both bare major numbers and dotted forms.
 */
package eu.zalsatro.digit.ecas.util;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The runtime version the library picks its strategies by.
 */
public class JavaVersionTest {

	@Test
	public void versionStringsWithFewerDotsCompareByTheirParts() {
		assertTrue(JavaVersion.parseJavaVersionString("17").isGreaterOrEqual(JavaVersion.JAVA_11));
		assertTrue(JavaVersion.parseJavaVersionString("9").isGreaterOrEqual(JavaVersion.JAVA_9));
		assertFalse(JavaVersion.parseJavaVersionString("1.8.0_191").isGreaterThanOrEqualTo("1.9"));
		// The assertion requires 1.8.0_191 to count as at least 1.8 despite its extra parts.
		assertTrue(JavaVersion.parseJavaVersionString("1.8.0_191").isGreaterThanOrEqualTo("1.8"));
	}
}
