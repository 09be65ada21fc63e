/*
 * Wraps another PoolableObjectFactory and forwards each pool lifecycle call to it: make, destroy,
 * validate, activate and passivate. Each call can be timed and counted as a success or failure in
 * a Stats object for that operation. Make, destroy, activate and passivate go through small Action
 * objects that carry their own monitored flag, so monitorAction can time all four the same way.
 * Validation is timed inline, because its failure is a false return rather than an exception. A
 * Stats object exists for every operation, but toString and dump report only the monitored ones,
 * and dump also merges the metrics of a directly wrapped TimedObjectFactory.
 */
package eu.zalsatro.digit.ecas.util.commons.pool;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;
import eu.zalsatro.digit.ecas.util.metrology.PreciseInterval;
import eu.zalsatro.digit.ecas.util.metrology.TimeInterval;

import java.util.Map;
import java.util.TreeMap;

public final class MonitorObjectFactory implements PoolableObjectFactory {

   private static final Logger LOG = LoggerFactory.getInstance().getLogger(MonitorObjectFactory.class);
   
   /**
    * Falls back to "\n" when the line.separator property is absent; it ends each line of the
    * multi-line toString report.
    */
   private static String EOL = System.getProperty("line.separator", "\n");

   private final PoolableObjectFactory factory;
   /**
    * Each action holds the same wrapped factory and a monitored flag fixed at construction;
    * validation has no action and relies only on validationsMonitored.
    */
   private final MakeAction makeAction;
   private final DestroyAction destroyAction;
   private final ActivateAction activateAction;
   private final PassivateAction passivateAction;

   /**
    * These are created whether or not the operation is monitored, and the getters hand out these
    * live instances, so a caller sees counts that keep changing after it reads them.
    */
   private final Stats creationStats;
   private final Stats validationStats;
   private final Stats destructionStats;
   private final Stats activationStats;
   private final Stats passivationStats;
   private final boolean validationsMonitored;

   /**
    * The Configuration flags map by position onto the boolean constructor in the order creation,
    * destruction, validation, activation, passivation.
    */
   public MonitorObjectFactory(final PoolableObjectFactory factory, final Configuration config) {
      this(factory, config.isCreationMonitored(), config.isDestructionMonitored(), config.isValidationMonitored(), config.isActivationMonitored(), config.isPassivationMonitored());
   }

   public MonitorObjectFactory(final PoolableObjectFactory factory, final boolean creation, final boolean destruction, final boolean validation, final boolean activation, final boolean passivation) {
      this.factory = factory;
      this.makeAction = new MakeAction(factory, creation);
      this.creationStats = new Stats();
      this.destroyAction = new DestroyAction(factory, destruction);
      this.destructionStats = new Stats();
      this.validationsMonitored = validation;
      this.validationStats = new Stats();
      this.activateAction = new ActivateAction(factory, activation);
      this.activationStats = new Stats();
      this.passivateAction = new PassivateAction(factory, passivation);
      this.passivationStats = new Stats();
   }

   public Object makeObject() throws Exception {
      // MakeAction ignores its argument, so null is passed; the value returned is the wrapped
      // factory's new object.
      return monitorAction(makeAction, null, creationStats);
   }

   public void destroyObject(final Object obj) throws Exception {
      monitorAction(destroyAction, obj, destructionStats);
   }

   /**
    * success becomes true only when the delegate returns true, so both a false return and a thrown
    * runtime exception are recorded as failures by the finally block. For example, a delegate that
    * returns false after 12 ms adds 1 to failures and 12 to the failure time, and false is
    * returned.
    */
   public boolean validateObject(final Object obj) {
      if (validationsMonitored) {
         final TimeInterval interval = PreciseInterval.start();
         boolean success = false;
         try {
            // an invalid object counts as a failure
            success = factory.validateObject(obj);
            return success;
         } finally {
            if (success) {
               validationStats.addSuccess(interval.getElapsedTimeMillis());
            } else {
               validationStats.addFailure(interval.getElapsedTimeMillis());
            }
         }
      } else {
         return factory.validateObject(obj);
      }
   }

   public void activateObject(final Object obj) throws Exception {
      monitorAction(activateAction, obj, activationStats);
   }

   public void passivateObject(final Object obj) throws Exception {
      monitorAction(passivateAction, obj, passivationStats);
   }

   public Stats getActivationStats() {
      return activationStats;
   }

   public Stats getCreationStats() {
      return creationStats;
   }

   public Stats getDestructionStats() {
      return destructionStats;
   }

   public PoolableObjectFactory getFactory() {
      return factory;
   }

   public Stats getPassivationStats() {
      return passivationStats;
   }

   public Stats getValidationStats() {
      return validationStats;
   }

   /**
    * Builds the per-operation report only when debug logging is enabled and otherwise returns
    * Object's identity string, so the output depends on the logger level. A monitored line looks
    * like "\tcreation[total=4, success=75%, avg time=10ms]".
    */
   public String toString() {
      if (LOG.isDebugEnabled()) {
         final StringBuffer sbuf = new StringBuffer();

         sbuf.append(this.getClass().getName()).append('{').append(EOL);

         if (makeAction.isMonitored()) {
            appendStat(sbuf, "creation", creationStats);
         }
         if (destroyAction.isMonitored()) {
            appendStat(sbuf, "desctruction", destructionStats);
         }
         if (validationsMonitored) {
            appendStat(sbuf, "validation", validationStats);
         }
         if (activateAction.isMonitored()) {
            appendStat(sbuf, "activation", activationStats);
         }
         if (passivateAction.isMonitored()) {
            appendStat(sbuf, "passivation", passivationStats);
         }

         sbuf.append('}').append(EOL);

         return sbuf.toString();
      } else {
         return super.toString();
      }
   }

   /**
    * For an operation with no recorded hits, the success ratio and the average time both print as
    * -1.
    */
   private static StringBuffer appendStat(final StringBuffer buffer, final String name, final Stats stats) {
      buffer.append('\t');
      buffer.append(name).append("[total=").append(stats.getTotalHits()).append(',');
      buffer.append(" success=").append(stats.getSuccessRatio()).append("%,");
      buffer.append(" avg time=").append(stats.getAverageTimeMillis()).append("ms]");
      buffer.append(EOL);
      return buffer;
   }

   /**
    * The TreeMap keeps the keys in alphabetical order. This method locks only this instance, while
    * each Stats object uses its own lock, so values from different operations are not read as one
    * snapshot.
    */
   public synchronized Map dump() {
      final Map dump = new TreeMap();

      if (makeAction.isMonitored()) {
         addStatProperty(dump, "creation", creationStats);
      }
      if (destroyAction.isMonitored()) {
         addStatProperty(dump, "desctruction", destructionStats);
      }
      if (validationsMonitored) {
         addStatProperty(dump, "validation", validationStats);
      }
      if (activateAction.isMonitored()) {
         addStatProperty(dump, "activation", activationStats);
      }
      if (passivateAction.isMonitored()) {
         addStatProperty(dump, "passivation", passivationStats);
      }

      // Only a TimedObjectFactory wrapped directly is found; its keys use the
      // "pool.factory.timeout." prefix, which differs from the operation names used above.
      if (factory instanceof TimedObjectFactory) {
         dump.putAll(((TimedObjectFactory)factory).dump());
      }
      return dump;
   }

   /**
    * Adds seven keys for each operation, for example "pool.factory.creation.successes" through
    * "pool.factory.creation.avgTime". Averages and the ratio appear as -1 when there are no
    * samples.
    */
   private static void addStatProperty(final Map dump, final String name, final Stats stats) {
      dump.put(new StringBuffer().append("pool.factory.").append(name).append(".successes").toString(), new Long(stats.getSuccesses()));
      dump.put(new StringBuffer().append("pool.factory.").append(name).append(".failures").toString(), new Long(stats.getFailures()));
      dump.put(new StringBuffer().append("pool.factory.").append(name).append(".successRatio").toString(), new Integer(stats.getSuccessRatio()));
      dump.put(new StringBuffer().append("pool.factory.").append(name).append(".totalHits").toString(), new Long(stats.getTotalHits()));
      dump.put(new StringBuffer().append("pool.factory.").append(name).append(".avgSuccessTime").toString(), new Long(stats.getAverageSuccessTimeMillis()));
      dump.put(new StringBuffer().append("pool.factory.").append(name).append(".avgFailureTime").toString(), new Long(stats.getAverageFailureTimeMillis()));
      dump.put(new StringBuffer().append("pool.factory.").append(name).append(".avgTime").toString(), new Long(stats.getAverageTimeMillis()));
   }

   /**
    * success is set only after execute returns, so any exception or error leaves it false and the
    * finally block records a failure before the throwable propagates unchanged. An unmonitored
    * action is executed directly, with no timing.
    */
   private static Object monitorAction(final Action action, final Object argument, final Stats stats) throws Exception {
      if (action.isMonitored()) {
         final TimeInterval interval = PreciseInterval.start();
         boolean success = false;
         try {
            final Object result = action.execute(argument);
            success = true;
            return result;
         } finally {
            if (success) {
               stats.addSuccess(interval.getElapsedTimeMillis());
            } else {
               stats.addFailure(interval.getElapsedTimeMillis());
            }
         }
      } else {
         return action.execute(argument);
      }
   }

   /**
    * Lets the four operations that throw checked exceptions share monitorAction; execute returns
    * the new object for MakeAction and null for the others.
    */
   private interface Action {
      boolean isMonitored();
      Object execute(Object argument) throws Exception;
   }

   private abstract static class MonitoredAction implements Action {
      private final boolean monitored;

      MonitoredAction(final boolean monitored) {
         this.monitored = monitored;
      }

      public boolean isMonitored() {
         return monitored;
      }

      public abstract Object execute(Object argument) throws Exception;
   }

   private static class MakeAction extends MonitoredAction {
      private final PoolableObjectFactory factory;

      MakeAction(final PoolableObjectFactory factory, final boolean monitored) {
         super(monitored);
         this.factory = factory;
      }

      public Object execute(final Object argument) throws Exception {
         return factory.makeObject();
      }
   }

   private static class DestroyAction extends MonitoredAction {
      private final PoolableObjectFactory factory;

      DestroyAction(final PoolableObjectFactory factory, final boolean monitored) {
         super(monitored);
         this.factory = factory;
      }

      public Object execute(final Object argument) throws Exception {
         factory.destroyObject(argument);
         // Destroy has no result, and destroyObject discards what monitorAction returns.
         return null;
      }
   }

   private static class ActivateAction extends MonitoredAction {
      private final PoolableObjectFactory factory;

      ActivateAction(final PoolableObjectFactory factory, final boolean monitored) {
         super(monitored);
         this.factory = factory;
      }

      public Object execute(final Object argument) throws Exception {
         factory.activateObject(argument);
         return null;
      }
   }

   private static class PassivateAction extends MonitoredAction {
      private final PoolableObjectFactory factory;

      PassivateAction(final PoolableObjectFactory factory, final boolean monitored) {
         super(monitored);
         this.factory = factory;
      }

      public Object execute(final Object argument) throws Exception {
         factory.passivateObject(argument);
         return null;
      }
   }


   /**
    * All counters are guarded by the instance's monitor; the add methods are package-private, so
    * samples can be recorded only from this package.
    */
   public static class Stats {

      private long successes;
      private long failures;
      private long totalTimeSuccesses;
      private long totalTimeFailures;

      Stats() {
      }

      /**
       * Counts and total milliseconds accumulate for the life of the factory; nothing resets them.
       */
      synchronized void addSuccess(final long timeTakenMillis) {
         successes++;
         totalTimeSuccesses += timeTakenMillis;
      }

      synchronized void addFailure(final long timeTakenMillis) {
         failures++;
         totalTimeFailures += timeTakenMillis;
      }

      public synchronized long getSuccesses() {
         return successes;
      }

      public synchronized long getFailures() {
         return failures;
      }

      public synchronized long getTotalHits() {
         return successes + failures;
      }

      /**
       * -1 means no samples and avoids dividing by zero; the division truncates, so 3 successes
       * totalling 10 ms give 3.
       */
      public synchronized long getAverageSuccessTimeMillis() {
         if (successes == 0) {
            return -1;
         } else {
            return totalTimeSuccesses / successes;
         }
      }

      public synchronized long getAverageFailureTimeMillis() {
         if (failures == 0) {
            return -1;
         } else {
            return totalTimeFailures / failures;
         }
      }

      /**
       * Averages over both outcomes. For example, 2 successes totalling 10 ms and 1 failure of 50
       * ms give 60 / 3 = 20.
       */
      public synchronized long getAverageTimeMillis() {
         final long totalHits = successes + failures;
         if (totalHits == 0) {
            return -1;
         } else {
            return (totalTimeSuccesses + totalTimeFailures) / totalHits;
         }
      }

      /**
       * A whole-number percentage that truncates, so 2 successes out of 3 give 200 / 3 = 66; it is
       * -1 when nothing has been recorded.
       */
      public synchronized int getSuccessRatio() {
         final long totalHits = successes + failures;
         if (totalHits == 0) {
            return -1;
         } else {
            return (int)((successes * 100) / totalHits);
         }
      }

   }

   /**
    * Immutable holder of the five monitoring flags; equals and hashCode both use all five, so
    * equal configurations hash alike.
    */
   public static class Configuration {

      private final boolean validationMonitored;
      private final boolean activationMonitored;
      private final boolean passivationMonitored;
      private final boolean creationMonitored;
      private final boolean destructionMonitored;

      public Configuration(final boolean creationMonitored, final boolean destructionMonitored, final boolean validationMonitored, final boolean activationMonitored, final boolean passivationMonitored) {
         this.creationMonitored = creationMonitored;
         this.destructionMonitored = destructionMonitored;
         this.validationMonitored = validationMonitored;
         this.activationMonitored = activationMonitored;
         this.passivationMonitored = passivationMonitored;
      }

      public boolean isCreationMonitored() {
         return creationMonitored;
      }

      public boolean isDestructionMonitored() {
         return destructionMonitored;
      }

      public boolean isValidationMonitored() {
         return validationMonitored;
      }

      public boolean isActivationMonitored() {
         return activationMonitored;
      }

      public boolean isPassivationMonitored() {
         return passivationMonitored;
      }

      public boolean equals(final Object o) {
         if (this == o) return true;
         if (o == null || getClass() != o.getClass()) return false;

         final Configuration that = (Configuration)o;

         if (activationMonitored != that.activationMonitored) return false;
         if (creationMonitored != that.creationMonitored) return false;
         if (destructionMonitored != that.destructionMonitored) return false;
         if (passivationMonitored != that.passivationMonitored) return false;
         if (validationMonitored != that.validationMonitored) return false;

         return true;
      }

      /**
       * Folds the flags in a fixed order with multiplier 29. With only creation true the result is
       * 1 * 29^4 = 707281.
       */
      public int hashCode() {
         int result;
         result = (creationMonitored ? 1 : 0);
         result = 29 * result + (destructionMonitored ? 1 : 0);
         result = 29 * result + (validationMonitored ? 1 : 0);
         result = 29 * result + (activationMonitored ? 1 : 0);
         result = 29 * result + (passivationMonitored ? 1 : 0);
         return result;
      }

      public String toString() {
         return new StringBuffer()
               .append("Configuration")
               .append('{')
               .append("creationMonitored=").append(creationMonitored)
               .append(", destructionMonitored=").append(destructionMonitored)
               .append(", validationMonitored=").append(validationMonitored)
               .append(", activationMonitored=").append(activationMonitored)
               .append(", passivationMonitored=").append(passivationMonitored)
               .append('}')
               .toString();
      }

   }

}
