// Stand-in for the WebLogic API.
package weblogic.security.shared;

import java.util.logging.Level;
import java.util.logging.Logger;
import weblogic.logging.WLLevel;

public class LoggerWrapper {
	private final Logger logger;

	private LoggerWrapper(String name) {
		logger = Logger.getLogger(name);
	}

	public static LoggerWrapper getInstance(String name) {
		return new LoggerWrapper(name);
	}

	public boolean isDebugEnabled() {
		return logger.isLoggable(WLLevel.DEBUG);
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

	public void error(String message) {
		logger.log(WLLevel.ERROR, message);
	}

	public void severe(String message, Throwable thrown) {
		logger.log(Level.SEVERE, message, thrown);
	}
}
