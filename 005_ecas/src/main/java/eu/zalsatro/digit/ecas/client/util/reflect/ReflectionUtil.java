package eu.zalsatro.digit.ecas.client.util.reflect;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;

import java.io.File;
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
import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Utility for working with the common reflection functionality required by the ECAS client.
 *
 */
public final class ReflectionUtil {

    private static final Logger LOG = LoggerFactory.getInstance().getLogger(ReflectionUtil.class);

    private static final Set<Class<?>> NON_CONTAINER_TYPES;

    static {
        final Set<Class<?>> nonContainerTypes = new HashSet<>();
        nonContainerTypes.add(Boolean.class);
        nonContainerTypes.add(Byte.class);
        nonContainerTypes.add(Character.class);
        nonContainerTypes.add(Double.class);
        nonContainerTypes.add(Float.class);
        nonContainerTypes.add(Integer.class);
        nonContainerTypes.add(Long.class);
        nonContainerTypes.add(Short.class);
        nonContainerTypes.add(Void.class);
        nonContainerTypes.add(String.class);
        nonContainerTypes.add(StringBuffer.class);
        nonContainerTypes.add(StringBuilder.class);
        nonContainerTypes.add(Class.class);
        nonContainerTypes.add(BigDecimal.class);
        nonContainerTypes.add(BigInteger.class);
        nonContainerTypes.add(AtomicLong.class);
        nonContainerTypes.add(AtomicInteger.class);
        nonContainerTypes.add(Date.class);
        nonContainerTypes.add(Calendar.class);
        nonContainerTypes.add(BitSet.class);
        nonContainerTypes.add(Locale.class);
        nonContainerTypes.add(Random.class);
        nonContainerTypes.add(SecureRandom.class);
        nonContainerTypes.add(Timer.class);
        nonContainerTypes.add(TimeZone.class);
        nonContainerTypes.add(UUID.class);
        nonContainerTypes.add(File.class);
        // Membership is tested by exact class, so subclasses are not covered. A GregorianCalendar
        // or java.sql.Timestamp value is treated as a container even though Calendar and Date are
        // listed.
        NON_CONTAINER_TYPES = Collections.unmodifiableSet(nonContainerTypes);
    }

    /**
     * Recurses up the class hierarchy from the specified class adding implemented interfaces along the way to the
     * provided set.
     *
     * @param implementedInterfaces The set of interfaces to add to.
     * @param someClass             The class to introspect for implemented interfaces.
     */
    private static void addImplementedInterfaces(@NotNull final Set<Class<?>> implementedInterfaces,
            @NotNull final Class<?> someClass) {

        // A non-interface class is not added itself; only the interfaces it declares are added,
        // together with their superinterfaces. The set removes interfaces reached along several
        // paths.
        if (someClass.isInterface()) {
            implementedInterfaces.add(someClass);
        }

        final Class<?>[] interfaces = someClass.getInterfaces();
        for (final Class<?> anInterface : interfaces) {
            addImplementedInterfaces(implementedInterfaces, anInterface);
        }
    }

    /**
     * Recurses up the interface hierarchy from the specified class adding the class and its implemented interfaces
     * along the way to the provided map, together with their depth.
     *
     * @param superClassesAndInterfaces The map of super classes or interfaces to their depth to add to.
     * @param someClass                 The class to introspect for implemented interfaces.
     * @param depth                     The depth of the hierarchy we are at from the original specified class to
     *                                  introspect
     */
    private static void addSuperClassesAndInterfaces(@NotNull final Map<Class<?>, Integer> superClassesAndInterfaces,
            @NotNull final Class<?> someClass, int depth) {

        // The first depth recorded for a type is kept, even if the type is reached again later
        // through a shorter path.
        if (!superClassesAndInterfaces.containsKey(someClass)) {
            superClassesAndInterfaces.put(someClass, depth);
        }

        final Class<?>[] interfaces = someClass.getInterfaces();
        for (final Class<?> anInterface : interfaces) {
            // Every interface at the same level gets the same depth, one higher than someClass.
            addSuperClassesAndInterfaces(superClassesAndInterfaces, anInterface, depth + 1);
        }
    }

    /**
     * Gets the exact super type of the provided class for the provided generic interface, i.e. the interface with its
     * actual type arguments as defined by the implementing class.
     *
     * @param implementingClass     The implementing class.
     * @param genericInterfaceClass The generic interface.
     * @return The actual generic type for the specified class, or null.
     */
    @Nullable
    public static Type findActualParameterizedType(@NotNull final Class<?> implementingClass, @NotNull final Class<?> genericInterfaceClass) {
        return GenericTypeReflector.getExactSuperType(implementingClass, genericInterfaceClass);
    }

    @NotNull
    public static List<Class<?>> findActualTypeArguments(@NotNull final Class<?> implementingClass,
            @NotNull final Class<?> genericInterfaceClass) {
        final Type exactSuperType = findActualParameterizedType(implementingClass, genericInterfaceClass);
        // If no parameterized form of the interface is found, an empty immutable list is returned.
        final ParameterizedType exactParameterizedType = getParameterizedType(exactSuperType);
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

    @Nullable
    public static Class<?> findFirstActualTypeArgument(@NotNull final Class<?> implementingClass,
            @NotNull final Class<?> genericInterfaceClass) {

        final Type exactSuperType = findActualParameterizedType(implementingClass, genericInterfaceClass);
        final ParameterizedType exactParameterizedType = getParameterizedType(exactSuperType);
        if (null != exactParameterizedType) {
            return toRawClass(exactParameterizedType.getActualTypeArguments()[0]);
        }
        return null;
    }

    /**
     * Gets all the member classes for the specified class.
     *
     * @param aClass The class from which the member classes must be extracted.
     * @return A set of all the member classes.
     */
    public static Set<Class<?>> getAllMemberClasses(final Class<?> aClass) {
        // getDeclaredClasses is subject to a security manager check, so the walk runs with this
        // class's own privileges.
        return AccessController.doPrivileged(new PrivilegedAction<Set<Class<?>>>() {
            @Override
            public Set<Class<?>> run() {
                final Set<Class<?>> set = new LinkedHashSet<>();
                final ClassLoader systemClassLoader = ClassLoader.getSystemClassLoader();
                Class<?> currentClass = aClass;
                // The walk stops at the first class loaded by the bootstrap loader (null loader)
                // or by the system class loader. Classes on the JDK or the application classpath
                // therefore never contribute members. The result keeps subclass members before
                // superclass members.
                while (null != currentClass && null != currentClass.getClassLoader() && systemClassLoader != currentClass.getClassLoader()) {
                    final Class<?>[] members = currentClass.getDeclaredClasses();
                    Collections.addAll(set, members);
                    currentClass = currentClass.getSuperclass();
                }
                return Collections.unmodifiableSet(set);
            }
        });
    }

    /**
     * Gets the ClassLoader for the provided class.
     * <p>
     * It first searches the ThreadContextClassLoader and then the provided class's ClassLoader.
     *
     * @param aClass The class for which the ClassLoader is required.
     * @return The class loader.
     */
    public static ClassLoader getClassLoader(final Class<?> aClass) {
        // The thread context class loader takes precedence. The class's own loader is used only
        // when no context loader is set, and the system loader is used when the class was loaded
        // by the bootstrap loader.
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        if (null == classLoader) {
            classLoader = aClass.getClassLoader();
            if (null == classLoader) {
                classLoader = ClassLoader.getSystemClassLoader();
            }
        }
        return classLoader;
    }

    private static Object getFromField(final Field field, final Object target) {
        // Exceptions from setAccessible are not caught here and propagate to the caller.
        field.setAccessible(true);
        Object candidate = null;
        try {
            // Access failures give null, which callers treat the same as "not found".
            candidate = field.get(target);
        } catch (IllegalAccessException ignore) {
            // swallow
        }
        return candidate;
    }

    private static Object getFromMethod(final Method method, final Object target) {
        method.setAccessible(true);
        Object candidate = null;
        try {
            // Only IllegalAccessException and InvocationTargetException are handled. Any other
            // exception from invoke propagates.
            candidate = method.invoke(target);
        } catch (IllegalAccessException ignore) {
            // swallow, noop
        } catch (InvocationTargetException ite) {
            // An exception thrown by the getter is logged with its cause and results in null, so
            // the search continues with the next member.
            final Throwable targetException = ite.getTargetException();
            if (LOG.isWarnEnabled()) {
                LOG.warn("Introspection failed when invoking [" + method + "] on [" + target + "]: " + targetException, targetException);
            }
        }
        return candidate;
    }

    /**
     * Recurses up the class hierarchy from the specified class collecting all the interfaces that are implemented.
     *
     * @param aClass The class for which the interfaces implemented are required.
     * @return A set of all the interfaces that are implemented by the provided class and its super classes.  Never
     * null.
     */
    @NotNull
    public static Set<Class<?>> getImplementedInterfaces(@NotNull final Class<?> aClass) {

        // This is a plain HashSet, so iteration order is unspecified, and the caller receives a
        // mutable set.
        final Set<Class<?>> implementedInterfaces = new HashSet<>();

        Class<?> superClass = aClass;
        while (superClass != null) {
            addImplementedInterfaces(implementedInterfaces, superClass);
            superClass = superClass.getSuperclass();
        }

        return implementedInterfaces;
    }

    /**
     * Recurses up the class hierarchy from the specified class collecting all the interfaces that are implemented.
     *
     * @param aClass The class for which the interfaces implemented are required.
     * @return An array of all the interfaces that are implemented by the provided class and its super classes.  Never
     * null.
     */
    @NotNull
    public static Class<?>[] getImplementedInterfacesAsArray(@NotNull final Class<?> aClass) {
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

    /**
     * Converts the provided type to a parameterized type if possible.
     *
     * @param exactSuperType The input to convert.
     * @return The parameterize type or null.
     */
    @Nullable
    private static ParameterizedType getParameterizedType(@Nullable final Type exactSuperType) {
        if (exactSuperType instanceof ParameterizedType) {
            return (ParameterizedType) exactSuperType;
        }
        if (exactSuperType instanceof GenericArrayType) {
            // For a generic array type, the parameterized component type is used.
            return (ParameterizedType) ((GenericArrayType) exactSuperType).getGenericComponentType();
        }
        return null;
    }


    /**
     * Extracts an object of the specified type from the {@link java.lang.reflect.InvocationHandler} of a proxy.
     * Will introspect the invocation handler up to the default introspection depth to find the object to return.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getProxiedObject(final Object proxy, final Class<T> targetClass) {
        // A null proxy throws NullPointerException here. A non-proxy object returns null without
        // being examined.
        if (Proxy.isProxyClass(proxy.getClass())) {
            final InvocationHandler invocationHandler = Proxy.getInvocationHandler(proxy);
            // The search starts at the invocation handler and uses the default depth limit of 10.
            return introspectObject(invocationHandler, targetClass);
        }
        return null;
    }

    /**
     * Recurses up the class hierarchy from the specified class collecting all the super classes and interfaces that
     * are implemented.
     *
     * @param aClass The class for which the super classes and interfaces implemented are required.
     * @return A map of all the super classes and interfaces that are implemented by the provided class and its super
     * classes to their depth.  Never null.
     */
    @NotNull
    public static Map<Class<?>, Integer> getSuperClassesAndInterfaces(@NotNull final Class<?> aClass) {

        // Insertion order is discovery order. aClass itself is recorded at depth 0, then its
        // interfaces, then each superclass with a depth one higher than its subclass.
        final Map<Class<?>, Integer> superClassesAndInterfaces = new LinkedHashMap<>();

        int depth = 0;
        Class<?> superClass = aClass;
        while (superClass != null) {
            addSuperClassesAndInterfaces(superClassesAndInterfaces, superClass, depth);
            superClass = superClass.getSuperclass();
            depth++;
        }

        return superClassesAndInterfaces;
    }

    /**
     * Performs the actual introspection of the provided object, but does so based on the type of the object.
     * Introspecting each type of object (container, array, simple type, etc) requires a different set of rules.  This
     * method ensures that the correct introspection strategy is used.
     *
     * @param candidate The object to introspect
     * @param targetClass The type of object to look for when introspecting.
     * @return The found object or null
     */
    @Nullable
    private static <T> T introspectDeeper(@Nullable final Object candidate, @NotNull final Map<Object, Boolean> alreadyIntrospected,
            @NotNull final Class<T> targetClass, final int currentDepth, final int maxDepth) {
        if (null == candidate) {
            return null;
        }
        // if the requested type then return it immediately
        if (targetClass.isInstance(candidate)) {
            return (T) candidate;
        }

        // if can be ruled out right away, i.e., empty
        if (isRuledOut(candidate)) {
            return null;
        }

        final Class<?> candidateClass = candidate.getClass();
        // This tests the runtime class. A bare java.lang.Object instance has no fields to search,
        // so it is not descended into.
        if (isContainerOrArrayAndNotObject(candidateClass)) {
            // This is the only place the depth is increased. Array elements and field values
            // handed to introspectDeeper carry the caller's depth, and the increment is applied
            // here.
            return introspectObject(candidate, alreadyIntrospected, targetClass, currentDepth + 1, maxDepth);
        }

        // no further or other simple checks hold for an object, so give up on introspection this candidate
        return null;
    }

    /**
     * Checks if it is worth searching in the provided object, i.e., if it empty and searching in it cannot produce
     * results, it should not even be tried.
     *
     * @param candidate The candidate object to examine.
     * @return true if it is empty and can be ruled out, false otherwise.
     */
    private static boolean isRuledOut(@NotNull final Object candidate) {
        // check array, iterable, iterator, enumeration, map
        if (candidate.getClass().isArray()) {
            return Array.getLength(candidate) == 0;
        }
        if (candidate instanceof Collection) {
            return ((Collection<?>) candidate).isEmpty();
        }
        if (candidate instanceof Map) {
            return ((Map<?, ?>) candidate).isEmpty();
        }
        if (candidate instanceof Iterable) {
            return !((Iterable<?>) candidate).iterator().hasNext();
        }
        if (candidate instanceof Iterator) {
            return !((Iterator<?>) candidate).hasNext();
        }
        if (candidate instanceof Enumeration) {
            return !((Enumeration<?>) candidate).hasMoreElements();
        }
        //noinspection deprecation
        if (candidate instanceof Dictionary) {
            //noinspection deprecation
            return ((Dictionary<?, ?>) candidate).isEmpty();
        }

        return false;
    }

    private static boolean isEmptyArray(@NotNull final Object candidate) {
        return candidate.getClass().isArray() && Array.getLength(candidate) == 0;
    }

    private static boolean isEmptyCollection(@NotNull final Object candidate) {
        return candidate instanceof Collection && ((Collection<?>) candidate).isEmpty();
    }

    private static boolean isEmptyIterable(@NotNull final Object candidate) {
        return candidate instanceof Iterable && !((Iterable<?>) candidate).iterator().hasNext();
    }

    private static boolean isEmptyMap(@NotNull final Object candidate) {
        return candidate instanceof Map && ((Map<?, ?>) candidate).isEmpty();
    }

    /**
     * Introspects an array of objects looking for the desired object.
     *
     * @param candidateArray The array to introspect.
     * @param targetClass  The type of object to find.
     * @return The found object or null.
     */
    @Nullable
    private static <T> T introspectArray(@NotNull final Object candidateArray, @NotNull final Map<Object, Boolean> alreadyIntrospected,
            @NotNull final Class<T> targetClass, final int currentDepth, final int maxDepth) {
        // Elements are scanned in index order and the first match wins. Null elements yield null
        // and are passed over.
        final int length = Array.getLength(candidateArray);
        for (int i = 0; i < length; ++i) {
            final Object component = Array.get(candidateArray, i);
            final T t = introspectDeeper(component, alreadyIntrospected, targetClass, currentDepth, maxDepth);
            if (null != t) {
                return t;
            }
        }
        return null;
    }

    /**
     * Introspects the provided object looking for the desired object.  The returned object will be an instance of the
     * provided class.
     *
     * @param object      The object to introspect.
     * @param targetClass The class that represents the type of object to return.
     * @return the found object or null.
     */
    @Nullable
    public static <T> T introspectObject(@Nullable final Object object, @Nullable final Class<T> targetClass) {
        return introspectObject(object, targetClass, 10);
    }

    /**
     * Introspects the provided object looking for the desired object.  The returned object (if found) will be an
     * instance of the provided class.
     *
     * @param object               The object to introspect.
     * @param targetClass          The class that represents the type of object to return.
     * @param maxIntrospectionDepth The maximum introspection depth to use.
     * @return the found object or null.
     */
    @Nullable
    public static <T> T introspectObject(@Nullable final Object object, @Nullable final Class<T> targetClass,
            @SuppressWarnings("SameParameterValue") final int maxIntrospectionDepth) {
        if (null == object || null == targetClass) {
            return null;
        }
        // A fresh identity map per call means visited state is never shared between searches.
        return introspectObject(object, new IdentityHashMap<>(), targetClass, 0, maxIntrospectionDepth);
    }

    /**
     * Introspects the provided object looking for a field or getter with the specified target class.
     *
     * @param o              The object to introspect.
     * @param targetClass    The object representing the class to as introspection target.
     * @param currentDepth   The current depth of introspection.
     * @param maxDepth       The maximum depth for introspection.
     * @return The first instance found by introspection that is of the specified class type or null.
     */
    @SuppressWarnings("unchecked")
    @Nullable
    private static <T> T introspectObject(@Nullable final Object o, @NotNull final Map<Object, Boolean> alreadyIntrospected,
            @NotNull final Class<T> targetClass, final int currentDepth, final int maxDepth) {
        if (null == o) {
            return null;
        }

        // Depth grows by one only when introspectDeeper descends into a container value. Starting
        // at 0 with the default limit of 10, objects at depths 0 through 10 are searched, which is
        // eleven levels.
        if (currentDepth > maxDepth) {
            return null;
        }

        // The map is an IdentityHashMap, so objects are tracked by reference, not equals(). Each
        // object is entered before its fields are read, so a cycle such as a parent and child
        // pointing at each other ends here with null instead of recursing forever.
        if (alreadyIntrospected.containsKey(o)) {
            return null;
        }
        alreadyIntrospected.put(o, Boolean.TRUE);

        // Arrays are searched element by element first. Array classes declare no fields or
        // methods, so if no element matches, the passes below find nothing and the method returns
        // null.
        if (o.getClass().isArray()) {
            final T t = introspectArray(o, alreadyIntrospected, targetClass, currentDepth, maxDepth);
            if (null != t) {
                return t;
            }
        }

        // first check if any of the declared fields is of the target type specifically
        for (Class<?> aClass = o.getClass(); null != aClass && Object.class != aClass; aClass = aClass.getSuperclass()) {
            for (final Field field : aClass.getDeclaredFields()) {
                if (isPotentialType(field.getType(), targetClass)) {
                    final Object candidate = getFromField(field, o);
                    if (targetClass.isInstance(candidate)) {
                        if (LOG.isDebugEnabled()) {
                            LOG.debug("Found " + targetClass.getSimpleName() + " within field: " + field
                                    + " - implementation: " + candidate.getClass());
                        }
                        return (T) candidate;
                    }
                }
            }
            // check if any declared getter returns the desired type
            for (final Method method : aClass.getDeclaredMethods()) {
                // Matching getters are actually invoked on the target, so any side effects they
                // have will happen during introspection.
                if (isGetter(method) && isPotentialType(method.getReturnType(), targetClass)) {
                    final Object candidate = getFromMethod(method, o);
                    if (targetClass.isInstance(candidate)) {
                        if (LOG.isDebugEnabled()) {
                            LOG.debug("Found " + targetClass.getSimpleName() + " with method: " + method
                                    + " - implementation: " + candidate.getClass());
                        }
                        return (T) candidate;
                    }
                }
            }
        }

        // not found, now introspect deeper otherwise
        for (Class<?> aClass = o.getClass(); null != aClass && Object.class != aClass; aClass = aClass.getSuperclass()) {
            for (final Field field : aClass.getDeclaredFields()) {
                // This uses the declared type, so fields declared as leaf types, primitives or
                // annotations are never read. Only values that are not null, not empty and not
                // leaves go on to the next level.
                if (isContainerOrArray(field.getType())) {
                    final Object candidate = getFromField(field, o);
                    final T t = introspectDeeper(candidate, alreadyIntrospected, targetClass, currentDepth, maxDepth);
                    if (t != null) {
                        return t;
                    }
                }
            }
            // introspect the results of declared getters returning containers or arrays
            for (final Method method : aClass.getDeclaredMethods()) {
                if (isGetter(method) && isContainerOrArray(method.getReturnType())) {
                    final Object candidate = getFromMethod(method, o);
                    final T t = introspectDeeper(candidate, alreadyIntrospected, targetClass, currentDepth, maxDepth);
                    if (t != null) {
                        return t;
                    }
                }
            }
        }

        // not found
        return null;
    }

    /**
     * Checks if the provided method is a getter, i.e., is not void, starts with 'get' or 'is' (ignoring case) and has
     * no parameters.
     *
     * @param method The method to check.
     * @return True as described above or false otherwise.
     */
    public static boolean isGetter(final Method method) {
        final String name = method.getName();
        // Only the name prefix is checked. Names such as "issue", "island" or a bare "get" qualify
        // as long as the method takes no parameters and returns a value. Static methods qualify
        // too, and the target is then ignored.
        return void.class != method.getReturnType() &&
                method.getParameterTypes().length == 0 &&
                (name.regionMatches(true, 0, "get", 0, 3) ||
                        name.regionMatches(true, 0, "is", 0, 2)
                );
    }

    private static boolean isContainerType(final Class<?> type) {
        return type.isArray() || (!type.isPrimitive() && !type.isAnnotation() && !isKnownNonContainerType(type));
    }

    private static boolean isContainerOrArrayAndNotObject(@Nullable final Class<?> type) {
        return Object.class != type && isContainerOrArray(type);
    }

    private static boolean isContainerOrArray(@Nullable final Class<?> type) {
        // An array counts only if its component type would itself be descended into. For example,
        // int[] and String[] are skipped, Object[] and String[][] are not, since the component
        // String[] is an array.
        return null != type && isContainerType(type) && (!type.isArray() || isContainerType(type.getComponentType()));
    }

    private static boolean isKnownNonContainerType(@Nullable final Class<?> type) {
        return null == type || NON_CONTAINER_TYPES.contains(type) || isSkippedType(type);
    }

    /**
     * Checks is a provided type should be skipped for introspection, e.g., loggers (log4j, slf4j, logback).
     *
     * @param type The type to check.
     * @return True if should be skipped based on algorithm defined above or false otherwise.
     */
    private static boolean isSkippedType(@Nullable final Class<?> type) {
        if (null == type) {
            return true;
        }
        final String simpleName = type.getSimpleName();
        // Only the simple name is compared, ignoring case. Any class named Logger or Log is
        // skipped whatever its package, including this client's own Logger type.
        return "Logger".equalsIgnoreCase(simpleName) || "Log".equalsIgnoreCase(simpleName);
    }

    @SuppressWarnings("OverlyComplexBooleanExpression")
    private static <T> boolean isPotentialType(final Class<?> type, final Class<T> targetClass) {
        // Fields and getters declared as Object, as a supertype of the target, or as a subtype of
        // it are all read. The isInstance check on the value then decides whether it matches.
        return Object.class == type || targetClass.isAssignableFrom(type) || type.isAssignableFrom(targetClass);
    }

    /**
     * Private constructor so the utility class is never instantiated.
     */
    private ReflectionUtil() {
        super();
    }
}
