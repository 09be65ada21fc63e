/*
 * Connects log4j to the logging interface by keeping only a logger name and fetching the named
 * log4j logger again on every call, so the repository log4j selects at that moment decides where
 * output goes. Level checks ask that logger directly, while every logging method passes through
 * one private method that logs inside a privileged block. Trace is switched off: its check answers
 * false and both trace methods discard what they are given.
 */
package eu.zalsatro.digit.ecas.client.logging.log4j;

import eu.zalsatro.digit.ecas.client.logging.Logger;

import java.security.AccessController;
import java.security.PrivilegedAction;

import org.apache.log4j.Level;
import org.apache.log4j.Priority;

/**
 * Encapsulates a contextual logger embodied in a named Log4j logger.
 * 
 */
public final class ContextualLog4jLogger implements Logger {

    /**
     * Passed to log4j as the wrapper class name, so location information skips the frames of this
     * class and reports the code that called it.
     */
    private static final String FQCN = ContextualLog4jLogger.class.getName();
    /**
     * Only the name is stored, not a log4j logger, so each call looks the logger up afresh.
     */
    private final String name;

    /**
     * Constructs a ContextualLog4jLogger to wrap a Log4j logger.
     * 
     * @param clazz
     *            the name of this logger.
     */
    public ContextualLog4jLogger(Class clazz) {
        this(clazz.getName());
    }
    /**
     * Constructs a ContextualLog4jLogger to wrap a Log4j logger.
     * 
     * @param name
     *            the name of this logger.
     */
    public ContextualLog4jLogger(String name) {
        this.name = name;
    }

    public boolean isDebugEnabled() {
        return org.apache.log4j.Logger.getLogger(name).isDebugEnabled();
    }

    public boolean isErrorEnabled() {
        return org.apache.log4j.Logger.getLogger(name).isEnabledFor(Level.ERROR);
    }

    public boolean isFatalEnabled() {
        return org.apache.log4j.Logger.getLogger(name).isEnabledFor(Level.FATAL);
    }

    public boolean isInfoEnabled() {
        return org.apache.log4j.Logger.getLogger(name).isInfoEnabled();
    }

    /**
     * Always false, matching the two trace methods below, which do nothing.
     */
    public boolean isTraceEnabled() {
        return false;
    }

    public boolean isWarnEnabled() {
        return org.apache.log4j.Logger.getLogger(name).isEnabledFor(Level.WARN);
    }

    public void trace(Object o) {
    }

    public void trace(Object o, Throwable throwable) {
    }

    /**
     * Runs the log call through AccessController, so permission checks made by log4j or its
     * appenders stop at this code's protection domain instead of also covering less-privileged
     * callers higher up the stack.
     */
    private void log(final  String callerFQCN, final Priority level, final Object message, final Throwable throwable) {
        AccessController.doPrivileged(
            new PrivilegedAction(){
                public Object run() {
                    org.apache.log4j.Logger.getLogger(name).log(callerFQCN, level, message, throwable);
                    // PrivilegedAction must return a value; null is returned because nothing uses
                    // it.
                    return null;
                }
        });
    }

    public void debug(Object message) {
        log(FQCN, Level.DEBUG, message, null);
    }

    public void debug(Object message, Throwable throwable) {
        log(FQCN, Level.DEBUG, message, throwable);
    }

    public void info(Object message) {
        log(FQCN, Level.INFO, message, null);
    }

    public void info(Object message, Throwable throwable) {
        log(FQCN, Level.INFO, message, throwable);
    }

    public void warn(Object message) {
        log(FQCN, Level.WARN, message, null);
    }

    public void warn(Object message, Throwable throwable) {
        log(FQCN, Level.WARN, message, throwable);
    }

    public void error(Object message) {
        log(FQCN, Level.ERROR, message, null);
    }

    public void error(Object message, Throwable throwable) {
        log(FQCN, Level.ERROR, message, throwable);
    }

    public void fatal(Object message) {
        log(FQCN, Level.FATAL, message, null);
    }

    public void fatal(Object message, Throwable throwable) {
        log(FQCN, Level.FATAL, message, throwable);
    }

}
