package eu.zalsatro.digit.ecas.client.util.reflect;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

/**
 * <p>
 * {@link CallableProxyFactory} generates dynamic proxy instances generically where the
 * implemented interface is returned by the proxied object.
 * </p>
 */
public final class CallableProxyFactory {

    /**
     * Assert that the given {@code Object} is not {@code null}.  If the given {@code Object} is
     * {@code null} an {@link IllegalArgumentException} is thrown.
     *
     * @param argName The name of the checked argument.
     * @param check The {@link Object} being checked.
     */
    private static void assertNotNull(String argName, Object check) {
        if (null == check) {
            throw new IllegalArgumentException("the " + argName + " argument cannot be null");
        }
    }

    /**
     * Creates a new instance of a dynamic proxy {@code class} that implements the interfaces of
     * the given concrete type and that delegates to the given {@link SerializableCallable}.
     *
     * @param <T> The type of the implemented interface
     * @param returnType The {@code class} of the implemented interface returned by the
     * {@code callable} (must be an interface).
     * @param returnObject The {@code class} of an object that implements the {@code returnType}
     * interface, such data will be proxied.
     * @param callable The {@link SerializableCallable} that will provide the data for the
     * {@link Proxy} .
     * @return An instance of the dynamic {@link Proxy}, never {@code null}.
     */
    @SuppressWarnings({"unchecked"})
    public static <T> T newProxyInstance(Class<? extends T> returnType,
        Class<? extends T> returnObject, SerializableCallable<T> callable) {
        assertNotNull("returnType", returnType);
        // Proxy.newProxyInstance accepts only interfaces, and the unchecked cast of the proxy to T
        // is only sound when returnType is an interface.
        if (!returnType.isInterface()) {
            throw new IllegalArgumentException("returnType must be an interface");
        }
        assertNotNull("returnObject", returnObject);
        // This guarantees returnType is among the interfaces gathered from returnObject, so the
        // proxy implements it.
        if (!returnType.isAssignableFrom(returnObject)) {
            throw new IllegalArgumentException("returnObject must implement returnType");
        }
        assertNotNull("callable", callable);
        // The proxy implements every interface of returnObject and its superclasses, not only
        // returnType, so callers may also cast it to those other interfaces.
        final Class<?>[] implementedInterfaces = ReflectionUtil
            .getImplementedInterfacesAsArray(returnObject);
        if (implementedInterfaces.length == 0) {
            throw new IllegalArgumentException(
                "The parameterizedType must implement at least one interface");
        }
        // Every interface in the array must be visible from this loader, otherwise
        // Proxy.newProxyInstance throws IllegalArgumentException.
        final ClassLoader classLoader = ReflectionUtil.getClassLoader(CallableProxyFactory.class);
        final CallableInvocationHandler<T> callableInvocationHandler = new CallableInvocationHandler<T>(
            callable);
        return (T) Proxy
            .newProxyInstance(classLoader, implementedInterfaces, callableInvocationHandler);
    }

    /**
     * This method will attempt to "unwrap" any chain of {@link MethodInvokerOnCallableCallable}s
     * behind a proxy created by this factory to retrieve the current object of the underlying
     * {@link UpdateCheckCallable}.
     *
     * @param proxiedObject The object being inspected.
     * @return The underlying object, or the object passed in if it could not be unwrapped.
     */
    public static Object getProxiedRoot(Object proxiedObject) {
        if (null != proxiedObject && Proxy.isProxyClass(proxiedObject.getClass())) {
            final InvocationHandler invocationHandler = Proxy.getInvocationHandler(proxiedObject);
            if (invocationHandler instanceof CallableInvocationHandler<?>) {
                SerializableCallable<?> current = ((CallableInvocationHandler<?>) invocationHandler)
                    .getCallable();
                // Each MethodInvokerOnCallableCallable wraps another callable, so the loop stops
                // at the first callable of any other type.
                while (current instanceof MethodInvokerOnCallableCallable<?, ?>) {
                    current = ((MethodInvokerOnCallableCallable<?, ?>) current).getCallable();
                }
                // getCurrent runs no update check and throws IllegalStateException while the
                // reference is still null. Any other root type falls through and the argument
                // itself is returned.
                if (current instanceof UpdateCheckCallable<?>) {
                    return ((UpdateCheckCallable<?>) current).getCurrent();
                }
            }
        }
        return proxiedObject;
    }

    /**
     * Not instantiable.
     */
    private CallableProxyFactory() {
    }
}
