/*
 * Checks, where WebLogic classes are present, that WebLogicLoggerStrategy and
 * WebLogic9LoggerFactory both send warnings to the java.util.logging logger named
 * WebLogic9Logger.SUBSYSTEM. A capturing Handler is attached to that logger for the two calls and
 * removed in finally. The caught records are then checked for count, order, message and WebLogic's
 * WARNING level.
 */
package eu.zalsatro.digit.ecas.client.logging.weblogic;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.junit.Test;
import org.junit.experimental.categories.Category;

import eu.zalsatro.digit.WebLogicHosted;
import eu.zalsatro.digit.ecas.client.resolver.logging.WebLogicLoggerStrategy;
import weblogic.logging.WLLevel;

/**
 * Job 39 (WebLogic part): with WebLogic present, the library logs to the WebLogic log of the ECAS subsystem.
 */
@Category(WebLogicHosted.class)
public class WebLogicLoggingTest {

	@Test
	public void libraryLoggingGoesToTheWebLogicLog() {
		final List<LogRecord> records = new ArrayList<>();
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				records.add(record);
			}

			public void flush() {
			}

			public void close() {
			}
		};
		java.util.logging.Logger log = java.util.logging.Logger.getLogger(WebLogic9Logger.SUBSYSTEM);
		log.addHandler(handler);
		try {
			// Stops early if the strategy chose another logging backend, since the handler would
			// then receive nothing.
			assertTrue(WebLogicLoggerStrategy.getInstance().isUsingWebLogic());
			WebLogicLoggerStrategy.getInstance().getLogger(getClass()).warn("strategy");
			WebLogic9LoggerFactory.getInstance().getLogger(getClass()).warn("provider");
		} finally {
			log.removeHandler(handler);
		}
		// Two records in call order: one from the strategy path, then one from the factory path.
		assertEquals(2, records.size());
		assertEquals("strategy", records.get(0).getMessage());
		assertEquals("provider", records.get(1).getMessage());
		// Level is checked on the factory's record as WLLevel.WARNING, WebLogic's own level object
		// rather than the plain java.util.logging one.
		assertEquals(WLLevel.WARNING, records.get(1).getLevel());
	}
}
