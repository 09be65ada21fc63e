package eu.zalsatro.digit.ecas.util.commons.concurrent;

/**
 * Thrown by {@link FutureTask#get(long)} when the task did not end in time.
 */
public class TimeoutException extends java.util.concurrent.TimeoutException {

   public TimeoutException(final String message) {
      super(message);
   }
}
