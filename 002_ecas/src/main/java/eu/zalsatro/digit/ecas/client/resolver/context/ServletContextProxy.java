/*
 * Builds dynamic proxies that stand in for a ServletContext while holding it only through a weak
 * reference, so the proxy never keeps the context reachable. newProxyInstance checks that the
 * context is still live, collects every interface implemented by the concrete context class and
 * its superclasses, adds ServletContext itself, and binds a handler to a fresh
 * ServletContextReference. Each call on the proxy goes through that handler, which re-reads the
 * weak reference and either forwards the call to the live context or throws IllegalStateException
 * once it has been collected.
 */
package eu.zalsatro.digit.ecas.client.resolver.context;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletContext;

/**
 * The ServletContextProxy is a Garbage Collection aware proxy creator that allows only
 * {@link java.lang.ref.Reference}s to the passed in ServletContext to be kept by the returned proxy.
 *
 */
public final class ServletContextProxy {

	/**
	 * Forwards every proxy call, including equals, hashCode and toString, to the context read from
	 * its reference at call time. It keeps no strong reference between calls, so collection can
	 * happen between any two calls.
	 */
	private static final class ServletContextInvocationHandler implements InvocationHandler {
		/** The reference to the ServletContext which may or may not be valid */
		private final ServletContextReference servletContextReference;

		/**
		 * Constructor
		 *
		 * @param servletContextReference the private servlet context reference to bind to
		 */
		private ServletContextInvocationHandler(final ServletContextReference servletContextReference) {
			super();

			this.servletContextReference = servletContextReference;
		}


		/**
		 * {@inheritDoc} This will invoke the same method as the one on the inherited ServletContext; with the
		 * exception of when the ServletContext ceases to exist, an IllegalStateException is thrown.
		 *
		 * @param proxy {@inheritDoc}
		 * @param method {@inheritDoc}
		 * @param args {@inheritDoc}
		 * @return {@inheritDoc}
		 * @throws Throwable {@inheritDoc}
		 */
		public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {
			final ServletContext servletContext = servletContextReference.getServletContext();

			if (null == servletContext) {
				throw new IllegalStateException("The ServletContext has already been Garbage Collected");
			}
			else {
				try {
					// args is null for methods without parameters, which Method.invoke accepts as
					// an empty argument list.
					return method.invoke(servletContext, args);
				}
				catch (InvocationTargetException ite) {
					// Rethrowing the cause lets callers see the context's own exception. No
					// ServletContext method declares InvocationTargetException, so throwing it
					// unchanged would reach callers wrapped in UndeclaredThrowableException.
					throw ite.getTargetException();
				} //end catch
			} //end if
		} //end invoke()
	} //end class ServletContextInvocationHandler

	/**
	 * This will take all implemented interfaces of the passed in interfaceClass and add them to the
	 * implementedInterfaces {@link Set}.
	 *
	 * @param implementedInterfaces the current Set of found interface implementations
	 * @param interfaceClass to scan for implemented interfaces and add them
	 */
	private static void addImplementedInterfaces(final Set implementedInterfaces, final Class interfaceClass) {
		// Adds the interface before recursing into its superinterfaces. Interfaces reached through
		// several paths are absorbed by the Set, and the recursion ends because interface
		// hierarchies cannot be cyclic.
		implementedInterfaces.add(interfaceClass);

		// scan super interfaces
		Class[] interfaces = interfaceClass.getInterfaces();

		for (int i = 0; i < interfaces.length; i++) {
			addImplementedInterfaces(implementedInterfaces, interfaces[i]);
		}
	} //end addImplementedInterfaces()

	/**
	 * This will scan throughout a Class hierarchy looking for the interfaces they implement. Super
	 * class hierarchies as well as super interface hierarchies will also be searched.
	 *
	 * @param aClass to search for in interfaces through
	 * @return {@link Set} of {@link Class}'s found to be implemented
	 */
	private static Set getImplementedInterfaces(final Class aClass) {
		Set implementedInterfaces = new HashSet();

		// Walks from the concrete class up to Object, where getSuperclass returns null. Interfaces
		// are collected at every level because getInterfaces reports only those named directly on
		// one class.
		for (Class superClass = aClass; null != superClass; superClass = superClass.getSuperclass()) {
			Class[] superInterfaces = superClass.getInterfaces();

			for (int i = 0; i < superInterfaces.length; i++) {
				addImplementedInterfaces(implementedInterfaces, superInterfaces[i]);
			} //end for
		} //end for

		return implementedInterfaces;
	} //end getImplementedInterfaces()

	/**
	 * This can be used to create a new Proxy for the passed in servletContextReference. There is a
	 * strict requirement of having an already populated {@link ServletContextReference}; otherwise, it
	 * doesn't make much sense to make a ServletContext Proxy in the first place.
	 *
	 * @param servletContextReference the ServletContextReference to create a Proxy ServletContext for
	 * @return a new Proxy ServletContext for the passed in ServletContext reference
	 * @throws IllegalArgumentException if the passed in servletContextReference is <code> null </code>.
	 * @throws IllegalStateException if the ServletContext has already been Garbage Collected.
	 */
	public static ServletContext newProxyInstance(final ServletContextReference servletContextReference) {
		if (null == servletContextReference) {
			throw new IllegalArgumentException("servletContextReference cannot be null");
		}

		final ServletContext servletContext = servletContextReference.getServletContext();

		if (null == servletContext) {
			throw new IllegalStateException("The ServletContext has already been Garbage Collected");
		} //end if

		// we have a valid ServletContext; do rest of the work
		final Set implementedInterfaces = getImplementedInterfaces(servletContext.getClass());
		// ServletContext is added explicitly, with its Class looked up once and cached in
		// servletContextClass. If the scan already found it, the Set keeps a single copy, which
		// matters because Proxy.newProxyInstance rejects a repeated interface.
		implementedInterfaces.add(servletContextClass == null ? (servletContextClass = classForName("javax.servlet.ServletContext")) : servletContextClass);

		final Class[] interfaces = (Class[]) implementedInterfaces.toArray(new Class[implementedInterfaces.size()]);
		// Every collected interface must be visible from the thread's context class loader,
		// otherwise Proxy.newProxyInstance throws IllegalArgumentException.
		final ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
		// A new reference is made rather than reusing the caller's, so a later removeReference on
		// the caller's object does not cut off this proxy. The proxy fails only once the context
		// itself is collected.
		final ServletContextReference defensiveCopyServletContextReference = new ServletContextReference(servletContext);
		final ServletContextInvocationHandler invocationHandler = new ServletContextInvocationHandler(defensiveCopyServletContextReference);

		return (ServletContext) Proxy.newProxyInstance(contextClassLoader, interfaces, invocationHandler);
	} //end newProxyInstance()

	/**
	 * This method works exactly like
	 * {@link ServletContextProxy#newProxyInstance(ServletContextReference)} with the exception that it
	 * will try to wrap the ServletContext in a {@link ServletContextReference}. The user of the
	 * returned ServletContext proxy MUST make sure the returned ServletContext object is nulled
	 * out once it is not needed anymore by the program.
	 *
	 * @param servletContext to wrap in a ServletContext proxy
	 * @return the new ServletContext proxy
	 * @throws IllegalArgumentException if <code> servletContext </code> is <code> null </code>.
	 * @see ServletContextProxy#newProxyInstance(ServletContextReference)
	 */
	public static ServletContext newProxyInstance(final ServletContext servletContext) {
		if (null == servletContext) {
			throw new IllegalArgumentException("servletContext cannot be null");
		} //end if

		// Wraps the context in a weak reference and then takes the same path, so the returned
		// proxy does not hold the context strongly.
		return newProxyInstance(new ServletContextReference(servletContext));
	} //end newProxyInstance()

	/**
	 * Private constructor; this class is just a utility class with static accessor methods.
	 */
	private ServletContextProxy() {
	} //end ServletContextProxy()
	
	/**
	 * Cached Class of ServletContext, set lazily and without synchronization; concurrent first
	 * calls may both look it up, which yields the same Class.
	 */
	static Class servletContextClass;
	
	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError, so callers need no
	 * throws clause.
	 */
	static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

} //end class ServletContextProxy
