package eu.zalsatro.digit.ecas.client.resolver.provider;

import eu.zalsatro.digit.ecas.client.resolver.ExceptionVersion;
import eu.zalsatro.digit.ecas.util.ArraysUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * Provides helper methods to load an <code>ImplementationProvider</code> implementation.
 */
final class ClassLoaderHelper {

    /**
     * Creates a new instance of the Implementation behind the <code>ImplementationProvider</code>.
     *
     * @param implementationClassName The <code>String</code> name of the class implementing this implementation provider.
     * @param interfaceClass the <code>java.lang.Class</code> of the interface that the <code>instance</code> must implement.
     * @return a new instance of the underlying implementation provider code
     * @see CoexistingImplementationProvider#newInstance()
     */
    static Object create(final Class interfaceClass, final String implementationClassName) {
        // Class loading and setAccessible run under this library's own permissions when a security
        // manager is installed, not under those of its callers.
        return AccessController.doPrivileged(new PrivilegedAction() {

            public Object run() {
                // Load the implementation class
                Class implementationClass;

                try {
                    implementationClass = loadClass(implementationClassName);
                } catch (ClassNotFoundException cnfe) {
                    IllegalStateException illegalStateException = new IllegalStateException(
                            "Implementation not found: " + implementationClassName + " - " + cnfe);

                    ExceptionVersion.initCause(illegalStateException, cnfe);

                    throw illegalStateException;
                }

                // Checked before construction, so a class of the wrong type is never instantiated.
                validateInvariants(interfaceClass, implementationClass);

                return newPrivateInstance(implementationClass);
            }
        });
    }


    /**
     * Creates a new instance of the Implementation behind the <code>ImplementationProvider</code>.
     *
     * @param implementationClass The <code>java.lang.Class</code> of the class implementing this implementation provider.
     * @param interfaceClass the <code>java.lang.Class</code> of the interface that the <code>instance</code> must implement.
     * @return a new instance of the underlying implementation provider code
     * @see CoexistingImplementationProvider#newInstance()
     */
    static Object create(final Class interfaceClass, final Class implementationClass) {
        // The type is checked before entering the privileged action and again inside it.
        validateInvariants(interfaceClass, implementationClass);

        return AccessController.doPrivileged(new PrivilegedAction() {

            public Object run() {
                validateInvariants(interfaceClass, implementationClass);

                return newPrivateInstance(implementationClass);
            }
        });
    }

    /**
     * Finds the Constructor of a Java Class with a void signature. It attempts to find the Constructor whether
     * private or public.
     *
     * @param implementationClass the <code>java.lang.Class</code> of the class implementing this implementation provider.
     * @return The <code>java.lang.reflect.Constructor</code> with a void signature.
     * @throws NoSuchMethodException if no such constructor exists in the <code>Class</code>.
     */
    private static Constructor getEmptyConstructor(Class implementationClass) throws NoSuchMethodException {
        Constructor constructor;

        try {
            // A public constructor is tried first; only when none exists is the declared one made
            // accessible.
            constructor = implementationClass.getConstructor(ArraysUtil.EMPTY_CLASS_ARRAY);
        } catch (NoSuchMethodException noPublicConstructor) {
            constructor = implementationClass.getDeclaredConstructor(ArraysUtil.EMPTY_CLASS_ARRAY);
            // Required for private or package-private constructors; under a security manager this
            // needs permission to suppress access checks, which is why callers run inside
            // doPrivileged.
            constructor.setAccessible(true);
        }

        return constructor;
    }

    /**
     * Whether a class can be resolved within the ClassLoader of this class.
     *
     * @param className the fully-qualified name of a Class.
     * @return <code>true</code> if the Class is found.
     */
    static boolean isClassAvailable(final String className) {
        return ((Boolean) AccessController.doPrivileged(new PrivilegedAction() {

            public Object run() {
                try {
                    loadClass(className);

                    // Wrapped as Boolean because the raw PrivilegedAction returns Object.
                    return Boolean.TRUE;
                } catch (ClassNotFoundException cnfe) {
                    // Only ClassNotFoundException means unavailable; any other failure passes to
                    // the caller.
                    return Boolean.FALSE;
                }
            }
        })).booleanValue();
    }

    /**
     * Loads a class from the current ClassLoader.
     *
     * @param className the fully-qualified name of a Class.
     * @return <code>java.lang.Class</code>
     * @throws ClassNotFoundException if the Class is not found
     */
    private static Class loadClass(String className) throws ClassNotFoundException {
        // Uses the loader that loaded this helper, not the thread context loader, so
        // implementations must be visible from this library's loader.
        return classForName("eu.zalsatro.digit.ecas.client.resolver.provider.ClassLoaderHelper").getClassLoader().loadClass(className);
    }

    /**
     * Creates an object for a particular <code>java.lang.Class</code>.
     *
     * @param implementationClass the <code>java.lang.Class</code> of the class implementing this implementation provider.
     * @return the new instance.
     */
    private static Object newPrivateInstance(Class implementationClass) {

        Constructor constructor;

        try {
            // Get the private or public constructor (i.e. void signature)
            constructor = getEmptyConstructor(implementationClass);

            // Exceptions thrown by the constructor arrive wrapped in InvocationTargetException and
            // are unwrapped below.
            return constructor.newInstance(ArraysUtil.EMPTY_OBJECT_ARRAY);
        } catch (NoSuchMethodException nsme) {
            IllegalStateException illegalStateException = new IllegalStateException(
                    "Empty constructor not found in: "
                            + implementationClass.getName() + " - " + nsme);

            ExceptionVersion.initCause(illegalStateException, nsme);

            throw illegalStateException;
        } catch (IllegalAccessException iae) {
            IllegalStateException illegalStateException = new IllegalStateException(
                    "Cannot instantiate: "
                            + implementationClass.getName() + " - " + iae);

            ExceptionVersion.initCause(illegalStateException, iae);

            throw illegalStateException;
        } catch (InstantiationException ie) {
            IllegalStateException illegalStateException = new IllegalStateException(
                    "Cannot instantiate: "
                            + implementationClass.getName() + " - " + ie);

            ExceptionVersion.initCause(illegalStateException, ie);

            throw illegalStateException;
        } catch (InvocationTargetException ite) {
            // Reports the constructor's own exception, so the message and cause show the real
            // failure rather than the wrapper.
            Throwable targetException = ite.getTargetException();

            IllegalStateException illegalStateException = new IllegalStateException(
                    "Instantiation failed for: "
                            + implementationClass.getName() + " - " + targetException);

            ExceptionVersion.initCause(illegalStateException, targetException);

            throw illegalStateException;
        }
    }

    /**
     * Creates an object for a particular <code>java.lang.Class</code>.
     *
     * @param implementationClass the <code>java.lang.Class</code> of the class implementing this implementation provider.
     * @return the new instance.
     */
    static Object newPublicInstance(Class implementationClass) {
        try {
            // Class.newInstance passes checked exceptions from the constructor through unwrapped,
            // so these are not caught here and reach the caller directly.
            return implementationClass.newInstance();
        } catch (InstantiationException ie) {
            IllegalStateException illegalStateException = new IllegalStateException(
                    "Cannot instantiate: "
                            + implementationClass.getName() + " - " + ie);

            ExceptionVersion.initCause(illegalStateException, ie);

            throw illegalStateException;

        } catch (IllegalAccessException iae) {
            IllegalStateException illegalStateException = new IllegalStateException(
                    "Cannot instantiate: "
                            + implementationClass.getName() + " - " + iae);

            ExceptionVersion.initCause(illegalStateException, iae);

            throw illegalStateException;

        }
    }

    /**
     * Validates that the implementation class does implement the interface declared by the
     * <code>ImplementationProvider</code>.
     *
     * @param implementationClass the <code>java.lang.Class</code> of the class implementing this implementation provider.
     * @param interfaceClass the <code>java.lang.Class</code> of the interface.
     * @throws IllegalStateException if the implementation class does not implement the interface.
     */
    private static void validateInvariants(Class interfaceClass, Class implementationClass) {
        // Passes for any implementing class or subtype, and also when both are the same class.
        if (!interfaceClass.isAssignableFrom(implementationClass)) {
            throw new IllegalStateException("Provided class \""
                    + implementationClass.getName() + "\" does not implement \""
                    + interfaceClass.getName() + "\"");
        }
    }

    /**
     * Private constructor.
     */
    private ClassLoaderHelper() {
    }

    /**
     * Gets the Class for this name.
     *
     * @param className the Class name.
     * @return the Class.
     */
    static Class classForName(String className) {
        try {
            // Resolves with this class's own loader; here it is only called with this helper's own
            // name, which must always resolve.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing class is turned into an Error rather than a checked exception, since it
            // would mean this library itself is incomplete.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
