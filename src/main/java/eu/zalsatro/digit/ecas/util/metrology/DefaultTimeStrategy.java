/*
 * Measures elapsed milliseconds from the wall clock, so results follow any system clock change.
 */
package eu.zalsatro.digit.ecas.util.metrology;

final class DefaultTimeStrategy implements TimeStrategy {
    public boolean isAvailable() {
        return true;
    }

    public long init() {
        return System.currentTimeMillis();
    }

    public long getElapsedTimeMillis(long start) {
        return System.currentTimeMillis() - start;
    }

}
