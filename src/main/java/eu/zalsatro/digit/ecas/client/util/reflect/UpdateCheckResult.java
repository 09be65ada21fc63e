package eu.zalsatro.digit.ecas.client.util.reflect;

/**
 * {@link UpdateCheckResult} represents the result of a check operation to determine if a
 * reference's contents have been modified and should be changed.
 */
public final class UpdateCheckResult<T> {

  /**
   * Result indicating that the reference value should not be changed.
   */
  public static final UpdateCheckResult<?> UP_TO_DATE = new UpdateCheckResult<Object>(null);

  /**
   * Null is the up-to-date signal, so a result can never carry null as a new value.
   */
  private final T updatedValue;

  /**
   * Provides a way to obtain the value of {@link #UP_TO_DATE} as a properly typed instance.
   *
   * @param <V> The typed parameterized nature of the request.
   * @return The {@link #UP_TO_DATE} value as a typed instance.
   */
  @SuppressWarnings("unchecked")
  public static <V> UpdateCheckResult<V> upToDate() {
    // The cast is sound for any V because UP_TO_DATE holds only null.
    return (UpdateCheckResult<V>) UP_TO_DATE;
  }

  /**
   * Use {@link UpdateCheckResult#UP_TO_DATE} as an indication for up to date as appropriate.
   * Use a non-null value for an updated value to write to the reference.
   *
   * @param updatedValue The updated value for the reference, {@code null} if up to date.
   */
  public UpdateCheckResult(T updatedValue) {
    // new UpdateCheckResult<T>(null) behaves like UP_TO_DATE but is a different instance, so test
    // with isUpToDate rather than ==.
    this.updatedValue = updatedValue;
  }

  /**
   * Provides the updated value, if any.
   *
   * @return The updated value to write into the reference, or {@code null} if the contents of
   *     the reference should not change.
   */
  public T getUpdatedValue() {
    return updatedValue;
  }

  /**
   * Convenience operation to determine if the result is up to date.
   *
   * @return {@code true} if and only if {@link #getUpdatedValue()} is {@code null}.
   */
  public boolean isUpToDate() {
    return null == updatedValue;
  }

  /**
   * Convenience operation for determining if the {@link #isUpToDate()} returns {@code false}.
   *
   * @return {@code true} if and only if {@link #getUpdatedValue()} is not {@code null} and should
   *     be written into the reference.
   */
  public boolean wasUpdated() {
    return !isUpToDate();
  }

}
