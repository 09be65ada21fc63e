package eu.zalsatro.digit.ecas.client.logging.log4j;

import eu.zalsatro.digit.ecas.util.commons.io.FastByteArrayOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedExceptionAction;

/**
 * Helper class to insert a static reference once an instance of a class has been loaded in a new class loader
 * (i.e. must load an instance into a class loader before inserting a static reference instance into
 * the class loader).
 */
public final class StaticReferenceHelper {

    /**
     * Soft reference to the cached <b>StaticReference</b> class bytes.
     * This is cleared during GC (i.e. when free Heap space is low) but will be recreated
     * if/when it is next required. The class bytes are only needed once an instance
     * has been loaded into a new class loader. It is recreated in this case to avoid having the bytes
     * permanently in memory.
     */
    private static SoftReference STATIC_REFERENCE_CLASS_BYTES_SOFT_REFERENCE =
            new SoftReference(loadStaticReferenceClassBytes());

    /**
     * The defineClass(String, byte[], int, int) method.
     */
    private static final Method DEFINE_CLASS_METHOD;

    /**
     * The resolveClass(Class) method.
     */
    private static final Method RESOLVE_CLASS_METHOD;

    /**
     * The findLoadedClass(String) method.
     */
    private static final Method FIND_LOADED_CLASS_METHOD;

    /**
     * The <b>eu.zalsatro.digit.ecas.client.logging.log4j.StaticReference</b> class name.
     */
    private static final String STATIC_REFERENCE_CLASS_NAME
            = "eu.zalsatro.digit.ecas.client.logging.log4j.StaticReference";

    /**
     * The <b>/eu/zalsatro/digit/ecas/client/logging/log4j/StaticReference.class</b>
     * resource path.
     */
    private static final String STATIC_REFERENCE_RESOURCE_PATH
            = "/eu/zalsatro/digit/ecas/client/logging/log4j/StaticReference.class";

    /**
     * The 'staticReference' static reference field name.
     */
    private static final String STATIC_REFERENCE_FIELD_NAME
            = "staticReference";

    /**
     * This field has no initializer because loadStaticReferenceClassBytes assigns it while the
     * first static field is being initialised. An explicit "= null" here would then clear it.
     */
    static Class staticReferenceClassObject;

    /**
     * Statically load the reflection methods required to access the java.lang.ClassLoader methods
     * defineClass(String, byte[], int, int), findLoadedClass(String), and resolveClass(Class).
     * Once the StaticReference class has been loaded via Class loader, then references to this
     * can be stored and accessed via the findLoadedClass(String) and resolveClass(Class) reflection methods.
     */
    static {
        // By now the first static field has already read the class bytes. That works only because
        // STATIC_REFERENCE_RESOURCE_PATH, declared later, is a compile-time constant; a computed
        // value would still be null at that point. doPrivileged makes the setAccessible checks
        // rest on this class's own permissions.
        try {
            // first thing we need to do is grant ourself access to the various
            // java.lang.ClassLoader methods
            Method[] methods = (Method[]) AccessController.doPrivileged(
                    new PrivilegedExceptionAction() {

                        /**
                         * The 'java.lang.String' class instance; looked up lazily.
                         */
                        static Class stringClass;

                        /**
                         * The '[B' class instance; looked up lazily.
                         */
                        static Class byteArrayClass;

                        /**
                         * The ClassLoader class instance; looked up lazily.
                         */
                        static Class classLoaderClass;

                        /**
                         * The 'java.lang.Class' class instance; looked up lazily.
                         */
                        static Class classClass;

                        /**
                         * Get methods reflection objects for the defineClass/resolveClass/findLoadedClass
                         * java.lang.ClassLoader methods.
                         */
                        public Object run() throws Exception {
                            // lookup and return our ClassLoader defineClass(String, byte[], int, int) method
                            Method defineClassMethod
                                    = (classLoaderClass == null ? (classLoaderClass =
                                    classForName("java.lang.ClassLoader")) : classLoaderClass)
                                    .getDeclaredMethod("defineClass", new Class[]{
                                            (stringClass == null ? (stringClass =
                                                    classForName("java.lang.String")) : stringClass),
                                            (byteArrayClass == null ? (byteArrayClass =
                                                    classForName("[B")) : byteArrayClass),
                                            Integer.TYPE, Integer.TYPE});
                            // These ClassLoader methods are protected, so each needs
                            // setAccessible(true) before it can be invoked on another loader.
                            defineClassMethod.setAccessible(true);

                            // lookup and return our ClassLoader resolveClass(Class) method
                            Method resolveClassMethod
                                    = (classLoaderClass == null ? (classLoaderClass =
                                    classForName("java.lang.ClassLoader")) : classLoaderClass)
                                    .getDeclaredMethod("resolveClass",
                                            new Class[]{(classClass == null ? (classClass =
                                                    classForName("java.lang.Class")) : classClass)});
                            resolveClassMethod.setAccessible(true);

                            // lookup and return our ClassLoader findLoadedClass(String) method
                            Method findLoadedClassMethod
                                    = (classLoaderClass == null ? (classLoaderClass =
                                    classForName("java.lang.ClassLoader")) : classLoaderClass)
                                    .getDeclaredMethod("findLoadedClass",
                                            new Class[]{(stringClass == null ? (stringClass =
                                                    classForName("java.lang.String")) : stringClass)});
                            findLoadedClassMethod.setAccessible(true);

                            // return all our found methods
                            return new Method[]{defineClassMethod, resolveClassMethod,
                                    findLoadedClassMethod};
                        }

                        /**
                         * Static method to lookup the class that will allow us to use reflection.
                         *
                         * @param className The name of the class to lookup using reflection.
                         * @return Class      The class instance for the passed in class name.
                         */
                        static Class classForName(String className) {
                            try {
                                return Class.forName(className);
                            } catch (ClassNotFoundException e) {
                                // This is an Error, so it passes through doPrivileged and the
                                // catch (Exception) below unwrapped.
                                throw new NoClassDefFoundError(e.getMessage());
                            }
                        }

                    });
            // The indices follow the order of the array returned by run(): define, resolve, find.
            DEFINE_CLASS_METHOD = methods[0];
            RESOLVE_CLASS_METHOD = methods[1];
            FIND_LOADED_CLASS_METHOD = methods[2];
        } catch (Exception ex) {
            // Checked exceptions from run() arrive wrapped in PrivilegedActionException. Only
            // their text survives in the IllegalStateException.
            ex.printStackTrace();
            throw new IllegalStateException(ex.toString());
        }
    }

    /**
     * Cannot be initialized.
     */
    private StaticReferenceHelper() {
    }

    /**
     * Load and return the static reference class' bytes.
     *
     * @return byte[] The static reference class' bytes.
     */
    private static byte[] loadStaticReferenceClassBytes() {
        // classForName loads and initialises StaticReference in this helper's loader just to reach
        // the resource. If defineStaticReference is later given that class's defining loader, it
        // takes the duplicate-definition branch. A missing resource gives a null stream and a
        // NullPointerException on the first read.
        try {
            // read the class file from the classpath
            InputStream inputStream = (staticReferenceClassObject == null ?
                    (staticReferenceClassObject = classForName("eu.zalsatro.digit.ecas.client.logging.log4j.StaticReference")) :
                    staticReferenceClassObject)
                    .getResourceAsStream(STATIC_REFERENCE_RESOURCE_PATH);

            // our class bytes are stored in a FastByteArrayOutputStream
            FastByteArrayOutputStream baos = new FastByteArrayOutputStream(16 * 1024);

            // copy our class bytes to a FastByteArrayOutputStream
            byte[] buffer = new byte[16 * 1024];
            int read;
            try {
                while ((read = inputStream.read(buffer)) != -1) {
                    // Only the count just read is written, so a short final chunk is copied exactly.
                    baos.write(buffer, 0, read);
                }
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
            }

            // return our class bytes
            return baos.toByteArray();
        } catch (IOException ioe) {
            // This is thrown during class initialisation or during a later reload. The later case
            // is caught in defineStaticReference and wrapped again.
            ioe.printStackTrace();
            throw new IllegalStateException(ioe.toString());
        }
    }

    /**
     * Returns the cached static reference StaticReference class bytes.
     * If these have been cleared (i.e. set to null), due to soft reference usage,
     * then recreate them. See STATIC_REFERENCE_CLASS_BYTES_SOFT_REFERENCE.
     *
     * @return byte[] The cached StaticReference class bytes.
     */
    private static byte[] getStaticReferenceClassBytes() {
        // get and return our cached StaticReference class bytes
        byte[] staticReferenceClassBytes =
                (byte[]) STATIC_REFERENCE_CLASS_BYTES_SOFT_REFERENCE.get();
        // check if our cached StaticReference class bytes have been cleared
        if (null == staticReferenceClassBytes) {
            // recreate our StaticReference class bytes
            staticReferenceClassBytes = loadStaticReferenceClassBytes();
            // The local variable keeps the reloaded array reachable until it is returned. With
            // concurrent reloads, each thread gets bytes of the same resource, and the last
            // SoftReference assigned is kept.
            STATIC_REFERENCE_CLASS_BYTES_SOFT_REFERENCE = new SoftReference(staticReferenceClassBytes);
        }

        // This is the cached array itself, not a copy, so callers must not modify it.
        return staticReferenceClassBytes;
    }

    /**
     * Load the StaticReference class into a classClassLoader and store a static reference
     * to the passed in instance. Once this has been done we will be able to access the same instance
     * from anywhere in the client application as long as we preserve the client
     * applications first class loader instance.
     *
     * @param classLoader             The selected class loader.
     * @param instanceToStoreInClass  The instance that we wish to insert as a static reference.
     */
    public static void defineStaticReference(ClassLoader classLoader, Object instanceToStoreInClass) {
        // Each call replaces the stored value. Setting the field initialises the class first, so
        // its "= null" initializer cannot overwrite the value afterwards.
        try {
            // The bytes are fetched inside the try, so a failed reload is reported through the
            // handler below.
            byte[] staticReferenceClassBytes = getStaticReferenceClassBytes();
            // time to call our our selected class loader's defineClass(String, byte[], int, int) method
            // and get our class instance to reference
            Class staticReferenceClass;
            try {
                // This defines a separate class in classLoader from the whole array, offset 0 to
                // bytes.length, with its own static field. A null classLoader makes invoke throw
                // NullPointerException, which ends as IllegalStateException.
                staticReferenceClass = (Class) DEFINE_CLASS_METHOD.invoke(classLoader,
                        new Object[]{STATIC_REFERENCE_CLASS_NAME, staticReferenceClassBytes,
                                new Integer(0), new Integer(staticReferenceClassBytes.length)});
            } catch (InvocationTargetException ite) {
                // if we get a duplicate class definition error then this is not really a problem,
                // but every other error is
                Throwable targetException = ite.getTargetException();
                // A duplicate is recognised only by the JVM's message text. A repeat define in the
                // same loader reuses the existing class. Any other LinkageError is rethrown.
                if ((targetException instanceof LinkageError) && (targetException.getMessage()
                        .indexOf("duplicate class definition") != -1)) {
                    // this is what happens when defineClass is called twice for the same class.
                    // we have an existing Class so we need to get it then
                    staticReferenceClass =
                            (Class) FIND_LOADED_CLASS_METHOD.invoke(classLoader,
                                    new Object[]{STATIC_REFERENCE_CLASS_NAME});
                } else {
                    // we have run into an error while trying to define a new Class with our
                    // classLoader
                    throw ite;
                }
            }

            // resolve our class definition
            RESOLVE_CLASS_METHOD.invoke(classLoader, new Object[]{staticReferenceClass});

            // we are now looking for the static field variable of the class
            Field staticReferenceField = staticReferenceClass.getField(STATIC_REFERENCE_FIELD_NAME);

            // set our static reference to the passed in instance
            staticReferenceField.set(staticReferenceClass, instanceToStoreInClass);
        } catch (Exception ex) {
            // Every failure becomes IllegalStateException carrying only the original exception's
            // text.
            ex.printStackTrace();
            throw new IllegalStateException(ex.toString());
        }
    }

    /**
     * If a StaticReference class has been found and its 'staticReference' field had
     * had a value set using the same class loader instance as we are using now, then
     * this will return that first instance.
     *
     * @param classLoader The selected class loader.
     * @return the previously stored instance; null if no instance has been previously set.
     */
    public static Object getStaticReference(ClassLoader classLoader) {
        // This only asks this loader for a class it already has, without defining or loading
        // anything. Null means either no class exists or the stored value is null.
        try {
            // let's see if we have stored this StaticReference class this
            // class loader instance
            Class storedStaticReferenceClass =
                    (Class) FIND_LOADED_CLASS_METHOD.invoke(classLoader,
                            new Object[]{STATIC_REFERENCE_CLASS_NAME});

            // if we have not find 'StaticReference' class definition
            if (null == storedStaticReferenceClass) {
                // then we must not have stored one
                return null;
            }

            // ok, we have our 'StaticReference' class definition now let's
            // see if we can access a static field within that class
            Field storedStaticReferenceField
                    = storedStaticReferenceClass.getField(STATIC_REFERENCE_FIELD_NAME);

            // ok, we have our 'StaticReference' field variable let's
            // return our 'staticReference' value
            return storedStaticReferenceField.get(storedStaticReferenceClass);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new IllegalStateException(ex.toString());
        }
    }

    /**
     * Looks up a class by name, turning a missing class into a NoClassDefFoundError.
     */
    static Class classForName(String className) {
        try {
            // This uses the loader that defined this helper, not any loader passed to the public
            // methods.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
