/*
 * Logger that holds only a logger name. On every call it asks WebLogic9LoggerStrategy for the
 * current factory, fetches the logger of that name from it and forwards the call. Only the name is
 * stored, so the factory chosen for the calling context at call time decides where each message
 * goes.
 */
package eu.zalsatro.digit.ecas.client.resolver.logging;

import eu.zalsatro.digit.ecas.client.logging.Logger;

/**
 * The ECAS implementation of {@link eu.zalsatro.digit.ecas.client.logging.Logger}.
 *
 */
public final class ContextualLogger implements Logger {

    /**
     * Name passed to the factory on each lookup; fixed at construction.
     */
    private final String name;

    public ContextualLogger(final Class aClass) {
        // Uses the class's full name, so a logger made from a class and one made from that class's
        // name look up the same name.
        this(aClass.getName());
    }

    public ContextualLogger(final String name) {
        this.name = name;
    }

    public boolean isDebugEnabled() {
        // Every level check and log call repeats the factory lookup. In WebLogic9LoggerStrategy's
        // own implementation, that lookup takes its read lock and may build and cache a factory
        // the first time a class loader is seen.
        return WebLogic9LoggerStrategy.getInstance().getContextFactory().getLogger(this.name).isDebugEnabled();
    }

    public boolean isErrorEnabled() {
        return WebLogic9LoggerStrategy.getInstance().getContextFactory().getLogger(this.name).isErrorEnabled();
    }

    public boolean isFatalEnabled() {
        return WebLogic9LoggerStrategy.getInstance().getContextFactory().getLogger(this.name).isFatalEnabled();
    }

    public boolean isInfoEnabled() {
        return WebLogic9LoggerStrategy.getInstance().getContextFactory().getLogger(this.name).isInfoEnabled();
    }

    public boolean isTraceEnabled() {
        return WebLogic9LoggerStrategy.getInstance().getContextFactory().getLogger(this.name).isTraceEnabled();
    }

    public boolean isWarnEnabled() {
        return WebLogic9LoggerStrategy.getInstance().getContextFactory().getLogger(this.name).isWarnEnabled();
    }

    public void trace(Object o) {
        WebLogic9LoggerStrategy.getInstance().getContextFactory().getLogger(this.name).trace(o);
    }

    public void trace(Object o, Throwable throwable) {
        WebLogic9LoggerStrategy.getInstance().getContextFactory().getLogger(this.name).trace(o, throwable);
    }

    public void debug(final Object message) {
        // When Log4j is not disabled, WebLogic9LoggerStrategy registers this class's name through
        // ContextualLog4jLogger.setFQCN.
        WebLogic9LoggerStrategy.getInstance().getContextFactory().getLogger(this.name).debug(message);
    }

    public void debug(final Object message, final Throwable throwable) {
        WebLogic9LoggerStrategy.getInstance().getContextFactory().getLogger(this.name).debug(message, throwable);
    }

    public void info(final Object message) {
        WebLogic9LoggerStrategy.getInstance().getContextFactory().getLogger(this.name).info(message);
    }

    public void info(final Object message, final Throwable throwable) {
        WebLogic9LoggerStrategy.getInstance().getContextFactory().getLogger(this.name).info(message, throwable);
    }

    public void warn(final Object message) {
        WebLogic9LoggerStrategy.getInstance().getContextFactory().getLogger(this.name).warn(message);
    }

    public void warn(final Object message, final Throwable throwable) {
        WebLogic9LoggerStrategy.getInstance().getContextFactory().getLogger(this.name).warn(message, throwable);
    }

    public void error(final Object message) {
        WebLogic9LoggerStrategy.getInstance().getContextFactory().getLogger(this.name).error(message);
    }

    public void error(final Object message, final Throwable throwable) {
        WebLogic9LoggerStrategy.getInstance().getContextFactory().getLogger(this.name).error(message, throwable);
    }

    public void fatal(final Object message) {
        WebLogic9LoggerStrategy.getInstance().getContextFactory().getLogger(this.name).fatal(message);
    }

    public void fatal(final Object message, final Throwable throwable) {
        WebLogic9LoggerStrategy.getInstance().getContextFactory().getLogger(this.name).fatal(message, throwable);
    }
}
