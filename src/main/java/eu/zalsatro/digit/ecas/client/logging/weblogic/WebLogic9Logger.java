package eu.zalsatro.digit.ecas.client.logging.weblogic;

import eu.zalsatro.digit.ecas.client.constants.LoggingConfig;
import eu.zalsatro.digit.ecas.client.constants.SystemProperty;
import eu.zalsatro.digit.ecas.client.logging.Logger;

import java.io.ObjectStreamException;

/**
 * A simple implementation that directly uses the logging APIs supplied with WebLogic 9,
 * with levels taken from the ECAS logging system property.
 *
 */
public final class WebLogic9Logger implements Logger {

    /** The name of the Weblogic logging subsystem to which our diagnostic messages should be sent */
    public static final String SUBSYSTEM = "ECAS";
    
    /** The logger to which the log messages are sent */
    private final weblogic.logging.NonCatalogLogger nonCatalogLogger;

    /**
     * Holder Class Singleton Design Pattern
     */
    private static class Instance {
        /**
         * Created on the first getInstance call, through holder class initialisation.
         */
        static final WebLogic9Logger INSTANCE = new WebLogic9Logger();
    }

    /** Indicates whether the logging is in debug mode */
    private boolean debugEnabled = false;
    
    /** Indicates whether the logging is in info mode */
    private boolean infoEnabled = true;
    
    /** Indicates whether the logging is in warn mode */
    private boolean warnEnabled = true;
    
    /** Indicates whether the logging is in error mode */
    private boolean errorEnabled = true;

    /**
     * Singleton constructor
     */
    private WebLogic9Logger() {
        // The logger is created before the property is read, so a value that is unset or
        // unrecognised still leaves a usable logger.
        this.nonCatalogLogger = new weblogic.logging.NonCatalogLogger(SUBSYSTEM);

        // Read the ECAS logging level property
        final String priority = System.getProperty(SystemProperty.LOGGING.toString());
        // The defaults are debug off and info, warn and error on. Unset, empty or unrecognised
        // values keep them. Case is ignored but spaces are not, so " warn " keeps the defaults.
        if (null != priority && priority.length() > 0) {
            if (LoggingConfig.ALL.toString().equalsIgnoreCase(priority)
                    || LoggingConfig.DEBUG.toString().equalsIgnoreCase(priority)) {
                // ALL and DEBUG only add debug; info, warn and error stay on from their defaults.
                debugEnabled = true;
            }
            else if (LoggingConfig.INFO.toString().equalsIgnoreCase(priority)) {
                // Nothing more to do here
            }
            else if (LoggingConfig.WARN.toString().equalsIgnoreCase(priority)) {
                // WARN leaves warn and error on.
                infoEnabled = false;
            }
            else if (LoggingConfig.ERROR.toString().equalsIgnoreCase(priority)) {
                infoEnabled = false;
                warnEnabled = false;
            }
            else if (LoggingConfig.OFF.toString().equalsIgnoreCase(priority)) {
                // OFF turns every level off, because debug already defaults to false.
                infoEnabled = false;
                warnEnabled = false;
                errorEnabled = false;
            }
            // N.B. In all other cases these default to on
        }            
    }

    /**
     * Instance for the Singleton Design Pattern that uses holder classes to implement laziness.
     *
     * @return
     *          The WebLogic9Logger Singleton
     */
    public static WebLogic9Logger getInstance() {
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
        // Fatal follows the error flag, so ERROR leaves it on and OFF turns it off.
        return errorEnabled;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isInfoEnabled() {
        return infoEnabled;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isTraceEnabled() {
        // Trace follows the debug flag, and both trace methods write at debug level.
        return debugEnabled;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isWarnEnabled() {
        return warnEnabled;
    }

    /** {@inheritDoc} */
    @Override
    public void trace(Object contents) {
        // A null message is dropped silently. The flags only answer the isXxxEnabled queries and
        // are not checked before writing; WebLogic does the filtering.
        if (null == contents) {
            return;
        }
        nonCatalogLogger.debug(contents.toString());
    }

    /** {@inheritDoc} */
    @Override
    public void trace(Object contents, Throwable exception) {
        if (null == contents) {
            return;
        }
        nonCatalogLogger.debug(contents.toString(), exception);
    }

    /** {@inheritDoc} */
    @Override
    public void debug(Object contents) {
        if (null == contents) {
            return;
        }
        nonCatalogLogger.debug(contents.toString());
    }

    /** {@inheritDoc} */
    @Override
    public void debug(Object contents, Throwable exception) {
        if (null == contents) {
            return;
        }
        nonCatalogLogger.debug(contents.toString(), exception);
    }

    /** {@inheritDoc} */
    @Override
    public void info(Object contents) {
        if (null == contents) {
            return;
        }
        nonCatalogLogger.info(contents.toString());
    }

    /** {@inheritDoc} */
    @Override
    public void info(Object contents, Throwable exception) {
        if (null == contents) {
            return;
        }
        nonCatalogLogger.info(contents.toString(), exception);
    }

    /** {@inheritDoc} */
    @Override
    public void warn(Object contents) {
        if (null == contents) {
            return;
        }
        nonCatalogLogger.warning(contents.toString());
    }

    /** {@inheritDoc} */
    @Override
    public void warn(Object contents, Throwable exception) {
        if (null == contents) {
            return;
        }
        nonCatalogLogger.warning(contents.toString(), exception);
    }

    /** {@inheritDoc} */
    @Override
    public void error(Object contents) {
        if (null == contents) {
            return;
        }
        nonCatalogLogger.error(contents.toString());
    }

    /** {@inheritDoc} */
    @Override
    public void error(Object contents, Throwable exception) {
        if (null == contents) {
            return;
        }
        nonCatalogLogger.error(contents.toString(), exception);
    }

    /** {@inheritDoc} */
    @Override
    public void fatal(Object contents) {
        if (null == contents) {
            return;
        }
        // Fatal messages are written at WebLogic's critical level.
        nonCatalogLogger.critical(contents.toString());
    }

    /** {@inheritDoc} */
    @Override
    public void fatal(Object contents, Throwable exception) {
        if (null == contents) {
            return;
        }
        nonCatalogLogger.critical(contents.toString(), exception);
    }

    /** Handle deserialization of a single instance */
    private Object readResolve() throws ObjectStreamException {
        // Any deserialized copy is replaced by the singleton, so only one instance exists per
        // class loader.
        return getInstance();
    }
}
