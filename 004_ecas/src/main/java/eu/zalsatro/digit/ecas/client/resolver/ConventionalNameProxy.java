/*
 * Builds JDK dynamic proxies that let a target be called through interfaces it implements only by
 * name, such as same-named interfaces loaded by another class loader. Construction maps each
 * interface method to a target method with the same name, return type name and parameter type
 * names. Each call looks that mapping up, re-wraps arguments and results that are not instances of
 * the expected interface (or interface array), and invokes the target under a chosen thread
 * context class loader. Static helpers pick a direct or proxied instance, detect proxies and
 * unwrap them, and cache a few Class objects on first use.
 */
package eu.zalsatro.digit.ecas.client.resolver;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;
import eu.zalsatro.digit.ecas.util.ArraysUtil;

import java.lang.ref.WeakReference;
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
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Dynamic Proxy that maps interface methods onto equivalently named methods of the target and re-wraps
 * arguments and returned Objects that are not <tt>instanceof</tt> the interface class the proxied method expects.
 */
public final class ConventionalNameProxy implements InvocationHandler
{
    /**
     * Used for fatal logging when unwrapping a proxy fails and for error logging of unexpected
     * failures inside invoke.
     */
    private static final Logger LOG =
            LoggerFactory.getInstance().getLogger(ConventionalNameProxy.class);
    /**
     * Holds the class loader to set as thread context loader around each target call. Because the
     * reference is weak, the proxy does not keep that loader reachable; once it is cleared, calls
     * run under whatever context loader the thread already has.
     */
    private final WeakReference contextClassLoaderRef;
    /**
     * Receives every mapped call and every java.lang.Object method call; it is also what
     * getProxiedObject hands back.
     */
    private final Object target;
    /**
     * Keys are the interface Methods the proxy receives and values are the equivalent target
     * Methods; filled once in the constructor and only read afterwards.
     */
    private final Map methodMapping;

    /**
     * Called reflectively by the static getProxiedObject, by name, so it still works when the
     * handler's class comes from another loader.
     */
    public
    Object getProxiedObject()
    {
        return(this.target);
    }

    /**
     * Fails with IllegalArgumentException from findEquivalentMethod if any method of any given
     * interface has no equivalent on the target, so an incomplete target never yields a proxy.
     */
    private
    ConventionalNameProxy(WeakReference contextClassLoaderRef, Object target, Class[] interfaces)
    {
        this.contextClassLoaderRef = contextClassLoaderRef;
        this.target = target;
        Class targetClass = target.getClass();

        // The candidate set spans the target's whole interface hierarchy plus its public methods,
        // so a match can come from any of them.
        Method[] targetMethods = getImplementedInterfaceMethods(targetClass);

        this.methodMapping = new HashMap();

        for (int i = 0; i < interfaces.length; i++)
        {
            Method[] sourceMethods = interfaces[i].getMethods();

            for (int j = 0; j < sourceMethods.length; j++)
            {
                // getMethods on an interface includes inherited interface methods, so calls
                // through superinterface methods also find a mapping.
                this.methodMapping.put(sourceMethods[j], findEquivalentMethod(targetMethods, sourceMethods[j]));
            }
        }
    }

    /**
     * Linear scan that returns the first candidate the comparator rates 0; the candidates come
     * from a HashSet, so when several are equivalent, which one is returned is not fixed, and any
     * of them can be invoked on the target.
     */
    private Method
    findEquivalentMethod(Method[] targetMethods, Method sourceMethod)
    {
        for (int i = 0; i < targetMethods.length; i++)
        {
            if (MethodComparator.INSTANCE.compare(targetMethods[i], sourceMethod) == 0)
            {
                return(targetMethods[i]);
            }
        }

        // The message lists every candidate, which shows which signature names failed to line up.
        throw new IllegalArgumentException(new StringBuffer("No equivalent method: " )
                .append(sourceMethod)
                .append(" in ")
                .append(Arrays.asList(targetMethods))
                .toString());
    }

    /**
     * Captures the calling thread's context loader now, so later calls through the proxy run under
     * it even from other threads.
     */
    public static
    Object newInstance(Object target, Class[] interfaces)
    {
        return(newInstance(Thread.currentThread().getContextClassLoader(), target, interfaces));
    }

    public static
    Object newInstance(ClassLoader contextClassLoader, Object target, Class[] interfaces)
    {
        return(newInstance(new WeakReference(contextClassLoader), target, interfaces));
    }

    /**
     * Cached DynamicProxy Class from this class's own loader; only its name is used, to look up
     * the same-named interface in other loaders.
     */
    private static
    Class dynamicProxyClass;

    /**
     * The proxy class is defined in the loader of interfaces[0], so the array must be non-empty
     * and every interface must be visible from that loader, as Proxy.newProxyInstance requires.
     */
    private static
    Object newInstance(WeakReference contextClassLoaderRef, Object target, Class[] interfaces)
    {
        ClassLoader callerClassLoader = interfaces[0].getClassLoader();
        Class[] allInterfaces = interfaces;

        try
        {
            // Resolves DynamicProxy by name in the caller's loader, so the extra interface the
            // proxy carries is the one that loader's code can see and call.
            Class callerDynamicProxyClass =
                    Class.forName(((dynamicProxyClass == null)
                                        ?
                                        (dynamicProxyClass = loadClassByName("eu.zalsatro.digit.ecas.client.resolver.DynamicProxy"))
                                        :
                                        dynamicProxyClass).getName(),
                                                true,
                                                callerClassLoader);
            // Appends the marker interface after the requested ones, keeping interfaces[0] first;
            // when the caller's loader cannot find it, the catch below leaves the proxy with only
            // the requested interfaces.
            allInterfaces = new Class[interfaces.length + 1];
            System.arraycopy(interfaces, 0, allInterfaces, 0, interfaces.length);
            allInterfaces[interfaces.length] = callerDynamicProxyClass;
        }
        catch (ClassNotFoundException cnfe)
        {
        }

        // The handler gets the original interfaces only, so DynamicProxy methods are absent from
        // methodMapping; invoke answers getProxiedObject before consulting the mapping.
        return(Proxy.newProxyInstance(callerClassLoader,
                                      allInterfaces,
                                      new ConventionalNameProxy(contextClassLoaderRef, target, interfaces)));
    }

    /**
     * Uses the calling thread's current context loader as the loader to force during proxied
     * calls.
     */
    public static
    Object newDirectOrProxiedInstance(String className,
                                      ClassLoader instanceClassLoader,
                                      Class[] oneFromTheseInterfaceClassesByPreferredOrder,
                                      Class[] anyFromTheseMixinInterfaceClasses)
            throws InstantiationException, IllegalAccessException, ClassNotFoundException
    {
        return(newDirectOrProxiedInstance(Thread.currentThread().getContextClassLoader(),
                                          className,
                                          instanceClassLoader,
                                          oneFromTheseInterfaceClassesByPreferredOrder,
                                          anyFromTheseMixinInterfaceClasses));
    }

    /**
     * Instantiates the class through its no-argument constructor, then walks the preferred
     * interfaces in order and stops at the first one whose name the class implements. Example:
     * preferred {A, B}, class implements a copy of B from another loader: A fails the name test, B
     * passes but is not assignable, so a proxy exposing this B is returned.
     */
    public static
    Object newDirectOrProxiedInstance(ClassLoader contextClassLoader,
                                      String className,
                                      ClassLoader instanceClassLoader,
                                      Class[] oneFromTheseInterfaceClassesByPreferredOrder,
                                      Class[] anyFromTheseMixinInterfaceClasses)
            throws InstantiationException, IllegalAccessException, ClassNotFoundException
    {
        try
        {
            // Initializes the class in instanceClassLoader; a ClassNotFoundException here goes to
            // the fallback below.
            Class retrievedClass = Class.forName(className, true, instanceClassLoader);

            // The instance is created before any interface check, so its constructor runs even
            // when the method ends by throwing IllegalArgumentException.
            Object instance = retrievedClass.newInstance();

            for (int i = 0; i < oneFromTheseInterfaceClassesByPreferredOrder.length; i++)
            {
                Class interfaceClass = oneFromTheseInterfaceClassesByPreferredOrder[i];

                // Name-based test, so an interface loaded by a different loader still counts as
                // implemented.
                if (implementsInterfaceNames(retrievedClass, new Class[] { interfaceClass }))
                {
                    // Assignable means the very same Class object is implemented, so no wrapping
                    // is needed and the raw instance is returned.
                    if (interfaceClass.isAssignableFrom(retrievedClass))
                    {
                        return(instance);
                    }
                    else
                    {
                        // anyImplementedInterfaces throws IllegalArgumentException for a null or
                        // empty array, so callers must pass at least one mixin interface to reach
                        // a proxy.
                        Class[] mixins = anyImplementedInterfaces(retrievedClass, anyFromTheseMixinInterfaceClasses);

                        Class[] interfacesToProxy;

                        if (mixins.length > 0)
                        {
                            // The required interface goes first so it becomes interfaces[0] and
                            // decides the loader the proxy class is defined in.
                            interfacesToProxy = new Class[mixins.length + 1];
                            interfacesToProxy[0] = interfaceClass;
                            System.arraycopy(mixins, 0, interfacesToProxy, 1, mixins.length);
                        }
                        else
                        {
                            interfacesToProxy = new Class[] { interfaceClass };
                        }

                        // Mixin methods are mapped too, so the proxy can be used through any mixin
                        // the class also implements by name.
                        return(newInstance(contextClassLoader, instance, interfacesToProxy));
                    }
                }
            }
        }
        catch (ClassNotFoundException cnfe)
        {
            // fall back to the default class loader when a different one was requested
            if (ConventionalNameProxy.class.getClassLoader() != instanceClassLoader)
            {
                // Retries through this class's own defining loader and returns the raw instance
                // with no interface check or proxying.
                return(Class.forName(className).newInstance());
            }

            // When instanceClassLoader already is this class's loader there is nothing else to
            // try, so the original exception propagates.
            throw(cnfe);
        }

        // Reached when no preferred interface matched by name; the message names only the last
        // preferred interface, and with an empty preferred array that index is -1, so an
        // ArrayIndexOutOfBoundsException is thrown instead.
        throw(new IllegalArgumentException(new StringBuffer(className)
                                                .append(" does not implement ")
                                                .append("the required interface (")
                                                .append(oneFromTheseInterfaceClassesByPreferredOrder
                                                                [oneFromTheseInterfaceClassesByPreferredOrder.length - 1].getName())
                                                .append(")")
                                                .toString()));
    }

    /**
     * Cached ConventionalNameProxy Class from this class's own loader; only its name is compared.
     */
    private static
    Class conventionalNameProxyClass;

    /**
     * True only for a JDK proxy whose handler's class has this class's name, so handlers defined
     * by other loaders also count; a null argument throws NullPointerException from getClass.
     */
    public static
    boolean isProxy(Object proxy)
    {
        return(Proxy.isProxyClass(proxy.getClass())
                &&
                ((conventionalNameProxyClass == null)
                        ?
                        (conventionalNameProxyClass = loadClassByName("eu.zalsatro.digit.ecas.client.resolver.ConventionalNameProxy"))
                        :
                        conventionalNameProxyClass).getName().equals(Proxy.getInvocationHandler(proxy).getClass().getName()));
    }

    /**
     * For an object that is not a proxy, Proxy.getInvocationHandler throws
     * IllegalArgumentException. The handler is then called reflectively because it may be a
     * same-named class from another loader, and casting it to this class would then throw
     * ClassCastException.
     */
    public static
    Object getProxiedObject(Object proxy)
    {
        try
        {
            InvocationHandler invocationHandler = Proxy.getInvocationHandler(proxy);

            if (!((conventionalNameProxyClass == null)
                        ?
                        (conventionalNameProxyClass = loadClassByName("eu.zalsatro.digit.ecas.client.resolver.ConventionalNameProxy"))
                        :
                        conventionalNameProxyClass).getName().equals(invocationHandler.getClass().getName()))
            {
                throw(new IllegalArgumentException("not a ConventionalNameProxy invocationHandler"));
            }

            Method getProxiedObjectMethod =
                    invocationHandler.getClass().getMethod("getProxiedObject", ArraysUtil.EMPTY_CLASS_ARRAY);

            return(getProxiedObjectMethod.invoke(invocationHandler, ArraysUtil.EMPTY_OBJECT_ARRAY));
        }
        catch (NoSuchMethodException nsme)
        {
            // Each reflective failure is logged as fatal and turned into an IllegalStateException
            // carrying its text.
            LOG.fatal(nsme.toString(), nsme);

            throw(new IllegalStateException(nsme.toString()));
        }
        catch (IllegalAccessException iae)
        {
            LOG.fatal(iae.toString(), iae);

            throw(new IllegalStateException(iae.toString()));
        }
        catch (InvocationTargetException ite)
        {
            // The exception thrown inside getProxiedObject itself is unwrapped, logged and
            // reported as an IllegalStateException with its text.
            Throwable targetException = ite.getTargetException();
            LOG.fatal(targetException.toString(), targetException);

            throw(new IllegalStateException(targetException.toString()));
        }
    }

    /**
     * Compares the declaring interface by name, so the getProxiedObject of any loader's
     * DynamicProxy copy is recognized, while a same-named method on another interface goes through
     * the mapping instead.
     */
    private
    boolean isGetProxiedObject(Method method)
    {
        return("getProxiedObject".equals(method.getName())
                &&
                method.getDeclaringClass().getName()
                        .equals(((dynamicProxyClass == null)
                                        ?
                                        (dynamicProxyClass = loadClassByName("eu.zalsatro.digit.ecas.client.resolver.DynamicProxy"))
                                        :
                                        dynamicProxyClass).getName()));
    }

    /**
     * Cached java.lang.Object Class, used to spot the Object methods that Proxy routes to the
     * handler.
     */
    private static
    Class objectClass;

    /**
     * Order matters: the DynamicProxy getProxiedObject is not in methodMapping, so it is answered
     * first; then mapped methods, then Object methods, else IllegalArgumentException.
     */
    public
    Object invoke(Object proxy, Method method, Object[] args)
            throws Throwable
    {
        if (isGetProxiedObject(method))
        {
            return(this.target);
        }

        try
        {
            // Proxy passes the interface Method the caller used, which is exactly the key the
            // constructor stored.
            Method targetMethod = (Method)this.methodMapping.get(method);

            Object result;

            if (null != targetMethod)
            {
                Class[] parameterTypes = targetMethod.getParameterTypes();

                // Arguments are re-wrapped in place in the array Proxy passed; for a no-argument
                // method args may be null, but there are then no parameters, so the loop never
                // touches it.
                for (int i = 0; i < parameterTypes.length; i++)
                {
                    // Each argument is checked against the target method's parameter type, so an
                    // object implementing the caller's copy of an interface is wrapped into the
                    // target's copy.
                    args[i] = proxyIfneeded(parameterTypes[i], args[i]);
                }

                result = invokeUnderContext(this.target, targetMethod, args);

                // The result is checked against the interface method's return type, so the caller
                // gets its own copy of the interface, not the target's.
                result = proxyIfneeded(method.getReturnType(), result);
            }
            else if (method.getDeclaringClass() == ((objectClass == null)
                                                            ?
                                                            (objectClass = loadClassByName("java.lang.Object"))
                                                            :
                                                            objectClass))
            {
                // equals, hashCode and toString reach the handler with Object's Method; they are
                // forwarded as they are, without re-wrapping, so hashCode and toString reflect the
                // target.
                result = invokeUnderContext(this.target, method, args);
            }
            else
            {
                // Any other unmapped method means the proxy exposes an interface the handler was
                // not built for.
                throw(new IllegalArgumentException(new StringBuffer("unkown method: ")
                                                        .append(method)
                                                        .append(" - known methods are: ")
                                                        .append(this.methodMapping.keySet())
                                                        .toString()));
            }

            return(result);
        }
        catch (InvocationTargetException ite)
        {
            // Unwrapping makes the proxy's caller see the target's own exception rather than the
            // reflection wrapper.
            throw(ite.getTargetException());
        }
        catch (Exception ex)
        {
            // Anything else is logged at error level and rethrown unchanged; per Proxy rules, a
            // checked exception the interface method does not declare reaches the caller as
            // UndeclaredThrowableException.
            String message =
                    new StringBuffer("unexpected invocation exception in proxy: ")
                    .append(ex)
                    .toString();

            if (LOG.isErrorEnabled())
            {
                LOG.error(message, ex);
            }

            throw(ex);
        }
    }

    /**
     * Switches the thread's context loader only while the reflective call runs and only when the
     * forced loader is still reachable and differs from the current one; the finally block
     * restores the previous loader even when the call throws.
     */
    private
    Object invokeUnderContext(Object obj, Method method, Object[] args)
            throws IllegalAccessException, InvocationTargetException
    {
        // Kept outside the try so the finally block knows whether and what to restore.
        ClassLoader pushedClassLoader = null;
        boolean pushed = false;

        ClassLoader forcedContextClassLoader = (ClassLoader)this.contextClassLoaderRef.get();

        if (null != forcedContextClassLoader)
        {
            ClassLoader contextClassLoader;
            if (forcedContextClassLoader != (contextClassLoader = Thread.currentThread().getContextClassLoader()))
            {
                pushedClassLoader = contextClassLoader;
                pushed = true;
            }
        }

        try
        {
            if (pushed)
            {
                Thread.currentThread().setContextClassLoader(forcedContextClassLoader);
            }

            return(method.invoke(obj, args));
        }
        finally
        {
            if (pushed)
            {
                Thread.currentThread().setContextClassLoader(pushedClassLoader);
            }
        }
    }

    /**
     * Returns the needed interface first, then every interface of the instance that the needed
     * interface's loader can load by name. The LinkedHashSet keeps that order, so the needed
     * interface stays at index 0 and decides the proxy's loader, and duplicates collapse. Example:
     * needed X from loader A, instance implements X and Y from loader B, A can load both: result
     * is {X, Y} as loaded by A.
     */
    private
    Class[] getAllProxyInterfaces(Class neededInterface, Object actualInstance)
    {
        Set neededInterfaces = new LinkedHashSet();

        neededInterfaces.add(neededInterface);

        if (null != actualInstance)
        {
            ClassLoader neededClassLoader = neededInterface.getClassLoader();

            Set implementedInterfaces = getImplementedInterfaces(actualInstance.getClass());


            for (Iterator i = implementedInterfaces.iterator(); i.hasNext();)
            {
                Class nextInterface = (Class)i.next();
                try
                {
                    // Looks up the same name in the needed loader; interfaces that loader cannot
                    // see are skipped by the catch below and simply not exposed.
                    Class neededNextInterface = neededClassLoader.loadClass(nextInterface.getName());
                    neededInterfaces.add(neededNextInterface);
                }
                catch (ClassNotFoundException notFound)
                {
                }
            }
        }

        return(
                (Class[])
                        neededInterfaces.toArray(new Class[neededInterfaces.size()]));
    }


    /**
     * Leaves null, instances already of the needed type, and values of non-interface, non-array
     * types unchanged. Non-matching values of an interface type are wrapped in a new proxy that
     * shares this proxy's context loader reference. Arrays of an interface type whose element type
     * does not match are rebuilt element by element.
     */
    private
    Object proxyIfneeded(Class neededInterface, Object actualInstance)
    {
        if ((null != actualInstance)
                &&
                !neededInterface.isInstance(actualInstance))
        {
            if (neededInterface.isInterface())
            {
                Class[] allProxyInterfaces = getAllProxyInterfaces(neededInterface, actualInstance);

                return(newInstance(this.contextClassLoaderRef, actualInstance, allProxyInterfaces));
            }
            else if (neededInterface.isArray())
            {
                Class componentType = neededInterface.getComponentType();

                // The copy is only made when the actual array's element type is not already
                // assignable to the needed element type.
                if (componentType.isInterface()
                        &&
                        !componentType.isAssignableFrom(actualInstance.getClass().getComponentType()))
                {
                    // Example: needed Foo[] from loader A, actual Foo[] from loader B holding {x,
                    // null, y}: the result is a new A Foo[] holding {proxy of x, null, proxy of
                    // y}.
                    int length = Array.getLength(actualInstance);
                    Object array = Array.newInstance(componentType, length);
                    for (int i = 0; i < length; i++)
                    {
                        Object actualComponent = Array.get(actualInstance, i);

                        // The new interface array starts filled with null, so skipping null
                        // elements keeps them null.
                        if (null == actualComponent)
                        {
                            continue;
                        }

                        Class[] allProxyInterfaces = getAllProxyInterfaces(componentType, actualComponent);

                        Array.set(array, i,
                                  newInstance(this.contextClassLoaderRef, actualComponent, allProxyInterfaces));
                    }

                    return(array);
                }
            }
        }

        return(actualInstance);
    }

    /**
     * Delegates with the object's runtime class, so a null object throws NullPointerException
     * here.
     */
    public static
    boolean implementsInterfaceNames(Object object, Class[] interfaces)
    {
        return(implementsInterfaceNames(object.getClass(), interfaces));
    }

    /**
     * Entries are checked in order and the method returns false at the first missing name, so a
     * non-interface entry after that point is not reported. Example: class implements p.A only;
     * {p.A} gives true and {p.A, p.B} gives false.
     */
    public static
    boolean implementsInterfaceNames(Class aClass, Class[] interfaces)
    {
        if ((null == aClass) || (null == interfaces) || (interfaces.length == 0))
        {
            throw(new IllegalArgumentException(new StringBuffer("Illegal arguments: implementsInterfaceNames(")
                    .append(aClass)
                    .append(", ")
                    .append(interfaces)
                    .append(")")
                    .toString()));
        }

        Set implementedInterfaces = getImplementedInterfaceNames(aClass);

        for (int i = 0; i < interfaces.length; i++)
        {
            Class anInterface = interfaces[i];

            if (!anInterface.isInterface())
            {
                throw(new IllegalArgumentException(new StringBuffer(anInterface.getName())
                        .append(" is not an interface")
                        .toString()));
            }

            if (!implementedInterfaces.contains(anInterface.getName()))
            {
                return(false);
            }
        }

        return(true);
    }

    /**
     * Unlike implementsInterfaceNames, it checks every entry and returns the matching ones in
     * input order; an empty result is possible.
     */
    public static
    Class[] anyImplementedInterfaces(Class aClass, Class[] interfaces)
    {
        if ((null == aClass) || (null == interfaces) || (interfaces.length == 0))
        {
            throw(new IllegalArgumentException(new StringBuffer("Illegal arguments: anyImplementedInterfaces(")
                    .append(aClass)
                    .append(", ")
                    .append(interfaces)
                    .append(")")
                    .toString()));
        }

        Set implementedInterfaces = getImplementedInterfaceNames(aClass);

        List resultList = new ArrayList();

        for (int i = 0; i < interfaces.length; i++)
        {
            Class anInterface = interfaces[i];

            if (!anInterface.isInterface())
            {
                throw(new IllegalArgumentException(new StringBuffer(anInterface.getName())
                        .append(" is not an interface")
                        .toString()));
            }

            if (implementedInterfaces.contains(anInterface.getName()))
            {
                resultList.add(anInterface);
            }
        }

        return((Class[])resultList.toArray(new Class[resultList.size()]));
    }

    /**
     * Walks the superclass chain and, through addImplementedInterfaceNames, every superinterface.
     * When aClass is itself an interface, its own name is not added, only those of its
     * superinterfaces.
     */
    private static
    Set getImplementedInterfaceNames(Class aClass)
    {
        Set implementedInterfaceNames = new HashSet();

        for (Class superClass = aClass; superClass != null; superClass = superClass.getSuperclass())
        {
            Class[] superInterfaces = superClass.getInterfaces();

            for (int i = 0; i < superInterfaces.length; i++)
            {
                addImplementedInterfaceNames(implementedInterfaceNames, superInterfaces[i]);
            }
        }

        return(implementedInterfaceNames);
    }

    private static
    void addImplementedInterfaceNames(Set implementedInterfaceNames, Class interfaceClass)
    {
        implementedInterfaceNames.add(interfaceClass.getName());

        Class[] interfaces = interfaceClass.getInterfaces();

        for (int i = 0; i < interfaces.length; i++)
        {
            addImplementedInterfaceNames(implementedInterfaceNames, interfaces[i]);
        }
    }

    /**
     * Collects Class objects rather than names; unlike the name variant it includes aClass itself
     * when aClass is an interface, since only that first step of the loop can be an interface.
     */
    public static
    Set getImplementedInterfaces(Class aClass)
    {
        Set implementedInterfaces = new HashSet();

        for (Class superClass = aClass; superClass != null; superClass = superClass.getSuperclass())
        {
            if (superClass.isInterface())
            {
                implementedInterfaces.add(superClass);
            }

            Class[] superInterfaces = superClass.getInterfaces();

            for (int i = 0; i < superInterfaces.length; i++)
            {
                addImplementedInterfaces(implementedInterfaces, superInterfaces[i]);
            }
        }

        return(implementedInterfaces);
    }

    private static
    void addImplementedInterfaces(Set implementedInterfaces, Class interfaceClass)
    {
        implementedInterfaces.add(interfaceClass);

        Class[] interfaces = interfaceClass.getInterfaces();

        for (int i = 0; i < interfaces.length; i++)
        {
            addImplementedInterfaces(implementedInterfaces, interfaces[i]);
        }
    }

    /**
     * Collects the methods of every public interface in the class's hierarchy plus the class's
     * public methods whose declaring class is public. Methods declared in a non-public class are
     * left out because Method.invoke from this package cannot reach members of a non-public class
     * in another package; the public interface Method for the same call remains a candidate.
     */
    private static
    Method[] getImplementedInterfaceMethods(Class aClass)
    {
        Set implementedMethods = new HashSet();

        for (Class superClass = aClass; superClass != null; superClass = superClass.getSuperclass())
        {
            Class[] superInterfaces = superClass.getInterfaces();

            for (int i = 0; i < superInterfaces.length; i++)
            {
                Class anInterface = superInterfaces[i];
                addImplementedInterfaceMethods(implementedMethods, anInterface);
            }
        }

        Method[] methods = aClass.getMethods();

        for (int i = 0; i < methods.length; i++)
        {
            Method method = methods[i];

            if (Modifier.isPublic(method.getDeclaringClass().getModifiers()))
            {
                implementedMethods.add(method);
            }
        }

        return((Method[])implementedMethods.toArray(new Method[implementedMethods.size()]));
    }

    private static
    void addImplementedInterfaceMethods(Set implementedMethods, Class interfaceClass)
    {
        // A non-public interface contributes no methods, but its superinterfaces are still visited
        // below, so public ones higher up are found.
        if (Modifier.isPublic(interfaceClass.getModifiers()))
        {
            Method[] methods = interfaceClass.getMethods();

            for (int j = 0; j < methods.length; j++)
            {
                implementedMethods.add(methods[j]);
            }
        }

        Class[] interfaces = interfaceClass.getInterfaces();

        for (int i = 0; i < interfaces.length; i++)
        {
            Class anInterface = interfaces[i];
            addImplementedInterfaceMethods(implementedMethods, anInterface);
        }
    }

    /**
     * Rates two Methods equivalent when names, return type names and parameter type names all
     * match, so types from different class loaders line up. It is not a real ordering: every
     * mismatch gives -1 in both directions, so only a 0 result carries meaning, as
     * findEquivalentMethod uses it.
     */
    private static
    class MethodComparator

            implements Comparator
    {
        /**
         * Holds no state, so one shared instance serves all comparisons.
         */
        static final
        MethodComparator INSTANCE = new MethodComparator();

        public int
        compare(Object method1, Object method2)
        {
            if (method1 == method2)
            {
                return(0);
            }

            if ((method1 instanceof Method) && (method2 instanceof Method))
            {
                Method methodA = (Method)method1;
                Method methodB = (Method)method2;

                // Example: foo(Bar) returning Baz, with Bar and Baz loaded by two different
                // loaders, compares equal because only names are checked.
                if (methodA.getName().equals(methodB.getName())
                    &&
                    methodA.getReturnType().getName().equals(methodB.getReturnType().getName()))
                {
                    Class[] params1 = methodA.getParameterTypes();
                    Class[] params2 = methodB.getParameterTypes();

                    // Different parameter counts fall through to the final -1.
                    if (params1.length == params2.length)
                    {
                        for (int i = 0; i < params1.length; i++)
                        {
                            if (!params1[i].getName().equals(params2[i].getName()))
                            {
                                return(-1); // failed param equivalence

                            }
                        }

                        return(0); // passed all tests, are equivalent

                    }
                }
            }

            return(-1); // failed
        }
    }

    /**
     * The one-argument Class.forName resolves through this class's own defining loader; a missing
     * class becomes a NoClassDefFoundError, an Error that the reflection catch blocks above do not
     * intercept.
     */
    static
    Class loadClassByName(String className)
    {
        try
        {
            return(Class.forName(className));
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
