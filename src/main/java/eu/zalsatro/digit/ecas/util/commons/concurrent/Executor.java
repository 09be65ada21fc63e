package eu.zalsatro.digit.ecas.util.commons.concurrent;

/**
 * Runs submitted commands, such as a {@link FutureTask}.
 */
public interface Executor extends java.util.concurrent.Executor {
}
