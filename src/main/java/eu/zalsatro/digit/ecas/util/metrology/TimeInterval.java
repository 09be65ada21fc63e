package eu.zalsatro.digit.ecas.util.metrology;

/**
 * Represents a time interval in milliseconds.
 */
public interface TimeInterval {
    /**
     * Get the elapsed amount of time represented by this time interval.
     *
     * @return the elapsed time in milliseconds
     */
    long getElapsedTimeMillis();
}
