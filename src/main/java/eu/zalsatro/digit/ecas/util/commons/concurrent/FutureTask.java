package eu.zalsatro.digit.ecas.util.commons.concurrent;

import java.util.concurrent.TimeUnit;

/**
 * A cancellable task whose result is awaited with a timeout in milliseconds.
 */
public class FutureTask extends java.util.concurrent.FutureTask {

   public FutureTask(final Callable callable) {
      super(callable);
   }

   /**
    * Waits at most timeoutMillis milliseconds for the result of the task.
    */
   public Object get(final long timeoutMillis) throws InterruptedException, ExecutionException, TimeoutException {
      try {
         return get(timeoutMillis, TimeUnit.MILLISECONDS);
      } catch (final java.util.concurrent.ExecutionException ee) {
         throw new ExecutionException(ee.getCause());
      } catch (final java.util.concurrent.TimeoutException te) {
         throw new TimeoutException("No result after " + timeoutMillis + " ms");
      }
   }
}
