/*
 * Shared reflection helpers for the providers: loading a class by name, testing whether a class
 * exists, checking that a class implements a strategy interface, and calling a no-argument
 * constructor. Loading and instantiation run inside AccessController.doPrivileged, so under a
 * security manager they use this code's permissions rather than the caller's. Every reflective
 * failure is rethrown as IllegalStateException, with the original exception set as its cause
 * through ExceptionVersion.initCause, so callers handle one unchecked type.
 */
package eu.zalsatro.digit.ecas.client.resolver.provider;

import eu.zalsatro.digit.ecas.client.resolver.ExceptionVersion;
import eu.zalsatro.digit.ecas.util.ArraysUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * This class is an shared utils for the various providers.
 *
 */
final class ClassLoaderHelper {

    /**
     * @param implementationClassName the implementation class name
     * @return the instantiated implementation class
     * @see AbstractReflectionImplementationProvider#newInstance()
     */
    static Object create(final Class interfaceClass, final String implementationClassName) {
        // Class lookup, validation and construction all happen inside one privileged action. The
        // IllegalStateException thrown from run passes through doPrivileged unchanged because it
        // is unchecked.
        return AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                final Class implementationClass;
                try {
                    implementationClass = loadClass(implementationClassName);
                } catch (final ClassNotFoundException cnfe) {
                    final IllegalStateException illegalStateException = new IllegalStateException(
                            "Implementation not found: " + implementationClassName + " - " + cnfe);
                    ExceptionVersion.initCause(illegalStateException, cnfe);
                    throw illegalStateException;
                }
                // Checking before construction means a class that does not implement the interface
                // is never instantiated, so its constructor never runs.
                validateInvariants(interfaceClass, implementationClass);
                return newPrivateInstance(implementationClass);
            }
        });
    }

    /**
     * @param implementationClass Class to instantiate
     * @return An a new private instance from the implementation class
     */
    static Object create(final Class interfaceClass, final Class implementationClass) {
        validateInvariants(interfaceClass, implementationClass);
        return AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                validateInvariants(interfaceClass, implementationClass);
                return newPrivateInstance(implementationClass);
            }
        });
    }

    /**
     * First tries to use getConstructor. If that fails, tries getDeclaredConstructor and
     * setAccessible(true).
     *
     * @param implementationClass Implementation class
     * @return An empty constructor for the given class
     * @throws NoSuchMethodException if the class has no empty constructor
     */
    private static Constructor getEmptyConstructor(final Class implementationClass) throws NoSuchMethodException {
        Constructor constructor;
        try {
            // A public no-argument constructor is used as is. Only when none exists is a declared
            // one, possibly private, looked up and opened with setAccessible, which may throw a
            // SecurityException under a security manager.
            constructor = implementationClass.getConstructor(ArraysUtil.EMPTY_CLASS_ARRAY);
        } catch (final NoSuchMethodException noPublicConstructor) {
            constructor = implementationClass.getDeclaredConstructor(ArraysUtil.EMPTY_CLASS_ARRAY);
            constructor.setAccessible(true);
        }
        return constructor;
    }

    /**
     * @param className the name of the class to check
     * @return Whether the class is available
     */
    static boolean isClassAvailable(final String className) {
        // The Boolean result of the privileged action is unboxed on return. Only
        // ClassNotFoundException counts as absent; other loading errors propagate.
        return (Boolean) AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                try {
                    loadClass(className);
                    return Boolean.TRUE;
                } catch (final ClassNotFoundException cnfe) {
                    return Boolean.FALSE;
                }
            }
        });
    }

    private static Class loadClass(final String className) throws ClassNotFoundException {
        // Uses the loader that loaded this helper, not the thread context loader, so
        // implementations must be visible from it.
        return ClassLoaderHelper.class.getClassLoader().loadClass(className);
    }

    private static Object newPrivateInstance(final Class implementationClass) {
        try {
            final Constructor constructor = getEmptyConstructor(implementationClass);
            return constructor.newInstance(ArraysUtil.EMPTY_OBJECT_ARRAY);
        } catch (final NoSuchMethodException nsme) {
            final IllegalStateException illegalStateException = new IllegalStateException(
                    "Empty constructor not found in: " + implementationClass.getName() + " - " + nsme);
            ExceptionVersion.initCause(illegalStateException, nsme);
            throw illegalStateException;
        } catch (final IllegalAccessException iae) {
            final IllegalStateException illegalStateException = new IllegalStateException(
                    "Cannot instantiate: " + implementationClass.getName() + " - " + iae);
            ExceptionVersion.initCause(illegalStateException, iae);
            throw illegalStateException;
        } catch (final InstantiationException ie) {
            final IllegalStateException illegalStateException = new IllegalStateException(
                    "Cannot instantiate: " + implementationClass.getName() + " - " + ie);
            ExceptionVersion.initCause(illegalStateException, ie);
            throw illegalStateException;
        } catch (final InvocationTargetException ite) {
            // The constructor's own exception is unwrapped from the InvocationTargetException, so
            // it becomes the cause rather than the reflective wrapper.
            final Throwable targetException = ite.getTargetException();
            final IllegalStateException illegalStateException = new IllegalStateException(
                    "Instantiation failed for: " + implementationClass.getName() + " - " + targetException);
            ExceptionVersion.initCause(illegalStateException, targetException);
            throw illegalStateException;
        }
    }

    /**
     * Used for providers that reference the implementation class directly.
     */
    static Object newPublicInstance(final Class implementationClass) {
        try {
            // Class.newInstance needs a no-argument constructor the caller can access. Exceptions
            // thrown by that constructor itself are not caught here and reach the caller
            // unwrapped.
            return implementationClass.newInstance();
        } catch (final InstantiationException ie) {
            final IllegalStateException illegalStateException = new IllegalStateException(
                    "Cannot instantiate: " + implementationClass.getName() + " - " + ie);
            ExceptionVersion.initCause(illegalStateException, ie);
            throw illegalStateException;
        } catch (final IllegalAccessException iae) {
            final IllegalStateException illegalStateException = new IllegalStateException(
                    "Cannot instantiate: " + implementationClass.getName() + " - " + iae);
            ExceptionVersion.initCause(illegalStateException, iae);
            throw illegalStateException;
        }
    }

    private static void validateInvariants(final Class interfaceClass, final Class implementationClass) {
        // isAssignableFrom accepts the interface itself, any implementing class and any subclass
        // of one. For example, ServerPortResolver with LegacyPortResolver passes, while a class
        // outside that hierarchy ends in an IllegalStateException naming both classes.
        if (!interfaceClass.isAssignableFrom(implementationClass)) {
            throw new IllegalStateException("Provided class \"" + implementationClass.getName() +
                    "\" does not implement \"" + interfaceClass.getName() + "\"");
        }
    }

    private ClassLoaderHelper() {
        // private.
    }
}
