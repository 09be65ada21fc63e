package eu.zalsatro.digit.ecas.util.commons.concurrent;

/**
 * Thrown by {@link FutureTask#get(long)} when the task ended with an exception, given as the cause.
 */
public class ExecutionException extends java.util.concurrent.ExecutionException {

   public ExecutionException(final Throwable cause) {
      super(cause);
   }
}
