/*
 * Adapts the program's Logger interface onto Log4j without a compile-time link, reaching Log4j
 * only through reflection. Each check or log call loads the Log4j Logger, Priority and Level
 * classes through the class loader that ClassLoaderHelper picks for this instance, and confirms
 * the shared repository selector for that loader. It then fetches the Log4j logger by this
 * wrapper's name and calls the matching Log4j method. Every reflective step runs inside a
 * privileged block, and any checked failure surfaces as IllegalLoggingStateException. Nothing from
 * Log4j is cached, so each call repeats the class lookups and the logger fetch.
 */
package eu.zalsatro.digit.ecas.client.logging.log4j.reflect;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.logging.log4j.ClassLoaderHelper;
import eu.zalsatro.digit.ecas.client.logging.log4j.RepositorySelectorHandler;
import eu.zalsatro.digit.ecas.util.ArraysUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

public class ContextualLog4jLogger implements Logger {
    /**
     * Lazily filled by the FQCN initializer below so that the Class object can be reused.
     */
    static Class contextualLog4jLoggerClass;
    /**
     * Fully qualified class name
     */
    private static volatile String FQCN = (contextualLog4jLoggerClass == null ? contextualLog4jLoggerClass = classForName("eu.zalsatro.digit.ecas.client.logging.log4j.reflect.ContextualLog4jLogger") : contextualLog4jLoggerClass).getName();

    /**
     * Any new value is picked up on the next log call by every instance, because the log methods
     * read the static field each time.
     */
    public static synchronized void setFQCN(String FQCN) {
        ContextualLog4jLogger.FQCN = FQCN;
    }

    private final String name;

    /**
     * Obtained once when the class is initialised and shared by all instances; release removes
     * entries from it per class loader.
     */
    private static final RepositorySelectorHandler contextualRepositorySelector = ContextualRepositorySelectorFactory.getInstance().getContextualRepositorySelector();

    public ContextualLog4jLogger(Class aClass) {
        this(aClass.getName());
    }

    public ContextualLog4jLogger(String name) {
        this.name = name;
    }

    /**
     * Resolves and initialises the class against the loader ClassLoaderHelper returns for this
     * instance, not this class's own loader. That lets each caller context see its own Log4j.
     */
    Class getClass(String cn) throws ClassNotFoundException {
        return Class.forName(cn, true, ClassLoaderHelper.getClassLoader(this));
    }

    Class getLoggerClass() throws ClassNotFoundException {
        return getClass("org.apache.log4j.Logger");
    }

    Class getPriorityClass() throws ClassNotFoundException {
        return getClass("org.apache.log4j.Priority");
    }

    Class getLevelClass() throws ClassNotFoundException {
        return getClass("org.apache.log4j.Level");
    }

    /**
     * Check if the repository selector is the appropriate one.
     *
     * @throws IllegalLoggingStateException if the Log4j Logger class cannot be loaded.
     */
    private void checkRepositorySelector() {
        try {
            // Passes the loader that actually defined Log4j's Logger, which may be a parent of the
            // loader used for the lookup.
            contextualRepositorySelector.checkRepositorySelector(getLoggerClass().getClassLoader());
        } catch (ClassNotFoundException ex) {
            throw new IllegalLoggingStateException(ex);
        }
    }

    /**
     * Drops the selector's entry for the given loader; Log4jLoggerFactory.release delegates here.
     */
    static void release(ClassLoader classLoader) {
        contextualRepositorySelector.remove(classLoader);
    }

    Object getLoggerInstance(Class loggerClass)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {

        // Runs before every logger fetch, so the selector is confirmed on each check and log call.
        checkRepositorySelector();

        final Method getLoggerMethod =
                loggerClass.getMethod(
                        "getLogger",
                        (stringClass == null ? stringClass = classForName("java.lang.String") : stringClass));

        // getLogger is static, so the target argument is ignored; Log4j returns its logger for
        // this wrapper's name.
        return getLoggerMethod.invoke(loggerClass, name);
    }

    /**
     * Lets the reflective bodies below throw the checked reflection exceptions directly; invoke
     * converts them in one place.
     */
    interface Invocable {
        Object invoke()
                throws ClassNotFoundException,
                NoSuchMethodException,
                InvocationTargetException,
                IllegalAccessException,
                NoSuchFieldException;
    }

    /**
     * Runs the body under AccessController.doPrivileged so the reflective calls use this code's
     * permissions. Each checked exception is rethrown wrapped in IllegalLoggingStateException.
     */
    private Object invoke(final Invocable invocable) {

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
                        // Unwraps to the exception the Log4j method itself threw, so callers see
                        // the real cause. The invocation exception itself is wrapped only when it
                        // has no target.
                        Throwable target = ite.getTargetException();
                        if (null != target) {
                            throw new IllegalLoggingStateException(target);
                        } else {
                            throw new IllegalLoggingStateException(ite);
                        }
                    } catch (IllegalAccessException ex) {
                        throw new IllegalLoggingStateException(ex);
                    } catch (NoSuchFieldException ex) {
                        throw new IllegalLoggingStateException(ex);
                    }

                    return result;

                }
            });
        } catch (PrivilegedActionException pae) {
            if (pae.getException() instanceof IllegalLoggingStateException) {
                throw (IllegalLoggingStateException) pae.getException();
            } else {
                throw new IllegalLoggingStateException(pae.getException());
            }
        }

    }

    /**
     * Calls a no-argument method by name on the Log4j logger, for example isDebugEnabled.
     * Reflection boxes the boolean result into a Boolean, which is unboxed here.
     */
    private boolean invokeEmptyBooleanMethod(final String methodName) {

        final Boolean result = (Boolean) invoke(new Invocable() {
            public Object invoke()
                    throws ClassNotFoundException,
                    NoSuchMethodException,
                    InvocationTargetException,
                    IllegalAccessException {
                Class loggerClass = getLoggerClass();
                Object loggerInstance = getLoggerInstance(loggerClass);

                Method method;
                method = loggerClass.getMethod(methodName, ArraysUtil.EMPTY_CLASS_ARRAY);
                return method.invoke(loggerInstance, ArraysUtil.EMPTY_OBJECT_ARRAY);
            }
        });

        return result.booleanValue();
    }

    /**
     * levelName must name a public static field of Log4j's Level. For example, "WARN" reads
     * Level.WARN and passes it to isEnabledFor(Priority), which accepts it as a Level. An unknown
     * name fails with NoSuchFieldException, which surfaces as IllegalLoggingStateException.
     */
    private boolean invokeEnabledFor(final String levelName) {
        final Boolean result = (Boolean) invoke(new Invocable() {
            public Object invoke()
                    throws ClassNotFoundException,
                    NoSuchMethodException,
                    InvocationTargetException,
                    IllegalAccessException,
                    NoSuchFieldException {

                Class loggerClass = getLoggerClass();
                Object loggerInstance = getLoggerInstance(loggerClass);

                Method method;
                method = loggerClass.getMethod("isEnabledFor", getPriorityClass());

                Class levelClass = getLevelClass();
                Field levelField = levelClass.getField(levelName);
                // The field is static, so the object passed to get is ignored.
                Object levelValue = levelField.get(levelClass);

                return method.invoke(loggerInstance, levelValue);
            }
        });

        return result.booleanValue();
    }

    /**
     * The FQCN parameter shadows the static field and becomes Log4j's caller class name. throwable
     * is null for the single-argument overloads, and Log4j accepts that.
     */
    private void invokeLog(final String FQCN, final String levelName, final Object message, final Throwable throwable) {

        invoke(new Invocable() {
            public Object invoke()
                    throws ClassNotFoundException,
                    NoSuchMethodException,
                    InvocationTargetException,
                    IllegalAccessException,
                    NoSuchFieldException {

                Class loggerClass = getLoggerClass();
                Object loggerInstance = getLoggerInstance(loggerClass);

                Method method;
                // Resolves log(String, Priority, Object, Throwable) on every call, since no Method
                // object is kept.
                method =
                        loggerClass.getMethod(
                                "log",
                                (stringClass == null ? stringClass = classForName("java.lang.String") : stringClass),
                                getPriorityClass(),
                                (objectClass == null ? objectClass = classForName("java.lang.Object") : objectClass),
                                (throwableClass == null ? throwableClass = classForName("java.lang.Throwable") : throwableClass));

                Class levelClass = getLevelClass();
                Field levelField = levelClass.getField(levelName);
                Object levelValue = levelField.get(levelClass);

                return method.invoke(loggerInstance, FQCN, levelValue, message, throwable);
            }
        });
    }

    /**
     * Filled on first use by the ternary expressions above. Concurrent first calls may each look
     * the class up, but they store the same Class.
     */
    static Class stringClass;
    static Class objectClass;
    static Class throwableClass;

    public boolean isDebugEnabled() {
        return invokeEmptyBooleanMethod("isDebugEnabled");
    }

    /**
     * Debug and info use Log4j's own no-argument checks, while error, fatal and warn go through
     * isEnabledFor with a Level constant.
     */
    public boolean isErrorEnabled() {
        return invokeEnabledFor("ERROR");
    }

    public boolean isFatalEnabled() {
        return invokeEnabledFor("FATAL");
    }

    public boolean isInfoEnabled() {
        return invokeEmptyBooleanMethod("isInfoEnabled");
    }

    public boolean isTraceEnabled() {
        return false;
    }

    public boolean isWarnEnabled() {
        return invokeEnabledFor("WARN");
    }

    public void trace(Object message) {

    }

    public void trace(Object message, Throwable throwable) {

    }

    public void debug(Object message) {
        // Reads the static FQCN at call time, so an earlier setFQCN call takes effect here.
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
     * Uses this class's defining loader, unlike getClass, and is meant for core Java classes. A
     * missing class is rethrown as NoClassDefFoundError, an Error rather than a checked exception.
     */
    static Class classForName(String clazz) {
        try {
            return Class.forName(clazz);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
