package eu.zalsatro.digit.ecas.client.resolver;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements convention-named auto-magic proxies.
 * <p>
 * The proxied object does not need to implement the proxied interfaces; it only needs to provide public methods
 * with the same names, return type names and parameter type names. Interfaces are matched by name so that classes
 * loaded by distinct class loaders can still be used.
 * </p>
 */
public final class ConventionalNameProxy implements InvocationHandler {

    private static final Logger LOG = LoggerFactory.getInstance().getLogger(
            ConventionalNameProxy.class);

    /**
     * The proxied object.
     */
    private final Object target;

    /**
     * A mapping of all 'exposed' methods of the interfaces which are implemented to the implemented methods of the
     * underlying proxied object.
     */
    private final Map methodMapping;

    /**
     * Accessor for the proxied object.
     * 
     * @return The proxied object.
     */
    public Object getProxiedObject() {
        return target;
    }

    /**
     * Constructor for the class. Remaps the methods of the interfaces to the methods of the target object.
     * 
     * @param target The instance being proxied.
     * @param interfaces The interfaces whose methods are mapped.
     */
    private ConventionalNameProxy(Object target, Class[] interfaces) {
        // Every method of every interface is mapped up front. A method with no counterpart fails
        // construction with IllegalArgumentException rather than failing on first use. Keys are
        // the interface Method objects that invoke later receives.
        this.target = target;
        Class realClass = target.getClass();

        // Candidates are the methods of public interfaces the class implements, plus public
        // methods declared by public classes.
        Method[] realMethods = getImplementedInterfaceMethods(realClass);
        methodMapping = new HashMap();

        for (int i = 0; i < interfaces.length; i++) {
            Method[] interfaceMethods = interfaces[i].getMethods();
            for (int j = 0; j < interfaceMethods.length; j++) {
                methodMapping.put(interfaceMethods[j], findEquivalentMethod(realMethods, interfaceMethods[j]));
            }
        }
    }

    /**
     * Find the equivalent method of the real object that is equivalent to the given method from the interface.
     * 
     * @param realMethods The list of methods available for the real object.
     * @param method The method for which we wish to find an equivalent.
     * @return The equivalent real method.
     */
    private Method findEquivalentMethod(Method[] realMethods, Method method) {
        // The first match wins. Candidates come from a HashSet, so their order is unspecified. An
        // interface method and the class method overriding it both match, and Method.invoke
        // dispatches virtually, so both reach the same body.
        for (int j = 0; j < realMethods.length; j++) {
            if (MethodComparator.INSTANCE.compare(realMethods[j], method) == 0) {
                return realMethods[j];
            }
        }

        throw new IllegalArgumentException("No equivalent method: " + method + " in " + Arrays.asList(realMethods));
    }

    /**
     * Create a new proxy for the object.
     * 
     * @param originalInstance The object we are creating the proxy for.
     * @param desiredInterfaces The desired interfaces we wish to wrap.
     * @return The new proxy target.
     */
    public static Object newInstance(Object originalInstance, Class[] desiredInterfaces) {

        // Add DynamicProxy to the proxied interfaces when the caller's class loader can see it
        ClassLoader callerClassLoader = desiredInterfaces[0].getClassLoader();
        // desiredInterfaces must be non-empty. Proxy.newProxyInstance uses the first interface's
        // loader, so every interface must be visible from it.
        Class[] combinedInterfaces = desiredInterfaces;
        try {
            // If the first interface comes from the bootstrap loader, callerClassLoader is null
            // and this lookup fails. Such proxies then lack DynamicProxy.
            Class callerDynamicProxyClass = Class.forName(DynamicProxy.class.getName(), true, callerClassLoader);
            combinedInterfaces = new Class[desiredInterfaces.length + 1];
            System.arraycopy(desiredInterfaces, 0, combinedInterfaces, 0, desiredInterfaces.length);
            combinedInterfaces[desiredInterfaces.length] = callerDynamicProxyClass;
        } catch (ClassNotFoundException cnfe) {
            // DynamicProxy not visible to the caller's class loader: proxy only the desired interfaces
        }

        // The handler maps only desiredInterfaces. DynamicProxy.getProxiedObject is answered
        // inside invoke, so the target need not provide it.
        return Proxy.newProxyInstance(callerClassLoader, combinedInterfaces, new ConventionalNameProxy(originalInstance,
                desiredInterfaces));
    }

    /**
     * Group together a large number of reflection API calls into a one-liner.
     * 
     * @param className The name of the class we primarily want to instantiate and return a new instance of
     * @param instanceClassLoader The ClassLoader in which we want to instantiate the new instance.
     * @param oneFromTheseInterfaceClassesByPreferredOrder The desired interface the new instance must implement.
     *        Ultimately when returning, we will first need to coerce the new instance to this interface. Any
     *        class-instance returned by the method must either 'be a' or be a proxied version of an interface in this
     *        array.
     * @param anyFromTheseMixinInterfaceClasses Additional interfaces which the newly instantiated class-instance may
     *        support and which are added to the proxy when implemented.
     * @return the new instance, proxied if it does not directly implement the chosen interface
     */
    public static Object newDirectOrProxiedInstance(final String className, final ClassLoader instanceClassLoader,
            final Class[] oneFromTheseInterfaceClassesByPreferredOrder, final Class[] anyFromTheseMixinInterfaceClasses)
            throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        // Candidates are tried in array order, and the first whose name the class implements wins.
        // An empty preferred array reaches index -1 in the error message and throws
        // ArrayIndexOutOfBoundsException. An empty mixin array is rejected by
        // anyImplementedInterfaces once a name match is found.
        try {
            final Class retrievedClass = Class.forName(className, true, instanceClassLoader);
            // Needs an accessible no-argument constructor. The instance is created before any
            // interface check, so the constructor runs even when this method then throws.
            final Object instance = retrievedClass.newInstance();
            for (int i = 0; i < oneFromTheseInterfaceClassesByPreferredOrder.length; i++) {
                final Class interfaceClass = oneFromTheseInterfaceClassesByPreferredOrder[i];
                if (implementsInterfaceNames(retrievedClass, new Class[] { interfaceClass })) {
                    // True only when both sides are the same Class object, that is, loaded by the
                    // same loader. A name-only match falls through to proxying.
                    if (interfaceClass.isAssignableFrom(retrievedClass)) {
                        return instance; // shortcut! We don't need to proxy,
                        // because it already implements
                        // the given target interface.
                    }
                    final Class[] interfacesToProxy;
                    final Class[] mixinInterfacesWhichReallyExist = anyImplementedInterfaces(retrievedClass,
                            anyFromTheseMixinInterfaceClasses);
                    if (mixinInterfacesWhichReallyExist.length > 0) {
                        interfacesToProxy = new Class[mixinInterfacesWhichReallyExist.length + 1];
                        // The chosen interface goes first because newInstance takes the proxy's
                        // class loader from element 0.
                        interfacesToProxy[0] = interfaceClass;
                        System.arraycopy(mixinInterfacesWhichReallyExist, 0, interfacesToProxy, 1,
                                mixinInterfacesWhichReallyExist.length);
                    } else {
                        interfacesToProxy = new Class[] { interfaceClass };
                    }

                    return newInstance(instance, interfacesToProxy);
                }
            }
            throw new IllegalArgumentException(className + " does not implement the required interface ("
                    + oneFromTheseInterfaceClassesByPreferredOrder[oneFromTheseInterfaceClassesByPreferredOrder.length - 1]
                            .getName() + ")");
        } catch (ClassNotFoundException cnfe) {
            // fall back to this class's own class loader when a different one was given
            if (ConventionalNameProxy.class.getClassLoader() != instanceClassLoader) {
                // This fallback instance is returned as is, with no interface check and no proxy.
                // Class.forName(String) resolves through the loader of this class.
                return Class.forName(className).newInstance();
            }
            throw cnfe; // from class loading
        }
    }

    /**
     * Does this object represent a proxy.
     * 
     * @param object The object to check.
     * @return <code>true</code> if the object was a proxy, <code>false</code> otherwise.
     */
    public static boolean isProxy(Object object) {
        // Compares handler class names, so proxies built by a copy of this class in another loader
        // also count. A null object throws NullPointerException.
        return Proxy.isProxyClass(object.getClass())
                && ConventionalNameProxy.class.getName().equals(Proxy.getInvocationHandler(
                        object).getClass().getName());
    }

    /**
     * Get the proxied object.
     * 
     * @param object The proxy instance.
     * @return The object proxied by the given ConventionalNameProxy proxy.
     */
    public static Object getProxiedObject(Object object) {
        try {
            // For an object that is not a proxy, Proxy.getInvocationHandler throws
            // IllegalArgumentException, which is not caught here.
            InvocationHandler invocationHandler = Proxy.getInvocationHandler(object);
            if (!ConventionalNameProxy.class.getName().equals(invocationHandler.getClass()
                    .getName())) {
                throw new IllegalArgumentException("not a ConventionalNameProxy invocationHandler");
            }

            // Invoked reflectively since the handler may come from another class loader
            Method getProxiedObjectMethod = invocationHandler.getClass().getMethod("getProxiedObject");
            return getProxiedObjectMethod.invoke(invocationHandler);
        } catch (NoSuchMethodException nsme) {
            // Reflection failures are logged with their stack trace, then rethrown as
            // IllegalStateException carrying only the message text.
            LOG.fatal(nsme.toString(), nsme);
            throw new IllegalStateException(nsme.toString());
        } catch (IllegalAccessException iae) {
            LOG.fatal(iae.toString(), iae);
            throw new IllegalStateException(iae.toString());
        } catch (InvocationTargetException ite) {
            Throwable throwable = ite.getTargetException();
            LOG.fatal(throwable.toString(), throwable);
            throw new IllegalStateException(throwable.toString());
        }
    }

    /**
     * Detect whether the given method is {@link DynamicProxy#getProxiedObject()}.
     * 
     * @param method The invoked method.
     * @return <code>true</code> if the method is <code>getProxiedObject</code> declared by {@link DynamicProxy}.
     */
    private boolean isGetProxiedObject(Method method) {
        // Matched by declaring class name because the DynamicProxy added in newInstance may come
        // from the caller's loader rather than this one.
        return "getProxiedObject".equals(method.getName())
                && (method.getDeclaringClass().getName().equals(DynamicProxy.class.getName()));
    }

    // ========================================

    /**
     * {@inheritDoc}
     * 
     * @see InvocationHandler#invoke(Object, Method, Object[])
     */
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

        // DynamicProxy short-circuit: return the proxied object directly
        if (isGetProxiedObject(method)) {
            return target;
        }

        try {
            // Methods declared by Object, such as equals, hashCode and toString, are not in the
            // mapping and go to the second branch.
            final Method realMethod = (Method) methodMapping.get(method);
            if (null != realMethod) {
                // First convert any parameters to the types expected by the real method
                Class[] parameterTypes = realMethod.getParameterTypes();
                // args is null for a no-argument call, and the loop then does not run. Arguments
                // are wrapped into the target's parameter types here, and the result below into
                // the caller's return type, so interfaces cross the loader boundary in both
                // directions.
                for (int i = 0; i < parameterTypes.length; i++) {
                    args[i] = proxyIfneeded(parameterTypes[i], args[i]);
                }

                // Then call the method on the object.
                Object result = realMethod.invoke(target, args);

                // Now we need to proxy the result if required.
                result = proxyIfneeded(method.getReturnType(), result);
                return result;
            } else if (method.getDeclaringClass() == Object.class) {
                return method.invoke(target, args);
            } else {
                throw new IllegalArgumentException("unkown method: " + method + " - known methods are: "
                        + this.methodMapping.keySet());
            }
        } catch (InvocationTargetException ite) {
            // rethrow the exception thrown by the target method
            throw ite.getTargetException();

        } catch (Exception ex) {
            // Reflection failures, such as IllegalAccessException or an argument type mismatch,
            // are logged and rethrown unchanged. Errors are not caught here.
            String message = "unexpected invocation exception in proxy: " + ex;
            if (LOG.isErrorEnabled()) {
                LOG.error(message, ex);
            }
            throw ex;
        }
    }

    /**
     * Wraps only non-null values that are not already instances of the needed type. Interfaces are
     * proxied directly. An array whose interface component type differs is copied element by
     * element into a new array of the needed component type: a Foo[] of length 3 becomes three
     * proxies. Null elements stay null in the new array. Any other
     * mismatch is returned unchanged.
     */
    private Object proxyIfneeded(Class neededInterface, Object actualInstance) {

        if ((null != actualInstance) && (!neededInterface.isInstance(actualInstance))) {
            if (neededInterface.isInterface()) {
                return newInstance(actualInstance, new Class[] { neededInterface });
            } else if (neededInterface.isArray()) {
                // Created a proxied array for the interface component type
                final Class componentType = neededInterface.getComponentType();
                if ((componentType.isInterface())
                        && (!componentType.isAssignableFrom(actualInstance.getClass().getComponentType()))) {
                    final int length = Array.getLength(actualInstance);
                    final Object array = Array.newInstance(componentType, length);
                    for (int i = 0; i < length; i++) {
                        final Object element = Array.get(actualInstance, i);
                        if (null != element) {
                            Array.set(array, i, newInstance(element, new Class[] { componentType }));
                        }
                    }
                    return array;
                }
            }
        }

        return actualInstance;
    }

    /**
     * Checks the object's runtime class; the object must be non-null.
     */
    public static boolean implementsInterfaceNames(final Object object, final Class[] interfaceTypes) {
        return implementsInterfaceNames(object.getClass(), interfaceTypes);
    }

    /**
     * Simple helper to check if a given object implements one or more interfaces by name as opposed to by class in order
     * to protect against classes which have been loaded and instantiated by multiple classloaders.
     * <p/>
     * This is useful in cases where a particular dynamic proxy has been instantiated in a given object's classloader -
     * or in the system's classloader - but where Class.isAssignable(....) will fail because the class used in the
     * instantiator is a distinct but congruent class to the one to check assignability against.
     * 
     * @param objectClass See above.
     * @param interfaces See above...
     * @return is _all_ interfaces are implemented
     * @throws IllegalArgumentException if any of the interfaces are not an interface (i.e.
     *         {@link Class}.isInterface() returns <code>false</code>)
     */
    public static boolean implementsInterfaceNames(final Class objectClass, final Class[] interfaces) {
        // Returns true only when every name is present. Entries after the first missing name are
        // not checked for isInterface.
        if ((null == objectClass) || (null == interfaces) || (interfaces.length == 0)) {
            throw new IllegalArgumentException("Illegal arguments: implementsInterfaceNames(" + objectClass
                    + ", " + interfaces + ")");
        }
        final Set implementedInterfaceNames = getImplementedInterfaceNames(objectClass);
        for (int i = 0; i < interfaces.length; i++) {
            final Class interfaceClass = interfaces[i];
            if (!interfaceClass.isInterface()) {
                throw new IllegalArgumentException(interfaceClass.getName() + " is not an interface");
            }
            if (!implementedInterfaceNames.contains(interfaceClass.getName())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns, in input order, the interfaces whose names the class implements. If none match, the
     * result is a zero-length array, never null. Null or empty input throws.
     */
    public static Class[] anyImplementedInterfaces(final Class objectClass, final Class[] interfaces) {
        if ((null == objectClass) || (null == interfaces) || (interfaces.length == 0)) {
            throw new IllegalArgumentException("Illegal arguments: anyImplementedInterfaces(" + objectClass
                    + ", " + interfaces + ")");
        }
        final Set implementedInterfaceNames = getImplementedInterfaceNames(objectClass);
        final List resultList = new ArrayList();
        for (int i = 0; i < interfaces.length; i++) {
            final Class interfaceClass = interfaces[i];
            if (!interfaceClass.isInterface()) {
                throw new IllegalArgumentException(interfaceClass.getName() + " is not an interface");
            }
            if (implementedInterfaceNames.contains(interfaceClass.getName())) {
                resultList.add(interfaceClass);
            }
        }
        return (Class[]) resultList.toArray(new Class[resultList.size()]);
    }

    /**
     * Walks every superclass and, recursively, every super-interface. It collects names so that
     * congruent interfaces from different loaders match.
     */
    private static Set getImplementedInterfaceNames(final Class objectClass) {
        final Set implementedInterfaceNames = new HashSet();
        // List.class.getName, Collection.class.getName...
        for (Class clazz = objectClass; clazz != null; clazz = clazz.getSuperclass()) {
            final Class[] objectInterfaces = clazz.getInterfaces();
            for (int i = 0; i < objectInterfaces.length; i++) {
                addImplementedInterfaces(implementedInterfaceNames, objectInterfaces[i]);
            }
        }

        return implementedInterfaceNames;
    }

    private static void addImplementedInterfaces(final Set implementedInterfaceNames,
            final Class interfaceClass) {
        implementedInterfaceNames.add(interfaceClass.getName());
        final Class[] objectInterfaces = interfaceClass.getInterfaces();
        for (int i = 0; i < objectInterfaces.length; i++) {
            addImplementedInterfaces(implementedInterfaceNames, objectInterfaces[i]);
        }
    }

    /**
     * Return the fully implemented list of methods of the interfaces that are being supported by the class and it's
     * superclasses.
     * 
     * @param realClass The real object class we wish to find the methods for.
     * @return All the methods possible for the object in all it's superclasses and interfaces.
     */
    private static Method[] getImplementedInterfaceMethods(Class realClass) {
        // A Set keeps a method reached through several interfaces or superclasses only once.
        Set realMethods = new HashSet();

        for (Class clazz = realClass; clazz != null; clazz = clazz.getSuperclass()) {
            Class[] realInterfaces = clazz.getInterfaces();
            for (int i = 0; i < realInterfaces.length; i++) {
                Class realInterface = realInterfaces[i];
                addImplementedInterfaceMethods(realMethods, realInterface);
            }
        }

        Method[] clazzMethods = realClass.getMethods();
        for (int i = 0; i < clazzMethods.length; i++) {
            Method clazzMethod = clazzMethods[i];
            // Methods declared by non-public classes are left out, because reflective calls on
            // them fail with IllegalAccessException outside their package. Such a method stays
            // reachable through a public interface collected above.
            if (Modifier.isPublic(clazzMethod.getDeclaringClass().getModifiers())) {
                realMethods.add(clazzMethod);
            }
        }

        return (Method[]) realMethods.toArray(new Method[realMethods.size()]);
    }

    /**
     * Return all the methods possible from the given interface class.
     * 
     * @param real The set of real methods we are building up.
     * @param realInterface The interface we wish to get methods for.
     */
    private static void addImplementedInterfaceMethods(Set real, Class realInterface) {
        // Non-public interfaces contribute no methods, but their super-interfaces are still
        // walked.
        if (Modifier.isPublic(realInterface.getModifiers())) {
            Method[] clazzMethods = realInterface.getMethods();
            for (int j = 0; j < clazzMethods.length; j++) {
                real.add(clazzMethods[j]);
            }
        }

        Class[] interfaces = realInterface.getInterfaces();
        for (int i = 0; i < interfaces.length; i++) {
            Class anInterface = interfaces[i];
            addImplementedInterfaceMethods(real, anInterface);
        }
    }

    // ========================================

    /**
     * Comparator for method signatures. Compares the name, return type name and parameter type names of the two
     * methods; thrown exceptions are ignored. Returns 0 for equivalent methods and -1 otherwise.
     * 
     */
    private static class MethodComparator implements Comparator {

        static final MethodComparator INSTANCE = new MethodComparator();

        /**
         * Only equality is meaningful here. It never returns a positive value, so it is not a
         * valid ordering and must not be used for sorting. Types are compared by name, so
         * signatures whose types come from different loaders match. Declaring class and thrown
         * exceptions are ignored.
         */
        public int compare(Object o1, Object o2) {
            if (o1 == o2) {
                return 0;
            }

            if ((o1 instanceof Method) && (o2 instanceof Method)) {
                Method signature1 = (Method) o1;
                Method signature2 = (Method) o2;
                if (signature1.getName().equals(signature2.getName())
                        && signature1.getReturnType().getName().equals(signature2.getReturnType().getName())) {

                    Class[] param1 = signature1.getParameterTypes();
                    Class[] param2 = signature2.getParameterTypes();

                    if (param1.length == param2.length) {
                        for (int i = 0; i < param1.length; i++) {
                            if (!param1[i].getName().equals(param2[i].getName())) {
                                return -1;
                            }
                        }
                        return 0;
                    }
                }
            }

            return -1;
        }
    }
}
