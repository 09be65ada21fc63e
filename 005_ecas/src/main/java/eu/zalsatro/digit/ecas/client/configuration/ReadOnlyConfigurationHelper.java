/*
 * Adapts the back-end configuration helper to a servlet container. The base flow stays the same:
 * apply the configurator, build a read-only view, optionally proxy it, then configure components.
 * This subclass changes each step. ensureInvariants fills in default resolvers, redirector,
 * interceptors and adapter selector. validateInvariants decides whether a non-EcasConfiguration
 * can be used as is. proxyConfiguration wraps the result in an adapter proxy when a non-identity
 * selector is set. configureComponents hands each component the configuration, the servlet context
 * and the servlet authentication, recording configured components in a static map shared by every
 * instance.
 */
package eu.zalsatro.digit.ecas.client.configuration;

import eu.zalsatro.digit.ecas.client.authentication.EcasServletAuthentication;
import eu.zalsatro.digit.ecas.client.event.AuthenticationEventListener;
import eu.zalsatro.digit.ecas.client.http.DefaultHttpRedirector;
import eu.zalsatro.digit.ecas.client.http.HttpRedirector;
import eu.zalsatro.digit.ecas.client.http.RedirectionInterceptor;
import eu.zalsatro.digit.ecas.client.http.robot.DefaultRobotInterceptor;
import eu.zalsatro.digit.ecas.client.resolver.context.ServletContextProxy;
import eu.zalsatro.digit.ecas.client.resolver.context.ServletContextReference;
import eu.zalsatro.digit.ecas.client.resolver.service.DefaultServiceResolver;
import eu.zalsatro.digit.ecas.client.resolver.service.ServiceResolver;
import eu.zalsatro.digit.ecas.client.resolver.service.StatefulServiceResolver;
import eu.zalsatro.digit.ecas.client.resolver.service.StatefulServiceResolverWrapper;
import eu.zalsatro.digit.ecas.client.resolver.ticket.DefaultTicketResolver;
import eu.zalsatro.digit.ecas.client.resolver.ticket.TicketResolver;
import eu.zalsatro.digit.ecas.client.session.SingleLogOutHandler;
import eu.zalsatro.digit.ecas.client.session.SingleSignOutHandler;
import eu.zalsatro.digit.ecas.client.session.SingleSignOutHttpSessionListener;
import eu.zalsatro.digit.ecas.client.util.concurrent.ConcurrentLinkedExpiringMap;
import eu.zalsatro.digit.ecas.client.util.reflect.CallableProxyFactory;
import eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletContext;

/**
 * Configuration helper for the servlet environment. It ensures that the configuration provides
 * <ul>
 * <li>ServiceResolver</li>
 * <li>TicketResolver</li>
 * <li>SingleSignOutHandler</li>
 * <li>RedirectionInterceptor</li>
 * </ul>
 * and configures these components with the configuration, the servlet context and the servlet authentication.
 *
 */
public final class ReadOnlyConfigurationHelper extends BackEndReadOnlyConfigurationHelper
{
    /**
     * Shared across all helper instances, so a component reached through several configurations or
     * helpers is configured once. It holds up to 1000 weighted entries, each expiring after
     * 24*60*60 = 86400 seconds, and is built with weak keys. Once an entry is gone, the next
     * configureComponent call for that object configures it again.
     */
    private static final ConcurrentLinkedExpiringMap<Object, Boolean> COMPONENTS =
            ConcurrentLinkedExpiringMap.newExpiringMapBuilder().maximumWeightedCapacity(1000).
                    timeToLive(24 * 60 * 60, TimeUnit.SECONDS).weakKeys().build();

    private final ServletContextReference servletContextReference;
    /**
     * Handed to ServletContextAware components instead of the raw context; null whenever no
     * servlet context reference was given.
     */
    private final ServletContext servletContextProxy;
    private final EcasServletAuthentication ecasServletAuthentication;
    private final SingleSignOutHandler singleSignOutHandler;
    /**
     * Fixed at construction and written into every configuration that passes through
     * ensureInvariants.
     */
    private final boolean singleLogOutEnabled;

    public ReadOnlyConfigurationHelper(final Configurator configurator,
            final ServletContext servletContext,
            final EcasServletAuthentication ecasServletAuthentication)
    {
        this(configurator, servletContext, ecasServletAuthentication, SingleSignOutHttpSessionListener.getSingleSignOutHandler(servletContext));
    }

    /**
     *
     * @param configurator
     * @param servletContext
     * @param ecasServletAuthentication
     * @param singleSignOutHandler may be null
     */
    public ReadOnlyConfigurationHelper(final Configurator configurator,
            final ServletContext servletContext,
            final EcasServletAuthentication ecasServletAuthentication,
            final SingleSignOutHandler singleSignOutHandler)
    {
        // A null servlet context becomes a null reference, so the helper then runs without any
        // servlet context handling.
        this(configurator, null != servletContext ? new ServletContextReference(servletContext) : null, ecasServletAuthentication, singleSignOutHandler);
    }

    public ReadOnlyConfigurationHelper(final Configurator configurator,
            final ServletContextReference servletContextReference,
            final EcasServletAuthentication ecasServletAuthentication)
    {
        // Without a reference there is no context to look up a handler in, so the handler is null.
        this(configurator, servletContextReference, ecasServletAuthentication, null != servletContextReference ?
                        SingleSignOutHttpSessionListener.getSingleSignOutHandler(servletContextReference.getServletContext()) : null);
    }

    /**
     *
     * @param configurator
     * @param servletContextReference
     * @param ecasServletAuthentication
     * @param singleSignOutHandler may be null
     */
    public ReadOnlyConfigurationHelper(final Configurator configurator,
            final ServletContextReference servletContextReference,
            final EcasServletAuthentication ecasServletAuthentication,
            final SingleSignOutHandler singleSignOutHandler)
    {
        super(configurator);
        this.servletContextReference = servletContextReference;
        this.ecasServletAuthentication = ecasServletAuthentication;
        this.singleSignOutHandler = singleSignOutHandler;
        if (null != servletContextReference)
        {
            final ServletContext servletContext = servletContextReference.getServletContext();
            // A reference that holds no servlet context fails here, at construction, rather than
            // later during configuration.
            CommonUtils.checkNotNull(servletContext, "servletContext");

            // defense dependency proxy
            this.servletContextProxy = ServletContextProxy.newProxyInstance(servletContextReference);
            // Single log-out counts as enabled if either a single sign-out handler was supplied or
            // the context provides a single log-out handler.
            this.singleLogOutEnabled = (null != singleSignOutHandler || null != SingleSignOutHttpSessionListener.getSingleLogOutHandler(servletContext));
        } else
        {
            this.servletContextProxy = null;
            this.singleLogOutEnabled = null != singleSignOutHandler;
        }
    }

    @Override
    void configureComponent(final Object object, final EcasConfigurationIntf config)
    {
        // Null components are skipped, so callers can pass optional getters straight in.
        if (null == object)
        {
            return;
        }
        final Object lockKey = object;
        // each component is configured only once
        if (COMPONENTS.containsKey(lockKey))
        {
            return;
        }

        // The lock is the component's own monitor, so any other code synchronizing on that
        // component contends with this block.
        synchronized (lockKey)
        {
            if (COMPONENTS.containsKey(lockKey))
            {
                return;
            }
            if (object instanceof ConfigurationDependent)
            {
                ((ConfigurationDependent) object).setConfiguration(config);
            }

            // ServletContextDependent takes precedence: a component implementing both interfaces
            // gets only its own copy of the reference, not the proxy.
            if (object instanceof ServletContextDependent && null != servletContextReference)
            {
                ServletContextReference defensiveCopyServletContextReference = ServletContextReference.copyOf(servletContextReference);
                ((ServletContextDependent) object).setServletContextReference(defensiveCopyServletContextReference);
            } else if (object instanceof ServletContextAware && null != servletContextProxy)
            {
                ((ServletContextAware) object).setServletContext(servletContextProxy);
            }

            // Marked only after every setter has run, so an entry means the component is fully
            // configured.
            COMPONENTS.put(lockKey, Boolean.TRUE);
        }
    }

    /**
     * Life-cycle management entry point.
     * Principal method of configuration components life-cycle utilities.
     *
     * @param configuration not null
     */
    @Override
    protected void configureComponents(EcasConfigurationIntf configuration)
    {
        // In the generic life cycle the configuration is both the holder of the components and the
        // configuration they receive.
        configureComponents(configuration, configuration);
    }

    /**
     *
     *
     * @param componentHolder not null, the holder of the configurable components
     * @param reference not null, the configuration the components are configured with.
     * It equals componentHolder in the generic configuration life-cycle management.
     */
    void configureComponents(EcasConfigurationIntf componentHolder, EcasConfigurationIntf reference)
    {
        //configure extra components for configuration
        configureProxyChainTrustHandler(componentHolder.getProxyChainTrustHandler(), reference);
        // The holder supplies the components, while the reference is what they are configured
        // with; for adapted configurations the reference is the adapter proxy.
        configureComponent(componentHolder.getExtraGroupHandler(), reference);

        List<AuthenticationEventListener> authEventListeners = componentHolder.getAuthEventListeners();
        if (null != authEventListeners)
        {
            for (int i = 0, n = authEventListeners.size(); i < n; i++)
            {
                AuthenticationEventListener authEventListener = authEventListeners.get(i);
                configureComponent(authEventListener, reference);
            }
        }
        configureComponent(componentHolder.getLoginDateValidator(), reference);
        configureComponent(componentHolder.getExtendedUserDetailsTypeMapper(), reference);

        ServiceResolver serviceResolver = componentHolder.getServiceResolver();
        configureComponent(serviceResolver, reference);
        if (serviceResolver instanceof StatefulServiceResolver)
        {
            StatefulServiceResolver statefulServiceResolver = (StatefulServiceResolver) serviceResolver;
            // Unlike configureComponent, these setters are not guarded by the shared map, so they
            // run again on each configureComponents call, for example after a reload or for each
            // adapted configuration.
            statefulServiceResolver.setConfiguration(reference);
            statefulServiceResolver.setEcasServletAuthentication(ecasServletAuthentication);
        }

        HttpRedirector httpRedirector = componentHolder.getHttpRedirector();
        configureComponent(httpRedirector, reference);
        // Dereferenced without a null check; a redirector is guaranteed by ensureInvariants or
        // required by validateInvariants.
        httpRedirector.setConfiguration(reference);

        TicketResolver ticketResolver = componentHolder.getTicketResolver();
        configureComponent(ticketResolver, reference);
        // Same as the redirector: the ticket resolver is present once the invariants hold, and its
        // configuration and authentication are reapplied on every call.
        ticketResolver.setConfiguration(reference);
        ticketResolver.setEcasServletAuthentication(ecasServletAuthentication);

        List<RedirectionInterceptor> redirectionInterceptors = componentHolder.getRedirectionInterceptors();
        if (null != redirectionInterceptors)
        {
            for (int i = 0, n = redirectionInterceptors.size(); i < n; i++)
            {
                RedirectionInterceptor redirectionInterceptor = redirectionInterceptors.get(i);
                configureComponent(redirectionInterceptor, reference);
            }
        }

        configureComponent(componentHolder.getConfigurationAdapterSelector(), reference);

        configureComponent(componentHolder.getSingleSignOutHandler(), reference);

        if (null != servletContextReference)
        {
            final ServletContext servletContext = servletContextReference.getServletContext();
            CommonUtils.checkNotNull(servletContext, "servletContext");

            // The single log-out handler lives in the servlet context, not in the configuration,
            // so it is configured only when a context is available.
            final SingleLogOutHandler singleLogOutHandler = SingleSignOutHttpSessionListener.getSingleLogOutHandler(servletContext);
            configureComponent(singleLogOutHandler, reference);
        }
    }

    /**
     * Fills in default components where the configuration lacks them.
     *
     * @param ecasConfiguration configuration to be decorated
     * @return EcasConfigurationView
     */
    @Override
    protected EcasConfigurationView ensureInvariants(final EcasConfiguration ecasConfiguration)
    {
        ServiceResolver serviceResolver = ecasConfiguration.getServiceResolver();
        HttpRedirector httpRedirector = ecasConfiguration.getHttpRedirector();

        // The default resolver is set before the stateful check below, so a default that is not
        // stateful gets wrapped as well.
        if (null == serviceResolver)
        {
            serviceResolver = new DefaultServiceResolver();
            ecasConfiguration.setServiceResolver(serviceResolver);
        }

        if (null == httpRedirector)
        {
            httpRedirector = new DefaultHttpRedirector();
            ecasConfiguration.setHttpRedirector(httpRedirector);
        }

        // Any non-stateful resolver is replaced by a wrapper around it, which is what
        // validateInvariants later requires.
        if (!(serviceResolver instanceof StatefulServiceResolver))
        {
            StatefulServiceResolver statefulServiceResolver = new StatefulServiceResolverWrapper(serviceResolver);
            ecasConfiguration.setServiceResolver(statefulServiceResolver);
        }

        TicketResolver ticketResolver = ecasConfiguration.getTicketResolver();
        if (null == ticketResolver)
        {
            ticketResolver = new DefaultTicketResolver();
            ecasConfiguration.setTicketResolver(ticketResolver);
        }

        List<RedirectionInterceptor> redirectionInterceptors = ecasConfiguration.getRedirectionInterceptors();
        // An empty list is treated like a missing one and replaced by a single robot interceptor;
        // the singleton list cannot be modified afterwards.
        if (null == redirectionInterceptors || redirectionInterceptors.isEmpty())
        {
            redirectionInterceptors = Collections.<RedirectionInterceptor>singletonList(new DefaultRobotInterceptor());
            ecasConfiguration.setRedirectionInterceptors(redirectionInterceptors);
        }

        // Always overwritten with this helper's handler, even when that handler is null, so
        // validateInvariants on the result compares equal handlers.
        ecasConfiguration.setSingleSignOutHandler(singleSignOutHandler);

        ecasConfiguration.setSingleLogOutEnabled(this.singleLogOutEnabled);

        ConfigurationAdapterSelector configurationAdapterSelector = ecasConfiguration.getConfigurationAdapterSelector();
        if (null == configurationAdapterSelector)
        {
            // The identity selector as default means proxyConfiguration leaves such configurations
            // unproxied.
            configurationAdapterSelector = IdemConfigurationAdapterSelector.INSTANCE;
            ecasConfiguration.setConfigurationAdapterSelector(configurationAdapterSelector);
        }

        return new EcasConfigurationView(ecasConfiguration);
    }

    @Override
    protected ConfigureResult innerConfigure() throws ConfigurationException
    {
        // Only delegates; the base order stays: view, then proxy, then component configuration.
        return super.innerConfigure();
    }

    /**
     * Wraps the configuration in a proxy that applies the configuration adapter selector,
     * unless the selector is the IdemConfigurationAdapterSelector.
     *
     * @param configureResult
     * @return the configure result holding the proxy, or the given result
     */
    @Override
    protected ConfigureResult proxyConfiguration(final ConfigureResult configureResult)
    {
        final EcasConfigurationIntf originalConfiguration = configureResult.ecasConfiguration;
        ConfigurationAdapterSelector configurationAdapterSelector = originalConfiguration.getConfigurationAdapterSelector();
        // Classes are compared by name, not with instanceof, so a subclass of the identity
        // selector is still proxied, while a same-named class from another class loader is not.
        if (null != configurationAdapterSelector && !configurationAdapterSelector.getClass().getName().equals(IdemConfigurationAdapterSelector.class.getName()))
        {
            // Adapted configurations get their components from themselves but are configured
            // against the proxy. They are also routed through this helper's
            // produceConfigurationViewResult, so they receive the same defaults.
            ConfigurationAdapterCallable callable = new ConfigurationAdapterCallable(originalConfiguration)
            {
                @Override
                void configureAdaptedConfiguration(EcasConfigurationIntf adapted)
                {
                    ReadOnlyConfigurationHelper.this.configureComponents(adapted, getConfigurationProxy());
                }

                @Override
                ConfigureResult produceConfigurationViewResult(EcasConfigurationIntf config)
                {
                    return ReadOnlyConfigurationHelper.this.produceConfigurationViewResult(config);
                }
            };
            // The callable needs the proxy and the proxy needs the callable, so the proxy is
            // created first and then passed back through the setter.
            EcasConfigurationIntf proxyConfiguration = CallableProxyFactory.newProxyInstance(EcasConfigurationIntf.class,
                    originalConfiguration.getClass(), callable);
            callable.setConfigurationProxy(proxyConfiguration);
            // The original configuration files are kept, so reloading keeps watching the same
            // files behind the proxy.
            return new ConfigureResult(proxyConfiguration, configureResult.configurationFiles);
        }
        return configureResult;
    }

    /**
     * Checks whether the configuration already provides the components required by this helper.
     *
     * @param config configuration to be analysed
     * @return true if the configuration has a stateful service resolver, an HTTP redirector, a ticket resolver,
     * redirection interceptors and the same kind of single sign-out handler as this helper
     */
    @Override
    protected boolean validateInvariants(EcasConfigurationIntf config)
    {
        // Handlers match if they are the same reference (both null included), or if both are
        // non-null and share a class name. For example, a null handler here and a non-null one in
        // the configuration gives false, so the configuration is copied into a new
        // EcasConfiguration and defaulted.
        boolean sameSingleSignOutHandler = (this.singleSignOutHandler == config.getSingleSignOutHandler() ||
                (null != singleSignOutHandler && null != config.getSingleSignOutHandler() &&
                        singleSignOutHandler.getClass().getName().equals(config.getSingleSignOutHandler().getClass().getName())));
        // An empty interceptor list fails the check, matching the way ensureInvariants treats it.
        return config.getServiceResolver() instanceof StatefulServiceResolver &&
                null != config.getHttpRedirector() && sameSingleSignOutHandler &&
                null != config.getTicketResolver() &&
                null != config.getRedirectionInterceptors() && !config.getRedirectionInterceptors().isEmpty();
    }
}
