package eu.zalsatro.digit.ecas.client.logging.log4j.reflect;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.logging.log4j.ClassLoaderHelper;
import eu.zalsatro.digit.ecas.client.logging.log4j.RepositorySelectorHandler;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

/**
 * Logs through log4j entirely by reflection, so org.apache.log4j classes are resolved on every
 * call through the loader ClassLoaderHelper gives for this instance. Each call also looks up the
 * log4j Logger by name again, so the result follows whichever repository is current for that
 * loader.
 */
public class ContextualLog4jLogger implements Logger {

    /**
     * Fully qualified caller class name passed to the reflected log4j logger
     */
    private static String          FQCN                    = ContextualLog4jLogger.class.getName();

    private static final Class[]   EMPTY_PARAM_TYPES       = new Class[0];

    private static final Object[]  EMPTY_PARAMS            = new Object[0];

    /**
     * Chosen once when this class is initialized and shared by every instance; it is a Noop
     * handler unless repository selection is enabled by system property.
     */
    private static final RepositorySelectorHandler contextualRepositorySelector = ContextualRepositorySelectorFactory.getInstance().getContextualRepositorySelector();

    private final String     name;

    static Class stringClass;

    /**
     * FQCN is passed to log4j's log method, which uses it to find the caller's location in the
     * stack. Set it to the name of an outer wrapper class so that the wrapper's frames are skipped
     * as well.
     */
    public static synchronized void setFQCN(String fqcn) {
        ContextualLog4jLogger.FQCN = fqcn;
    }

    public ContextualLog4jLogger(Class aClass) {
        this(aClass.getName());
    }

    public ContextualLog4jLogger(String name) {
        this.name = name;
    }

    Class getClass(String className) throws ClassNotFoundException {
        // initialize=true runs log4j's static setup on the first load in that loader.
        return Class.forName(className, true, ClassLoaderHelper.getClassLoader(this));
    }

    /**
     * Gets the Java class for {@code org.apache.log4j.Logger}
     * 
     * @return the java.lang.Class for {@code org.apache.log4j.Logger}
     * @throws ClassNotFoundException if the class cannot be loaded
     */
    Class getLoggerClass() throws ClassNotFoundException {
        return getClass("org.apache.log4j.Logger");
    }

    /**
     * Gets the Java class for {@code org.apache.log4j.Priority}
     * 
     * @return the java.lang.Class for {@code org.apache.log4j.Priority}
     * @throws ClassNotFoundException if the class cannot be loaded
     */
    Class getPriorityClass() throws ClassNotFoundException {
        return getClass("org.apache.log4j.Priority");
    }

    /**
     * Gets the Java class for {@code org.apache.log4j.Level}
     * 
     * @return the java.lang.Class for {@code org.apache.log4j.Level}
     * @throws ClassNotFoundException if the class cannot be loaded
     */
    Class getLevelClass() throws ClassNotFoundException {
        return getClass("org.apache.log4j.Level");
    }

    private void checkRepositorySelector() {
        try {
            // Keyed by the loader that defined org.apache.log4j.Logger, so each distinct copy of
            // log4j gets its own selector check.
            contextualRepositorySelector.checkRepositorySelector(getLoggerClass().getClassLoader());
        } catch (ClassNotFoundException ex) {
            throw new IllegalLoggingStateException(ex);
        }
    }

    static void release(ClassLoader classLoader) {
        contextualRepositorySelector.remove(classLoader);
    }

    Object getLoggerInstance(Class loggerClass) throws NoSuchMethodException,
            InvocationTargetException, IllegalAccessException {
        // The selector must be in place before getLogger runs; otherwise the logger comes from
        // whichever repository log4j already had.
        checkRepositorySelector();

        Method getLoggerMethod = loggerClass.getMethod("getLogger", new Class[] { stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass });
        // getLogger is static, so the receiver argument is ignored.
        return getLoggerMethod.invoke(loggerClass, new Object[] { name });
    }

    /**
     * Method to invoke commands on the Logger class
     * 
     * @param invocable the commands to run as a privileged action
     * @return the value returned by invoke or null if no value
     * @throws IllegalLoggingStateException if any problem occurs invoking Logger commands
     */
    private Object invoke(final Invocable invocable) {
        // Checked exceptions from run arrive wrapped in PrivilegedActionException and are
        // unwrapped below. IllegalLoggingStateException is unchecked, so it passes straight
        // through doPrivileged.
        try {
            return AccessController.doPrivileged(new PrivilegedExceptionAction() {
                public Object run() throws IllegalLoggingStateException {
                    Object result = null;
                    try {
                        result = invocable.invoke();
                    } catch (ClassNotFoundException ex) {
                        throw new IllegalLoggingStateException(ex);
                    } catch (NoSuchMethodException ex) {
                        throw new IllegalLoggingStateException(ex);
                    } catch (InvocationTargetException ite) {
                        // Reports the exception that log4j itself threw rather than the reflection
                        // wrapper.
                        Throwable target = ite.getTargetException();

                        if (null != target) {
                            throw new IllegalLoggingStateException(target);
                        }

                        throw new IllegalLoggingStateException(ite);
                    } catch (IllegalAccessException ex) {
                        throw new IllegalLoggingStateException(ex);
                    } catch (NoSuchFieldException ex) {
                        throw new IllegalLoggingStateException(ex);
                    }
                    return result;
                }
            });

        } catch (PrivilegedActionException pae) {

            // Avoids wrapping an IllegalLoggingStateException a second time.
            if (pae.getException() instanceof IllegalLoggingStateException) {
                throw (IllegalLoggingStateException) pae.getException();
            } else {
                throw new IllegalLoggingStateException(pae.getException());
            }

        }
    }

    /**
     * Invokes the specified method on the Logger with no arguments that returns a boolean value
     * 
     * @param methodName name of the method to invoke
     * @return the value returned from the method
     */
    private boolean invokeEmptyBooleanMethod(final String methodName) {

        Boolean result = ((Boolean) invoke(new Invocable() {
            public Object invoke() throws ClassNotFoundException, NoSuchMethodException,
                    InvocationTargetException, IllegalAccessException {
                Class loggerClass = getLoggerClass();
                Object loggerInstance = getLoggerInstance(loggerClass);
                Method method = loggerClass.getMethod(methodName, ContextualLog4jLogger.EMPTY_PARAM_TYPES);
                return method.invoke(loggerInstance, EMPTY_PARAMS);
            }
        }));

        return result;
    }

    /**
     * Invokes the {@code isEnabledFor(Priority)} method
     * 
     * @param levelName the static field in {@code org.apache.log4j.Level} corresponding to the log
     *            level (such as {@code ERROR}, {@code FATAL}, {@code WARN}, etc.)
     * @return true if the log level is enabled (i.e., {@code logger.isEnabledFor(Level.ERROR})
     */
    private boolean invokeEnabledFor(final String levelName) {

        // log4j's Logger has no isErrorEnabled, isWarnEnabled or isFatalEnabled, so these checks
        // go through isEnabledFor with the Level constant named by levelName. A name with no
        // public static field in Level ends as IllegalLoggingStateException.
        Boolean result = (Boolean) invoke(new Invocable() {
            public Object invoke() throws ClassNotFoundException, NoSuchMethodException,
                    InvocationTargetException, IllegalAccessException, NoSuchFieldException {
                Class loggerClass = getLoggerClass();
                Object loggerInstance = getLoggerInstance(loggerClass);
                Method method = loggerClass.getMethod("isEnabledFor", getPriorityClass());

                Class levelClass = getLevelClass();
                Field levelField = levelClass.getField(levelName);
                // The field is static, so the argument to get is ignored.
                Object levelValue = levelField.get(levelClass);
                return method.invoke(loggerInstance, levelValue);
            }
        });

        return result;
    }

    private void invokeLog(final String FQCN, final String levelName, final Object message,
            final Throwable throwable) {
        invoke(new Invocable() {

            // These caches belong to one Invocable, and a new one is built for every log call, so
            // the lookups are repeated on each call. This stringClass shadows the static one.
            Class stringClass;

            Class objectClass;

            Class throwableClass;

            public Object invoke() throws ClassNotFoundException, NoSuchMethodException,
                    InvocationTargetException, IllegalAccessException, NoSuchFieldException {
                Class loggerClass = getLoggerClass();
                Object loggerInstance = getLoggerInstance(loggerClass);
                // Matches log4j's log(String callerFQCN, Priority, Object, Throwable); the Level
                // instance is passed where a Priority is declared.
                Method logMethod = loggerClass.getMethod("log", new Class[] { stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass, getPriorityClass(),
                            objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass, throwableClass == null ? (throwableClass = classForName("java.lang.Throwable")) : throwableClass });
                Class levelClass = getLevelClass();
                Field levelField = levelClass.getField(levelName);
                Object levelValue = levelField.get(levelClass);
                // The single-argument overloads pass a null throwable through as it is.
                return logMethod.invoke(loggerInstance, new Object[] { FQCN, levelValue, message,
                        throwable });
            }

            Class classForName(String className) {
                try {
                    return Class.forName(className);
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
            }

        });
    }

    public boolean isDebugEnabled() {
        return invokeEmptyBooleanMethod("isDebugEnabled");
    }

    public boolean isErrorEnabled() {
        return invokeEnabledFor("ERROR");
    }

    public boolean isFatalEnabled() {
        return invokeEnabledFor("FATAL");
    }

    public boolean isInfoEnabled() {
        return invokeEmptyBooleanMethod("isInfoEnabled");
    }

    /**
     * Always false, so callers that check before tracing skip trace output.
     */
    public boolean isTraceEnabled() {
        // Not supported by log4j
        return false;
    }

    public boolean isWarnEnabled() {
        return invokeEnabledFor("WARN");
    }

    /**
     * Discards the message; nothing reaches log4j.
     */
    public void trace(Object o) {
        // Not supported by log4j
    }

    public void trace(Object o, Throwable throwable) {
        // Not supported by log4j
    }

    public void debug(Object message) {
        invokeLog(FQCN, "DEBUG", message, null);
    }

    public void debug(Object message, Throwable throwable) {
        invokeLog(FQCN, "DEBUG", message, throwable);
    }

    public void info(Object message) {
        invokeLog(FQCN, "INFO", message, null);
    }

    public void info(Object message, Throwable throwable) {
        invokeLog(FQCN, "INFO", message, throwable);
    }

    public void warn(Object message) {
        invokeLog(FQCN, "WARN", message, null);
    }

    public void warn(Object message, Throwable throwable) {
        invokeLog(FQCN, "WARN", message, throwable);
    }

    public void error(Object message) {
        invokeLog(FQCN, "ERROR", message, null);
    }

    public void error(Object message, Throwable throwable) {
        invokeLog(FQCN, "ERROR", message, throwable);
    }

    public void fatal(Object message) {
        invokeLog(FQCN, "FATAL", message, null);
    }

    public void fatal(Object message, Throwable throwable) {
        invokeLog(FQCN, "FATAL", message, throwable);
    }

    /**
     * Convenience method to mimic: java.lang.String.class.
     * 
     * @param className the fully qualified class name
     * @return the loaded class
     * @throws NoClassDefFoundError if the class could not be found
     */
    static Class classForName(String className) {
        // Resolves through this class's own defining loader, not through ClassLoaderHelper's. In
        // this class it is used only to load java.lang.String.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // --------------------------------------------------------- Interfaces and Inner Classes

    /**
     * Interface whose method is invoked from the {@link ContextualLog4jLogger#invoke} method
     * along with setup to be performed as a privileged action.
     */
    interface Invocable {
        /**
         * Declares every reflective exception so that each implementation can throw them directly,
         * and invoke maps all of them to IllegalLoggingStateException.
         */
        Object invoke() throws ClassNotFoundException, NoSuchMethodException,
                InvocationTargetException, IllegalAccessException, NoSuchFieldException;
    }

}
