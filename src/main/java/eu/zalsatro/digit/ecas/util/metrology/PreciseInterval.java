/*
 * Times intervals through a TimeStrategy chosen once, when the class initializes. The static block
 * reads TimeStrategy.properties through the class loader. It tries the classes listed under
 * TimeStrategy.0, TimeStrategy.1 and so on, in order, and keeps the first one that loads and
 * reports itself available, falling back to DefaultTimeStrategy. start() records the strategy's
 * raw start value, and getElapsedTimeMillis asks the same shared strategy to convert it.
 */
package eu.zalsatro.digit.ecas.util.metrology;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.MissingResourceException;
import java.util.Properties;

public final class PreciseInterval implements TimeInterval, Serializable {
    private static final long serialVersionUID = 4001335905608575990L;

    /**
     * Lazily cached Class objects, filled by classForName on first use so that later lookups reuse
     * them.
     */
    static Class preciseIntervalClass;
    static Class timeStrategyClass;

    /**
     * Internal log instance.
     */
    private static final Logger LOG =
            LoggerFactory.getInstance().getLogger(preciseIntervalClass == null ?
                                                          (preciseIntervalClass = classForName("eu.zalsatro.digit.ecas.util.metrology.PreciseInterval")) :
                                                          preciseIntervalClass);

    /**
     * The method used to get the time and calculate the elapsed time in ms.
     */
    private static TimeStrategy strategy;

    /**
     * The start time.
     */
    private final long start;

    static {
        // Runs after LOG is initialized, which matters because notFound and the debug line below
        // log through it. A null loader means the class came from the bootstrap loader, so the
        // system loader is used instead.
        ClassLoader classLoader =
                (preciseIntervalClass == null ?
                         (preciseIntervalClass = classForName("eu.zalsatro.digit.ecas.util.metrology.PreciseInterval")) :
                         preciseIntervalClass).getClassLoader();
        if (null == classLoader) {
            classLoader = ClassLoader.getSystemClassLoader();
        }

        Properties properties = new Properties();
        // Resolves to eu/zalsatro/digit/ecas/util/metrology/TimeStrategy.properties, a path relative to
        // the loader root.
        String strategyFile =
                new StringBuffer().append((timeStrategyClass == null ?
                                                   (timeStrategyClass = classForName("eu.zalsatro.digit.ecas.util.metrology.TimeStrategy")) :
                                                   timeStrategyClass).getName().replace('.', '/')).append(
                        ".properties").toString();
        InputStream inputStream = null;
        try {
            inputStream = classLoader.getResourceAsStream(strategyFile);
            if (null != inputStream) {
                properties.load(inputStream);
            } else {
                // A missing file throws MissingResourceException from notFound, which aborts class
                // initialization instead of falling back to the default strategy.
                notFound(strategyFile);
            }
        } catch (IOException ioe) {
            notFound(strategyFile, ioe);
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException ignore) {
                    ignore.printStackTrace();
                }
            }
        }

        TimeStrategy strat = null;

        // Only keys TimeStrategy.0 up to TimeStrategy.(size-1) are tried; with entries for 0 and
        // 1, n is 2 and both are checked in order.
        int n = properties.size();

        for (int i = 0; i < n; i++) {
            String value = properties.getProperty(new StringBuffer().append("TimeStrategy.").append(i).toString());
            if (null == value) {
                continue;
            }

            value = value.trim();
            if (value.length() == 0) {
                continue;
            }
            try {
                strat = (TimeStrategy) Class.forName(value).newInstance();

                if (strat.isAvailable()) {
                    break;
                }
                // A strategy that loads but reports itself unavailable is dropped, so the default
                // is used if no later entry succeeds.
                strat = null;
            } catch (Throwable th) {
                continue;
            }
        }
        if (null == strat) {
            strategy = new DefaultTimeStrategy();
        } else {
            strategy = strat;
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug(new StringBuffer().append("using TimeStrategy: \"").append(strategy).append("\"").toString());
        }
    }

    private static void notFound(String strategyFile) {
        notFound(strategyFile, null);
    }

    private static void notFound(String strategyFile, IOException ioe) {
        String message =
                new StringBuffer().append("Unable to load strategy file: \"").append(strategyFile).append(
                        "\"").toString();
        if (null != ioe) {
            // The IOException text is appended to the message and is also passed to the logger as
            // the cause.
            message = new StringBuffer().append(message).append(": error: ").append(ioe).toString();
            if (LOG.isFatalEnabled()) {
                LOG.fatal(message, ioe);
            }
        } else {
            if (LOG.isFatalEnabled()) {
                LOG.fatal(message);
            }
        }

        // Always thrown, whether the file was absent or failed to read.
        throw new MissingResourceException(message,
                                           (timeStrategyClass == null ?
                                                    (timeStrategyClass = classForName("eu.zalsatro.digit.ecas.util.metrology.TimeStrategy")) :
                                                    timeStrategyClass).getName(), strategyFile);
    }

    /**
     * Constructor.
     *
     * @param start the start time
     */
    private PreciseInterval(long start) {
        this.start = start;
    }

    /**
     * Factory method.
     *
     * @return a new interval starting now
     */
    public static PreciseInterval start() {
        // The start value is in the strategy's own units, so only that same strategy can interpret
        // it.
        return new PreciseInterval(strategy.init());
    }

    /**
     * Get the amount of elapsed time represented by this time interval.
     *
     * @return the elapsed time in milliseconds
     */
    public long getElapsedTimeMillis() {
        return strategy.getElapsedTimeMillis(start);
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Turns a checked lookup failure into an Error, so the method can be used in field
            // initializers and the static block.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
