package eu.zalsatro.digit.ecas.util.metrology;

/**
 * Time strategy prototype.
 */
interface TimeStrategy {
    /**
     * Is this strategy available in the current Java VM.
     *
     * @return true if this strategy is available, false otherwise.
     */
    boolean isAvailable();

    /**
     * Get the current time.
     *
     * @return the current time in the internal representation of the strategy.
     */
    long init();

    /**
     * Get the time elapsed since the start of the interval.
     *
     * @param start the start time, as returned by init().
     * @return the time interval in milliseconds.
     */
    long getElapsedTimeMillis(long start);
}
