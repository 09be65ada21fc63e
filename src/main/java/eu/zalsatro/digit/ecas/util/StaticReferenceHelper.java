/*
 * Defines a class from its bytes inside a chosen ClassLoader, then stores an object in one of that
 * class's static fields so other code using that loader can fetch it later. The static initializer
 * looks up the non-public ClassLoader methods defineClass, resolveClass and findLoadedClass, plus
 * Proxy.defineClass0 where the JDK has it, and makes them callable. defineStaticReference loads
 * the class file from this helper's classpath, and injectClassDefinition reuses an already loaded
 * class or defines a new one. setStaticField then writes the field. getStaticReference reads the
 * field back, but only if the class is already loaded in that loader.
 */
package eu.zalsatro.digit.ecas.util;

import eu.zalsatro.digit.ecas.client.resolver.ExceptionVersion;
import eu.zalsatro.digit.ecas.util.commons.io.InputStreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedExceptionAction;
import java.security.ProtectionDomain;

public final class StaticReferenceHelper {

    private static final Method CLASS_LOADER_DEFINE_CLASS_METHOD;
    private static final Method RESOLVE_CLASS_METHOD;
    private static final Method FIND_LOADED_CLASS_METHOD;
    private static final ProtectionDomain PROTECTION_DOMAIN;
    private static final Method PROXY_DEFINE_CLASS_METHOD;
    static Class staticReferenceHelperClass;
    static Class fieldClass;
    static Class proxyClass;

    static {
        try {
            // The lookups and setAccessible calls run inside doPrivileged, so under a
            // SecurityManager they are checked against this class's permissions. The five results
            // come back in a fixed order that the assignments below unpack by index.
            Object[] privilegedResults = ((Object[]) AccessController.doPrivileged(new PrivilegedExceptionAction() {
                static Class staticReferenceHelperClass;
                static Class proxyClass;
                static Class classClass;
                static Class classLoaderClass;
                static Class protectionDomainClass;
                static Class byteArrayClass;
                static Class stringClass;

                public Object run() throws Exception {
                    // Each Class object is looked up once and cached in the inner static fields.
                    // classForName turns a missing class into NoClassDefFoundError.
                    Method defineClassMethod = (classLoaderClass == null ? (classLoaderClass = classForName("java.lang.ClassLoader")) : classLoaderClass).getDeclaredMethod("defineClass", stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass, byteArrayClass == null ? (byteArrayClass = classForName("[B")) : byteArrayClass, Integer.TYPE, Integer.TYPE, protectionDomainClass == null ? (protectionDomainClass = classForName("java.security.ProtectionDomain")) : protectionDomainClass);
                    defineClassMethod.setAccessible(true);
                    Method resolveClassMethod = (classLoaderClass == null ? (classLoaderClass = classForName("java.lang.ClassLoader")) : classLoaderClass).getDeclaredMethod("resolveClass", classClass == null ? (classClass = classForName("java.lang.Class")) : classClass);
                    resolveClassMethod.setAccessible(true);
                    Method findLoadedClassMethod = (classLoaderClass == null ? (classLoaderClass = classForName("java.lang.ClassLoader")) : classLoaderClass).getDeclaredMethod("findLoadedClass", stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
                    findLoadedClassMethod.setAccessible(true);
                    // Every class defined through defineClass gets the protection domain of this
                    // helper.
                    ProtectionDomain protectionDomain = (staticReferenceHelperClass == null ? (staticReferenceHelperClass = classForName("eu.zalsatro.digit.ecas.util.StaticReferenceHelper")) : staticReferenceHelperClass).getProtectionDomain();
                    // defineClass0 is static, so the receiver given at invoke time is ignored. JDK 9 and
                    // later have none: there is no fallback then.
                    Method proxyDefineClassMethod = null;
                    try {
                        proxyDefineClassMethod = (proxyClass == null ? (proxyClass = classForName("java.lang.reflect.Proxy")) : proxyClass).getDeclaredMethod("defineClass0", classLoaderClass == null ? (classLoaderClass = classForName("java.lang.ClassLoader")) : classLoaderClass, stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass, byteArrayClass == null ? (byteArrayClass = classForName("[B")) : byteArrayClass, Integer.TYPE, Integer.TYPE);
                        proxyDefineClassMethod.setAccessible(true);
                    } catch (NoSuchMethodException jdk9) {
                        // no such hook on this JDK
                    }
                    // Slot 4 is null when defineClass0 was not found, and injectClassDefinition
                    // checks for that before using it.
                    return new Object[]{defineClassMethod, resolveClassMethod, findLoadedClassMethod, protectionDomain, proxyDefineClassMethod};
                }

                static Class classForName(String className) {
                    try {
                        return Class.forName(className);
                    } catch (ClassNotFoundException cnfe) {
                        throw new NoClassDefFoundError(cnfe.getMessage());
                    }
                }
            }));
            CLASS_LOADER_DEFINE_CLASS_METHOD = (Method) privilegedResults[0];
            RESOLVE_CLASS_METHOD = (Method) privilegedResults[1];
            FIND_LOADED_CLASS_METHOD = (Method) privilegedResults[2];
            PROTECTION_DOMAIN = (ProtectionDomain) privilegedResults[3];
            PROXY_DEFINE_CLASS_METHOD = (Method) privilegedResults[4];
        } catch (Exception ex) {
            // Any lookup failure aborts static initialization, which the JVM reports as
            // ExceptionInInitializerError, and the class cannot be used after that.
            IllegalStateException illegalStateException = new IllegalStateException(ex.toString());
            ExceptionVersion.initCause(illegalStateException, ex);
            throw illegalStateException;
        }
    }

    private StaticReferenceHelper() {
    }

    /**
     * Reads a classpath resource, resolved relative to this class, fully into a byte array.
     * IOException is rethrown as IllegalStateException with the original as cause.
     */
    public static byte[] loadStaticReferenceClassBytes(String resourcePath) {
        InputStream inputStream = null;
        try {
            inputStream = (staticReferenceHelperClass == null ? (staticReferenceHelperClass = classForName("eu.zalsatro.digit.ecas.util.StaticReferenceHelper")) : staticReferenceHelperClass).getResourceAsStream(resourcePath);
            return InputStreamUtil.readFully(inputStream, 16384);
        } catch (IOException ioe) {
            IllegalStateException illegalStateException = new IllegalStateException(ioe.toString());
            ExceptionVersion.initCause(illegalStateException, ioe);
            throw illegalStateException;
        } finally {
            // A failure while closing is ignored, so it cannot replace the bytes already returned
            // or the exception already thrown.
            try {
                if (null != inputStream) {
                    inputStream.close();
                }
            } catch (IOException e) {
            }
        }
    }

    public static void defineStaticReference(ClassLoader classLoader, Object instanceLoadedByThisClassLoader, Class staticReferenceClass, String staticReferenceFieldName) {
        String staticReferenceClassName = staticReferenceClass.getName();
        // For a class named a.b.C the resource path is "/a/b/C.class". The leading slash makes the
        // lookup start at the classpath root instead of this class's package.
        byte[] classBytes = loadStaticReferenceClassBytes('/' + staticReferenceClassName.replace('.', '/') + ".class");
        defineStaticReference(classLoader, instanceLoadedByThisClassLoader, classBytes, staticReferenceClassName, staticReferenceFieldName);
    }

    /**
     * Takes the class bytes directly. Any failure, including Errors, is wrapped in
     * IllegalStateException with a message naming the class and the target loader.
     */
    public static void defineStaticReference(ClassLoader classLoader, Object instanceLoadedByThisClassLoader, byte[] staticReferenceClassBytes, String staticReferenceClassName, String staticReferenceFieldName) {
        try {
            setStaticField(instanceLoadedByThisClassLoader, staticReferenceFieldName, injectClassDefinition(classLoader, staticReferenceClassBytes, staticReferenceClassName));
        } catch (Throwable th) {
            IllegalStateException illegalStateException = new IllegalStateException("Unable to define the static reference to \"" + staticReferenceClassName + "\" into the classLoader: \"" + classLoader + "\" due to " + th.toString());
            ExceptionVersion.initCause(illegalStateException, th);
            throw illegalStateException;
        }
    }

    public static Class injectClassDefinition(ClassLoader classLoader, byte[] staticReferenceClassBytes, String staticReferenceClassName) throws Throwable {
        // When the loader already knows a class of this name, that class is returned as is.
        // Defining the same name a second time in one loader would raise a LinkageError.
        Class staticReferenceClass = findLoadedClass(classLoader, staticReferenceClassName);
        if (null == staticReferenceClass) {
            // If ClassLoader.defineClass fails with a LinkageError, the class is defined through
            // Proxy.defineClass0 instead, where the JDK has it.
            try {
                staticReferenceClass = defineClassUsingJavaLangClassLoader(classLoader, staticReferenceClassBytes, staticReferenceClassName);
            } catch (LinkageError le) {
                if (null == PROXY_DEFINE_CLASS_METHOD) {
                    throw le;
                }
                // fall back to the Proxy class definition hook
                staticReferenceClass = defineClassUsingJavaLangReflectProxy(classLoader, staticReferenceClassBytes, staticReferenceClassName);
            }
        }
        return staticReferenceClass;
    }

    /**
     * getDeclaredField only searches the injected class itself, not its superclasses.
     * setAccessible lets the write reach a non-public field.
     */
    private static void setStaticField(Object instanceLoadedByThisClassLoader, String staticReferenceFieldName, Class staticReferenceClass) throws NoSuchFieldException, IllegalAccessException {
        Field staticReferenceField = staticReferenceClass.getDeclaredField(staticReferenceFieldName);
        staticReferenceField.setAccessible(true);
        // the field must not be final: JDK 12 and later hide Field.modifiers, so final cannot be cleared
        staticReferenceField.set(staticReferenceClass, instanceLoadedByThisClassLoader);
    }

    private static Class defineClassUsingJavaLangClassLoader(ClassLoader classLoader, byte[] staticReferenceClassBytes, String staticReferenceClassName) throws Throwable {
        try {
            // The whole array is passed, as offset 0 and length staticReferenceClassBytes.length.
            // resolveClass then links the new class before it is returned.
            Class cls = (Class) CLASS_LOADER_DEFINE_CLASS_METHOD.invoke(classLoader, new Object[]{staticReferenceClassName, staticReferenceClassBytes, new Integer(0), new Integer(staticReferenceClassBytes.length), PROTECTION_DOMAIN});
            resolveClass(classLoader, cls);
            return cls;
        } catch (InvocationTargetException ite) {
            // Unwrapping matters: without it a LinkageError raised inside defineClass would arrive
            // wrapped in InvocationTargetException, and the fallback in injectClassDefinition
            // would never run.
            throw ite.getTargetException();
        }
    }

    private static Class defineClassUsingJavaLangReflectProxy(ClassLoader classLoader, byte[] staticReferenceClassBytes, String staticReferenceClassName) throws Throwable {
        try {
            // Unlike the ClassLoader path, this path does not call resolveClass, and the class
            // gets no explicit protection domain.
            return (Class) PROXY_DEFINE_CLASS_METHOD.invoke(proxyClass == null ? (proxyClass = classForName("java.lang.reflect.Proxy")) : proxyClass, new Object[]{classLoader, staticReferenceClassName, staticReferenceClassBytes, new Integer(0), new Integer(staticReferenceClassBytes.length)});
        } catch (InvocationTargetException ite) {
            throw ite.getTargetException();
        }
    }

    /**
     * Returns null when the class has not been defined in this loader yet, so a caller can check
     * before calling defineStaticReference. The field must be public, because getField only finds
     * public fields, while setStaticField can write non-public ones.
     */
    public static Object getStaticReference(ClassLoader classLoader, String staticReferenceClassName, String staticReferenceFieldName) {
        try {
            Class storedStaticReferenceClass = findLoadedClass(classLoader, staticReferenceClassName);
            if (null == storedStaticReferenceClass) {
                return null;
            }
            return storedStaticReferenceClass.getField(staticReferenceFieldName).get(storedStaticReferenceClass);
        } catch (Throwable th) {
            IllegalStateException illegalStateException = new IllegalStateException(th.toString());
            ExceptionVersion.initCause(illegalStateException, th);
            throw illegalStateException;
        }
    }

    /**
     * findLoadedClass never triggers loading. It returns null unless the JVM has recorded this
     * loader as the loader that loaded the class, for example after injectClassDefinition.
     */
    private static Class findLoadedClass(ClassLoader classLoader, String staticReferenceClassName) throws Throwable {
        try {
            return (Class) FIND_LOADED_CLASS_METHOD.invoke(classLoader, new Object[]{staticReferenceClassName});
        } catch (InvocationTargetException ite) {
            throw ite.getTargetException();
        }
    }

    private static void resolveClass(ClassLoader classLoader, Class staticReferenceClass) throws Throwable {
        try {
            RESOLVE_CLASS_METHOD.invoke(classLoader, new Object[]{staticReferenceClass});
        } catch (InvocationTargetException ite) {
            throw ite.getTargetException();
        }
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
}
