package eu.zalsatro.digit.ecas.client.util.reflect;

import java.io.Serializable;
import java.util.concurrent.Callable;

/**
 * <p>
 * Marker interface for serializable {@link java.util.concurrent.Callable}s.  I.e. It can
 * be represented by a simple implementation of
 * e.g.:
 * <pre>
 *    public class MyCallable implements SerializableCallable<String> {
 *       ...
 *       return "foo";
 *       ...
 *   }
 * </pre>
 * </p>
 * @param <V> The invariant return type of the {@link #call()} method.
 */
public interface SerializableCallable<V> extends Callable<V>, Serializable {

}
