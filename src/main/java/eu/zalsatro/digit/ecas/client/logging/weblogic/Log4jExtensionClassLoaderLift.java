package eu.zalsatro.digit.ecas.client.logging.weblogic;

import eu.zalsatro.digit.ecas.client.logging.log4j.ClassLoaderHelper;

/**
 * Makes the ECAS Log4j extensions (in particular the {@code ExecutorAsyncAppender})
 * visible to the {@link ClassLoader} that loads Log4j, by injecting their class
 * definitions into it when it cannot see them.
 */
public final class Log4jExtensionClassLoaderLift {

    /**
     * The presence of this class is the marker for genuine Log4j. The bridge case the constant is
     * named after lacks it, so the lift does nothing there.
     */
    private static final String LOG4J_CLASS_NOT_IN_SLF4J = "org.apache.log4j.spi.AppenderAttachable";
    
    /**
     * These are loaded in the Log4j loader before injection, so the injected extension classes can
     * resolve their superclass and referenced Log4j types there.
     */
    private static final String[] LOG4J_DEPENDENT_CLASSES = {
        "org.apache.log4j.AppenderSkeleton",
        LOG4J_CLASS_NOT_IN_SLF4J,
        "org.apache.log4j.helpers.AppenderAttachableImpl",
        "org.apache.log4j.spi.LoggingEvent"
    };
    
    /**
     * The first entry is the class probed by isLog4jExtensionInjected, so it must stay first.
     */
    private static final String[] LOG4J_EXTENSION_CLASSES = {
            "eu.zalsatro.digit.ecas.client.logging.log4j.ExecutorAsyncAppender",
            "eu.zalsatro.digit.ecas.client.logging.log4j.ExecutorAsyncAppender$DiscardPolicy",
            "eu.zalsatro.digit.ecas.client.logging.log4j.ExecutorAsyncAppender$AsyncAppenderThreadFactory",
            "eu.zalsatro.digit.ecas.client.logging.log4j.ExecutorAsyncAppender$AppendEventRunnable",
            "eu.zalsatro.digit.ecas.client.logging.log4j.ExecutorAsyncAppender$1"
        };
    
    /**
     * This class is used only to find the loader that defines Log4j. Loading it pulls in no other
     * Log4j classes, so a failure means Log4j itself is absent.
     */
    private static final String SIMPLE_LOG4J_CLASS_WITHOUT_DEPENDENCY =
        "org.apache.log4j.spi.OptionHandler";

    /**
     * Ensures that the {@code ExecutorAsyncAppender} is visible from the {@code ClassLoader}
     * that is responsible for loading Log4j for the application, injecting the extension
     * classes from the ECAS client {@code ClassLoader} when needed.
     *
     * @param applicationClassLoader
     *            The {@link ClassLoader} that loads the application that depends on
     *            ECAS.
     */
    public static void ensureLog4jExtensionVisibility(ClassLoader applicationClassLoader) {
        // First check whether the application sees the real Log4j (not the Slf4j bridge)
        if (null == applicationClassLoader.getResource(ClassLoaderHelper.getPath(LOG4J_CLASS_NOT_IN_SLF4J))) {
            return; // No Log4j dependencies...
        }
        
        // Now find the class loader responsible for loading Log4j (or potentially just
        // a simple class of it).
        final String log4JClassWithoutDependency =
            SIMPLE_LOG4J_CLASS_WITHOUT_DEPENDENCY;
        final Class<?> optionHandlerClass;
        try {
            optionHandlerClass =
                applicationClassLoader.loadClass(log4JClassWithoutDependency);
        }
        catch (ClassNotFoundException log4jNotPresentInApplicationClassLoader) {
            // Shouldn't happen as the application sees Log4j.
            return; // Try to recover...
        }
        
        // The loader that defined the class is the one that must see the extensions. It may be a
        // parent of the application loader, not that loader itself.
        ClassLoader log4jClassLoader = optionHandlerClass.getClassLoader();
        if (null == log4jClassLoader) {
            // Loaded by the bootstrap class loader: fall back to the system class loader.
            log4jClassLoader = ClassLoader.getSystemClassLoader();
        }
        
        // Does it have the ECAS extensions?
        final ClassLoader ecasClientClassLoader =
            Log4jExtensionClassLoaderLift.class.getClassLoader();

        if (ClassLoaderHelper.isParentOrSelf(log4jClassLoader, ecasClientClassLoader)) {
            // As ECAS is in the same ClassLoader, it will see the extensions without
            // a problem.
            return;
        }
        // If both loaders resolve to the very same Class object, Log4j is shared and nothing is
        // injected. A different Class object means two copies exist, so injection goes ahead.
        try {
            final Class<?> optionHandlerClassInEcasClientClassLoader =
                ecasClientClassLoader.loadClass(log4JClassWithoutDependency);
            if (optionHandlerClassInEcasClientClassLoader == optionHandlerClass) {
                // The ECAS ClassLoader and the application ClassLoader share the
                // same Log4j classes.
                return;
            }
        }
        catch (ClassNotFoundException log4jNotPresentInEcasClientClassLoader) {
            // OK to continue.
        }
        // This check keeps repeated calls from injecting the definitions a second time into the
        // same loader.
        if (isLog4jExtensionInjected(log4jClassLoader)) {
            return;
        }
        injectLog4jExtension(ecasClientClassLoader, log4jClassLoader);
    }

    /**
     * Dependencies are loaded before the extensions are defined. A missing Log4j class is turned
     * into an AssertionError because the target loader has already loaded a Log4j class.
     */
    private static void injectLog4jExtension(ClassLoader fromClassLoader,
            ClassLoader toClassLoader) {
        try {
            for (String log4jDependentClass : LOG4J_DEPENDENT_CLASSES) {
                toClassLoader.loadClass(log4jDependentClass);
            }
            for (String log4jExtensionClass : LOG4J_EXTENSION_CLASSES) {
                ClassLoaderHelper
                        .injectClassDefinition(fromClassLoader, log4jExtensionClass, toClassLoader);
            }
        } catch (ClassNotFoundException log4jNotPresentInLog4jClassLoader) {
            // Should be able to get to Log4j as well as other resources specific to it.
            throw new AssertionError(log4jNotPresentInLog4jClassLoader);
        }
    }
    
    /**
     * Returns true only when the appender is defined by the given loader itself. A copy reached
     * through a parent counts as absent, so it is injected again.
     */
    private static boolean isLog4jExtensionInjected(ClassLoader classLoader) {
        try {
            final Class<?> executorAsyncAppenderClass = classLoader.loadClass(LOG4J_EXTENSION_CLASSES[0]);
            if (executorAsyncAppenderClass.getClassLoader() != classLoader) {
                return false; // It is not ours!
            }
            else {
                return true;
            }
        }
        catch (ClassNotFoundException classNotFound) {
            // Log4j extensions not found, required definition must be injected
            return false;
        }
        catch(NoClassDefFoundError classDefNotFound) {
            // If the dependent class could not be loaded then it will generate a
            // NoClassDefFoundError but that will hide the theoretical ClassNotFoundException
            // that was actually thrown.
            return false;
        }
    }
    
    /**
     * Prevent construction
     */
    private Log4jExtensionClassLoaderLift() {
    }
}
