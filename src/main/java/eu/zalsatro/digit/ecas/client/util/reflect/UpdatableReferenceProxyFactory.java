package eu.zalsatro.digit.ecas.client.util.reflect;

/**
 * <p>
 * {@link UpdatableReferenceProxyFactory} produces proxy implementations that, on each call,
 * ask the provided {@link UpdateChecker} for an update, store any updated value in an internal
 * {@link java.util.concurrent.atomic.AtomicReference} and delegate to the current value.
 * </p>
 */
public final class UpdatableReferenceProxyFactory {

  /**
   * Construct a proxy instance of the given interface type and concrete type, where the actual
   * underlying object is resolved from an internal reference after a possible update given by
   * the {@link UpdateChecker}. The initial value is obtained by an update check at construction.
   *
   * @param interfaceType The {@link Class} of the interface type.
   * @param concreteType The {@link Class} of the concrete class implementing the interface type.
   * @param updateChecker The {@link UpdateChecker} implementation that will resolve differences in
   *     the reference contents.
   * @return An updatable proxy.
   */
  public static <T> T newProxyInstance(Class<? extends T> interfaceType,
      Class<? extends T> concreteType, final UpdateChecker<T> updateChecker) {
    // This check runs before the class arguments are validated. The single-argument
    // UpdateCheckCallable constructor also calls checkForUpdate once before CallableProxyFactory
    // checks the types.
    if (null == updateChecker) {
      throw new IllegalArgumentException("The updateChecker argument cannot be null");
    }
    // The initial value comes from one checkForUpdate call made while the UpdateCheckCallable is
    // constructed.
    return CallableProxyFactory.newProxyInstance(interfaceType, concreteType,
        new UpdateCheckCallable<T>(updateChecker));
  }

  /**
   * Provides the same functionality of the
   * {@link #newProxyInstance(Class, Class, UpdateChecker)}, allowing the caller to provide an
   * initial value, rather than performing an update check at construction.
   *
   * @param interfaceType The {@link Class} of the interface type.
   * @param concreteType The {@link Class} of the concrete class implementing the interface type.
   * @param updateChecker The {@link UpdateChecker} implementation that will resolve differences in
   *     the reference contents.
   * @param initialValue An initial value for the reference.
   * @return An updatable proxy.
   */
  public static <T> T newProxyInstance(Class<? extends T> interfaceType,
      Class<? extends T> concreteType, final UpdateChecker<T> updateChecker, final T initialValue) {
    if (null == updateChecker) {
      throw new IllegalArgumentException("The updateChecker argument cannot be null");
    }
    // No check runs at construction. With a null initialValue, proxy calls throw
    // IllegalStateException until the checker reports an update.
    return CallableProxyFactory.newProxyInstance(interfaceType, concreteType,
        new UpdateCheckCallable<T>(updateChecker, initialValue));
  }

  /**
   * Not instantiable.
   */
  private UpdatableReferenceProxyFactory() {
  }

}
