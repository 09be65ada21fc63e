/*
 * Configures the shared script logger with a level and log file, writes at three levels and checks
 * which messages reach the file, using WebLogic's client logger directly.
 */
package eu.zalsatro.digit.wlst.utils;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.logging.Handler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.rules.TemporaryFolder;

@Category(eu.zalsatro.digit.WebLogicHosted.class)
public class LoggerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesAtTheConfiguredLevelToTheLogFile() throws Exception {
		File log = new File(tmp.getRoot(), "script.log");
		Logger logger = Logger.getLogger();
		logger.configure("warning", log.getPath());
		logger.writeInfo("not written");
		logger.writeWarning("disk low");
		logger.writeError("disk full");
		// Handlers may buffer, so they are flushed before the file is read.
		for (Handler h : weblogic.logging.LoggingHelper.getClientLogger().getHandlers()) {
			h.flush();
		}
		String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
		assertTrue(text.contains("disk low"));
		assertTrue(text.contains("disk full"));
		assertFalse(text.contains("not written"));

		// A null file path is accepted, and verbose leaves the client logger at INFO.
		logger.configure("verbose", null);
		logger.writeInfo("info again");
		assertEquals("INFO", weblogic.logging.LoggingHelper.getClientLogger().getLevel().getName());
	}
}
