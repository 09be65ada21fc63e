package eu.zalsatro.digit.ecas.client.logging.log4j.reflect;

import eu.zalsatro.digit.ecas.client.constants.SystemProperty;
import eu.zalsatro.digit.ecas.client.logging.log4j.RepositorySelectorHandler;

/**
 * Builds the RepositorySelectorHandler shared by all ContextualLog4jLogger instances.
 */
class ContextualRepositorySelectorFactory {

    private final RepositorySelectorHandler contextualRepositorySelector;

    /** Discourage instantiation */
    private ContextualRepositorySelectorFactory() {

        String log4jRepositorySelectorEnabled = System.getProperty(SystemProperty.LOG4J_REPOSITORY_SELECTOR_ENABLED.toString());

        RepositorySelectorHandler instance;

        // Only the value "true", in any letter case, enables selection; an absent property or any
        // other value gives the Noop handler.
        if ("true".equalsIgnoreCase(log4jRepositorySelectorEnabled)) {
            //Use the Concurrent Contextual Repository Selector if available
            try {
                /*
                 * If ReentrantReadWriteLock cannot be loaded, the concurrent repository selector cannot be used
                 * and the plain contextual repository selector is used instead.
                 */
                Class.forName("java.util.concurrent.locks.ReentrantReadWriteLock");

                // A null loader means the bootstrap loader, which would not find this package's
                // classes, so the system loader is used instead.
                ClassLoader classLoader = (abstractContextualRepositorySelectorClass == null ? (abstractContextualRepositorySelectorClass = classForName("eu.zalsatro.digit.ecas.client.logging.log4j.reflect.AbstractContextualRepositorySelector")) : abstractContextualRepositorySelectorClass).getClassLoader();

                if (null == classLoader) {
                    classLoader = ClassLoader.getSystemClassLoader();
                }

                instance = (AbstractContextualRepositorySelector) Class.forName("eu.zalsatro.digit.ecas.client.logging.log4j.reflect.ConcurrentContextualRepositorySelector", true, classLoader).newInstance();
            } catch (ClassNotFoundException cnfe) {
                // Reached when either the lock class or the concurrent selector class cannot be
                // loaded.
                instance = new ContextualRepositorySelector();
            } catch (IllegalAccessException ignore) {
                ignore.printStackTrace();
                throw new IllegalLoggingStateException(ignore);
            } catch (InstantiationException ignore) {
                ignore.printStackTrace();
                throw new IllegalLoggingStateException(ignore);
            }
        } else {
            //Repository selection is not enabled
            instance = new NoopRepositorySelectorHandler();
        }

        contextualRepositorySelector = instance;
    }

    static ContextualRepositorySelectorFactory getInstance() {
        return Instance.INSTANCE;
    }

    RepositorySelectorHandler getContextualRepositorySelector() {
        return contextualRepositorySelector;
    }

    static Class abstractContextualRepositorySelectorClass;

    /**
     * Convenience method to mimic: java.lang.String.class.
     *
     * @param className the fully qualified class name
     * @return the loaded class
     * @throws NoClassDefFoundError if the class could not be found
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // --------------------------------------------------------- Nested Singleton Instance Holder

    /** Instance holder */
    private static class Instance {

        /**
         * Created on the first getInstance call; JVM class initialization makes this happen once,
         * even under concurrent calls.
         */
        private static final ContextualRepositorySelectorFactory INSTANCE
                = new ContextualRepositorySelectorFactory();
    }
}
