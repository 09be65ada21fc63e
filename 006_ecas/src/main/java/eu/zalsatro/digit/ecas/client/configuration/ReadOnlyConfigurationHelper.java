package eu.zalsatro.digit.ecas.client.configuration;

import eu.zalsatro.digit.ecas.client.authentication.EcasServletAuthentication;
import eu.zalsatro.digit.ecas.client.constants.ContextConstant;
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
import eu.zalsatro.digit.ecas.client.session.SingleSignOutHandler;

import java.io.File;
import java.util.Collections;
import java.util.List;

import javax.servlet.ServletContext;

/**
 * Bootstrap configuration of the CAS Client Agent. This class reads the configuration parameters (from various sources)
 * used by the ECAS components.
 */
public final class ReadOnlyConfigurationHelper extends BackEndReadOnlyConfigurationHelper {

    private final ServletContextReference servletContextReference;
    /**
     * Proxy built over the reference. ServletContextAware components get this proxy rather than
     * the raw context.
     */
    private final ServletContext servletContextProxy;
    private final EcasServletAuthentication ecasServletAuthentication;
    private final SingleSignOutHandler singleSignOutHandler;

    /**
     * Constructor.
     *
     * @param configurator             the configurator strategy. Cannot be null.
     * @param servletContext           Optional servlet context used for configuring objects that want it. If null no
     *                                 configuration will be set on these objects.
     * @param ecasServletAuthentication Authentication interface to ensure consistent login in different contexts.
     */
    public ReadOnlyConfigurationHelper(final Configurator configurator, final ServletContext servletContext,
                                       final EcasServletAuthentication ecasServletAuthentication) {
        // Uses a handler stored as a context attribute. With no context, or no such attribute, the
        // handler is null.
        this(configurator, servletContext, ecasServletAuthentication, null != servletContext
                                                                      ? (SingleSignOutHandler)servletContext.getAttribute(
                ContextConstant.SINGLE_SIGN_OUT_HANDLER.getName())
                                                                      : null);
    }

    /**
     * Constructor.
     *
     * @param configurator             the configurator strategy. Cannot be null.
     * @param servletContext           Optional servlet context used for configuring objects that want it. If null no
     *                                 configuration will be set on these objects.
     * @param singleSignOutHandler     The handler that will keep track of the Jsession IDs to ensure the application can cleanly
     *                                     process a logout from an ECAS server.
     * @param ecasServletAuthentication Authentication interface to ensure consistent login in different contexts.
     */
    public ReadOnlyConfigurationHelper(final Configurator configurator, final ServletContext servletContext,
                                       final EcasServletAuthentication ecasServletAuthentication,
                                       final SingleSignOutHandler singleSignOutHandler) {
        // A null context leaves both the reference and the proxy null, so no component gets
        // servlet injection.
        this(configurator, null != servletContext ? new ServletContextReference(servletContext) : null, ecasServletAuthentication,
                singleSignOutHandler);
    }

    /**
     * Constructor.
     *
     * @param configurator              the configurator strategy. Cannot be null.
     * @param servletContextReference   Optional servlet reference to the servlet context used for configuring objects
     *                                  that want it. If null no configuration will be set on these objects.
     * @param singleSignOutHandler      The handler that will keep track of the Jsession IDs to ensure the application can
     *                                  cleanly process a logout from an ECAS server.
     * @param ecasServletAuthentication Authentication interface to ensure consistent login in different contexts.
     */
    public ReadOnlyConfigurationHelper(final Configurator configurator, final ServletContextReference servletContextReference,
                                       final EcasServletAuthentication ecasServletAuthentication,
                                       final SingleSignOutHandler singleSignOutHandler) {
        super(configurator);
        this.servletContextReference = servletContextReference;
        this.ecasServletAuthentication = ecasServletAuthentication;
        this.singleSignOutHandler = singleSignOutHandler;
        // The proxy exists only when a reference does. configureComponent checks each one for null
        // before injecting it.
        if (null != servletContextReference) {
            this.servletContextProxy = ServletContextProxy.newProxyInstance(servletContextReference);
        } else {
            this.servletContextProxy = null;
        }
    }

    @Override
    void configureComponent(final Object object, final EcasConfigurationIntf config) {
        // instanceof is false for null, so optional components that are absent are skipped without
        // a separate check.
        if (object instanceof ConfigurationDependent) {
            ((ConfigurationDependent)object).setConfiguration(config);
        }
        // Reference injection wins. An object that implements both interfaces never receives the
        // proxy.
        if (object instanceof ServletContextReferenceAware && null != servletContextReference) {
            ((ServletContextReferenceAware)object).setServletContextReference(servletContextReference);
        } else if (object instanceof ServletContextAware && null != servletContextProxy) {
            ((ServletContextAware)object).setServletContext(servletContextProxy);
        }
    }

    /**
     * Fills in defaults and wraps the result in a view. Afterwards the service resolver is
     * stateful, the redirector and ticket resolver are non-null, at least one interceptor is set,
     * and the single sign-out handler is this helper's own.
     */
    private EcasConfigurationView ensureInvariants(final EcasConfiguration mutableConfiguration) {
        ServiceResolver serviceResolver = mutableConfiguration.getServiceResolver();
        HttpRedirector httpRedirector = mutableConfiguration.getHttpRedirector();

        if (null == serviceResolver) {
            serviceResolver = new DefaultServiceResolver();
            mutableConfiguration.setServiceResolver(serviceResolver);
        }
        if (null == httpRedirector) {
            httpRedirector = new DefaultHttpRedirector();
            mutableConfiguration.setHttpRedirector(httpRedirector);
        }
        // Runs after the default is installed, so whatever resolver is present ends up stateful,
        // wrapped if needed.
        if (!(serviceResolver instanceof StatefulServiceResolver)) {
            final StatefulServiceResolver statefulServiceResolver = new StatefulServiceResolverWrapper(serviceResolver);
            mutableConfiguration.setServiceResolver(statefulServiceResolver);
        }

        TicketResolver ticketResolver = mutableConfiguration.getTicketResolver();
        if (null == ticketResolver) {
            ticketResolver = new DefaultTicketResolver();
            mutableConfiguration.setTicketResolver(ticketResolver);
        }

        List<RedirectionInterceptor> redirectionInterceptors = mutableConfiguration.getRedirectionInterceptors();
        if (null == redirectionInterceptors || redirectionInterceptors.isEmpty()) {
            // singletonList is immutable. Code that later adds to this list throws
            // UnsupportedOperationException.
            redirectionInterceptors = Collections.singletonList((RedirectionInterceptor)new DefaultRobotInterceptor());
            mutableConfiguration.setRedirectionInterceptors(redirectionInterceptors);
        }

        // Always overwrites, even with null, so the configuration matches what validateInvariants
        // compares against.
        mutableConfiguration.setSingleSignOutHandler(singleSignOutHandler);

        return new EcasConfigurationView(mutableConfiguration);
    }

    @Override
    BackEndReadOnlyConfigurationHelper.ConfigureResult innerConfigure() throws ConfigurationException {
        final EcasConfigurationIntf config = configurator.configure();

        List<File> configurationFiles = null;

        EcasConfigurationView configurationView;

        if (config instanceof EcasConfiguration) {
            // The best and most normal case: a mutable configuration
            final EcasConfiguration mutableConfiguration = (EcasConfiguration)config;
            configurationView = ensureInvariants(mutableConfiguration);

            // The other three cases actually would use an external configuration, and so need to look for updates (
            // or rather we cannot guarantee it's not the case)
            configurationFiles = mutableConfiguration.getConfigurationFiles();
        } else if (validateInvariants(config)) {
            // A configuration that already satisfies the invariants is used as it is, and an
            // existing view is not wrapped a second time.
            if (config instanceof EcasConfigurationView) {
                configurationView = (EcasConfigurationView)config;
            } else {
                configurationView = new EcasConfigurationView(config);
            }
        } else {
            // Otherwise copies it into a mutable configuration so that defaults can be filled in.
            final EcasConfiguration mutableConfiguration = new EcasConfiguration(config);
            configurationView = ensureInvariants(mutableConfiguration);
        }

        // Every component is configured with the view, not with the mutable configuration.
        this.configureComponent(configurationView.getProxyChainTrustHandler(), configurationView);
        this.configureComponent(configurationView.getExtraGroupHandler(), configurationView);

        final List authEventListeners = configurationView.getAuthEventListeners();
        if (null != authEventListeners) {
            for (int i = 0, n = authEventListeners.size(); i < n; i++) {
                // Raw list. An element that is not an AuthenticationEventListener fails here with
                // ClassCastException.
                final AuthenticationEventListener authEventListener = (AuthenticationEventListener)authEventListeners.get(i);
                this.configureComponent(authEventListener, configurationView);
            }
        }

        this.configureComponent(configurationView.getLoginDateValidator(), configurationView);

        ServiceResolver serviceResolver = configurationView.getServiceResolver();
        this.configureComponent(serviceResolver, configurationView);
        // Besides the generic injection, a stateful resolver also receives the view and the
        // servlet authentication.
        if (serviceResolver instanceof StatefulServiceResolver) {
            final StatefulServiceResolver statefulServiceResolver = (StatefulServiceResolver)serviceResolver;
            statefulServiceResolver.setConfiguration(configurationView);
            statefulServiceResolver.setEcasServletAuthentication(this.ecasServletAuthentication);
        }

        HttpRedirector httpRedirector = configurationView.getHttpRedirector();
        configureComponent(httpRedirector, configurationView);
        // Both invariant paths guarantee a redirector, so there is no null check here.
        httpRedirector.setConfiguration(configurationView);

        TicketResolver ticketResolver = configurationView.getTicketResolver();
        configureComponent(ticketResolver, configurationView);
        ticketResolver.setConfiguration(configurationView);
        ticketResolver.setEcasServletAuthentication(this.ecasServletAuthentication);

        List<RedirectionInterceptor> redirectionInterceptors = configurationView.getRedirectionInterceptors();
        if (null != redirectionInterceptors) {
            for (int i = 0, n = redirectionInterceptors.size(); i < n; i++) {
                final RedirectionInterceptor redirectionInterceptor = redirectionInterceptors.get(i);
                this.configureComponent(redirectionInterceptor, configurationView);
            }
        }

        // configurationFiles is null unless the configurator returned a mutable configuration.
        return new ConfigureResult(configurationView, configurationFiles);
    }

    /**
     * True only if the configuration can be used without added defaults. The handler check accepts
     * the same instance (both null included) or two non-null handlers with equal class names. Two
     * instances of one class pass; null against non-null fails.
     */
    private boolean validateInvariants(final EcasConfigurationIntf config) {
        return config.getServiceResolver() instanceof StatefulServiceResolver && null != config.getHttpRedirector()
                && (singleSignOutHandler == config.getSingleSignOutHandler() || null != singleSignOutHandler
                && null != config.getSingleSignOutHandler()
                && singleSignOutHandler.getClass().getName().equals(config.getSingleSignOutHandler().getClass().getName()))
                && null != config.getTicketResolver() && null != config.getRedirectionInterceptors()
                && !config.getRedirectionInterceptors().isEmpty();
    }
}
