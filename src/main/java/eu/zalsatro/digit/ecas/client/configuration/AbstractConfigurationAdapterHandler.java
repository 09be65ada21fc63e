/*
 * Turns a configuration into an adapted one and returns a cached read-only form of it.
 * adaptConfiguration asks the adapter for a result. An unchanged instance goes straight back, and
 * any other is looked up in the cache, whose loader builds the read-only configuration on a miss.
 */
package eu.zalsatro.digit.ecas.client.configuration;

import eu.zalsatro.digit.ecas.client.authentication.EcasServletAuthentication;
import eu.zalsatro.digit.ecas.client.resolver.context.ServletContextReference;
import eu.zalsatro.digit.ecas.client.session.SingleSignOutHandler;

/**
 * <b><code>AbstractConfigurationAdapterHandler</code></b>
 * <p/>
 * Adapts configurations and caches the read-only views of the adapted configurations.
 */
public abstract class AbstractConfigurationAdapterHandler implements ConfigurationAdapterHandler {

	private final int hitRatioGoal;
	private final long minSamples;
	private final SelfEvaluatingConfigurationCache cache;

	/**
	 * The three limits go to the cache unchanged; hitRatioGoal and minSamples are also kept in
	 * fields.
	 */
	protected AbstractConfigurationAdapterHandler(int hitRatioGoal, long minSamples, int maxSize) {
		this.hitRatioGoal = hitRatioGoal;
		this.minSamples = minSamples;
		this.cache = new SelfEvaluatingConfigurationCache(
				new ConfigurationCacheLoader() {

					// Runs on a cache miss, with the adapted configuration as the key. The
					// configuration is wrapped in an AdaptingConfigurator and handed to a
					// ReadOnlyConfigurationHelper together with the three components the subclass
					// supplies. Those components are fetched only here, after construction has
					// finished.
					public Object load(Object adaptedConfiguration) throws ConfigurationException {
						AdaptingConfigurator adaptingConfigurator = new AdaptingConfigurator(
								(EcasConfigurationIntf) adaptedConfiguration);
						return new ReadOnlyConfigurationHelper(
										adaptingConfigurator, getServletContextReference(),
										getEcasServletAuthentication(), getSingleSignOutHandler()
								).configure(true, false);
					}

				}, hitRatioGoal, minSamples, maxSize
		);
	}

	public EcasConfigurationIntf adaptConfiguration(ConfigurationAdapter configurationAdapter,
													EcasConfigurationIntf original)
			throws ConfigurationException {
		EcasConfigurationIntf adaptedConfiguration = configurationAdapter.adapt(original);
		// The check uses identity, not equals: an adapter that returns its own input means nothing
		// was adapted, so the cache is bypassed.
		if (original == adaptedConfiguration) {
			return original;
		}
		return (EcasConfigurationIntf)cache.get(adaptedConfiguration);
	}

	protected abstract EcasServletAuthentication getEcasServletAuthentication();

	protected abstract SingleSignOutHandler getSingleSignOutHandler();

	protected abstract ServletContextReference getServletContextReference();
}
