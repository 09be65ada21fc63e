/*
 * Bootstraps an ECAS client configuration for a servlet environment. It fills missing components
 * with defaults, checks that the result keeps those invariants, and injects the configuration and
 * servlet context into each component. When a non-identity adapter selector is set, it also wraps
 * the configuration in a proxy. The constructors resolve the servlet context reference and the
 * single sign-out handler, and derive from them whether single log-out is enabled. A static map
 * shared by every instance records which component objects are already configured, so each object
 * is injected once until its entry expires or its key is collected.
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
import eu.zalsatro.digit.ecas.client.session.SingleSignOutHandler;
import eu.zalsatro.digit.ecas.client.session.SingleSignOutHttpSessionListener;
import eu.zalsatro.digit.ecas.client.util.concurrent.ConcurrentLinkedExpiringMap;
import eu.zalsatro.digit.ecas.client.util.reflect.CallableProxyFactory;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletContext;

/**
 * Factory class used to bootstrap the ECAS Configuration.
 *
 */

public final class ReadOnlyConfigurationHelper extends BackEndReadOnlyConfigurationHelper {

	/**
	 * Weak keys let configured components be garbage collected without being held here. Entries
	 * live at most 86400 seconds (one day), with a weighted capacity of 1000.
	 */
	private static final ConcurrentLinkedExpiringMap<Object, Boolean> COMPONENTS;

	static {
// components expire when they have not been used for a period of time, so they get configured again
		COMPONENTS =
				ConcurrentLinkedExpiringMap.newExpiringMapBuilder()
						.maximumWeightedCapacity(1000)
						.timeToLive(86400L, TimeUnit.SECONDS)
						.weakKeys()
						.build();
	}

	/**
	 * Null when built without a servlet context. In that case no servlet context injection happens
	 * and the registered single log-out handler is never looked up.
	 */
	private final ServletContextReference servletContextReference;

	/**
	 * Components implementing ServletContextAware receive this proxy over the reference, not the
	 * raw context.
	 */
	private final ServletContext servletContextProxy;

	private final EcasServletAuthentication ecasServletAuthentication;

	private final SingleSignOutHandler singleSignOutHandler;

	/**
	 * Derived once in the constructor and written into every configuration by ensureInvariants.
	 */
	private final boolean singleLogOutEnabled;

	/** Create a read-only configuration helper instance.
	 *
	 * @param configurator the ecas configurator
	 * @param servletContext for a Servlet environment
	 */
	public ReadOnlyConfigurationHelper(final Configurator configurator,
									   final ServletContext servletContext,
									   final EcasServletAuthentication ecasServletAuthentication) {
		this(configurator, servletContext, ecasServletAuthentication,
				SingleSignOutHttpSessionListener.getSingleSignOutHandler(servletContext));
	}

	public ReadOnlyConfigurationHelper(final Configurator configurator,
									   final ServletContext servletContext,
									   final EcasServletAuthentication ecasServletAuthentication,
									   final SingleSignOutHandler singleSignOutHandler) {
		// A null context stays a null reference, so the four-argument constructor takes its
		// no-context branch.
		this(configurator, (null != servletContext ? new ServletContextReference(servletContext) : null), ecasServletAuthentication,
				singleSignOutHandler);
	}

	/**
	 * Create a read-only configuration helper instance.
	 *
	 * @param configurator             the ECAS configurator.
	 * @param servletContextReference  for a Servlet environment
	 * @param ecasServletAuthentication the ECAS authentication
	 */
	public ReadOnlyConfigurationHelper(final Configurator configurator,
									   final ServletContextReference servletContextReference,
									   final EcasServletAuthentication ecasServletAuthentication) {
		// The handler is looked up from the reference's context only when a reference exists;
		// otherwise it is null.
		this(configurator, servletContextReference, ecasServletAuthentication,
				(null != servletContextReference ?
						SingleSignOutHttpSessionListener.getSingleSignOutHandler(servletContextReference.getServletContext()) : null));
	}

	public ReadOnlyConfigurationHelper(final Configurator configurator,
									   final ServletContextReference servletContextReference,
									   final EcasServletAuthentication ecasServletAuthentication,
									   final SingleSignOutHandler singleSignOutHandler) {
		super(configurator);
		this.servletContextReference = servletContextReference;
		this.ecasServletAuthentication = ecasServletAuthentication;
		this.singleSignOutHandler = singleSignOutHandler;
		if (null != servletContextReference) {
			this.servletContextProxy = ServletContextProxy.newProxyInstance(servletContextReference);

			// Enabled if a sign-out handler was supplied or a single log-out handler is registered
			// with the servlet context.
			singleLogOutEnabled = (null != singleSignOutHandler ||
					null != SingleSignOutHttpSessionListener.getSingleLogOutHandler(servletContextReference.getServletContext()));
		}
		else {
			this.servletContextProxy = null;
			// Without a context, only the supplied handler can enable single log-out.
			this.singleLogOutEnabled = (null != this.singleSignOutHandler);
		}
	}

	@Override
	void configureComponent(Object c, final EcasConfigurationIntf config) {
		// Optional components left unset come through as null and are skipped.
		if (null == c)
			return;

		// Unlocked fast path. The check is repeated under the lock because another thread may have
		// finished configuring c while this one waited.
		if (COMPONENTS.containsKey(c))
			return;

		// must handle concurrent construction
		synchronized (c) {
			if (COMPONENTS.containsKey(c))
				return;

			if (c instanceof ConfigurationDependent)
				((ConfigurationDependent)c).setConfiguration(config);

			// ServletContextDependent wins, so a component implementing both interfaces gets only
			// the reference. With no reference the proxy is also null, so neither branch injects
			// anything.
			if (c instanceof ServletContextDependent && null != servletContextReference)
				((ServletContextDependent)c).setServletContextReference(servletContextReference);
			else if (c instanceof ServletContextAware && null != servletContextProxy)
				((ServletContextAware)c).setServletContext(servletContextProxy);

			// Marked only after injection succeeds, so a component whose setter throws is not
			// recorded and will be tried again.
			COMPONENTS.put(c, Boolean.TRUE);
		}
	}

	@Override
	protected void configureComponents(final EcasConfigurationIntf configuration) {
		// The configuration is both the holder and the injected reference. The adapter in
		// proxyConfiguration instead passes the adapted configuration as holder and the proxy as
		// reference.
		configureComponents(configuration, configuration);
	}

	/** Configure the mutable configuration object with the immutable configuration information
	 *
	 * @param componentHolder the configuration object that holds various components to be injected
	 * @param reference the configuration object to inject into the holder's components
	 */
	void configureComponents(final EcasConfigurationIntf componentHolder, final EcasConfigurationIntf reference) {

		configureProxyChainTrustHandler(componentHolder.getProxyChainTrustHandler(), reference);

		configureComponent(componentHolder.getExtraGroupHandler(), reference);

        // Raw list. An element that is not an AuthenticationEventListener makes the cast throw
        // ClassCastException.
        final List authEventListeners = componentHolder.getAuthEventListeners();
        if (null != authEventListeners) {
		    for (int i = 0, n = authEventListeners.size(); i< n; i++) {
		    	final AuthenticationEventListener el = (AuthenticationEventListener)authEventListeners.get(i);
		    	configureComponent(el, reference);
		    }
        }

		configureComponent(componentHolder.getLoginDateValidator(), reference);

		configureComponent(componentHolder.getExtendedUserDetailsTypeMapper(), reference);

		final ServiceResolver resolver = componentHolder.getServiceResolver();
		configureComponent(resolver, reference);
		// A stateful resolver gets the configuration and authentication set directly on every
		// pass, even when configureComponent skipped it as already configured.
		if (resolver instanceof StatefulServiceResolver) {
			StatefulServiceResolver statefulServiceResolver = (StatefulServiceResolver)resolver;

			statefulServiceResolver.setConfiguration(reference);
			statefulServiceResolver.setEcasServletAuthentication(ecasServletAuthentication);
		}

		final HttpRedirector redirector = componentHolder.getHttpRedirector();
		configureComponent(redirector, reference);
		// Not null-guarded, so this relies on ensureInvariants having supplied a default
		// redirector.
		redirector.setConfiguration(reference);

		// Same precondition as the redirector: ensureInvariants guarantees a ticket resolver.
		final TicketResolver ticketResolver = componentHolder.getTicketResolver();
		configureComponent(ticketResolver, reference);
		ticketResolver.setConfiguration(reference);
		ticketResolver.setEcasServletAuthentication(ecasServletAuthentication);

        final List<?> redirectionInterceptors = componentHolder.getRedirectionInterceptors();

        if (null != redirectionInterceptors) {
		    for (int i = 0, n = redirectionInterceptors.size(); i< n; i++) {
		    	final RedirectionInterceptor interceptor = (RedirectionInterceptor)redirectionInterceptors.get(i);
			    configureComponent(interceptor, reference);
		    }
        }

		configureComponent(componentHolder.getConfigurationAdapterSelector(), reference);

		configureComponent(componentHolder.getSingleSignOutHandler(), reference);

		// Also configures the single log-out handler registered with the servlet context, which is
		// reachable only through the context.
		if (null != servletContextReference)
			configureComponent(SingleSignOutHttpSessionListener.getSingleLogOutHandler(servletContextReference.getServletContext()), reference);
	}


	/**
	 * @see eu.zalsatro.digit.ecas.client.configuration.BackEndReadOnlyConfigurationHelper#ensureInvariants(eu.zalsatro.digit.ecas.client.configuration.EcasConfiguration)
	 */
	@Override
	protected EcasConfigurationView ensureInvariants(EcasConfiguration c) {
		// Replaces each missing component with a default, then returns a view. Its checks mirror
		// validateInvariants.
		ServiceResolver serviceResolver = c.getServiceResolver();
		HttpRedirector httpRedirector = c.getHttpRedirector();

		if (null == serviceResolver) {
			serviceResolver = new DefaultServiceResolver();
			c.setServiceResolver(serviceResolver);
		}

		if (null == httpRedirector) {
			httpRedirector = new DefaultHttpRedirector();
			c.setHttpRedirector(httpRedirector);
		}

		// Any non-stateful resolver, including a new DefaultServiceResolver, is wrapped. This
		// satisfies validateInvariants' instanceof check and lets configureComponents set the
		// configuration and authentication on it.
		if (!(serviceResolver instanceof StatefulServiceResolver)) {
			StatefulServiceResolver undeclaredStatefulServiceResolver = new StatefulServiceResolverWrapper(serviceResolver);
			c.setServiceResolver(undeclaredStatefulServiceResolver);
		}

		TicketResolver ticketResolver = c.getTicketResolver();
		if (null == ticketResolver) {
			ticketResolver = new DefaultTicketResolver();
			c.setTicketResolver(ticketResolver);
		}

		List<?> redirectionInterceptors = c.getRedirectionInterceptors();
		// An empty list is treated like a missing one. The replacement singletonList holds exactly
		// one DefaultRobotInterceptor and cannot be modified.
		if (null == redirectionInterceptors || redirectionInterceptors.isEmpty()) {
			redirectionInterceptors = Collections.singletonList(new DefaultRobotInterceptor());
			c.setRedirectionInterceptors(redirectionInterceptors);
		}

		// Always overwritten with this helper's handler, even when that handler is null, so
		// validateInvariants' handler comparison holds.
		c.setSingleSignOutHandler(this.singleSignOutHandler);
		c.setSingleLogOutEnabled(singleLogOutEnabled);

		ConfigurationAdapterSelector configurationAdapterSelector = c.getConfigurationAdapterSelector();
		if (null == configurationAdapterSelector) {
			// The identity selector is what proxyConfiguration reads as "no adaptation", so by
			// default no proxy is created.
			configurationAdapterSelector = IdemConfigurationAdapterSelector.INSTANCE;
			c.setConfigurationAdapterSelector(configurationAdapterSelector);
		}


		return new EcasConfigurationView(c);
	}



	@Override
	protected BackEndReadOnlyConfigurationHelper.ConfigureResult innerConfigure()
			throws ConfigurationException {
	      // Delegates unchanged to the base class.
	      return super.innerConfigure();
	}

	@Override
	protected BackEndReadOnlyConfigurationHelper.ConfigureResult proxyConfiguration(final BackEndReadOnlyConfigurationHelper.ConfigureResult configureResult) {
		final EcasConfigurationIntf configuration = configureResult.ecasConfiguration;

		final ConfigurationAdapterSelector selector =
				configuration.getConfigurationAdapterSelector();
		// Compared by class name rather than by instance, so a null or identity selector returns
		// the result untouched, without a proxy.
		if (null == selector || selector.getClass().getName().equals(IdemConfigurationAdapterSelector.class.getName())) {
		      return configureResult;
		}


		// Each adapted configuration gets its components configured with the proxy as the injected
		// reference, so those components see the proxy rather than the adapted object.
		final ConfigurationAdapterCallable configurationReplacer = new ConfigurationAdapterCallable(configuration) {
	    @Override
	    void configureAdaptedConfiguration(EcasConfigurationIntf adapted) {
			ReadOnlyConfigurationHelper.this.configureComponents(adapted, getConfigurationProxy());
	    }

	    @Override
	    BackEndReadOnlyConfigurationHelper.ConfigureResult produceConfigurationViewResult(EcasConfigurationIntf config) {
			  return ReadOnlyConfigurationHelper.this.produceConfigurationViewResult(config);
	    }
		  };

		  // The proxy needs the callable before the callable knows the proxy.
		  // setConfigurationProxy must therefore follow before any call goes through the proxy.
		  final EcasConfigurationIntf configurationProxy = CallableProxyFactory.newProxyInstance(EcasConfigurationIntf.class, configuration.getClass(), configurationReplacer);
		  configurationReplacer.setConfigurationProxy(configurationProxy);

		  // Only the configuration is replaced; the list of configuration files is carried over.
		  return new BackEndReadOnlyConfigurationHelper.ConfigureResult(configurationProxy, configureResult.configurationFiles);

	}

	/**
	 * @see eu.zalsatro.digit.ecas.client.configuration.BackEndReadOnlyConfigurationHelper#validateInvariants(eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf)
	 */
	@Override
	protected boolean validateInvariants(EcasConfigurationIntf c) {
		// True for the same reference (both null included) or for two non-null handlers of the
		// same class name. For example, two distinct instances of one handler class match, but
		// null against a non-null handler does not.
		boolean sameSingleSignOutHandler = (this.singleSignOutHandler == c.getSingleSignOutHandler() ||
				(null != this.singleSignOutHandler && null != c.getSingleSignOutHandler() &&
						this.singleSignOutHandler.getClass().getName().equals(c.getSingleSignOutHandler().getClass().getName())));

		// True only when every default that ensureInvariants would supply is present: a stateful
		// resolver, a redirector, a ticket resolver, and a non-empty interceptor list.
		return (c.getServiceResolver() instanceof StatefulServiceResolver &&
				(null != c.getHttpRedirector()) &&
				sameSingleSignOutHandler &&
				(null != c.getTicketResolver()) &&
				(null != c.getRedirectionInterceptors()) && !c.getRedirectionInterceptors().isEmpty());
	}

}
