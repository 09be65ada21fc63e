package eu.zalsatro.digit.ecas.client.resolver.context;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletContext;

/**
 * A Dynamic Proxy interface to the pseudo container ServletContext. This proxy will introspect the object and pass
 * through all the interfaces that the object reflectively implements.
 *
 */
public final class ServletContextProxy
{
    /**
     * The handler holds only the weak reference, so a live proxy does not keep the context from
     * being collected.
     */
    private static final class ServletContextInvocationHandler implements InvocationHandler
    {
        private final ServletContextReference servletContextReference;

        private ServletContextInvocationHandler(ServletContextReference servletContextReference)
        {
            this.servletContextReference = servletContextReference;
        }

        /**
         * @see InvocationHandler#invoke(Object, Method, Object[])
         */
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
        {
            // The context is re-read on every call. Once it has been collected or its reference
            // removed, every proxied method fails with IllegalStateException.
            ServletContext servletContext = servletContextReference.getServletContext();

            if (null == servletContext)
            {
                throw new IllegalStateException("The ServletContext has already been Garbage Collected");
            }

            try
            {
                return method.invoke(servletContext, args);
            }
            catch (InvocationTargetException ite)
            {
                // The reflection wrapper is unwrapped so callers see the exception the context
                // itself threw. A checked exception the proxied method does not declare reaches
                // the caller as UndeclaredThrowableException.
                throw ite.getTargetException();
            }
        }
    }

    /**
     * A convenience method to recursively add superClass interfaces to the List of interfaces to be passed to the
     * InvocationHandler.
     *
     * @param implementedInterfaces The Set of interfaces being built up.
     * @param interfaceClass        The interface to add along with its super interfaces.
     */
    private static void addImplementedInterfaces(Set implementedInterfaces, Class interfaceClass)
    {
        // Because this is a set, an interface reachable by several paths is added only once. Proxy
        // rejects duplicate interfaces.
        implementedInterfaces.add(interfaceClass);

        Class[] interfaces = interfaceClass.getInterfaces();

        for (int i = 0; i < interfaces.length; ++i)
        {
            // Recursion collects every super-interface as well, so methods inherited through them
            // are also proxied.
            addImplementedInterfaces(implementedInterfaces, interfaces[i]);
        }
    }

    /**
     * A convenience method to retrieve a list of all declared interfaces of a class and its superClasses.
     *
     * @param aClass the Class for which to find super interfaces.
     * @return The List of all interfaces found in the Class heirarchy.
     */
    private static Set getImplementedInterfaces(Class aClass)
    {
        Set implementedInterfaces = new HashSet();

        // The walk stops after Object, whose getSuperclass is null. Interfaces declared at every
        // level of the hierarchy are collected.
        for (Class superClass = aClass; null != superClass; superClass = superClass.getSuperclass())
        {
            Class[] superInterfaces = superClass.getInterfaces();

            for (int i = 0; i < superInterfaces.length; ++i)
            {
                addImplementedInterfaces(implementedInterfaces, superInterfaces[i]);
            }
        }

        return implementedInterfaces;
    }

    /**
     * Will return a dynamic proxy implementation of the ServletContext interface with all optional interfaces passed
     * through.
     * <p/>
     * <b>Note:</b> This method requires a WeakReference to the ServletContext. If the ServletContext has already been
     * Garbage Collected then an <code>IllegalStateException</code> will be thrown.
     *
     * @param servletContextReference the reference to the pseudo container ServletContext.
     *
     * @return a dynamic proxy implementation of the ServletContext.
     */
    public static ServletContext newProxyInstance(ServletContextReference servletContextReference)
    {
        if (null == servletContextReference)
        {
            throw new IllegalArgumentException("servletContextReference cannot be null");
        }

        ServletContext servletContext = servletContextReference.getServletContext();

        // Failing here is better than building a proxy whose every call would throw.
        if (null == servletContext)
        {
            throw new IllegalStateException("The ServletContext has already been Garbage Collected");
        }

        Set implementedInterfaces = getImplementedInterfaces(servletContext.getClass());

        // ServletContext is added explicitly so the cast below always holds. The set ignores it if
        // the class already supplied it.
        implementedInterfaces.add(servletContextClass == null ? (servletContextClass = loadClass("javax.servlet.ServletContext")) : servletContextClass);

        Class[] interfaces = (Class[]) implementedInterfaces.toArray(new Class[implementedInterfaces.size()]);

        // The proxy is defined in the thread context class loader, so every collected interface
        // must be visible to that loader. Otherwise Proxy.newProxyInstance throws
        // IllegalArgumentException.
        ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
        ServletContextInvocationHandler invocationHandler = new ServletContextInvocationHandler(servletContextReference);

        return (ServletContext) Proxy.newProxyInstance(contextClassLoader, interfaces, invocationHandler);
    }

    /**
     * Will return a dynamic proxy implementation of the ServletContext interface with all optional interfaces passed
     * through.
     *
     * @param servletContext the pseudo container ServletContext.
     *
     * @return a dynamic proxy implementation of the ServletContext.
     */
    public static ServletContext newProxyInstance(ServletContext servletContext)
    {
        if (null == servletContext)
        {
            throw new IllegalArgumentException("servletContext cannot be null");
        }

        // The context is wrapped in a new weak reference. The caller must keep a strong reference
        // to the context elsewhere, or calls on the proxy fail once it is collected.
        return newProxyInstance(new ServletContextReference(servletContext));
    }

    /**
     * Private constructor as this is a Utility Class.
     */
    private ServletContextProxy() {}

    /**
     * Cached Class object for ServletContext; null until first used.
     */
    static Class servletContextClass;

    /**
     * Loads the {@linkplain Class class} with the given name at runtime.
     *
     * @param className The name of the {@linkplain Class class} to load.
     * @return the loaded {@linkplain Class class}.
     * @throws NoClassDefFoundError If the {@linkplain Class class} could not be loaded.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
