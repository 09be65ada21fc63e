/*
 * Adapts a Log4j logger to the client's own Logger interface. Each level check asks the wrapped
 * logger, and each logging call goes through log with this class's name as the caller boundary,
 * with or without a throwable. Trace, debug and info checks use Log4j's own shortcut methods,
 * while warn, error and fatal use isEnabledFor with the matching Level.
 */
package eu.zalsatro.digit.ecas.client.j2ee.logging.log4j;

import eu.zalsatro.digit.ecas.client.j2ee.logging.Logger;

import org.apache.log4j.Level;

/**
 * Wraps a Log4j logger.
 */
final class Log4jLogger implements Logger {

	/** Passed to log4j as the caller's class name, so location info reports the real caller. */
	private static final String FQCN = Log4jLogger.class.getName();

	private final org.apache.log4j.Logger logger;

	/**
	 * The wrapped logger is stored as given; a null one fails with NullPointerException on first
	 * use, not here.
	 */
	Log4jLogger(org.apache.log4j.Logger logger) {
		this.logger = logger;
	}

	public boolean isTraceEnabled() {
		return logger.isTraceEnabled();
	}

	public boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}

	public boolean isInfoEnabled() {
		return logger.isInfoEnabled();
	}

	public boolean isWarnEnabled() {
		// Checked through isEnabledFor and the WARN level; error and fatal below follow the same
		// pattern.
		return logger.isEnabledFor(Level.WARN);
	}

	public boolean isErrorEnabled() {
		return logger.isEnabledFor(Level.ERROR);
	}

	public boolean isFatalEnabled() {
		return logger.isEnabledFor(Level.FATAL);
	}

	public void trace(Object message) {
		// Passing FQCN lets Log4j skip this wrapper's frame when it works out the caller's
		// location, so logs name the real calling class.
		logger.log(FQCN, Level.TRACE, message, null);
	}

	public void trace(Object message, Throwable throwable) {
		logger.log(FQCN, Level.TRACE, message, throwable);
	}

	public void debug(Object message) {
		logger.log(FQCN, Level.DEBUG, message, null);
	}

	public void debug(Object message, Throwable throwable) {
		logger.log(FQCN, Level.DEBUG, message, throwable);
	}

	public void info(Object message) {
		logger.log(FQCN, Level.INFO, message, null);
	}

	public void info(Object message, Throwable throwable) {
		logger.log(FQCN, Level.INFO, message, throwable);
	}

	public void warn(Object message) {
		logger.log(FQCN, Level.WARN, message, null);
	}

	public void warn(Object message, Throwable throwable) {
		logger.log(FQCN, Level.WARN, message, throwable);
	}

	public void error(Object message) {
		logger.log(FQCN, Level.ERROR, message, null);
	}

	public void error(Object message, Throwable throwable) {
		logger.log(FQCN, Level.ERROR, message, throwable);
	}

	public void fatal(Object message) {
		logger.log(FQCN, Level.FATAL, message, null);
	}

	public void fatal(Object message, Throwable throwable) {
		logger.log(FQCN, Level.FATAL, message, throwable);
	}
}
