/*
 * A logging contract that does not depend on any backend, with six levels from trace to fatal.
 * Each level has an enabled check and two log methods, one of which also takes a Throwable.
 */
package eu.zalsatro.digit.ecas.client.logging;

/**
 * The logger used by the client, whatever the logging backend behind it.
 */
public interface Logger {

    /**
     * Callers test these checks before building a message, as HttpSessionHandlerStrategy does
     * before calling fatal.
     */
    boolean isTraceEnabled();

    boolean isDebugEnabled();

    boolean isInfoEnabled();

    boolean isWarnEnabled();

    boolean isErrorEnabled();

    boolean isFatalEnabled();

    void trace(Object message);

    void trace(Object message, Throwable throwable);

    void debug(Object message);

    void debug(Object message, Throwable throwable);

    void info(Object message);

    void info(Object message, Throwable throwable);

    void warn(Object message);

    void warn(Object message, Throwable throwable);

    void error(Object message);

    void error(Object message, Throwable throwable);

    void fatal(Object message);

    void fatal(Object message, Throwable throwable);
}
