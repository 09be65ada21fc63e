package eu.zalsatro.digit.ecas.client.constants;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Log configuration approaches.
 */
public final class LoggingConfig
        extends AbstractConstant
        implements Constant, Serializable
{
    /**
     * Changing this value breaks deserialization of instances written under the old value.
     */
    private static final long serialVersionUID = 5881692545937504163L;

    /**
     * Defer to Log4j to decide logging.
     */
    public static final LoggingConfig LOG4J = new LoggingConfig("log4j");

    /**
     * Log everything (including fine-grained debugging info).
     */
    public static final LoggingConfig ALL = new LoggingConfig("all");

    /**
     * Log debug info or more severe.
     */
    public static final LoggingConfig DEBUG = new LoggingConfig("debug");

    /**
     * Log major non-error information or more severe.
     */
    public static final LoggingConfig INFO = new LoggingConfig("info");

    /**
     * Log recoverable errors or more severe.
     */
    public static final LoggingConfig WARN = new LoggingConfig("warn");

    /**
     * Only log fatal errors.
     */
    public static final LoggingConfig ERROR = new LoggingConfig("error");

    /**
     * Disable logging.
     */
    public static final LoggingConfig OFF = new LoggingConfig("off");

    private LoggingConfig(String name)
    {
        super(name);
    }

    // implement Java enumeration pattern ...

    private static int nextOrdinal = 0;
    /**
     * Counts up from the default 0 as each constant above is built, giving LOG4J 0 through OFF 6.
     */
    private final int ordinal = nextOrdinal++;
    /**
     * Order must match the declarations, since readResolve maps a stream ordinal to this index.
     */
    private static final LoggingConfig[] VALUES =
            {
                    LOG4J, ALL, DEBUG, INFO, WARN, ERROR, OFF
            };

    /**
     * Override deserialization to ensure serial LoggingConfig uses same instances
     * as defined as constants.
     */
    Object readResolve() throws ObjectStreamException
    {
        return VALUES[ordinal];
    }
}
