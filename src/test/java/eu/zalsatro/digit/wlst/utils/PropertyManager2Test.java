/*
 * Loads properties files through the shared manager and checks override order, ${name} expansion,
 * empty-value fallback, system-property lookup and error cases. setHome runs once before all tests
 * and points the weblogic.home system property at a server folder inside the class-wide temporary
 * folder.
 */
package eu.zalsatro.digit.wlst.utils;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.rules.TemporaryFolder;

@Category(eu.zalsatro.digit.WebLogicHosted.class)
public class PropertyManager2Test {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static File home;

	@BeforeClass
	public static void setHome() throws Exception {
		home = tmp.newFolder("wlserver");
		File server = new File(home, "server");
		server.mkdir();
		// Slashes only, so the expected values below match on any platform.
		System.setProperty("weblogic.home", server.getPath().replace('\\', '/'));
	}

	/**
	 * Names must differ across tests: newFile fails on an existing file in this shared folder.
	 */
	private static String file(String name, String text) throws Exception {
		File f = tmp.newFile(name);
		Files.write(f.toPath(), text.getBytes("ISO-8859-1"));
		return f.getPath();
	}

	@Test
	public void laterFilesWinAndReferencesExpand() throws Exception {
		PropertyManager2 pm = PropertyManager2.getPropertyManager();
		pm.load(Arrays.asList(file("a.properties", "domain=first\nweblogic.home=/elsewhere\n"),
				file("b.properties", "domain=second\ndir=${weblogic.home}/domains/${domain}\nempty=\n")));

		String wlHome = home.getPath().replace('\\', '/');
		// Expected is the wlserver folder, one level above the server folder set as the system
		// property, not /elsewhere from a.properties.
		assertEquals(wlHome, pm.getProperty("weblogic.home"));
		assertEquals(wlHome + "/domains/second", pm.getProperty("dir"));
		assertEquals("fallback", pm.getPropertyEx("empty", "fallback"));
		assertEquals(System.getProperty("java.version"), pm.getProperty("java.version"));
	}

	@Test
	public void errorPaths() throws Exception {
		PropertyManager2 pm = PropertyManager2.getPropertyManager();
		try {
			pm.load(new File(tmp.getRoot(), "missing.properties"));
			fail();
		} catch (FileNotFoundException expected) {
		}
		// Loading succeeds; the unresolved reference only fails when broken is read.
		pm.load(file("c.properties", "broken=${no.such.property}\n"));
		try {
			pm.getProperty("broken");
			fail();
		} catch (Exception expected) {
			assertTrue(expected.getMessage().contains("no.such.property"));
		}
	}
}
