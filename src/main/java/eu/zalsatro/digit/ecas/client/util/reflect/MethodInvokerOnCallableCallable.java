package eu.zalsatro.digit.ecas.client.util.reflect;

import eu.zalsatro.digit.ecas.client.resolver.ExceptionVersion;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * <p>
 * {@link MethodInvokerOnCallableCallable} is a {@link SerializableCallable} that is parameterized
 * on a {@link SerializableCallable} and a {@link Method}, and will invoke the {@link Method}
 * provided using the response from the provided {@link SerializableCallable} at runtime.
 * </p>
 */
public final class MethodInvokerOnCallableCallable<I, O> implements SerializableCallable<O> {

    /**
     * Serial version ID.
     */
    private static final long serialVersionUID = -5528079139266245902L;
    /**
     * Method is not Serializable, so it is transient and writeObject writes it by hand as class
     * name, method name and parameter type names.
     */
    private transient Method method;
    /**
     * A non-serializable argument is accepted here and only fails later, when writeObject converts
     * the array.
     */
    private transient Object[] args;
    private final SerializableCallable<I> callable;

    /**
     * Converts an array of {@link String}s into an array of {@link Class}es.
     *
     * @param typeNames The array of fully qualified {@code class} names.
     * @return An array of {@code class}es for the given fully qualified {@link String names}.
     * @throws ClassNotFoundException If the given names could not be converted
     * using {@link ClassUtil#forName(String, ClassLoader)}
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Class<?>[] forNames(String[] typeNames) throws ClassNotFoundException {
        final Class<?>[] types = new Class[typeNames.length];
        for (int i = 0; i < typeNames.length; i++) {
            final String typeName = typeNames[i];
            final ClassLoader classLoader = ReflectionUtil
                .getClassLoader(MethodInvokerOnCallableCallable.class);
            final Class<?> type = ClassUtil.forName(typeName, classLoader);
            types[i] = type;
        }
        return types;
    }

    /**
     * Provides an array of {@link String} names of the given {@link Class}es.
     *
     * @param types An array of {@link Class}es.
     * @return The array of {@link String} names for the provided {@code class}es.
     */
    private static String[] toNames(Class<?>[] types) {
        // Order is kept because getMethod needs the parameter types in declaration order to pick
        // the right overload.
        final String[] typeNames = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            final Class<?> type = types[i];
            typeNames[i] = type.getName();
        }
        return typeNames;
    }

    /**
     * Converts the given array of {@link Object}s into an array of {@link Serializable}s. If a
     * non-null {@link Object} is not {@link Serializable} an {@link IllegalArgumentException} is
     * thrown.
     *
     * @param args An array of {@link Object}s that might not be {@link Serializable}.
     * @return {@link Serializable} versions of the objects provided.
     * @throws IllegalArgumentException If any non-null object in the given array is not
     * {@link Serializable}.
     */
    private static Serializable[] toSerializableArray(Object[] args) {
        final Serializable[] serializableArgs = new Serializable[args.length];
        for (int i = 0; i < args.length; i++) {
            final Object arg = args[i];
            // Null entries stay null in the result. Only a non-null, non-serializable value
            // throws.
            if (arg instanceof Serializable) {
                serializableArgs[i] = (Serializable) arg;
            } else {
                if (null != arg) {
                    throw new IllegalArgumentException(
                        "argument of type \"" + arg.getClass().getName() + "\" is not Serializable");
                }
            }
        }
        return serializableArgs;
    }

    /**
     * Constructs a {@link MethodInvokerOnCallableCallable} that will invoke the given
     * {@link Method} with the given args upon the object return by the given
     * {@link SerializableCallable}.
     *
     * @param method The {@link Method} that will be invoked.
     * @param args The array of arguments that the {@link Method} requires.
     * @param callable The {@link SerializableCallable} that will be used to invoke the
     * {@link Method}.
     */
    public MethodInvokerOnCallableCallable(Method method, Object[] args,
        SerializableCallable<I> callable) {
        this.method = method;
        this.args = args;
        this.callable = callable;
    }

    /**
     * Invokes the current {@link Method} and {@code args} on the object returned by the current
     * {@link SerializableCallable}.
     *
     * @return The object returned by the {@link Method} invoked upon the response of the
     * current {@link SerializableCallable}.
     * @throws Exception The exception thrown by the callable or by the invoked method.
     */
    @SuppressWarnings("unchecked")
    public O call() throws Exception {
        try {
            // callable.call() runs first and its exceptions propagate as they are. The method is
            // then invoked on whatever object that call returns.
            return (O) method.invoke(callable.call(), args);
        } catch (InvocationTargetException ite) {
            // The reflective wrapper is removed so callers see the same exception a direct call
            // would throw.
            final Throwable targetException = ite.getTargetException();
            if (targetException instanceof Exception) {
                throw (Exception) targetException;
            } else if (targetException instanceof Error) {
                throw (Error) targetException;
            } else {
                // A Throwable that is neither an Exception nor an Error cannot be rethrown under
                // "throws Exception", so it is wrapped.
                throw new RuntimeException(targetException);
            }
        }
    }

    /**
     * Restores the {@link Method} and arguments written by {@link #writeObject(ObjectOutputStream)}.
     *
     * @param in The stream to read from.
     * @throws IOException If reading fails or the method cannot be found.
     * @throws ClassNotFoundException If a class cannot be resolved.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // The reads must follow writeObject's exact order: callable, class name, method name,
        // parameter type names, arguments.
        in.defaultReadObject();
        final String className = (String) in.readObject();
        final ClassLoader classLoader = ReflectionUtil
            .getClassLoader(MethodInvokerOnCallableCallable.class);
        final Class<?> declaringClass = ClassUtil.forName(className, classLoader);
        final String methodName = (String) in.readObject();
        final String[] parameterTypeNames = (String[]) in.readObject();
        final Class<?>[] parameterTypes = forNames(parameterTypeNames);
        try {
            // getMethod finds only public methods, including inherited ones, so only a public
            // method survives the round trip.
            method = declaringClass.getMethod(methodName, parameterTypes);
        } catch (NoSuchMethodException nsme) {
            // readObject may only throw IOException or ClassNotFoundException, so the lookup
            // failure is reported as an IOException.
            final IOException ioe = new IOException(
                "Could not deserialize method \"" + methodName + "\" in class \"" + className
                    + "\": " + nsme);
            ExceptionVersion.initCause(ioe, nsme);
            throw ioe;
        }
        args = (Serializable[]) in.readObject();
    }

    /**
     * Writes the {@link Method} as declaring class name, method name and parameter type names,
     * followed by the arguments.
     *
     * @param out The stream to write to.
     * @throws IOException If writing fails.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // defaultWriteObject writes only the non-transient callable. The hand-written fields
        // follow it.
        out.defaultWriteObject();
        out.writeObject(method.getDeclaringClass().getName());
        out.writeObject(method.getName());
        out.writeObject(toNames(method.getParameterTypes()));
        out.writeObject(toSerializableArray(args));
    }

    /**
     * Returns the current {@link SerializableCallable}.
     *
     * @return The current {@link SerializableCallable}.
     */
    public SerializableCallable<I> getCallable() {
        return callable;
    }
}
