package eu.zalsatro.digit.ecas.util.commons.pool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/**
 * Object pool whose objects are made by a {@link PoolableObjectFactory}. When no object is idle it
 * grows by {@link Config#batchIncrement} objects at a time. The most recently returned idle object
 * is lent first. If {@link Config#timeBetweenEvictionRunsMillis} is positive, a daemon timer
 * destroys objects idle too long, tests idle objects if asked and refills the pool up to
 * {@link Config#minIdle}. Objects are made with the given class loader as the thread context class
 * loader.
 */
public class IncrementalObjectPool {

   /**
    * The pool settings, set field by field after <code>new Config()</code>.
    */
   public static class Config {
      /** Most objects lent at once; negative for no limit. */
      public int maxActive = 8;
      /** Most idle objects kept; negative for no limit. */
      public int maxIdle = 8;
      /** Idle objects the evictor keeps at least. */
      public int minIdle;
      /** Milliseconds a borrower waits when exhausted and blocking; 0 or less waits for ever. */
      public long maxWait = -1;
      /** When maxActive objects are lent: 0 fails, 1 blocks, 2 lends a new object anyway. */
      public int whenExhaustedAction = 1;
      public boolean testOnCreate;
      public boolean testOnBorrow;
      public boolean testOnReturn;
      public boolean testWhileIdle;
      public long timeBetweenEvictionRunsMillis = -1;
      /** Idle objects examined by each eviction run, oldest first; negative for all. */
      public int numTestsPerEvictionRun = 3;
      /** Idle time after which an object is evicted; 0 or less for never. */
      public long minEvictableIdleTimeMillis = 1800000;
      /** Idle time after which an object is evicted while more than minIdle are idle. */
      public long softMinEvictableIdleTimeMillis = -1;
      /** Objects made at once when the pool grows. */
      public int batchIncrement = 1;
   }

   private static class Idle {
      final Object object;
      final long since;

      Idle(final Object object, final long since) {
         this.object = object;
         this.since = since;
      }
   }

   private final PoolableObjectFactory factory;
   private final Config config;
   private final ClassLoader classLoader;
   /** First the most recently returned, last the oldest. */
   private final LinkedList idle = new LinkedList();
   private final Timer evictor;
   private int numActive;
   private boolean closed;

   public IncrementalObjectPool(final PoolableObjectFactory factory, final Config config, final ClassLoader classLoader) {
      this.factory = factory;
      this.config = config;
      this.classLoader = classLoader;
      final long period = config.timeBetweenEvictionRunsMillis;
      if (period > 0) {
         evictor = new Timer(true);
         evictor.schedule(new TimerTask() {
            public void run() {
               evict();
            }
         }, period, period);
      } else {
         evictor = null;
      }
   }

   /**
    * Lends an idle object, or a new one. A new object that cannot be activated or validated fails
    * the call; an idle one is destroyed and the next is tried.
    *
    * @throws NoSuchElementException when the pool is exhausted and the action is to fail, or the
    *            wait has timed out
    */
   public Object borrowObject() throws Exception {
      final long start = System.currentTimeMillis();
      while (true) {
         Idle found = null;
         int toMake = 0;
         synchronized (this) {
            if (closed) {
               throw new IllegalStateException("Pool closed");
            }
            if (!idle.isEmpty()) {
               found = (Idle)idle.removeFirst();
            } else if (config.maxActive < 0 || config.whenExhaustedAction == 2) {
               toMake = config.batchIncrement;
            } else if (numActive < config.maxActive) {
               toMake = Math.min(config.batchIncrement, config.maxActive - numActive);
            } else if (config.whenExhaustedAction == 0) {
               throw new NoSuchElementException("Pool exhausted");
            } else {
               final long left = config.maxWait - (System.currentTimeMillis() - start);
               if (config.maxWait > 0 && left <= 0) {
                  throw new NoSuchElementException("Timeout waiting for idle object");
               }
               wait(config.maxWait > 0 ? left : 0);
               continue;
            }
            numActive++;
         }
         Object obj = null;
         try {
            obj = (null != found) ? found.object : make();
            factory.activateObject(obj);
            if (config.testOnBorrow && !factory.validateObject(obj)) {
               throw new NoSuchElementException("Could not validate object");
            }
         } catch (final Exception ex) {
            if (null != obj) {
               destroy(obj);
            }
            synchronized (this) {
               numActive--;
               notifyAll();
            }
            if (null == found) {
               throw ex;
            }
            continue;
         }
         try {
            for (int i = 1; i < toMake; i++) {
               addObject();
            }
         } catch (final Exception ex) {
            // growing further is left to the next borrower
         }
         return obj;
      }
   }

   /**
    * Takes back a lent object; it is kept idle unless it fails the return test or passivation, the
    * pool is closed or maxIdle objects are already idle, in which case it is destroyed.
    */
   public void returnObject(final Object obj) {
      boolean keep = !config.testOnReturn || factory.validateObject(obj);
      if (keep) {
         try {
            factory.passivateObject(obj);
         } catch (final Exception ex) {
            keep = false;
         }
      }
      synchronized (this) {
         numActive--;
         keep = keep && offer(obj, System.currentTimeMillis());
         notifyAll();
      }
      if (!keep) {
         destroy(obj);
      }
   }

   /**
    * Destroys a lent object that must not be used again.
    */
   public void invalidateObject(final Object obj) {
      destroy(obj);
      synchronized (this) {
         numActive--;
         notifyAll();
      }
   }

   /**
    * Makes a new object and keeps it idle (it is destroyed if maxIdle objects are already idle).
    */
   public void addObject() throws Exception {
      final Object obj = make();
      try {
         factory.passivateObject(obj);
      } catch (final Exception ex) {
         destroy(obj);
         throw ex;
      }
      final boolean kept;
      synchronized (this) {
         kept = offer(obj, System.currentTimeMillis());
         notifyAll();
      }
      if (!kept) {
         destroy(obj);
      }
   }

   /**
    * Destroys every idle object.
    */
   public void clear() {
      final List objects = new ArrayList();
      synchronized (this) {
         for (final Iterator i = idle.iterator(); i.hasNext();) {
            objects.add(((Idle)i.next()).object);
         }
         idle.clear();
      }
      for (final Iterator i = objects.iterator(); i.hasNext();) {
         destroy(i.next());
      }
   }

   /**
    * Stops the evictor and destroys the idle objects; lent objects are destroyed when returned.
    */
   public void close() {
      synchronized (this) {
         closed = true;
         notifyAll();
      }
      if (null != evictor) {
         evictor.cancel();
      }
      clear();
   }

   public synchronized int getNumActive() {
      return numActive;
   }

   public synchronized int getNumIdle() {
      return idle.size();
   }

   /**
    * The pool figures under "pool.", with those of a {@link MonitorObjectFactory} or
    * {@link TimedObjectFactory} factory.
    */
   public Map dump() {
      final Map dump = new TreeMap();
      synchronized (this) {
         dump.put("pool.active", Integer.valueOf(numActive));
         dump.put("pool.idle", Integer.valueOf(idle.size()));
      }
      dump.put("pool.maxActive", Integer.valueOf(config.maxActive));
      dump.put("pool.maxIdle", Integer.valueOf(config.maxIdle));
      dump.put("pool.minIdle", Integer.valueOf(config.minIdle));
      if (factory instanceof MonitorObjectFactory) {
         dump.putAll(((MonitorObjectFactory)factory).dump());
      } else if (factory instanceof TimedObjectFactory) {
         dump.putAll(((TimedObjectFactory)factory).dump());
      }
      return dump;
   }

   /**
    * One eviction run: examines the oldest idle objects, destroys those idle too long, tests the
    * others if testWhileIdle is set, then makes objects until minIdle are idle.
    */
   void evict() {
      final List evicted = new ArrayList();
      final List tested = new ArrayList();
      synchronized (this) {
         final long now = System.currentTimeMillis();
         int tests = (config.numTestsPerEvictionRun < 0) ? idle.size() : config.numTestsPerEvictionRun;
         for (final ListIterator i = idle.listIterator(idle.size()); tests-- > 0 && i.hasPrevious();) {
            final Idle entry = (Idle)i.previous();
            final long idleTime = now - entry.since;
            if ((config.minEvictableIdleTimeMillis > 0 && idleTime > config.minEvictableIdleTimeMillis)
                  || (config.softMinEvictableIdleTimeMillis > 0 && idleTime > config.softMinEvictableIdleTimeMillis
                        && idle.size() > config.minIdle)) {
               i.remove();
               evicted.add(entry.object);
            } else if (config.testWhileIdle) {
               i.remove();
               tested.add(entry);
            }
         }
      }
      for (final Iterator i = tested.iterator(); i.hasNext();) {
         final Idle entry = (Idle)i.next();
         boolean valid = false;
         try {
            factory.activateObject(entry.object);
            valid = factory.validateObject(entry.object);
            factory.passivateObject(entry.object);
         } catch (final Exception ex) {
            valid = false;
         }
         synchronized (this) {
            valid = valid && offer(entry.object, entry.since);
         }
         if (!valid) {
            evicted.add(entry.object);
         }
      }
      for (final Iterator i = evicted.iterator(); i.hasNext();) {
         destroy(i.next());
      }
      try {
         while (needsIdle()) {
            addObject();
         }
      } catch (final Exception ex) {
         // the next run tries again
      }
   }

   private synchronized boolean needsIdle() {
      return !closed && idle.size() < config.minIdle
            && (config.maxActive < 0 || numActive + idle.size() < config.maxActive);
   }

   /**
    * Keeps an object idle, in age order, unless the pool is closed or full; the caller holds the
    * lock.
    */
   private boolean offer(final Object obj, final long since) {
      if (closed || (config.maxIdle >= 0 && idle.size() >= config.maxIdle)) {
         return false;
      }
      final ListIterator i = idle.listIterator();
      while (i.hasNext()) {
         if (((Idle)i.next()).since <= since) {
            i.previous();
            break;
         }
      }
      i.add(new Idle(obj, since));
      return true;
   }

   private Object make() throws Exception {
      final Thread thread = Thread.currentThread();
      final ClassLoader previous = thread.getContextClassLoader();
      thread.setContextClassLoader(classLoader);
      final Object obj;
      try {
         obj = factory.makeObject();
      } finally {
         thread.setContextClassLoader(previous);
      }
      if (config.testOnCreate && !factory.validateObject(obj)) {
         destroy(obj);
         throw new NoSuchElementException("Could not validate a new object");
      }
      return obj;
   }

   private void destroy(final Object obj) {
      try {
         factory.destroyObject(obj);
      } catch (final Exception ex) {
         // the object is dropped anyway
      }
   }
}
