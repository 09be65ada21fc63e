/*
 * Invocation handler that runs each proxied call through a MethodInvokerOnCallableCallable built
 * from the method, its arguments and the held SerializableCallable. Some results are replaced by a
 * lazy view that reruns that invoker: those from a method that ReflectionUtil.isGetter accepts,
 * with an interface return type and a non-null value. Set, List and Collection results get views
 * from SerializableCallableCollections; other interfaces get a nested proxy from
 * CallableProxyFactory.
 */
package eu.zalsatro.digit.ecas.client.util.reflect;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public final class CallableInvocationHandler<T> implements InvocationHandler, Serializable {

	private static final long serialVersionUID = -875931778129945182L;
	private final SerializableCallable<T> callable;

	public CallableInvocationHandler(final SerializableCallable<T> callable) {
		this.callable = callable;
	}

	public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {
		final MethodInvokerOnCallableCallable<T, Object> methodInvokerOnCallableCallable = new MethodInvokerOnCallableCallable<T, Object>(
				method, args, callable);
		Object result = methodInvokerOnCallableCallable.call();
		final Class<?> returnType = method.getReturnType();
		if (null != result && returnType.isInterface() && ReflectionUtil.isGetter(method)) {
			// Set and List are tested before Collection because both are Collections, and the
			// first matching branch wins.
			if (Set.class.isAssignableFrom(returnType)) {
				result = SerializableCallableCollections.unmodifiableSet((SerializableCallable) methodInvokerOnCallableCallable);
			} else if (List.class.isAssignableFrom(returnType)) {
				result = SerializableCallableCollections.unmodifiableList((SerializableCallable) methodInvokerOnCallableCallable);
			} else if (Collection.class.isAssignableFrom(returnType)) {
				result = SerializableCallableCollections.unmodifiableCollection((SerializableCallable) methodInvokerOnCallableCallable);
			} else {
				result = CallableProxyFactory.newProxyInstance(returnType, result.getClass(),
						methodInvokerOnCallableCallable);
			}
		}
		return result;
	}

	public SerializableCallable<T> getCallable() {
		return callable;
	}
}
