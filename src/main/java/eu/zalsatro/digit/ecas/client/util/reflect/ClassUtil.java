package eu.zalsatro.digit.ecas.client.util.reflect;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads classes by the names {@link Class#getName()} gives, primitive types included.
 */
public final class ClassUtil {

  /** The primitive types, keyed by their names. */
  private static final Map<String, Class<?>> PRIMITIVES = new HashMap<String, Class<?>>();

  static {
    final Class<?>[] primitives = {boolean.class, byte.class, char.class, short.class, int.class,
        long.class, float.class, double.class, void.class};
    for (Class<?> primitive : primitives) {
      PRIMITIVES.put(primitive.getName(), primitive);
    }
  }

  /**
   * Returns the class with the given name, as given by {@link Class#getName()}.
   *
   * @param className the name of a primitive type, a class or an array class.
   * @param classLoader the loader of the class (null for the bootstrap loader).
   * @return the class.
   * @throws ClassNotFoundException if the class cannot be found.
   */
  public static Class<?> forName(String className, ClassLoader classLoader) throws ClassNotFoundException {
    final Class<?> primitive = PRIMITIVES.get(className);
    if (null != primitive) {
      return primitive;
    }
    return Class.forName(className, false, classLoader);
  }

  private ClassUtil() {
  }
}
