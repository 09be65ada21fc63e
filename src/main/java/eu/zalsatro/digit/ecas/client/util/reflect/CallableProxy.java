/*
 * Wraps a Callable in a java.lang.reflect.Proxy. Each method call first asks the Callable for the
 * current target and then runs the method on that target by reflection. Getters with a non-null
 * interface result are wrapped again the same way, either as lazy CallableCollections views or as
 * nested CallableProxy instances. Their Callable repeats the same method on a fresh target, so
 * whole object graphs follow the Callable's latest value.
 */
package eu.zalsatro.digit.ecas.client.util.reflect;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public final class CallableProxy<T> implements InvocationHandler {

	private final Callable<T> callable;
	private final T proxy;

	/**
	 * interfaceType serves only the checks. The proxy implements the interfaces that
	 * ReflectionUtil reports for concreteType, and construction fails with
	 * IllegalArgumentException if there are none.
	 */
	@SuppressWarnings("unchecked")
	public CallableProxy(final Class<? extends T> interfaceType, final Class<? extends T> concreteType,
			final Callable<T> callable) {
		assertNotNull("returnType", interfaceType);
		if (!interfaceType.isInterface()) {
			throw new IllegalArgumentException("returnType must be an interface");
		}
		assertNotNull("returnObject", concreteType);
		if (!interfaceType.isAssignableFrom(concreteType)) {
			throw new IllegalArgumentException("returnObject must implement returnType");
		}
		assertNotNull("callable", callable);
		this.callable = callable;
		final Class<?>[] implementedInterfaces = ReflectionUtil.getImplementedInterfacesAsArray(concreteType);
		if (implementedInterfaces.length == 0) {
			throw new IllegalArgumentException("The parameterizedType must implement at least one interface");
		}
		final ClassLoader classLoader = ReflectionUtil.getClassLoader(getClass());
		proxy = (T) Proxy.newProxyInstance(classLoader, implementedInterfaces, this);
	}

	private void assertNotNull(final String name, final Object value) {
		if (null == value) {
			throw new IllegalArgumentException("the " + name + " argument cannot be null");
		}
	}

	public T getProxy() {
		return proxy;
	}

	/**
	 * Proxy also routes equals, hashCode and toString here, so those reach the current target too.
	 * For a List getter the method runs once here, once more inside unmodifiableList to test for
	 * RandomAccess, and again on each list operation.
	 */
	public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {
		Object result = invokeOnCall(method, args);
		final Class<?> returnType = method.getReturnType();
		if (null != result && returnType.isInterface() && ReflectionUtil.isGetter(method)) {
			if (Set.class.isAssignableFrom(returnType)) {
				result = CallableCollections.unmodifiableSet(new Callable<Set<?>>() {
					public Set<?> call() throws Exception {
						return Set.class.cast(invokeOnCall(method, args));
					}
				});
			} else if (List.class.isAssignableFrom(returnType)) {
				result = CallableCollections.unmodifiableList(new Callable<List<?>>() {
					public List<?> call() throws Exception {
						return List.class.cast(invokeOnCall(method, args));
					}
				});
			} else if (Collection.class.isAssignableFrom(returnType)) {
				result = CallableCollections.unmodifiableCollection(new Callable<Collection<?>>() {
					public Collection<?> call() throws Exception {
						return Collection.class.cast(invokeOnCall(method, args));
					}
				});
			} else {
				// result.getClass() only supplies the interfaces for the nested proxy; the object
				// itself is not kept.
				result = new CallableProxy<Object>(returnType, result.getClass(), new Callable<Object>() {
					public Object call() throws Exception {
						return invokeOnCall(method, args);
					}
				}).getProxy();
			}
		}
		return result;
	}

	private Object invokeOnCall(final Method method, final Object[] args) throws Exception {
		try {
			return method.invoke(callable.call(), args);
		} catch (InvocationTargetException ite) {
			// Unwraps the reflective wrapper so callers get the target method's own exception or
			// error; any other Throwable is wrapped in a RuntimeException.
			final Throwable targetException = ite.getTargetException();
			if (targetException instanceof Exception) {
				throw (Exception) targetException;
			} else if (targetException instanceof Error) {
				throw (Error) targetException;
			} else {
				throw new RuntimeException(targetException);
			}
		}
	}
}
