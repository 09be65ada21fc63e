package eu.zalsatro.digit.ecas.client.util.reflect;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import lombok.SneakyThrows;

/**
 * <p>
 * {@link UpdatableReferenceProxy} is a generic version of
 * {@link UpdatableReferenceProxyFactory#newProxyInstance(Class, Class, UpdateChecker, Object)},
 * which provides the same basic functionality through a {@link CallableProxy}.
 * </p>
 */
public final class UpdatableReferenceProxy<T> {

  private final CallableProxy<T> callableProxy;

  /**
   * Constructs an instance of the {@link UpdatableReferenceProxy} starting with an initial value.
   * If the current value is {@code null} then calls on the proxy throw an
   * {@link IllegalStateException} until a non-null value is given by the provided
   * {@link UpdateChecker}.
   *
   * @param interfaceType The {@link Class} of the interface type.
   * @param concreteType The {@link Class} of the concrete class implementing the interface type.
   * @param updateChecker The {@link UpdateChecker} implementation that will resolve differences in
   *     the {@link AtomicReference} contents.
   * @param initialValue An initial value or {@code null} if there isn't one.
   */
  @SneakyThrows
  public UpdatableReferenceProxy(Class<? extends T> interfaceType, Class<? extends T> concreteType,
      final UpdateChecker<T> updateChecker, final T initialValue) {
    // Checked before the callable captures updateChecker, so call() can rely on it being non-null.
    if (null == updateChecker) {
      throw new IllegalArgumentException("The updateChecker argument cannot be null");
    }
    // @SneakyThrows rethrows any checked exception from this construction without declaring it.
    this.callableProxy = new CallableProxy<T>(interfaceType, concreteType,
        new Callable<T>() {
          // Each proxy owns its reference. Concurrent calls each run the update check, and the
          // last set wins.
          private final AtomicReference<T> reference = new AtomicReference<T>(initialValue);

          public T call() throws Exception {
            final UpdateCheckResult<T> updateCheckResult = updateChecker.checkForUpdate();
            // A null updated value never reaches the reference, so once set it cannot be cleared
            // back to null.
            if (updateCheckResult.wasUpdated()) {
              final T updatedValue = updateCheckResult.getUpdatedValue();
              reference.set(updatedValue);
            }
            final T current = reference.get();
            // The reference can be null only when no initial value was given and no update has
            // arrived yet.
            if (null == current) {
              throw new IllegalStateException(
                  "The reference must be set prior any usage of this class");
            }
            return current;
          }
        });
  }

  /**
   * Constructs an instance of the {@link UpdatableReferenceProxy}. The {@link UpdatableReferenceProxy}
   * implicitly calls {@link UpdateChecker#checkForUpdate()} at construction to retrieve the initial
   * value for initializing the {@link AtomicReference} parameter.
   *
   * @param interfaceType The {@link Class} of the interface type.
   * @param concreteType The {@link Class} of the concrete class implementing the interface type.
   * @param updateChecker The {@link UpdateChecker} implementation that will resolve differences in
   *     the {@link AtomicReference} contents.
   */
  @SneakyThrows
  public UpdatableReferenceProxy(Class<? extends T> interfaceType, Class<? extends T> concreteType,
      final UpdateChecker<T> updateChecker) {
    if (null == updateChecker) {
      throw new IllegalArgumentException("The updateChecker argument cannot be null");
    }
    this.callableProxy = new CallableProxy<T>(interfaceType, concreteType,
        new Callable<T>() {
          private final AtomicReference<T> reference;

          {
            UpdateCheckResult<T> updateCheckResult;
            try {
              // A failing checkForUpdate aborts construction with an IllegalStateException that
              // keeps the original exception as its cause.
              updateCheckResult = updateChecker.checkForUpdate();
            } catch (Exception ex) {
              throw new IllegalStateException("Unable to cache initial value: " + ex, ex);
            }
            // The value is taken even for an up-to-date result, where it is null. Calls then throw
            // until the first real update.
            final T updatedValue = updateCheckResult.getUpdatedValue();
            this.reference = new AtomicReference<T>(updatedValue);
          }

          public T call() throws Exception {
            final UpdateCheckResult<T> updateCheckResult = updateChecker.checkForUpdate();
            if (updateCheckResult.wasUpdated()) {
              final T updatedValue = updateCheckResult.getUpdatedValue();
              reference.set(updatedValue);
            }
            final T current = reference.get();
            if (null == current) {
              throw new IllegalStateException(
                  "The reference must be set prior any usage of this class");
            }
            return current;
          }
        });
  }

  /**
   * Simply exposes the proxy instance.
   *
   * @return The proxied instance of the {@code interfaceType} class provided at
   *     {@link #UpdatableReferenceProxy(Class, Class, UpdateChecker)} or
   *     {@link #UpdatableReferenceProxy(Class, Class, UpdateChecker, Object)} construction.
   */
  public T getProxy() {
    return callableProxy.getProxy();
  }

}
