package eu.zalsatro.digit.ecas.client.util.reflect;

/**
 * <p>
 * {@link UpdateChecker} is an interface for determining if a reference value should
 * be updated with a new object.
 * </p>
 */
public interface UpdateChecker<T> {

  /**
   * Checks for an update of the concerned reference value and returns
   * {@link UpdateCheckResult#UP_TO_DATE} (a result whose {@link UpdateCheckResult#getUpdatedValue()}
   * is {@code null}) if it is not appropriate to update the reference contents.
   */
  public UpdateCheckResult<T> checkForUpdate() throws Exception;
}
