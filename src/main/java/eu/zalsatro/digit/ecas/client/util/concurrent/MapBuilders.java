/*
 * Finds the builder class for concurrent linked maps and for expiring maps once, at class
 * initialization. It tries fully qualified names newest first and keeps either the first public
 * constructor found or the exception that stopped the search. newLinkedMapBuilder and
 * newExpiringMapBuilder then create a fresh builder on each call through that constructor, or
 * throw IllegalStateException carrying the stored failure. Naming the classes only as strings lets
 * this class load even when some implementations are absent from the class path.
 */
package eu.zalsatro.digit.ecas.client.util.concurrent;

import eu.zalsatro.digit.ecas.client.util.concurrent.spi.ConcurrentExpiringMapIntf;
import eu.zalsatro.digit.ecas.client.util.concurrent.spi.ConcurrentLinkedMapIntf;
import eu.zalsatro.digit.ecas.util.ArraysUtil;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

final class MapBuilders {

  private static final String JAVA_5_LINKED_MAP_BUILDER =
      "eu.zalsatro.digit.ecas.client.util.concurrent.clhm120.ConcurrentLinkedHashMap120$Builder";
  private static final String JAVA_5_EXPIRING_MAP_BUILDER =
      "eu.zalsatro.digit.ecas.client.util.concurrent.clhm120.ConcurrentLinkedExpiringMap120$Builder";

  private static final String JAVA_6_LINKED_MAP_BUILDER =
      "eu.zalsatro.digit.ecas.client.util.concurrent.clhm142.ConcurrentLinkedHashMap142$Builder";
  private static final String JAVA_6_EXPIRING_MAP_BUILDER =
      "eu.zalsatro.digit.ecas.client.util.concurrent.clhm142.ConcurrentLinkedExpiringMap142$Builder";

  private static final String JAVA_8_LINKED_MAP_BUILDER =
      "eu.zalsatro.digit.ecas.client.util.concurrent.caffeine.ConcurrentLinkedHashMap253$Builder";
  private static final String JAVA_8_EXPIRING_MAP_BUILDER =
      "eu.zalsatro.digit.ecas.client.util.concurrent.caffeine.ConcurrentLinkedExpiringMap253$Builder";

  /**
   * After the static block exactly one field of each exception and constructor pair is non-null,
   * and the factory methods test the exception first.
   */
  private static final Exception LINKED_MAP_BUILDER_EXCEPTION;
  private static final Constructor<?> LINKED_MAP_BUILDER_CONSTRUCTOR;
  private static final Exception EXPIRING_MAP_BUILDER_EXCEPTION;
  private static final Constructor<?> EXPIRING_MAP_BUILDER_CONSTRUCTOR;

  static {
    final ClassLoader classLoader = MapBuilders.class.getClassLoader();

    // newest implementation first, older ones as fallbacks
    final String[] linkedMapClasses = new String[]{
        JAVA_8_LINKED_MAP_BUILDER,
        JAVA_6_LINKED_MAP_BUILDER,
        JAVA_5_LINKED_MAP_BUILDER,
    };
    Constructor<?> linkedMapBuilderConstructor = null;
    Exception linkedMapBuilderException = null;
    // The failure is stored instead of thrown. An exception escaping a static initializer would
    // become ExceptionInInitializerError and make the whole class unusable, whereas this way only
    // the factory for the missing map fails.
    try {
      linkedMapBuilderConstructor = findConstructor(classLoader, linkedMapClasses);
    } catch (Exception ex) {
      linkedMapBuilderException = ex;
    }
    LINKED_MAP_BUILDER_EXCEPTION = linkedMapBuilderException;
    LINKED_MAP_BUILDER_CONSTRUCTOR = linkedMapBuilderConstructor;

    final String[] expiringMapClasses = new String[]{
        JAVA_8_EXPIRING_MAP_BUILDER,
        JAVA_6_EXPIRING_MAP_BUILDER,
        JAVA_5_EXPIRING_MAP_BUILDER,
    };
    Constructor<?> expiringMapBuilderConstructor = null;
    Exception expiringMapBuilderException = null;
    try {
      expiringMapBuilderConstructor = findConstructor(classLoader, expiringMapClasses);
    } catch (Exception ex) {
      expiringMapBuilderException = ex;
    }
    EXPIRING_MAP_BUILDER_EXCEPTION = expiringMapBuilderException;
    EXPIRING_MAP_BUILDER_CONSTRUCTOR = expiringMapBuilderConstructor;
  }

  private static Constructor<?> findConstructor(final ClassLoader classLoader, final String[] classNames)
      throws ClassNotFoundException, NoSuchMethodException {
    ClassNotFoundException ex = null;
    // A missing class moves the search on to the next name. For example, with the Java 8 builder
    // absent but the Java 6 one present, the Java 6 constructor is returned.
    for (String className : classNames) {
      try {
        final Class<?> linkedMapBuilderClass = classLoader.loadClass(className);
        return linkedMapBuilderClass.getConstructor(ArraysUtil.EMPTY_CLASS_ARRAY);
      } catch (ClassNotFoundException cnfe) {
        ex = cnfe;
      } catch (NoSuchMethodException nsme) {
        throw nsme;
      }
    }
    // Reached only when every name failed to load; the exception thrown is the one from the last
    // name tried.
    throw ex;
  }

  static <K, V> ConcurrentExpiringMapIntf.BuilderIntf<?, ? extends Serializable, K, V> newExpiringMapBuilder() {
    if (null != EXPIRING_MAP_BUILDER_EXCEPTION) {
      throw new IllegalStateException(EXPIRING_MAP_BUILDER_EXCEPTION);
    }
    try {
      // At run time the cast checks only the BuilderIntf type and not its type arguments; a
      // ClassCastException here is wrapped by the catch below.
      return (ConcurrentExpiringMapIntf.BuilderIntf<?, ? extends Serializable, K, V>) EXPIRING_MAP_BUILDER_CONSTRUCTOR.newInstance(ArraysUtil.EMPTY_OBJECT_ARRAY);
    } catch (InvocationTargetException ite) {
      throw new IllegalStateException(ite.getTargetException());
    } catch (Exception ex) {
      throw new IllegalStateException(ex);
    }
  }

  static <K, V> ConcurrentLinkedMapIntf.BuilderIntf<?, ? extends Serializable, K, V> newLinkedMapBuilder() {
    if (null != LINKED_MAP_BUILDER_EXCEPTION) {
      throw new IllegalStateException(LINKED_MAP_BUILDER_EXCEPTION);
    }
    try {
      return (ConcurrentLinkedMapIntf.BuilderIntf<?, ? extends Serializable, K, V>) LINKED_MAP_BUILDER_CONSTRUCTOR.newInstance(ArraysUtil.EMPTY_OBJECT_ARRAY);
    } catch (InvocationTargetException ite) {
      throw new IllegalStateException(ite.getTargetException());
    } catch (Exception ex) {
      throw new IllegalStateException(ex);
    }
  }


  private MapBuilders() {
    // hide
  }

}
