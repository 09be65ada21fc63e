package eu.zalsatro.digit.ecas.client.util.reflect;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.googlecode.gentyref.GenericTypeReflector;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Static reflection helpers: type argument lookup, class hierarchy walks, and a graph search for
 * an object of a given class.
 */
public final class ReflectionUtil {

	private static final Logger LOG = LoggerFactory.getInstance().getLogger(ReflectionUtil.class);

	/**
	 * Collects every interface reachable from someClass, including someClass itself when it is an
	 * interface; the set drops duplicates.
	 */
	private static void addImplementedInterfaces(@NotNull final Set<Class<?>> implementedInterfaces, @NotNull Class<?> someClass) {
		if (someClass.isInterface()) {
			implementedInterfaces.add(someClass);
		}

		for (Class<?> anInterface : someClass.getInterfaces()) {
			addImplementedInterfaces(implementedInterfaces, anInterface);
		}
	}

	/**
	 * The depth of a type is recorded only the first time it is seen; a later visit never
	 * overwrites it.
	 */
	private static void addSuperClassesAndInterfaces(@NotNull final Map<Class<?>, Integer> superClassesAndInterfaces, @NotNull Class<?> someClass, int depth) {
		if (!superClassesAndInterfaces.containsKey(someClass)) {
			superClassesAndInterfaces.put(someClass, depth);
		}
		for (Class<?> anInterface : someClass.getInterfaces()) {
			addSuperClassesAndInterfaces(superClassesAndInterfaces, anInterface, depth + 1);
		}
	}

	/**
	 * Retrieves the parameterized {@link java.lang.reflect.Type Type} representation of the superclass or interface of the specified
	 * {@code implementingClass}, {@code genericInterfaceClass} is either the interface obtained from the {@code Class} object of the
	 * {@code implementingClass}, or the generic super class if the {@code implementingClass} is not an interface.
	 *
	 * @param implementingClass    the implementing class
	 * @param genericInterfaceClass the generic interface or superclass
	 *
	 * @return the actual type, which can be assigned to one of the type arguments of the super class or interface
	 */
	@Nullable
	public static Type findActualParameterizedType(@NotNull Class<?> implementingClass, @NotNull Class<?> genericInterfaceClass) {
		return GenericTypeReflector.getExactSuperType(implementingClass, genericInterfaceClass);
	}

	/**
	 * Retrieves the list of actual type arguments of the superclass or interface of the specified {@code implementingClass},
	 * {@code genericInterfaceClass} is either the interface obtained from the {@code Class} object of the {@code implementingClass} or the
	 * generic super class if the {@code implementingClass} is not an interface.
	 *
	 * @param implementingClass    the implementing class
	 * @param genericInterfaceClass the generic interface or superclass
	 *
	 * @return the list of {@link Class} objects representing the actual types arguments of the superclass or interface
	 */
	@NotNull
	public static List<Class<?>> findActualTypeArguments(@NotNull Class<?> implementingClass, @NotNull Class<?> genericInterfaceClass) {
		final Type exactSuperType = findActualParameterizedType(implementingClass, genericInterfaceClass);
		final ParameterizedType exactParameterizedType = getParameterizedType(exactSuperType);

		// Empty list when the super type is neither parameterized nor a generic array.
		if (null != exactParameterizedType) {
			final Type[] actualTypeArguments = exactParameterizedType.getActualTypeArguments();

			final List<Class<?>> classes = new ArrayList<>(actualTypeArguments.length);

			for (Type actualTypeArgument : actualTypeArguments) {
				classes.add(toRawClass(actualTypeArgument));
			}
			return Collections.unmodifiableList(classes);
		}
		return Collections.emptyList();
	}

	/**
	 * Retrieves the first argument of the parameterized {@code java.lang.reflect.Type Type} representation of the superclass or interface of
	 * the specified {@code implementingClass}, {@code genericInterfaceClass} is either the interface obtained from the {@code Class} object
	 * of the {@code implementingClass} or the generic super class if the {@code implementingClass} is not an interface.
	 *
	 * @param implementingClass    the implementing class
	 * @param genericInterfaceClass the generic interface or superclass
	 *
	 * @return the first type argument of the superclass or interface
	 */
	@Nullable
	public static Class<?> findFirstActualTypeArgument(@NotNull Class<?> implementingClass, @NotNull Class<?> genericInterfaceClass) {
		final Type exactSuperType = findActualParameterizedType(implementingClass, genericInterfaceClass);
		final ParameterizedType exactParameterizedType = getParameterizedType(exactSuperType);

		if (null != exactParameterizedType) {
			return toRawClass(exactParameterizedType.getActualTypeArguments()[0]);
		}
		return null;
	}

	public static Set<Class<?>> getAllMemberClasses(final Class<?> aClass) {
		// Runs privileged because getDeclaredClasses is a checked call under a security manager.
		return AccessController.doPrivileged(new PrivilegedAction<Set<Class<?>>>() {
			@Override
			public Set<Class<?>> run() {
				// Insertion order keeps the members of aClass ahead of those of its superclasses.
				final Set<Class<?>> set = new LinkedHashSet<>();
				final ClassLoader systemClassLoader = ClassLoader.getSystemClassLoader();

				Class<?> currentClass = aClass;

				// Stops at the first class with a null loader or one loaded by the system class
				// loader; neither that class nor its superclasses are scanned.
				while (null != currentClass
						&& null != currentClass.getClassLoader()
						&& systemClassLoader != currentClass.getClassLoader()) {
					final Class<?>[] members = currentClass.getDeclaredClasses();
					Collections.addAll(set, members);

					currentClass = currentClass.getSuperclass();
				}

				return Collections.unmodifiableSet(set);
			}
		});
	}

	/**
	 * Lookup order: thread context loader, then the loader of aClass, then the system loader.
	 */
	public static ClassLoader getClassLoader(Class<?> aClass) {
		// try the current thread
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		if (null == classLoader) {

			// default to the classloader which loaded the given class
			classLoader = aClass.getClassLoader();

			// default to the system classloader
			if (null == classLoader) {
				classLoader = ClassLoader.getSystemClassLoader();
			}
		}
		return classLoader;
	}

	/**
	 * An IllegalAccessException yields null, which looks the same as a field holding null.
	 */
	private static Object getFromField(Field field, Object target) {
		field.setAccessible(true);
		Object candidate = null;
		try {
			candidate = field.get(target);
		} catch (IllegalAccessException ignore) {
		}
		return candidate;
	}

	/**
	 * A getter that throws aborts the whole search: its cause is rethrown as an
	 * IllegalStateException.
	 */
	private static Object getFromMethod(Method method, Object target) {
		method.setAccessible(true);
		Object candidate = null;
		try {
			candidate = method.invoke(target);
		} catch (IllegalAccessException ignore) {
		} catch (InvocationTargetException ite) {
			throw new IllegalStateException(ite.getTargetException());
		}
		return candidate;
	}

	@NotNull
	public static Set<Class<?>> getImplementedInterfaces(@NotNull Class<?> aClass) {
		final Set<Class<?>> implementedInterfaces = new HashSet<>();

		for (Class<?> superClass = aClass; superClass != null; superClass = superClass.getSuperclass()) {
			addImplementedInterfaces(implementedInterfaces, superClass);
		}
		return implementedInterfaces;
	}

	@NotNull
	public static Class<?>[] getImplementedInterfacesAsArray(@NotNull Class<?> aClass) {
		final Set<Class<?>> implementedInterfaceSet = getImplementedInterfaces(aClass);

		return implementedInterfaceSet.toArray(new Class<?>[implementedInterfaceSet.size()]);
	}

	/**
	 * Converts the provided type to its raw class if possible.
	 *
	 * @param type The type to convert.
	 * @return The raw class or null.
	 */
	@Nullable
	private static Class<?> toRawClass(@Nullable final Type type) {
		if (type instanceof Class) {
			return (Class<?>) type;
		}
		if (type instanceof ParameterizedType) {
			return toRawClass(((ParameterizedType) type).getRawType());
		}
		if (type instanceof TypeVariable) {
			return toRawClass(((TypeVariable<?>) type).getBounds()[0]);
		}
		if (type instanceof WildcardType) {
			return toRawClass(((WildcardType) type).getUpperBounds()[0]);
		}
		if (type instanceof GenericArrayType) {
			final Class<?> component = toRawClass(((GenericArrayType) type).getGenericComponentType());
			return null == component ? null : Array.newInstance(component, 0).getClass();
		}
		return null;
	}

	@Nullable
	private static ParameterizedType getParameterizedType(@Nullable final Type exactSuperType) {
		if (exactSuperType instanceof ParameterizedType) {
			return (ParameterizedType) exactSuperType;
		} else if (exactSuperType instanceof GenericArrayType) {
			// For an array type such as List<String>[], the parameterized component type
			// List<String> is returned.
			return (ParameterizedType) ((GenericArrayType) exactSuperType).getGenericComponentType();
		} else {
			return null;
		}
	}

	/**
	 * Only JDK dynamic proxies are searched, through their invocation handler; any other object
	 * yields null. proxy must not be null.
	 */
	public static <T> T getProxiedObject(Object proxy, Class<T> targetClass) {
		if (Proxy.isProxyClass(proxy.getClass())) {
			final InvocationHandler invocationHandler = Proxy.getInvocationHandler(proxy);
			return introspectObject(invocationHandler, targetClass);
		}
		return null;
	}

	@NotNull
	public static Map<Class<?>, Integer> getSuperClassesAndInterfaces(@NotNull Class<?> aClass) {
		// aClass has depth 0 and each superclass step adds one; the map keeps discovery order.
		final Map<Class<?>, Integer> superClassesAndInterfaces = new LinkedHashMap<>();
		int depth = 0;
		for (Class<?> superClass = aClass; superClass != null; ) {
			addSuperClassesAndInterfaces(superClassesAndInterfaces, superClass, depth);
			superClass = superClass.getSuperclass();
			depth++;
		}
		return superClassesAndInterfaces;
	}

	/**
	 * Arrays of reference types are searched element by element; primitive arrays and bare Object
	 * instances are skipped.
	 */
	private static <T> T introspectDeeper(Object candidate, Map<Object, Boolean> alreadyIntrospected, Class<T> targetClass) {
		if (null == candidate) {
			return null;
		}

		if (targetClass.isInstance(candidate)) {
			return (T) candidate;
		}

		final Class<?> candidateClass = candidate.getClass();

		if (Object.class != candidateClass && !candidateClass.isPrimitive()) {
			if (candidateClass.isArray() && isObjectType(candidateClass.getComponentType())) {
				final int length = Array.getLength(candidate);

				for (int i = 0; i < length; i++) {
					Object component = Array.get(candidate, i);
					T t = introspectDeeper(component, alreadyIntrospected, targetClass);
					if (null != t) {
						return t;
					}
				}
			} else {
				T t = introspectObject(candidate, alreadyIntrospected, targetClass);
				if (null != t) {
					return t;
				}
			}
		}

		return null;
	}

	public static <T> T introspectObject(Object object, Class<T> targetClass) {
		if (null != object && null != targetClass) {
			// An identity map stops cycles while still visiting objects that are equal but
			// distinct.
			return introspectObject(object, new IdentityHashMap<Object, Boolean>(), targetClass);
		}
		return null;
	}

	/**
	 * Two passes over the class chain: matches held directly by o are returned before any nested
	 * object is searched.
	 */
	private static <T> T introspectObject(Object o, Map<Object, Boolean> alreadyIntrospected, Class<T> targetClass) {
		// o is marked before its members are read, so a cycle leading back to it ends here.
		if (alreadyIntrospected.containsKey(o)) {
			return null;
		}
		alreadyIntrospected.put(o, Boolean.TRUE);

		// first look for fields and getters whose type may directly hold the target
		for (Class<?> aClass = o.getClass(); null != aClass && Object.class != aClass; aClass = aClass.getSuperclass()) {
			for (final Field field : aClass.getDeclaredFields()) {
				if (isPotentialType(field.getType(), targetClass)) {
					Object candidate = getFromField(field, o);
					if (targetClass.isInstance(candidate)) {
						if (LOG.isDebugEnabled()) {
							LOG.debug("Found " + targetClass.getSimpleName() + " within field: " + field + " - implementation: " + candidate.getClass());
						}
						return (T) candidate;
					}
				}
			}
			for (final Method method : aClass.getDeclaredMethods()) {
				if (isGetter(method) && isPotentialType(method.getReturnType(), targetClass)) {
					Object candidate = getFromMethod(method, o);
					if (targetClass.isInstance(candidate)) {
						if (LOG.isDebugEnabled()) {
							LOG.debug("Found " + targetClass.getSimpleName() + " with method: " + method + " - implementation: " + candidate.getClass());
						}
						return (T) candidate;
					}
				}
			}
		}

		// now do a deeper search (test type and continue down if not found)
		for (Class<?> aClass = o.getClass(); null != aClass && Object.class != aClass; aClass = aClass.getSuperclass()) {
			for (Field field : aClass.getDeclaredFields()) {
				if (isObjectType(field.getType())) {
					Object candidate = getFromField(field, o);
					T t = introspectDeeper(candidate, alreadyIntrospected, targetClass);
					if (t != null) {
						return t;
					}
				}
			}
			for (Method method : aClass.getDeclaredMethods()) {
				if (isGetter(method) && isObjectType(method.getReturnType())) {
					Object candidate = getFromMethod(method, o);
					T t = introspectDeeper(candidate, alreadyIntrospected, targetClass);
					if (t != null) {
						return t;
					}
				}
			}
		}

		return null;
	}

	public static boolean isGetter(Method method) {
		final String name = method.getName();
		// Prefixes match case-insensitively, so any non-void no-arg method named like issue() or
		// island() also counts and is invoked.
		return void.class != method.getReturnType() && method.getParameterTypes().length == 0 &&
				(name.regionMatches(true, 0, "get", 0, 3) || name.regionMatches(true, 0, "is", 0, 2));
	}

	private static boolean isObjectType(Class<?> type) {
		// Primitives and annotation types are never descended into.
		return !type.isPrimitive() && !type.isAnnotation();
	}

	private static <T> boolean isPotentialType(Class<?> type, Class<T> targetClass) {
		// A field or getter declared as Object may still hold the target, so it is read as well.
		return targetClass.isAssignableFrom(type) || Object.class == type;
	}


	private ReflectionUtil() {
		// Ensure cannot be instantiated
	}

}
