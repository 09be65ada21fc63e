package eu.zalsatro.digit.ecas.util.commons.concurrent;

/**
 * A task that returns a result and may throw an exception, run by a {@link FutureTask}.
 */
public interface Callable extends java.util.concurrent.Callable {
}
