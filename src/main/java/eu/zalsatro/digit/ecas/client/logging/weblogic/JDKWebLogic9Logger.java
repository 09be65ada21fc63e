package eu.zalsatro.digit.ecas.client.logging.weblogic;

import eu.zalsatro.digit.ecas.client.logging.Logger;

import java.io.ObjectStreamException;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import weblogic.logging.LoggingHelper;
import weblogic.logging.WLLevel;

/**
 * A Logger implementation for WebLogic 9, based on JDK logging output.
 * <br>
 * Builds a {@link LogRecord} for each message and passes it to the server logger
 * via a call to the {@link java.util.logging.Logger#log(LogRecord)} method. This will
 * pass any applicable logging filter and honour the server logging configuration.
 */
public final class JDKWebLogic9Logger implements Logger {

    /**
     * The logger name set on each {@link LogRecord LogRecord}.
     */
    public static final String LOG_RECORD_NAME = "ECAS";
    
    /**
     * Each call asks the server logger afresh, so changes to the server logging configuration take
     * effect immediately; nothing is cached here.
     */
    private boolean isLevelEnabled(Level level) {
        return LoggingHelper.getServerLogger().isLoggable(level);
    }
    
    /** {@inheritDoc} */
    @Override
    public boolean isDebugEnabled() {
        return isLevelEnabled(WLLevel.DEBUG);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isErrorEnabled() {
        return isLevelEnabled(WLLevel.ERROR);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isFatalEnabled() {
        // Fatal is checked against CRITICAL, the same level that fatal() logs at, so the check and
        // the call stay consistent.
        return isLevelEnabled(WLLevel.CRITICAL);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isInfoEnabled() {
        return isLevelEnabled(WLLevel.INFO);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isTraceEnabled() {
        // TRACE is checked against the same level that trace() logs at.
        return isLevelEnabled(WLLevel.TRACE);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isWarnEnabled() {
        return isLevelEnabled(WLLevel.WARNING);
    }
    
    /**
     * A null message is dropped silently, not logged as "null". The logger name, source class and
     * method are set explicitly, so server entries show "ECAS" and the public method name (for
     * example "warn") and the source is not inferred from the call stack.
     */
    private void log(String method, Level level, Object message) {
        if (null != message) {
            String messageString = message.toString();
            LogRecord record = new LogRecord(level, messageString);
            record.setLoggerName(LOG_RECORD_NAME);
            record.setSourceClassName(JDKWebLogic9Logger.class.getName());
            record.setSourceMethodName(method);
            // No level check is made before this call; the server logger's level, filters and
            // handlers decide whether the record is written.
            LoggingHelper.getServerLogger().log(record);
        }
    }
    
    /**
     * Same rules as the form without a throwable. A null throwable is passed to setThrown as is
     * and gives a record with no stack trace.
     */
    private void log(String method, Level level, Object message, Throwable throwable) {
        if (null != message) {
            String messageString = message.toString();
            LogRecord record = new LogRecord(level, messageString);
            record.setLoggerName(LOG_RECORD_NAME);
            record.setThrown(throwable);
            record.setSourceClassName(JDKWebLogic9Logger.class.getName());
            record.setSourceMethodName(method);
            LoggingHelper.getServerLogger().log(record);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void trace(Object message) {
        log("trace", WLLevel.TRACE, message);
    }

    /** {@inheritDoc} */
    @Override
    public void trace(Object message, Throwable thrown) {
        log("trace", WLLevel.TRACE, message, thrown);
    }

    /** {@inheritDoc} */
    @Override
    public void debug(Object message) {
        log("debug", WLLevel.DEBUG, message);
    }

    /** {@inheritDoc} */
    @Override
    public void debug(Object message, Throwable thrown) {
        log("debug", WLLevel.DEBUG, message, thrown);
    }

    /** {@inheritDoc} */
    @Override
    public void info(Object message) {
        log("info", WLLevel.INFO, message);
    }

    /** {@inheritDoc} */
    @Override
    public void info(Object message, Throwable thrown) {
        log("info", WLLevel.INFO, message, thrown);
    }

    /** {@inheritDoc} */
    @Override
    public void warn(Object message) {
        log("warn", WLLevel.WARNING, message);
    }

    /** {@inheritDoc} */
    @Override
    public void warn(Object message, Throwable thrown) {
        log("warn", WLLevel.WARNING, message, thrown);
    }

    /** {@inheritDoc} */
    @Override
    public void error(Object message) {
        log("error", WLLevel.ERROR, message);
    }

    /** {@inheritDoc} */
    @Override
    public void error(Object message, Throwable thrown) {
        log("error", WLLevel.ERROR, message, thrown);
    }

    /** {@inheritDoc} */
    @Override
    public void fatal(Object message) {
        log("fatal", WLLevel.CRITICAL, message);
    }

    /** {@inheritDoc} */
    @Override
    public void fatal(Object message, Throwable thrown) {
        log("fatal", WLLevel.CRITICAL, message, thrown);
    }

    /**
     * Prevent construction
     */
    private JDKWebLogic9Logger() {
    }

    /**
     * Instance for the Singleton Design Pattern that uses holder classes to implement laziness
     *
     * @return the JDKWebLogic9Logger Singleton
     */
    public static JDKWebLogic9Logger getInstance() {
        // The holder class is initialised on the first call, so the instance is created lazily and
        // the JVM's class initialisation makes this thread-safe.
        return Instance.INSTANCE;
    }

    /**
     * Holder Class Singleton Design Pattern
     */
    private static class Instance {
        private static final JDKWebLogic9Logger INSTANCE = new JDKWebLogic9Logger();
    }

    /** Handle deserialization of a single instance */
    private Object readResolve() throws ObjectStreamException {
        // Any deserialized copy is replaced by the singleton, so only one instance exists per
        // class loader.
        return getInstance();
    }
    
}
