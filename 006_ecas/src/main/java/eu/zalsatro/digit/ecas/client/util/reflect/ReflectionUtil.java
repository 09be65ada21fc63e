package eu.zalsatro.digit.ecas.client.util.reflect;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

/**
 * <p>
 * {@link ReflectionUtil} provides utility methods that abstract some of the complexity of
 * reasoning reflectively. Methods in this class provide convenience methods and algorithms
 * for identifying reflection specific calculations in common use-cases.
 * </p>
 */
public final class ReflectionUtil {

  /**
   * Adds the interface and, recursively, all of its superinterfaces. The Set keeps an interface
   * reached through several paths only once.
   */
  private static void addImplementedInterfaces(Set<Class<?>> implementedInterfacesSet,
                                               Class<?> deepestInterface) {
    implementedInterfacesSet.add(deepestInterface);
    final Class<?>[] interfaces = deepestInterface.getInterfaces();
    for (final Class<?> parent : interfaces) {
      addImplementedInterfaces(implementedInterfacesSet, parent);
    }
  }

  /**
   * <p>
   * Obtains the {@link ClassLoader} to use for loading classes on behalf of the given class.
   * </p>
   * <p>
   * The preference order of resolvable {@link ClassLoader}s is demonstrated by the following order
   * of {@link ClassLoader} objects.
   * </p>
   * <ol>
   * <li>The {@link Thread#getContextClassLoader()}</li>
   * <li>The {@link ClassLoader} of the given {@code bootstrapClass}</li>
   * <li>The {@link ClassLoader#getSystemClassLoader()} result</li>
   * </ol>
   *
   * @param bootstrapClass The {@link Class} whose {@link ClassLoader} is used when there is no
   *     context {@link ClassLoader}.
   * @return The resolved {@link ClassLoader}, never {@code null}.
   */
  public static ClassLoader getClassLoader(Class<?> bootstrapClass) {
    /*
     * Classes loaded by the bootstrap class loader return null from getClassLoader().
     */
    ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
    // A context loader, when set, is used even if it cannot see bootstrapClass.
    if (null == classLoader) {
      classLoader = bootstrapClass.getClassLoader();
      if (null == classLoader) {
        classLoader = ClassLoader.getSystemClassLoader();
      }
    }
    return classLoader;
  }

  /**
   * Obtains the set of interfaces that this class and its parents implement.
   *
   * @param clazz The {@link Class} to inspect.
   * @return A set of all the interfaces that are implemented "statically" in this
   *     {@code class} and all its parents (this set will not contain duplicates).
   */
  public static Set<Class<?>> getImplementedInterfaces(Class<?> clazz) {
    // HashSet leaves the result order unspecified, so proxies built from it list their interfaces
    // in no fixed order.
    final Set<Class<?>> implementedInterfacesSet = new HashSet<Class<?>>();
    Class<?> deepest = clazz;
    while (null != deepest) {
      // When clazz is itself an interface it is included. Its getSuperclass() is null, so the loop
      // runs only once.
      if(deepest.isInterface()) {
        implementedInterfacesSet.add(deepest);
      }
      Class<?>[] interfaces = deepest.getInterfaces();
      for (Class<?> deepestInterface : interfaces) {
        addImplementedInterfaces(implementedInterfacesSet, deepestInterface);
      }
      // The loop climbs superclasses up to Object, whose superclass is null.
      deepest = deepest.getSuperclass();
    }
    return implementedInterfacesSet;
  }

  /**
   * Obtains the set of interfaces that this class and its parents implement as an array.
   *
   * @param clazz The {@link Class} to inspect.
   * @return An array of all the interfaces that are implemented "statically" in this
   *     {@code class} and all its parents (this array will not contain duplicates).
   */
  public static Class<?>[] getImplementedInterfacesAsArray(Class<?> clazz) {
    final Set<Class<?>> implementedInterfaces = getImplementedInterfaces(clazz);
    return implementedInterfaces
      .toArray(new Class<?>[implementedInterfaces.size()]);
  }
  
  /**
   * <p>
   * This method inspects a {@link Method} {@code parameterTypes} and {@code name} via
   * {@link Method#getName()} {@code startsWith} to determine if the given {@link Method}'s semantics
   * are conventional "getter" semantics.
   * </p>
   * <p>
   * This method will return {@code true} if:
   * </p>
   * <ul>
   * <li>The given {@link Method} has a return type</li>
   * <li>The given {@link Method} does not take any arguments</li>
   * <li>The {@link Method} name {@code startsWith "get"} OR {@code startsWith "is"}</li>
   * </ul>
   *
   * @param method The {@link Method} to check.
   * @return {@code true} if and only if the given {@link Method} matches the conventional
   *     signature to be identified as a "getter".
   */
  public static boolean isGetter(Method method) {
    final String methodName = method.getName();
    // The "is" prefix is accepted for any non-void return type, not only boolean, and any name
    // starting with those letters matches. For example, a value-returning "issue()" or "getaway()"
    // counts as a getter.
    return void.class != method.getReturnType() && method.getParameterTypes().length == 0 && (
      methodName.startsWith("get") || methodName.startsWith("is"));
  }
  
  
  private ReflectionUtil() {
    super();
  }
  
}
