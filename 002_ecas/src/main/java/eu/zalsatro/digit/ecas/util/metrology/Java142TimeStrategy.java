/*
 * Measures elapsed time with the JVM high-resolution counter: init returns a raw tick count, and
 * getElapsedTimeMillis turns the tick difference into milliseconds.
 */
package eu.zalsatro.digit.ecas.util.metrology;

import java.security.AccessController;
import java.security.PrivilegedAction;

import sun.misc.Perf;

final class Java142TimeStrategy implements TimeStrategy {

    private static final Perf PERF =
            (Perf) AccessController.doPrivileged(new PrivilegedAction() {
                public Object run() {
                    return Perf.getPerf();
                }
            });


    public boolean isAvailable() {
        try {
            Class.forName("sun.misc.Perf");
            return true;
        } catch (Exception ex) {
            return false;
        }
    }


    public long init() {
        return PERF.highResCounter();
    }


    public long getElapsedTimeMillis(long start) {
        long ticks = PERF.highResCounter();
        long freq = PERF.highResFrequency();
        // Multiplying before dividing keeps sub-second ticks; for example, 2,500,000 ticks at
        // 1,000,000 per second gives 2500 ms.
        return ((ticks - start) * 1000L) / freq;
    }

}
