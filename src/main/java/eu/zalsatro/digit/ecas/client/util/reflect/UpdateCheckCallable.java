package eu.zalsatro.digit.ecas.client.util.reflect;

import java.util.concurrent.atomic.AtomicReference;

/**
 * <p>
 * {@link UpdateCheckCallable} is a {@link SerializableCallable} that returns the current value
 * of an internal {@link AtomicReference}, updated through an {@link UpdateChecker} on each call.
 * </p>
 */
public final class UpdateCheckCallable<T> implements SerializableCallable<T> {

  /**
   * Serialisation version identifier.
   */
  private static final long serialVersionUID = -1856316497274760026L;
  /**
   * The callable serializes only when the checker implementation and the held value are themselves
   * serializable.
   */
  private final UpdateChecker<T> updateChecker;
  private final AtomicReference<T> reference;

  /**
   * Constructs an {@link UpdateCheckCallable} instance. The
   * {@link UpdateCheckCallable} implicitly calls {@link UpdateChecker#checkForUpdate()} at
   * construction to retrieve the initial value for initializing the {@link AtomicReference}
   * parameter.
   *
   * @param updateChecker The {@link UpdateChecker} implementation that will resolve differences in
   *     the {@link AtomicReference} contents.
   */
  public UpdateCheckCallable(UpdateChecker<T> updateChecker) {
    if (null == updateChecker) {
      throw new IllegalArgumentException("The updateChecker argument cannot be null");
    }
    this.updateChecker = updateChecker;
    UpdateCheckResult<T> updateCheckResult;
    try {
      // A failure of this single construction-time check becomes an IllegalStateException that
      // keeps the original as its cause.
      updateCheckResult = updateChecker.checkForUpdate();
    } catch (Exception ex) {
      throw new IllegalStateException("Unable to cache initial value: " + ex, ex);
    }
    // The value is taken even when the result is up to date. It is then null, and calls fail until
    // an update arrives.
    final T updatedValue = updateCheckResult.getUpdatedValue();
    this.reference = new AtomicReference<T>(updatedValue);
  }

  /**
   * <p>
   * Provides the same functionality of the {@link #UpdateCheckCallable(UpdateChecker)} constructor,
   * with the added ability to provide an initial value at construction.
   * </p>
   * <p>
   * This avoids a {@link UpdateChecker#checkForUpdate()} call at construction time.
   * </p>
   *
   * @param updateChecker The {@link UpdateChecker} implementation that will resolve differences in
   *     the {@link AtomicReference} contents.
   * @param initialValue An initial value for {@link AtomicReference}.
   */
  public UpdateCheckCallable(UpdateChecker<T> updateChecker, T initialValue) {
    if (null == updateChecker) {
      throw new IllegalArgumentException("The updateChecker argument cannot be null");
    }
    this.updateChecker = updateChecker;
    this.reference = new AtomicReference<T>(initialValue);
  }

  /**
   * Checks for an update of the {@link AtomicReference} on every call to this method and returns
   * the reference object.
   */
  public T call() throws Exception {
    // Every call runs one check. A result holding null leaves the stored value untouched.
    final UpdateCheckResult<T> updateCheckResult = updateChecker.checkForUpdate();
    if (updateCheckResult.wasUpdated()) {
      final T updatedValue = updateCheckResult.getUpdatedValue();
      reference.set(updatedValue);
    }
    return getCurrent();
  }

  /**
   * Simply provides the value of the internal {@link AtomicReference} without performing any check
   * for updates.
   *
   * @return The value of the internal {@link AtomicReference} without performing any check for
   *     updates.
   */
  public T getCurrent() {
    // getProxiedRoot relies on this read running no update check.
    final T current = reference.get();
    if (null == current) {
      throw new IllegalStateException("The reference must be set prior any usage of this class");
    }
    return current;
  }

}
