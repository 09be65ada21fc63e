// Stand-in for the WebLogic API.
package weblogic.logging;

import java.util.logging.Logger;

public class NonCatalogLogger {
	private final Logger logger;

	/**
	 * Messages reach only this java.util.logging logger and its handlers, unlike WebLogic, which
	 * routes them to the server log.
	 */
	public NonCatalogLogger(String subsystem) {
		logger = Logger.getLogger(subsystem);
	}

	public void debug(String message) {
		logger.log(WLLevel.DEBUG, message);
	}

	public void debug(String message, Throwable thrown) {
		logger.log(WLLevel.DEBUG, message, thrown);
	}

	public void info(String message) {
		logger.log(WLLevel.INFO, message);
	}

	public void info(String message, Throwable thrown) {
		logger.log(WLLevel.INFO, message, thrown);
	}

	public void warning(String message) {
		logger.log(WLLevel.WARNING, message);
	}

	public void warning(String message, Throwable thrown) {
		logger.log(WLLevel.WARNING, message, thrown);
	}

	public void error(String message) {
		logger.log(WLLevel.ERROR, message);
	}

	public void error(String message, Throwable thrown) {
		logger.log(WLLevel.ERROR, message, thrown);
	}

	public void critical(String message) {
		logger.log(WLLevel.CRITICAL, message);
	}

	public void critical(String message, Throwable thrown) {
		logger.log(WLLevel.CRITICAL, message, thrown);
	}
}
