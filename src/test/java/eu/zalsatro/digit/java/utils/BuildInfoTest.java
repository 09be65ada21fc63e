/*
 * Checks that build metadata was filled in at build time, with no unreplaced ${...} placeholder,
 * and that version, build number and builder text combine in fixed formats.
 */
package eu.zalsatro.digit.java.utils;

import static org.junit.Assert.*;

import org.junit.Test;

public class BuildInfoTest {

	@Test
	public void versionsComeFromTheBuild() throws Exception {
		String version = BuildInfo.getVersion();
		assertNotNull(version);
		assertFalse(version.contains("${"));
		assertTrue(BuildInfo.getVersionAndBuild().matches("\\Q" + version + "\\E \\(build \\d+\\)"));
		assertTrue(BuildInfo.getLongVersion().startsWith("WLST-API version " + BuildInfo.getVersionAndBuild() + " built by "));
	}
}
