package eu.zalsatro.digit.ecas.client.configuration;

import eu.zalsatro.digit.ecas.client.util.concurrent.ConcurrentLinkedExpiringMap;
import eu.zalsatro.digit.ecas.client.util.reflect.SerializableCallable;
import eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils;

import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;

import org.jetbrains.annotations.NotNull;

/**
 * Function that selects a configuration adapter and returns the adapted configuration, 
 * or changes the configuration thread context to "short-circuit" ECAS configuration. 
 */
abstract class ConfigurationAdapterCallable implements SerializableCallable<EcasConfigurationIntf> {
    
    private static final long serialVersionUID = -3039897438974964387l;
    
    /**
     * Maps an adapted configuration, as returned by an adapter, to the view built from it. The
     * view is built at most once per adapted instance while the entry lives.
     */
    private static final ConcurrentLinkedExpiringMap<EcasConfigurationIntf, EcasConfigurationIntf> ADAPTED_CONFIGURATIONS;
    
    static {
        // 1000 configuration upper limit, 24 hours time to live,
        // weak keys and values so unused entries can be garbage-collected
        ADAPTED_CONFIGURATIONS = (ConcurrentLinkedExpiringMap) ((ConcurrentLinkedExpiringMap.Builder) ConcurrentLinkedExpiringMap.newExpiringMapBuilder()
                .maximumWeightedCapacity(1000l)).timeToLive(86400l, TimeUnit.SECONDS).weakKeys().weakValues().build();
    }
    
    @NotNull
    private final EcasConfigurationIntf originalConfiguration;
    
    /**
     * Unset until setConfigurationProxy is called.
     */
    private EcasConfigurationIntf configurationProxy;
    
    /**
     * Creates configuration adapter executor function
     * @param originalConfiguration Non-adapted configuration
     * @throws NullPointerException if original configuration is null
     */
    ConfigurationAdapterCallable(@NotNull EcasConfigurationIntf originalConfiguration) {
        CommonUtils.checkNotNull(originalConfiguration, "originalConfiguration");
        this.originalConfiguration = originalConfiguration;
    }
    
    /**
     * Returns the configuration set in the thread context if any. Otherwise selects a configuration 
     * adapter for the current request and, the first time an adapted configuration is met, produces 
     * its configuration view, caches it and sets it in the thread context.
     * @return Thread local, original or adapted configuration (see {@link ConfigurationAdapter#adapt(EcasConfigurationIntf) ConfigurationAdapter.adapt(EcasConfigurationIntf)})
     * @throws NullPointerException if the adapted configuration is null
     */
    @NotNull
    @Override
    public EcasConfigurationIntf call() {
        final EcasConfigurationIntf originalConfiguration = this.originalConfiguration;
        // we have short-circuit/alternative configured for this thread
        final EcasConfigurationIntf threadConfiguration = ConfigurationThreadContext.getConfiguration();
        // Once a view has been placed in the thread context, later calls on this thread return it
        // without selecting an adapter again.
        if (null != threadConfiguration) return threadConfiguration;
        // no request in progress
        final HttpServletRequest request = ConfigurationThreadContext.getRequest();
        if (null == request) return originalConfiguration;
        // no adapter selected
        final ConfigurationAdapterSelector configurationAdapterSelector = originalConfiguration.getConfigurationAdapterSelector();
        final ConfigurationAdapter configurationAdapter = configurationAdapterSelector.selectConfigurationAdapter(request);
        if (null == configurationAdapter) return originalConfiguration;
        // adapter did not modify configuration
        final EcasConfigurationIntf result = configurationAdapter.adapt(originalConfiguration);
        // Identity test: an adapter that returns the very same instance means no adaptation.
        if (result == originalConfiguration) return originalConfiguration;
        // adaptation process initialised
        CommonUtils.checkNotNull(result, "adapted");
        
        // short-circuit in thread context
        EcasConfigurationIntf threadContextConfiguration = ADAPTED_CONFIGURATIONS.get(result);
        // Lock-free fast path for a view that is already cached.
        if (null != threadContextConfiguration) {
            ConfigurationThreadContext.setConfiguration(threadContextConfiguration);
        } else {
            // Locking on the adapted instance lets only one thread build its view. The map is
            // checked again because another thread may have stored the view while this one waited.
            synchronized (result) {
            	threadContextConfiguration = ADAPTED_CONFIGURATIONS.get(result);
                if (null != threadContextConfiguration) {
                    ConfigurationThreadContext.setConfiguration(threadContextConfiguration);
                } else {
                    threadContextConfiguration = produceConfigurationViewResult(result).ecasConfiguration;
                    // The view goes into the thread context before configureAdaptedConfiguration
                    // runs. Code reached from that hook then gets the view from call() instead of
                    // adapting again.
                    ConfigurationThreadContext.setConfiguration(threadContextConfiguration);
                    
                    configureAdaptedConfiguration(threadContextConfiguration);
                    
                    // The view is cached only after it is fully configured, so the fast path never
                    // hands out a half-configured view.
                    ADAPTED_CONFIGURATIONS.put(result, threadContextConfiguration);
                }
            }
        }
        // Returns the configuration view, the same one that is set in the thread context.
        return threadContextConfiguration;
    }
    
    /**
     * Called once for each newly built view, while holding the lock on the adapted configuration.
     */
    abstract void configureAdaptedConfiguration(final EcasConfigurationIntf threadContextConfiguration);
    
    @NotNull
    EcasConfigurationIntf getConfigurationProxy() {
        return configurationProxy;
    }
    
    abstract BackEndReadOnlyConfigurationHelper.ConfigureResult produceConfigurationViewResult(EcasConfigurationIntf adapted);

    void setConfigurationProxy(@NotNull EcasConfigurationIntf configurationProxy) {
        this.configurationProxy = configurationProxy;
    }
    
}
