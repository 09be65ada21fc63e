package eu.zalsatro.digit.ecas.client.util.concurrent;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Logs throwables escaping from threads and from tasks run by executors.
 *
 * @see java.util.concurrent.ThreadPoolExecutor
 */
public enum LoggingUncaughtExceptionHandler
    implements Thread.UncaughtExceptionHandler {
  /**
   * A single stateless instance serves every thread and executor.
   */
  INSTANCE;


  private static final Logger LOG = LoggerFactory.getInstance().getLogger(LoggingUncaughtExceptionHandler.class);

  /**
   * Meant to be called from {@link java.util.concurrent.ThreadPoolExecutor#afterExecute(Runnable, Throwable)};
   * also reports the failure of a completed {@link Future} task.
   *
   * @param runnable  the executed task
   * @param throwable the throwable that ended the task, or {@code null}
   */
  public void afterExecute(@NotNull final Runnable runnable, @Nullable Throwable throwable) {
    // A FutureTask keeps its task's failure inside the Future, so the executor passes a null
    // throwable. Only a done future is queried, so get() does not block.
    if (null == throwable && runnable instanceof Future<?>) {
      try {
        Future<?> future = (Future<?>) runnable;
        if (future.isDone()) {
          future.get();
        }
      } catch (CancellationException ce) {
        throwable = ce;
      } catch (ExecutionException ee) {
        // The task's own exception is logged rather than its ExecutionException wrapper.
        throwable = ee.getCause();
      } catch (InterruptedException ie) {
        // The interrupt flag is restored, and nothing is logged for this task.
        Thread.currentThread().interrupt();
      }
    }
    if (null != throwable) {
      logUncaughtException(runnable, throwable);
    }
  }

  private void logUncaughtException(@NotNull final Runnable r, @NotNull final Throwable t) {
    if (LOG.isErrorEnabled()) {
      LOG.error("Uncaught throwable " + t + " in " + r, t);
    }
  }

  /**
   * Implementation of {@link java.lang.Thread.UncaughtExceptionHandler#uncaughtException(Thread, Throwable)}
   */
  public void uncaughtException(@NotNull final Thread t, @NotNull final Throwable e) {
    logUncaughtException(t, e);
  }

}
