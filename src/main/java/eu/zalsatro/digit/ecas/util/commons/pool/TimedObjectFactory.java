/*
 * Bounds how long a wrapped factory may spend creating or validating an object. Each call runs as
 * a FutureTask on a worker from a shared cached thread pool, and the caller waits with a timeout.
 * A creation that times out is abandoned: an object produced then or later is destroyed rather
 * than handed out, and the TimeoutException is rethrown. A validation that times out counts as
 * invalid. Destroy, activate and passivate are forwarded on the caller's thread; timeout counts
 * for each factory and the sizes of the single static pool are exposed through getters and dump.
 */
package eu.zalsatro.digit.ecas.util.commons.pool;

import eu.zalsatro.digit.ecas.util.commons.concurrent.Callable;
import eu.zalsatro.digit.ecas.util.commons.concurrent.ExecutionException;
import eu.zalsatro.digit.ecas.util.commons.concurrent.Executor;
import eu.zalsatro.digit.ecas.util.commons.concurrent.FutureTask;
import eu.zalsatro.digit.ecas.util.commons.concurrent.TimeoutException;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public final class TimedObjectFactory implements PoolableObjectFactory {

   /**
    * Both timeouts are in milliseconds and are passed unchanged to FutureTask.get; toString starts
    * with Object's identity string.
    */
   public static class Config {

      private final long creationTimeoutMillis;
      private final long validationTimeoutMillis;

      public Config(final long creationTimeoutMillis, final long validationTimeoutMillis) {
         this.creationTimeoutMillis = creationTimeoutMillis;
         this.validationTimeoutMillis = validationTimeoutMillis;
      }

      public long getCreationTimeoutMillis() {
         return creationTimeoutMillis;
      }

      public long getValidationTimeoutMillis() {
         return validationTimeoutMillis;
      }

      public String toString() {
         return new StringBuffer()
               .append(super.toString())
               .append("{")
               .append("creationTimeoutMillis=").append(creationTimeoutMillis)
               .append(", validationTimeoutMillis=").append(validationTimeoutMillis)
               .append('}')
               .toString();
      }
   }

   /**
    * The abandoned flag and the created field are both guarded by this callable's monitor, which
    * settles the race between the worker finishing and the caller timing out. If call stores the
    * object first, abandon returns it and makeObject destroys it. If abandon runs first, call sees
    * the flag, destroys the object itself and returns null.
    */
   private static class CreationCallable implements Callable {
      private final PoolableObjectFactory factory;
      private boolean abandoned;
      private Object created;

      CreationCallable(final PoolableObjectFactory factory) {
         this.factory = factory;
      }

      public Object call() throws Exception {
         // Creation runs outside the lock, so a slow delegate never blocks abandon.
         final Object obj = factory.makeObject();
         synchronized (this) {
            if (!abandoned) {
               created = obj;
               return obj;
            }
         }
         // Reached only after abandonment: the caller has already stopped waiting, so the null
         // returned is never read.
         factory.destroyObject(obj);
         return null;
      }

      private synchronized Object abandon() {
         abandoned = true;
         return created;
      }
   }

   private static class ValidationCallable implements Callable {
      private final PoolableObjectFactory factory;
      private final Object toBeValidated;

      ValidationCallable(final PoolableObjectFactory factory, final Object toBeValidated) {
         this.factory = factory;
         this.toBeValidated = toBeValidated;
      }

      public Object call() throws Exception {
         return factory.validateObject(toBeValidated) ? Boolean.TRUE : Boolean.FALSE;
      }
   }

   private static class ThreadedExecutor implements Executor {
      static final ThreadedExecutor INSTANCE = new ThreadedExecutor();

      public void execute(final Runnable command) {
         final Thread worker = new Thread(command);
         worker.setDaemon(true);
         worker.start();
      }
   }

   /**
    * Reuses an idle worker when one exists and starts a new thread only when all workers are busy.
    * A daemon Timer checks every minute and removes workers idle for more than a minute. The
    * worker list and maxSize are guarded by the executor's monitor, which Eviction also takes.
    */
   private static class SimpleCachedThreadPoolExecutor implements Executor {
      static final SimpleCachedThreadPoolExecutor INSTANCE = new SimpleCachedThreadPoolExecutor();
      private static final long MAX_IDLE_TIME_MILLIS = 60 * 1000;
      private static final long EVICTION_RUN_MILLIS = 60 * 1000;

      /**
       * Used to ensure shutdown is run once the parent instance is garbage collected.
       */
      private final Object finalizerGuardian = new Object() {
         protected void finalize() throws Throwable {
            try {
               shutdown();
            } finally {
               super.finalize();
            }
         }
      };

      private final LinkedList threadPool = new LinkedList();
      /**
       * The true argument makes the timer thread a daemon, so it does not keep the JVM running.
       */
      private final Timer evictorThread = new Timer(true);
      private int maxSize;

      public SimpleCachedThreadPoolExecutor() {
         evictorThread.schedule(new Eviction(this), EVICTION_RUN_MILLIS, EVICTION_RUN_MILLIS);
      }

      /**
       * Marks each worker stopped and interrupts it, ignoring any throwable so one failure does
       * not skip the rest; a worker running a command exits once that command returns. It then
       * empties the list and cancels the eviction timer.
       */
      synchronized void shutdown() {
         for (final Iterator i = threadPool.iterator(); i.hasNext();) {
            final Worker worker = (Worker)i.next();
            try {
               worker.shutdown();
            } catch (Throwable ignore) {
            }
         }
         threadPool.clear();
         evictorThread.cancel();
      }

      /**
       * Scans workers in the order they were created and hands the command to the first idle one.
       * Otherwise it loads a new daemon worker before starting it, so the worker runs the command
       * without waiting. maxSize keeps the peak size: three overlapping calls with no idle worker
       * grow the pool to 3, and maxSize stays 3 after eviction shrinks the pool.
       */
      public synchronized void execute(final Runnable command) {
         for (final Iterator i = threadPool.iterator(); i.hasNext();) {
            final Worker worker = (Worker)i.next();
            if (worker.offerCommand(command)) {
               return;
            }
         }

         final Worker newWorker = new Worker();
         newWorker.setDaemon(true);
         newWorker.offerCommand(command);
         newWorker.start();
         threadPool.addLast(newWorker);

         final int size = threadPool.size();
         if (size > maxSize) {
            maxSize = size;
         }
      }

      synchronized int getMaxSize() {
         return maxSize;
      }

      synchronized int getCurrentSize() {
         return threadPool.size();
      }

      private static class Eviction extends TimerTask {
         private final SimpleCachedThreadPoolExecutor pool;

         private Eviction(final SimpleCachedThreadPoolExecutor pool) {
            this.pool = pool;
         }

         public void run() {
            // Holding the pool's lock blocks execute during the sweep, so no command can be
            // offered to a worker that is being removed.
            synchronized (pool) {
               for (final Iterator i = pool.threadPool.iterator(); i.hasNext();) {
                  final Worker worker = (Worker)i.next();

                  final long lastRun = worker.getLastRun();
                  // A worker whose first command has not finished still has NEVER_RUN and is kept.
                  // An idle worker whose last run ended, for example, 61 s ago exceeds the 60 s
                  // limit and is shut down and removed.
                  if (lastRun != Worker.NEVER_RUN && worker.isIdle()) {
                     if ((System.currentTimeMillis() - lastRun) > MAX_IDLE_TIME_MILLIS) {
                        worker.shutdown();
                        i.remove();
                     }
                  }
               }
            }
         }
      }

      private static class Worker extends Thread {
         static final long NEVER_RUN = -1;

         private Runnable todo;
         private volatile boolean stopped;
         private long lastRun = NEVER_RUN;

         /**
          * Refuses the command when the worker is stopped or busy; notify wakes the wait in run.
          */
         synchronized boolean offerCommand(final Runnable newCommand) {
            if (!stopped && null == todo) {
               todo = newCommand;
               notify();
               return true;
            } else {
               return false;
            }
         }

         synchronized long getLastRun() {
            return lastRun;
         }

         private synchronized boolean isIdle() {
            return null == todo;
         }

         synchronized void shutdown() {
            stopped = true;
            this.interrupt();
         }

         public void run() {
            while (!stopped) {
               final Runnable currentCommand;
               synchronized (this) {
                  // Interrupts while waiting are swallowed and the loop checks again, so only
                  // stopped or a new command ends the wait; a command already pending when the
                  // stop arrives still runs.
                  while (null == todo && !stopped) {
                     try {
                        wait();
                     } catch (InterruptedException ignore) {
                     }
                  }
                  if (stopped && null == todo) {
                     // shutdown issued and no todo
                     return;
                  }
                  currentCommand = todo;
               }
               currentCommand.run();

               // record the run and become available again
               synchronized (this) {
                  lastRun = System.currentTimeMillis();
                  todo = null;
               }
            }
         }
      }
   }

   /**
    * A long counter with synchronized reads and increments; equals reads each counter under its
    * own lock, one after the other.
    */
   private static class AtomicCounter {
      private long value;

      AtomicCounter(final long value) {
         this.value = value;
      }

      synchronized long getValue() {
         return value;
      }

      synchronized long increment() {
         return ++value;
      }

      public boolean equals(final Object o) {
         if (this == o) return true;
         if (!(o instanceof AtomicCounter)) return false;

         final AtomicCounter atomicCounter = (AtomicCounter)o;

         if (getValue() != atomicCounter.getValue()) return false;

         return true;
      }

      public synchronized int hashCode() {
         // XORs the high 32 bits into the low 32 bits and keeps the low int.
         return (int)(value ^ (value >>> 32));
      }

      public String toString() {
         return String.valueOf(getValue());
      }
   }

   private final PoolableObjectFactory factory;
   private final long creationTimeout;
   private final long validationTimeout;

   private final AtomicCounter creationTimeouts;
   private final AtomicCounter validationTimeouts;

   public TimedObjectFactory(final PoolableObjectFactory factory, final Config config) {
      this(factory, config.getCreationTimeoutMillis(), config.getValidationTimeoutMillis());
   }

   public TimedObjectFactory(final PoolableObjectFactory factory, final long creationTimeout, final long validationTimeout) {
      this.factory = factory;
      this.creationTimeout = creationTimeout;
      this.validationTimeout = validationTimeout;

      this.creationTimeouts = new AtomicCounter(0);
      this.validationTimeouts = new AtomicCounter(0);
   }

   /**
    * Submits creation to the shared pool and waits up to creationTimeout ms.
    */
   public Object makeObject() throws InterruptedException, TimeoutException, Exception {
      final CreationCallable callable = new CreationCallable(factory);
      final FutureTask futureTask = new FutureTask(callable);
      SimpleCachedThreadPoolExecutor.INSTANCE.execute(futureTask);
      try {
         return futureTask.get(creationTimeout);
      } catch (TimeoutException te) {
         // Abandoning before cancelling means the worker can no longer hand an object over; the
         // cancel interrupts the worker, and an object created already is destroyed here before
         // the timeout is counted and rethrown.
         final Object created = callable.abandon();
         futureTask.cancel(true);
         creationTimeouts.increment();
         if (null != created) {
            factory.destroyObject(created);
         }
         throw te;
      } catch (ExecutionException ee) {
         // Unwraps the failure so the caller sees the delegate's own exception or error; only a
         // cause that is neither is rethrown still wrapped.
         final Throwable cause = ee.getCause();
         if (cause instanceof Exception) {
            throw (Exception)cause;
         } else if (cause instanceof Error) {
            throw (Error)cause;
         } else {
            throw ee;
         }
      }
   }

   public void destroyObject(final Object obj) throws Exception {
      // execution of this method is not time bounded
      factory.destroyObject(obj);
   }

   /**
    * Any outcome other than a Boolean within validationTimeout ms yields false. Timeouts are
    * counted, but other failures are not.
    */
   public boolean validateObject(final Object obj) {
      final FutureTask futureTask = new FutureTask(new ValidationCallable(factory, obj));
      SimpleCachedThreadPoolExecutor.INSTANCE.execute(futureTask);
      try {
         final Boolean valid = (Boolean)futureTask.get(validationTimeout);
         return valid;
      } catch (TimeoutException te) {
         futureTask.cancel(true);
         validationTimeouts.increment();
         return false;
      } catch (Exception ex) {
         // invalidate on any error condition
         return false;
      }
   }

   public void activateObject(final Object obj) throws Exception {
      factory.activateObject(obj);
   }

   public void passivateObject(final Object obj) throws Exception {
      factory.passivateObject(obj);
   }

   /**
    * Both sizes describe the single static executor, so every TimedObjectFactory reports the same
    * values.
    */
   public int getMaxThreadPoolSize() {
      return SimpleCachedThreadPoolExecutor.INSTANCE.getMaxSize();
   }

   public int getCurrentThreadPoolSize() {
      return SimpleCachedThreadPoolExecutor.INSTANCE.getCurrentSize();
   }

   public long getCreationTimeouts() {
      return creationTimeouts.getValue();
   }

   public long getValidationTimeouts() {
      return validationTimeouts.getValue();
   }

   /**
    * All keys start with "pool.factory.timeout."; the config entries are in milliseconds, and
    * MonitorObjectFactory merges this map into its own dump.
    */
   public synchronized Map dump() {
      final Map dump = new TreeMap();
      dump.put("pool.factory.timeout.creation.config", new Long(creationTimeout));
      dump.put("pool.factory.timeout.creation.number", new Long(this.getCreationTimeouts()));
      dump.put("pool.factory.timeout.validation.config", new Long(validationTimeout));
      dump.put("pool.factory.timeout.validation.number", new Long(this.getValidationTimeouts()));
      dump.put("pool.factory.timeout.threadPoolSize.max", new Integer(this.getMaxThreadPoolSize()));
      dump.put("pool.factory.timeout.threadPoolSize.current", new Integer(this.getCurrentThreadPoolSize()));
      return dump;
   }

}
