/*
 * Measures elapsed time with the JVM high-resolution counter (System.nanoTime): init returns a raw
 * nanosecond count, and getElapsedTimeMillis turns the difference into milliseconds.
 */
package eu.zalsatro.digit.ecas.util.metrology;

final class Java142TimeStrategy implements TimeStrategy {

    public boolean isAvailable() {
        return true;
    }


    public long init() {
        return System.nanoTime();
    }


    public long getElapsedTimeMillis(long start) {
        return (System.nanoTime() - start) / 1000000L;
    }

}
