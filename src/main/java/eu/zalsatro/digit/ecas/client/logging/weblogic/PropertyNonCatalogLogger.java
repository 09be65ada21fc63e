/*
 * Maps the ECAS j2ee Logger calls onto a single WebLogic NonCatalogLogger named "ECAS", shared
 * through a lazily created holder singleton. The constructor reads the ECAS logging system
 * property once and turns it into enabled flags, so later changes to the property have no effect.
 * The write methods never consult these flags: debug, info, warn and error always forward to
 * WebLogic, fatal goes out as error, and trace is dropped. Messages are converted with toString(),
 * so callers must pass a non-null message.
 */
package eu.zalsatro.digit.ecas.client.logging.weblogic;

import eu.zalsatro.digit.ecas.client.constants.LoggingConfig;
import eu.zalsatro.digit.ecas.client.constants.SystemProperty;
import eu.zalsatro.digit.ecas.client.j2ee.logging.Logger;

import java.io.ObjectStreamException;

/**
 * A simple implementation that directly uses the logger abstraction provided by weblogic.logging,
 * reporting the enabled levels from the ECAS logging level property.
 *
 */
public final class PropertyNonCatalogLogger implements Logger {
	
	public static final String NAME = "ECAS";
	
	/**
	 * Raw property value, trimmed by computeLevels; null when the property is unset.
	 */
	private String level = null;
	/**
	 * All flags start false, so an unset, blank or unrecognised level leaves every level disabled.
	 */
	private boolean debugEnabled = false;
	private boolean infoEnabled = false;
	private boolean warnEnabled = false;
	private boolean errorEnabled = false;
	
	weblogic.logging.NonCatalogLogger logger = null;
	
	private PropertyNonCatalogLogger() {
		level = System.getProperty(SystemProperty.LOGGING.toString());
		// Must run after level is assigned, because computeLevels reads that field.
		computeLevels();
		logger = new weblogic.logging.NonCatalogLogger(NAME);
	}

    public static PropertyNonCatalogLogger getInstance() {
        return Instance.INSTANCE;
    }

	/** {@inheritDoc} */
	@Override
	public boolean isDebugEnabled() {
		return debugEnabled;
	}

	/** {@inheritDoc} */
	@Override
	public boolean isErrorEnabled() {
		return errorEnabled;
	}

	/** {@inheritDoc} */
	@Override
	public boolean isFatalEnabled() {
		// Fatal shares the error flag because fatal messages are written as errors.
		return isErrorEnabled();
	}

	/** {@inheritDoc} */
	@Override
	public boolean isInfoEnabled() {
		return infoEnabled;
	}

	/** {@inheritDoc} */
	@Override
	public boolean isTraceEnabled() {
		// Trace is never enabled, and both trace methods discard their input.
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public boolean isWarnEnabled() {
		return warnEnabled ;
	}

	/** {@inheritDoc} */
	@Override
	public void trace(Object contents) { }

	/** {@inheritDoc} */
	@Override
	public void trace(Object contents, Throwable exception) { }

	/** {@inheritDoc} */
	@Override
	public void debug(Object contents) {
		// Logs whatever debugEnabled says, so callers should check isDebugEnabled first to honour
		// the property.
		logger.debug(contents.toString());
	}

	/** {@inheritDoc} */
	@Override
	public void debug(Object contents, Throwable exception) {
		logger.debug(contents.toString(),exception);
	}

	/** {@inheritDoc} */
	@Override
	public void info(Object contents) {
		logger.info(contents.toString());
	}

	/** {@inheritDoc} */
	@Override
	public void info(Object contents, Throwable exception) {
		logger.info(contents.toString(), exception);
	}

	/** {@inheritDoc} */
	@Override
	public void warn(Object contents) {
		logger.warning(contents.toString());
	}

	/** {@inheritDoc} */
	@Override
	public void warn(Object contents, Throwable exception) {
		logger.warning(contents.toString(), exception);
	}

	/** {@inheritDoc} */
	@Override
	public void error(Object contents) {
		logger.error(contents.toString());
	}

	/** {@inheritDoc} */
	@Override
	public void error(Object contents, Throwable exception) {
		logger.error(contents.toString(), exception);
	}

	/** {@inheritDoc} */
	@Override
	public void fatal(Object contents) {
		// Reuses error, so fatal messages reach WebLogic at error level.
		error(contents);
	}

	/** {@inheritDoc} */
	@Override
	public void fatal(Object contents, Throwable exception) {
		error(contents, exception);
	}
	
	/**
	 * Flags are cumulative thresholds: each level enables itself and every level above it. For
	 * example, " Warn " is trimmed to "Warn", which matches WARN case-insensitively, so warn and
	 * error become true while debug and info stay false.
	 */
	private void computeLevels() {
		if (null != level) {
			level = level.trim();
			if (level.length() != 0) {
				// "true" and "on" are accepted as aliases that enable every level, the same as
				// DEBUG or ALL.
				if(LoggingConfig.DEBUG.toString().equalsIgnoreCase(level)
					|| "true".equalsIgnoreCase(level)
					|| "on".equalsIgnoreCase(level)
					|| LoggingConfig.ALL.toString().equalsIgnoreCase(level)
					) {
					debugEnabled = true;
					infoEnabled = true;
					warnEnabled = true;
					errorEnabled = true;
				} else if(LoggingConfig.INFO.toString().equalsIgnoreCase(level)) {
					infoEnabled = true;
					warnEnabled = true;
					errorEnabled = true;
				} else if(LoggingConfig.WARN.toString().equalsIgnoreCase(level)) {
					warnEnabled = true;
					errorEnabled = true;
				} else if(LoggingConfig.ERROR.toString().equalsIgnoreCase(level)) {
					errorEnabled = true;
				}
			}
		}
	}
	
    /**
     * INSTANCE is built the first time getInstance runs, and JVM class initialisation ensures it
     * is built only once.
     */
    private static class Instance {
        // Holder Class Singleton Design Pattern
        private static final PropertyNonCatalogLogger INSTANCE = new PropertyNonCatalogLogger();
    }
    
    /** Handle deserialization of a single instance */
    private Object readResolve() throws ObjectStreamException {
        // Replaces any deserialized copy with the shared instance so that only one logger exists.
        return getInstance();
    }

}
