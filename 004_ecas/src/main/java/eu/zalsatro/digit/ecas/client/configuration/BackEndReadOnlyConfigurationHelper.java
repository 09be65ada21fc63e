package eu.zalsatro.digit.ecas.client.configuration;

import eu.zalsatro.digit.ecas.client.DesktopUtil;
import eu.zalsatro.digit.ecas.client.event.AuthenticationEventListener;
import eu.zalsatro.digit.ecas.client.util.reflect.UpdatableReferenceProxyFactory;
import eu.zalsatro.digit.ecas.client.util.reflect.UpdateCheckResult;
import eu.zalsatro.digit.ecas.client.util.reflect.UpdateChecker;
import eu.zalsatro.digit.ecas.client.validation.ProxyChainTrustHandlerIntf;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * <b><code>BackEndReadOnlyConfigurationHelper</code></b>
 * <p/>
 * Produces a read-only view of the configuration built by a {@link Configurator},
 * configures its components and optionally enables its reloading.
 */
public class BackEndReadOnlyConfigurationHelper {

    final Configurator configurator;
    
    
    /**
     * <b><code>ConfigurationUpdater</code></b>
     * <p/>
     * Checks if any of the configuration.xml-s has changed;
     * if so - creates a new configuration loading it from those files.
     */
    final class ConfigurationUpdater implements UpdateChecker<EcasConfigurationIntf>{

        /**
         * Maps each watched file to the last-modified time seen at the last reload; after each
         * reload it holds the new configuration's files.
         */
        private final java.util.concurrent.ConcurrentMap<File, Long> configurationFilesAndLastModified;

        private final long checkIntervalMillis;

        /**
         * Starts at 0, so the first call always passes the interval test.
         */
        private final AtomicLong lastChecked = new AtomicLong();

        /**
         * Creates a new instance of {@code ConfigurationUpdater}.
         *
         * @param checkIntervalMillis     the check for changes interval in millis
         * @param configurationFiles
         * @throws IllegalArgumentException if {@code checkIntervalMillis < 0}
         */
        ConfigurationUpdater(long checkIntervalMillis, List<File> configurationFiles) {
            if(checkIntervalMillis < 0){
                throw new IllegalArgumentException("checkIntervalMillis cannot be negative");
            }
            this.checkIntervalMillis = checkIntervalMillis;
            this.configurationFilesAndLastModified = new ConcurrentHashMap<File, Long>();
            //we do NOT initialize the map with the "lastModified" values of the files!
            for(File configurationFile : configurationFiles){
                // With 0 stored, any existing file counts as changed, so the first check that runs
                // reloads the configuration; a missing file reports 0 and never counts.
                configurationFilesAndLastModified.put(configurationFile, 0L);
            }
        }

        public UpdateCheckResult<EcasConfigurationIntf> checkForUpdate() throws Exception {
            long now = System.currentTimeMillis();
            long lastCheckedMillis = lastChecked.get();
            // Strictly greater: with an interval of 5000 and the last check at 10000, a call at
            // 15000 does nothing and a call at 15001 checks.
            if(now - lastCheckedMillis > checkIntervalMillis){
                // Threads that lose the compare-and-set return up-to-date without scanning the
                // files.
                if(lastChecked.compareAndSet(lastCheckedMillis, now)){
                    //now we are sure only one thread got to compare-and-set the new "lastCheckedMillis"
                    boolean wasUpdated = false;
                    Set<Map.Entry<File, Long>> entries = configurationFilesAndLastModified.entrySet();
                    for(Map.Entry<File, Long> entry : entries){
                        File file = entry.getKey();
                        Long lastModified = entry.getValue();
                        // Only a newer time triggers a reload; a deleted file reports 0 and is not
                        // detected.
                        if(file.lastModified() > lastModified){
                            wasUpdated = true;
                            break;
                        }
                    }
                    if(wasUpdated){
                        //re-configure...
                        ConfigureResult configureResult = innerConfigure();
                        //update the map:
                        configurationFilesAndLastModified.clear();
                        for(File configurationFile : configureResult.configurationFiles){
                            configurationFilesAndLastModified.put(configurationFile, configurationFile.lastModified());
                        }
                        return new UpdateCheckResult<EcasConfigurationIntf>(configureResult.ecasConfiguration);
                    }
                }
            }
            // Also returned while the interval has not elapsed or while another thread is doing
            // the check.
            return UpdateCheckResult.upToDate();
        }
    }
    
    static final class ConfigureResult{
        final EcasConfigurationIntf ecasConfiguration;
        final List<File> configurationFiles;

        ConfigureResult(EcasConfigurationIntf ecasConfiguration, List<File> configurationFiles){
            this.ecasConfiguration = ecasConfiguration;
            this.configurationFiles = configurationFiles;
        }
    }


    public BackEndReadOnlyConfigurationHelper(Configurator configurator) {
		this.configurator = configurator;
	}

    /**
     * Uses the instance methods of this class to produce a complete, self-adjusting, ready for use
     * configuration.
     * <p/>
     * This implementation should suffice in most cases, it is for fine-tuning of the process of
     * configuration only.
     *
     * @return a complete, self-adjusting, ready for use Ecas Configuration.
     * @throws ConfigurationException
     * @see #configure(boolean, boolean)
     */
    public EcasConfigurationIntf configure() throws ConfigurationException {
        // Reloading is enabled and the result is saved in the current thread's context class
        // loader.
        return configure(true, true);
    }

    private void saveInClassLoader(EcasConfigurationIntf configuration)
            throws ConfigurationException {
        ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
        // Nothing is saved without a configuration or a context class loader.
        if (null == configuration || null == contextClassLoader) {
            return;
        }
        // if the EcasConfiguration has not been created yet
        EcasConfigurationStaticReferenceHelper.setEcasConfigurationIfAbsent(
                contextClassLoader,
                new Callable<EcasConfigurationIntf>() {

                    public EcasConfigurationIntf call() {
                        return configuration;
                    }
                }
        );
    }

    /**
     * Uses the instance methods of this class to produce a complete, self-adjusting, ready for use
     * configuration.
     *
     * @param reloadingEnabled                  when set to {@code true} and the configuration has
     *                                          configuration files, then, combined with the
     *                                          current value of {@link DesktopUtil#getConfigFileReloadingCheckIntervalMillis()},
     *                                          the configuration is reloaded when those files change.
     * @param saveInCurrentThreadContextLoader
     * @return a complete, self-adjusting, ready for use Ecas Configuration.
     */
    public EcasConfigurationIntf configure(boolean reloadingEnabled,
            boolean saveInCurrentThreadContextLoader)
            throws ConfigurationException {

        // Components are configured inside innerConfigure(), before the reloading proxy wraps the
        // result, so they receive the view, not the proxy.
        ConfigureResult configureResult = innerConfigure();
        EcasConfigurationIntf configuration = enableReloading(reloadingEnabled, configureResult);
        if (saveInCurrentThreadContextLoader) {
            saveInClassLoader(configuration);
        }
        return configuration;
    }

    /**
     * If the component implements {@link ConfigurationDependent} then
     * {@link ConfigurationDependent#setConfiguration(
     * eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf)}
     * will be called
     *
     * @param object                can be {@code null}
     * @param currentConfig
     */
    void configureComponent(Object object, EcasConfigurationIntf currentConfig) {
        // Null and components not implementing ConfigurationDependent are ignored.
        if (object instanceof ConfigurationDependent) {
            ConfigurationDependent cd = (ConfigurationDependent) object;
            cd.setConfiguration(currentConfig);
        }
    }

    void configureProxyChainTrustHandler(ProxyChainTrustHandlerIntf proxyChainTrustHandler,
            EcasConfigurationIntf config) {
        // setConfiguration runs before the trusted proxies are read, so proxies it sets on the
        // handler are kept.
        configureComponent(proxyChainTrustHandler, config);
        // if not currently set, default the authorized proxies
        List authorizedProxies = config.getAuthorizedProxies();
        String[] handlerTrustedProxies;
        // Defaults apply only when a handler exists, has no trusted proxies, and the configuration
        // names an authorized proxy or a non-empty list of them.
        if (null != proxyChainTrustHandler
                && (null == (handlerTrustedProxies = proxyChainTrustHandler.getTrustedProxies())
                || handlerTrustedProxies.length == 0)
                && (null != config.getAuthorizedProxy()
                || (null != authorizedProxies && authorizedProxies.size() > 0))) {
            String[] trustedProxies;
            // A single authorized proxy takes precedence over the list.
            if (null != config.getAuthorizedProxy()) {
                trustedProxies = new String[]{config.getAuthorizedProxy()};
            } else {
                trustedProxies = (String[]) authorizedProxies.toArray(
                        new String[authorizedProxies.size()]);
            }
            proxyChainTrustHandler.setTrustedProxies(trustedProxies);
        }
    }

    private EcasConfigurationIntf enableReloading(boolean reloadingEnabled,
            ConfigureResult configureResult){
        if(reloadingEnabled){
            long checkIntervalMillis = DesktopUtil.getConfigFileReloadingCheckIntervalMillis();
            // A negative interval disables reloading; with 0, a check runs on any call at least a
            // millisecond after the last one.
            boolean reloadingDisabled = checkIntervalMillis < 0;
            if(!reloadingDisabled){
                List<File> configurationFiles = configureResult.configurationFiles;
                // Without configuration files there is nothing to watch, so no proxy is created.
                if(null == configurationFiles || configurationFiles.isEmpty()){
                    return configureResult.ecasConfiguration;
                }
                // The updater supplies a newly built configuration when a watched file changes.
                return UpdatableReferenceProxyFactory.newProxyInstance(
                        EcasConfigurationIntf.class,
                        configureResult.ecasConfiguration.getClass(),
                        new ConfigurationUpdater(checkIntervalMillis, configurationFiles),
                        configureResult.ecasConfiguration);
            }
        }
        return configureResult.ecasConfiguration;
    }

    /**
     * Unwraps nested wrappers down to the innermost configuration; null is returned as null.
     */
    protected EcasConfigurationIntf getParentConfig(EcasConfigurationIntf config) {
        //let's go up to the root parent:
        while (config instanceof AbstractEcasConfigurationWrapper) {
            AbstractEcasConfigurationWrapper cw = (AbstractEcasConfigurationWrapper) config;
            config = cw.getEcasConfiguration();
        }
        return config;
    }

    protected List<File> getParentConfigurationFiles(EcasConfigurationIntf config) {
        EcasConfigurationIntf parentConfig = getParentConfig(config);
        if (parentConfig instanceof EcasConfiguration) {
            return ((EcasConfiguration) parentConfig).getConfigurationFiles();
        } else {
            return null;
        }
    }

    protected ConfigureResult preConfigure() throws ConfigurationException {
        EcasConfigurationIntf config = applyConfigurator();
        return produceConfigurationViewResult(config);
    }

    protected EcasConfigurationIntf applyConfigurator() throws ConfigurationException {
        return configurator.configure();
    }

    protected ConfigureResult produceConfigurationViewResult(EcasConfigurationIntf config){
        EcasConfigurationView configurationView;
        // A mutable configuration is always wrapped through ensureInvariants(); other
        // implementations are reused or wrapped only if validateInvariants() accepts them, and are
        // otherwise copied into a mutable one first. By default validateInvariants() always
        // accepts, so the last branch is reached only through an override.
        if (config instanceof EcasConfiguration) {
            EcasConfiguration mutableConfiguration = (EcasConfiguration) config;
            configurationView = ensureInvariants(mutableConfiguration);
        } else if (validateInvariants(config)) {
            if (config instanceof EcasConfigurationView) {
                configurationView = (EcasConfigurationView) config;
            } else {
                configurationView = new EcasConfigurationView(config);
            }
        } else {
            EcasConfiguration mutableConfiguration = new EcasConfiguration(config);
            configurationView = ensureInvariants(mutableConfiguration);
        }
        // Configuration files come from the view, so they are the ones watched for reloading.
        return new ConfigureResult(configurationView, configurationView.getConfigurationFiles());
    }

    protected EcasConfigurationView ensureInvariants(EcasConfiguration mutableConfiguration) {
        return new EcasConfigurationView(mutableConfiguration);
    }

    protected boolean validateInvariants(EcasConfigurationIntf config) {
        return true;
    }

    /**
     * Hook that returns the result unchanged by default; whatever it returns is what gets its
     * components configured.
     */
    protected ConfigureResult proxyConfiguration(ConfigureResult configureResult)
            throws ConfigurationException {
        return configureResult;
    }

    /**
     * Sets this configuration to all its components if they implement
     * {@link ConfigurationDependent}
     *
     * @param configuration
     */
    protected void configureComponents(EcasConfigurationIntf configuration) {
        //let us set SOME configuration components:
        configureProxyChainTrustHandler(configuration.getProxyChainTrustHandler(), configuration);
        // Only these components are configured here; the service resolver, HTTP redirector, ticket
        // resolver, redirection interceptors and adapter selector are not.
        configureComponent(configuration.getExtraGroupHandler(), configuration);
        List<AuthenticationEventListener> authEventListeners = configuration.getAuthEventListeners();
        if (null != authEventListeners) {
            for (int i = 0, n = authEventListeners.size(); i < n; i++) {
                AuthenticationEventListener authEventListener = authEventListeners.get(i);
                configureComponent(authEventListener, configuration);
            }
        }
        configureComponent(configuration.getLoginDateValidator(), configuration);
        configureComponent(configuration.getExtendedUserDetailsTypeMapper(), configuration);
    }

    protected ConfigureResult innerConfigure() throws ConfigurationException {
        // Order: build and wrap the configuration, apply the proxy hook, then configure components
        // on the final result; a reload runs this same sequence.
        ConfigureResult configureResult = preConfigure();
        configureResult = proxyConfiguration(configureResult);
        //components:
        configureComponents(configureResult.ecasConfiguration);
        return configureResult;
    }
    
}
