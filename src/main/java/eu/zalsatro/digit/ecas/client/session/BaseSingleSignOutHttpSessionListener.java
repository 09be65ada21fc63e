package eu.zalsatro.digit.ecas.client.session;

import eu.zalsatro.digit.ecas.client.constants.ContextConstant;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.WebAppsStrategyName;
import eu.zalsatro.digit.ecas.client.resolver.WebAppsVersionResolver;
import eu.zalsatro.digit.ecas.client.resolver.context.ServletContextReference;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;
import eu.zalsatro.digit.ecas.util.ArraysUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Base class for {@link SingleSignOutHttpSessionListener} and {@link SingleSignOutHttpSessionListener30}.
 *
 * @see SingleSignOutHttpSessionListener30
 */
abstract class BaseSingleSignOutHttpSessionListener implements ServletContextListener {
//--------------------------------------------------------------------------
// Static Constants
//--------------------------------------------------------------------------

    /**
     * The {@link Logger} for this class.
     */
    private static final Logger LOG = ClientFactory.getInstance().getLogger(BaseSingleSignOutHttpSessionListener.class);

//--------------------------------------------------------------------------
// Instance Members
//--------------------------------------------------------------------------

    /**
     * The {@link SingleLogOutAdapter}.
     */
    private SingleLogOutAdapter handler;

    /**
     * The context path, or the servlet context name if the path is unavailable.
     */
    protected String pathOrName;

//--------------------------------------------------------------------------
// Public Methods
//--------------------------------------------------------------------------

    /**
     * Installs the {@link SingleLogOutAdapter} in the {@link ServletContext} using the passed in container provider,
     * unless one is already installed.
     *
     * @param servletContext The {@link ServletContext} to initialise with the {@link SingleLogOutAdapter}.
     * @return The installed {@link SingleLogOutAdapter}.
     */
    static SingleLogOutAdapter _installSingleLogOutHandler(final ServletContext servletContext) {
        // initialise and store the single logout handler
        SingleLogOutAdapter handler = SingleLogOutAdapter.getAdpater(servletContext);

        // A new adapter is built and stored only when none is found for this context; otherwise
        // the one found is returned as is.
        if (null == handler) {
            // This init parameter names a provider class. When it is absent, the runtime-resolved
            // default provider is used.
            final String implementationClass = servletContext.getInitParameter(ContextConstant.SINGLE_LOG_OUT_PROVIDER.getName());
            if (null == implementationClass) {
                // default implementation resolved by the runtime
                final SingleLogOutProvider defaultHandler =
                        (SingleLogOutProvider) WebAppsVersionResolver.getInstance().getNewStrategyInstance(
                                WebAppsStrategyName.SINGLE_SIGN_OUT_HANDLER,
                                BaseSingleSignOutHttpSessionListener.class.getClassLoader());
                handler = SingleLogOutAdapter.adapt(defaultHandler);
            } else {
                try {
                    // Class.forName(String) uses this class's defining loader, not the thread
                    // context loader, so the named class must be visible to it. It also needs an
                    // accessible no-arg constructor. A class that is not a SingleLogOutProvider
                    // fails the cast with a ClassCastException, which is not caught here.
                    final Class handlerClass = Class.forName(implementationClass);
                    handler = SingleLogOutAdapter.adapt((SingleLogOutProvider) handlerClass.newInstance());
                } catch (ClassNotFoundException e) {
                    throw fatalInitialisation(implementationClass, e);
                } catch (IllegalAccessException e) {
                    throw fatalInitialisation(implementationClass, e);
                } catch (InstantiationException e) {
                    throw fatalInitialisation(implementationClass, e);
                }
            }
            // The adapter is stored under the handler attribute name before it is returned.
            servletContext.setAttribute(ContextConstant.SINGLE_SIGN_OUT_HANDLER.getName(), handler);
        }
        return handler;
    }

    /**
     * The full stack trace goes only to the log. The returned exception carries just the cause's
     * message, not the cause itself.
     */
    private static RuntimeException fatalInitialisation(final String implementationClass, final Exception e) {
        LOG.error("Failed to instantiate " + implementationClass, e);
        return new RuntimeException("Failed to instantiate " + implementationClass + ": " + e.getMessage());
    }

    // --- Implements ServletContextListener

    /**
     * Releases resources held by the singleton {@link SingleLogOutAdapter}, if there is one.
     *
     * @param servletContextEvent The {@link ServletContextEvent}.
     */
    public void contextDestroyed(ServletContextEvent servletContextEvent) {
        // Only adapters that are also ServletContextListeners receive the destroy callback.
        if (handler instanceof ServletContextListener) {
            ((ServletContextListener) handler).contextDestroyed(servletContextEvent);
        }
        // Clearing both fields lets the same listener instance be initialised again.
        handler = null;
        pathOrName = null;
    }

    public void contextInitialized(ServletContextEvent servletContextEvent) {
        // The handler must be installed before the reference is set on it below.
        handler = _installSingleLogOutHandler(servletContextEvent.getServletContext());
        pathOrName = getPathOrName(servletContextEvent.getServletContext());
        // Servlet Context patching
        final ServletContext servletContext = servletContextEvent.getServletContext();
        // The reference wraps whatever the subclass returns, which may be a proxy rather than the
        // raw context.
        final ServletContextReference servletContextRef =
                new ServletContextReference(prepareServletContext(servletContext));

        handler.setServletContextReference(servletContextRef);

    }

    /**
     * If SessionMascarade is used instead of {@link HttpSession}
     * (see {@link SingleSignOutHttpSessionListener30#prepareServletContext(ServletContext)})
     * method should return specific proxy upon ServletContext.
     *
     * @param servletContext The {@link ServletContext}
     *
     * @return The {@link ServletContext} for destroying session using SessionMascarande.
     */
    protected abstract ServletContext prepareServletContext(ServletContext servletContext);

//--------------------------------------------------------------------------
// Private or Protected Methods
//--------------------------------------------------------------------------

    static String getPathOrName(final ServletContext servletContext) {
        // getContextPath was only added to ServletContext in Servlet 2.5, so it is called
        // reflectively. On older containers NoSuchMethodException falls back to the context name.
        // A root application returns "" here, not the name.
        try {
            final Method getContextPathMethod = servletContext.getClass()
                    .getMethod("getContextPath", ArraysUtil.EMPTY_CLASS_ARRAY);
            return (String) getContextPathMethod
                    .invoke(servletContext, ArraysUtil.EMPTY_OBJECT_ARRAY);
        } catch (final NoSuchMethodException ignore) {
        } catch (final InvocationTargetException ignore) {
        } catch (final IllegalAccessException ignore) {
        }
        return servletContext.getServletContextName();
    }
}
