/*
 * Extends the base helper so that components also receive the servlet context, and so that a
 * configuration always has a stateful service resolver, an HTTP redirector, a ticket resolver,
 * redirection interceptors and this helper's single sign-out handler. Every constructor funnels
 * into the ServletContextReference one, which builds a ServletContext proxy over the reference.
 * innerConfigure fills in missing parts on a mutable EcasConfiguration, reuses or wraps any other
 * configuration that passes validateInvariants, and otherwise rebuilds it as an EcasConfiguration
 * and fills it in. It then configures every component through the overridden configureComponent.
 * Reloads go through ConfigurationUpdater, which calls this innerConfigure, so they take the same
 * path.
 */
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
 * Subclass of {@link BackEndReadOnlyConfigurationHelper} which saves a reference to the servletContext.
 *
 */
public final class ReadOnlyConfigurationHelper extends BackEndReadOnlyConfigurationHelper {
	
    /**
     * Null when not running in a servlet container; configureComponent then injects no context.
     */
    private final ServletContextReference servletContextReference;
    /**
     * Built from the reference in the constructor and null exactly when the reference is null.
     */
    private final ServletContext servletContextProxy;
    private final EcasServletAuthentication ecasServletAuthentication; 
    /**
     * Written into every configuration that ensureInvariants fills in, and compared by
     * validateInvariants.
     */
    private final SingleSignOutHandler singleSignOutHandler;
     
    
	
    
    /**
     *
     * @param c The Configurator.
     * @param servletContext The ServletContext which to apply to the ServletContextAware or
     *                       ServletContextReferenceAware in the configuration. This may be null
     *                       if not running within a servlet context.
     * @param ecasServletAuthentication The ECAS Servlet Authentication used to get the user details and status.
     */
    public ReadOnlyConfigurationHelper(final Configurator c,
                                       final ServletContext servletContext,
                                       final EcasServletAuthentication ecasServletAuthentication)
    {
        // Takes the sign-out handler from the servlet context attribute, or null when there is no
        // context. An attribute of another type makes the cast throw ClassCastException.
        this (c, servletContext, ecasServletAuthentication, null != servletContext ? (SingleSignOutHandler)servletContext.getAttribute(ContextConstant.SINGLE_SIGN_OUT_HANDLER.getName()) : null);
    }

    /**
     * Common constructor
     *
     * @param c The Configurator.
     * @param servletContext The ServletContext which to apply to the ServletContextAware or
     *                       ServletContextReferenceAware in the configuration. This may be null
     *                       if not running within a servlet context.
     * @param singleSignOutHandler Handler for single sign-out
     * @param ecasServletAuthentication The ECAS Servlet Authentication used to get the user details and status.
     */
    public ReadOnlyConfigurationHelper(final Configurator c,
                                       final ServletContext servletContext,
                                       final EcasServletAuthentication ecasServletAuthentication,
                                       final SingleSignOutHandler singleSignOutHandler)
    {
        // Wraps a non-null context in a ServletContextReference so the main constructor sees only
        // references.
        this(c, null != servletContext ? new ServletContextReference(servletContext) : null, ecasServletAuthentication, singleSignOutHandler);
    }

    /**
     *
     * @param c The Configurator.
     * @param servletContextReference The ServletContext reference which to apply to the ServletContextAware or
     *                                ServletContextReferenceAware in the configuration. This may be null
     *                                if not running within a servlet context.
     * @param ecasServletAuthentication The ECAS Servlet Authentication used to get the user details and status.
     * @param singleSignOutHandler Handler for single sign-out
     */
    public ReadOnlyConfigurationHelper(final Configurator c,
                                       final ServletContextReference servletContextReference,
                                       final EcasServletAuthentication ecasServletAuthentication,
                                       final SingleSignOutHandler singleSignOutHandler)
    {
        super(c);
        this.servletContextReference = servletContextReference;
        this.ecasServletAuthentication = ecasServletAuthentication;
        this.singleSignOutHandler = singleSignOutHandler;
		if (null != servletContextReference)
        	this.servletContextProxy = ServletContextProxy.newProxyInstance(servletContextReference);
        else
            this.servletContextProxy = null;
     }

    /**
     * A component that is reference-aware gets only the reference, even if it is also
     * context-aware. With no servlet context, both the reference and the proxy are null, so no
     * context is injected at all.
     */
    @Override
    void configureComponent(final Object subComponent, final EcasConfigurationIntf ecasConfiguration) {

		// Assign the configuration to ConfigurationDependent components
		if (subComponent instanceof ConfigurationDependent) {
            ((ConfigurationDependent)subComponent).setConfiguration(ecasConfiguration);
		}

        // Assign the servlet context 
        if (subComponent instanceof ServletContextReferenceAware && null != servletContextReference) {
            ((ServletContextReferenceAware)subComponent).setServletContextReference(servletContextReference);
        } else if (subComponent instanceof ServletContextAware && null != servletContextProxy) {
            ((ServletContextAware)subComponent).setServletContext(servletContextProxy);
        }	
	}

	/**
	 * Mutates the given configuration in place, then returns a view over it. The default resolver
	 * is set before the stateful check, so the wrapper never wraps null, and a resolver that is
	 * already stateful is kept as is.
	 */
	private EcasConfigurationView ensureInvariants(final EcasConfiguration mutableConfiguration) {
		// Ensure that the following are set...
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

		if (!(serviceResolver instanceof StatefulServiceResolver)) {
			StatefulServiceResolver statefulServiceResolver = new StatefulServiceResolverWrapper(serviceResolver);
			mutableConfiguration.setServiceResolver(statefulServiceResolver);
		}
		TicketResolver ticketResolver = mutableConfiguration.getTicketResolver();
		if (null == ticketResolver) 
		{
			ticketResolver = new DefaultTicketResolver();
			mutableConfiguration.setTicketResolver(ticketResolver);
		}
		List<RedirectionInterceptor> redirectionInterceptors = mutableConfiguration.getRedirectionInterceptors();
		if (null == redirectionInterceptors || redirectionInterceptors.isEmpty()) 
		{
			// A null or empty interceptor list becomes an immutable single-element list holding a
			// DefaultRobotInterceptor.
			redirectionInterceptors = Collections.<RedirectionInterceptor>singletonList(new DefaultRobotInterceptor());
			mutableConfiguration.setRedirectionInterceptors(redirectionInterceptors);
		}
		// Always overwritten, even with null, so the configured handler never survives in favour
		// of the one the helper was given.
		mutableConfiguration.setSingleSignOutHandler(singleSignOutHandler);
		return new EcasConfigurationView(mutableConfiguration);
	}

	/**
	 * Three paths: an EcasConfiguration is filled in and keeps its file list. Any other
	 * configuration gets no file list and is reused or wrapped when it passes validateInvariants.
	 * Otherwise a new EcasConfiguration is built from it and filled in.
	 */
	@Override
	ConfigureResult innerConfigure() throws ConfigurationException {
		final EcasConfigurationIntf ecasConfiguration;
		final List<File> configurationFiles;
		{
			final EcasConfigurationIntf tmpEcasConfiguration = configurator.configure();
			if (tmpEcasConfiguration instanceof EcasConfiguration) {
				final EcasConfiguration mutableConfiguration = (EcasConfiguration)tmpEcasConfiguration;
				ecasConfiguration = this.ensureInvariants(mutableConfiguration);
				configurationFiles = mutableConfiguration.getConfigurationFiles();
			}
			else {
				configurationFiles = null;
				if(this.validateInvariants(tmpEcasConfiguration)) {
					if (tmpEcasConfiguration instanceof EcasConfigurationView)
						ecasConfiguration = tmpEcasConfiguration;
					else
						ecasConfiguration = new EcasConfigurationView(tmpEcasConfiguration);
				}
				else {
					// The fill-in runs on this new object, so ensureInvariants never calls setters
					// on the configurator's non-mutable result.
					final EcasConfiguration mutableConfiguration = new EcasConfiguration(tmpEcasConfiguration);
					ecasConfiguration = this.ensureInvariants(mutableConfiguration);	
				}
			}
		}

		// Same component wiring as the base class, followed by the parts this subclass guarantees.
		configureProxyChainTrustHandler(ecasConfiguration.getProxyChainTrustHandler(), ecasConfiguration);

		configureComponent(ecasConfiguration.getExtraGroupHandler(), ecasConfiguration);
		final List<AuthenticationEventListener> authEventListeners = ecasConfiguration.getAuthEventListeners();
		if (null != authEventListeners) {
			for (int i = 0, n = authEventListeners.size(); i < n; ++i) {
				final AuthenticationEventListener authEventListener = authEventListeners.get(i);
				configureComponent(authEventListener, ecasConfiguration);
			}
		}
		configureComponent(ecasConfiguration.getLoginDateValidator(), ecasConfiguration);

		final ServiceResolver serviceResolver = ecasConfiguration.getServiceResolver();
		configureComponent(serviceResolver, ecasConfiguration);
		// Set explicitly because configureComponent gives the configuration only to
		// ConfigurationDependent components, and the resolver also needs the servlet
		// authentication.
		if (serviceResolver instanceof StatefulServiceResolver) {
			final StatefulServiceResolver statefulServiceResolver = (StatefulServiceResolver)serviceResolver;
			statefulServiceResolver.setConfiguration(ecasConfiguration);
			statefulServiceResolver.setEcasServletAuthentication(this.ecasServletAuthentication);
		}

		final HttpRedirector httpRedirector = ecasConfiguration.getHttpRedirector();
		configureComponent(httpRedirector, ecasConfiguration);
		// No null check is needed: every path above either requires or supplies a redirector, and
		// the same holds for the ticket resolver.
		httpRedirector.setConfiguration(ecasConfiguration);

		final TicketResolver ticketResolver = ecasConfiguration.getTicketResolver();
		configureComponent(ticketResolver, ecasConfiguration);
		ticketResolver.setConfiguration(ecasConfiguration);
        ticketResolver.setEcasServletAuthentication(this.ecasServletAuthentication);

        // The list is non-empty on every path by now, since validateInvariants requires it and
        // ensureInvariants supplies a default.
        final List<RedirectionInterceptor> redirectionInterceptors = ecasConfiguration.getRedirectionInterceptors();
		if (null != redirectionInterceptors) {
			for (int i = 0, n = redirectionInterceptors.size(); i < n; ++i) {
				final RedirectionInterceptor redirectionInterceptor = redirectionInterceptors.get(i);
				configureComponent(redirectionInterceptor, ecasConfiguration);
			}
		}
		return new ConfigureResult(ecasConfiguration, configurationFiles);
	}

	/**
	 * Passes only when the resolver is stateful (null fails the instanceof), a redirector and a
	 * ticket resolver are set, the interceptors are non-empty, and the sign-out handlers are the
	 * same instance, both null, or of the same class name. Example: a configuration without a
	 * handler, checked by a helper that has one, fails and is rebuilt with the helper's handler.
	 */
	private boolean validateInvariants(final EcasConfigurationIntf ecasConfiguration) {
		return ecasConfiguration.getServiceResolver() instanceof StatefulServiceResolver &&
		null != ecasConfiguration.getHttpRedirector() &&
		(this.singleSignOutHandler == ecasConfiguration.getSingleSignOutHandler() || (null != this.singleSignOutHandler &&
		null != ecasConfiguration.getSingleSignOutHandler() &&
		this.singleSignOutHandler.getClass().getName().equals(ecasConfiguration.getSingleSignOutHandler().getClass().getName()))) &&
		null != ecasConfiguration.getTicketResolver() &&
		null != ecasConfiguration.getRedirectionInterceptors() &&
		!ecasConfiguration.getRedirectionInterceptors().isEmpty();
	}
}
