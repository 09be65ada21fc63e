/*
 * Keeps the current HTTP request and the client configuration in per-thread slots, so code on a
 * request's thread can reach them without passing them along. init stores the request, the
 * package-private setConfiguration stores the configuration, and cleanUp clears both.
 */
package eu.zalsatro.digit.ecas.client.configuration;

import eu.zalsatro.digit.ecas.client.resolver.ExceptionVersion;
import eu.zalsatro.digit.ecas.util.ArraysUtil;
import eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ConfigurationThreadContext {

    /**
     * Each thread sees only its own value, and a pooled thread keeps that value until it is
     * removed.
     */
    private static final ThreadLocal REQUEST_THREAD_LOCAL = new ThreadLocal();

    private static final ThreadLocal CONFIGURATION_THREAD_LOCAL = new ThreadLocal();

    /**
     * Without this call a reused thread would still return the previous request and configuration.
     */
    public static void cleanUp() {

        removeConfiguration();
        removeRequest();
    }

    static EcasConfigurationIntf getConfiguration() {
        return (EcasConfigurationIntf) CONFIGURATION_THREAD_LOCAL.get();
    }

    public static javax.servlet.http.HttpServletRequest getRequest() {
        return (javax.servlet.http.HttpServletRequest) REQUEST_THREAD_LOCAL.get();
    }

    public static void init(final javax.servlet.http.HttpServletRequest request) {

        setRequest(request);
    }

    private static void remove(final ThreadLocal threadLocal) {

        // ThreadLocal.remove() is looked up reflectively; if absent the value is cleared instead
        try {
            // Looked up on each call with an empty parameter list; the NoSuchMethodException
            // branch covers a ThreadLocal class without remove().
            final Method removeMethod = ThreadLocal.class.getMethod("remove", ArraysUtil.EMPTY_CLASS_ARRAY);
            removeMethod.invoke(threadLocal, ArraysUtil.EMPTY_OBJECT_ARRAY);
        } catch (final NoSuchMethodException nsme) {
            // In the fallback the slot stays registered but holds null, so the getters return null
            // just as after remove().
            threadLocal.set(null);
        } catch (final IllegalAccessException e) {
            // Reflection failures become an unchecked IllegalStateException with the original as
            // its cause.
            final IllegalStateException ise = new IllegalStateException(e.toString());
            ExceptionVersion.initCause(ise, e);
            throw ise;
        } catch (final InvocationTargetException ite) {
            final Throwable th = ite.getTargetException();
            final IllegalStateException ise = new IllegalStateException(th.toString());
            ExceptionVersion.initCause(ise, th);
            throw ise;
        }
    }

    static void removeConfiguration() {

        remove(CONFIGURATION_THREAD_LOCAL);
    }

    static void removeRequest() {

        remove(REQUEST_THREAD_LOCAL);
    }

    static void setConfiguration(final EcasConfigurationIntf configuration) {

        // Null is rejected, so clearing must go through removeConfiguration, not through
        // set(null).
        CommonUtils.checkNotNull(configuration, "configuration");

        CONFIGURATION_THREAD_LOCAL.set(configuration);
    }

    static void setRequest(final javax.servlet.http.HttpServletRequest request) {

        CommonUtils.checkNotNull(request, "request");

        REQUEST_THREAD_LOCAL.set(request);
    }

    private ConfigurationThreadContext() {
        // do nothing
    }
}
