package eu.zalsatro.digit.ecas.client.configuration;

import eu.zalsatro.digit.ecas.client.DesktopUtil;
import eu.zalsatro.digit.ecas.client.event.AuthenticationEventListener;
import eu.zalsatro.digit.ecas.client.util.reflect.UpdatableReferenceProxyFactory;
import eu.zalsatro.digit.ecas.client.util.reflect.UpdateCheckResult;
import eu.zalsatro.digit.ecas.client.util.reflect.UpdateChecker;
import eu.zalsatro.digit.ecas.client.validation.ProxyChainTrustHandlerIntf;
import eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Builds a read-only configuration view from the Configurator, optionally wraps it in a proxy that
 * reloads when configuration files change, and hands the configuration to components that depend
 * on it.
 */
public class BackEndReadOnlyConfigurationHelper
{
    final Configurator configurator;

    /**
     * Checks the modification times of the watched files at most once per interval. On a change it
     * re-runs innerConfigure and starts watching the file set of the new result.
     */
    final class ConfigurationUpdater implements UpdateChecker<EcasConfigurationIntf>
    {
        private final ConcurrentMap<File, Long> configurationFilesAndLastModified;
        private final long checkIntervalMillis;
        private final AtomicLong lastChecked = new AtomicLong();

        /**
         * Every file starts with a recorded time of 0, so any existing file counts as modified.
         * With lastChecked also at 0, the first check after construction normally reloads once.
         */
        ConfigurationUpdater(final long checkIntervalMillis, final List<File> configurationFiles)
        {
            if (checkIntervalMillis < 0)
            {
                throw new IllegalArgumentException("checkIntervalMillis cannot be negative");
            }
            this.checkIntervalMillis = checkIntervalMillis;

            configurationFilesAndLastModified = new ConcurrentHashMap<File, Long>();
            for (File configurationFile : configurationFiles)
            {
                configurationFilesAndLastModified.put(configurationFile, 0L);
            }
        }

        @Override
        public UpdateCheckResult<EcasConfigurationIntf> checkForUpdate() throws Exception
        {
            final long now = System.currentTimeMillis();

            final long lastCheckedMillis = lastChecked.get();
            // The elapsed time must be strictly greater than the interval. For example, with a
            // 5000 ms interval and a last check at 10000, checks run again from 15001.
            if (now - lastCheckedMillis > checkIntervalMillis)
            {
                // only the thread that wins the compare-and-set performs the check for this interval
                if (lastChecked.compareAndSet(lastCheckedMillis, now))
                {
                    boolean wasUpdated = false;
                    // One modified file is enough to reload the whole configuration, so the loop
                    // stops at the first hit.
                    for (Map.Entry<File, Long> entry : configurationFilesAndLastModified.entrySet())
                    {
                        final File file = entry.getKey();
                        final Long lastModified = entry.getValue();
                        // File.lastModified returns 0 for a missing file, so a deleted file never
                        // triggers a reload on its own.
                        if (file.lastModified() > lastModified)
                        {
                            wasUpdated = true;
                            break;
                        }
                    }
                    if (wasUpdated)
                    {
                        // If this throws, lastChecked has already moved on but the recorded times
                        // have not. The reload is retried after the next interval.
                        final ConfigureResult configureResult = innerConfigure();
                        // The watched set is replaced rather than merged, because the new
                        // configuration may use different files.
                        configurationFilesAndLastModified.clear();
                        for (File configurationFile : configureResult.configurationFiles)
                        {
                            configurationFilesAndLastModified.put(configurationFile, configurationFile.lastModified());
                        }
                        return new UpdateCheckResult<EcasConfigurationIntf>(configureResult.ecasConfiguration);
                    }
                }
            }

            // This is also returned to threads that lost the compare-and-set, so they keep the
            // current configuration while another thread reloads.
            return UpdateCheckResult.upToDate();
        }
    }

    /**
     *
     * technical class to transfer compiled configuration and its dependency state
     *
     */
    static final class ConfigureResult
    {
        final EcasConfigurationIntf ecasConfiguration;
        final List<File> configurationFiles;

        ConfigureResult(final EcasConfigurationIntf ecasConfiguration, final List<File> configurationFiles)
        {
            this.ecasConfiguration = ecasConfiguration;
            this.configurationFiles = configurationFiles;
        }
    }

    /**
     * configurator must not be null.
     */
    public BackEndReadOnlyConfigurationHelper(final Configurator configurator)
    {
        CommonUtils.checkNotNull(configurator, "configurator");
        this.configurator = configurator;
    }

    /**
     * Applies the Configurator with reloading enabled and saves the resulting configuration
     * in the context class loader.
     *
     * @return the configuration
     * @throws ConfigurationException
     */
    public EcasConfigurationIntf configure() throws ConfigurationException
    {
        return configure(true, true);
    }

    /**
     * Stores the configuration only if none is registered yet for the context class loader. It
     * does nothing when there is no context class loader or the configuration is null.
     */
    private void saveInClassLoader(final EcasConfigurationIntf configuration) throws ConfigurationException
    {
        final ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
        if (null != configuration && null != contextClassLoader)
        {
            EcasConfigurationStaticReferenceHelper.setEcasConfigurationIfAbsent(contextClassLoader, new Callable<EcasConfigurationIntf>()
            {
                @Override
                public EcasConfigurationIntf call()
                {
                    return configuration;
                }
            });
        }
    }

    /*
     * Complex configuration facility. Supports dynamic reloading and saving in the context class loader.
     *
     * Reloading is enabled when reloadingEnabled is true, DesktopUtil.getConfigFileReloadingCheckIntervalMillis()
     * is non-negative (the period in milliseconds of the checks for files' modifications) and the configuration
     * has configuration files to be checked.
     */
    public EcasConfigurationIntf configure(final boolean reloadingEnabled, final boolean saveInClassLoader) throws ConfigurationException
    {
        // The reloading proxy is created before saving, so whatever is stored in the class loader
        // is the proxy and sees later reloads.
        ConfigureResult configureResult = innerConfigure();
        EcasConfigurationIntf configuration = enableReloading(reloadingEnabled, configureResult);

        if (saveInClassLoader)
        {
            saveInClassLoader(configuration);
        }

        return configuration;
    }

    /**
     * A null object is ignored because instanceof is false for null.
     */
    void configureComponent(final Object object, final EcasConfigurationIntf config)
    {
        if (object instanceof ConfigurationDependent)
        {
            ((ConfigurationDependent) object).setConfiguration(config);
        }
    }

    /**
     * Configures the proxy chain trust handler and, if it has no trusted proxies yet,
     * assigns the authorized proxies of the configuration to it.
     *
     * @param proxyChainTrustHandler
     * @param config
     */
    void configureProxyChainTrustHandler(final ProxyChainTrustHandlerIntf proxyChainTrustHandler, final EcasConfigurationIntf config)
    {
        // Runs before the null check below; configureComponent ignores a null handler.
        configureComponent(proxyChainTrustHandler, config);

        final List<String> authorizedProxies = config.getAuthorizedProxies();
        if (null != proxyChainTrustHandler)
        {
            final String[] handlerTrustedProxies = proxyChainTrustHandler.getTrustedProxies();
            // assign authorized proxies if not already set on this trust handler
            if ((null == handlerTrustedProxies || handlerTrustedProxies.length == 0) &&
                    (null != config.getAuthorizedProxy() || (null != authorizedProxies && authorizedProxies.size() > 0)))
            {
                final String[] trustedProxies;
                // A single authorized proxy takes precedence over the list of authorized proxies.
                if (null != config.getAuthorizedProxy())
                {
                    trustedProxies = new String[]{config.getAuthorizedProxy()};
                } else
                {
                    trustedProxies = authorizedProxies.toArray(new String[authorizedProxies.size()]);
                }
                proxyChainTrustHandler.setTrustedProxies(trustedProxies);
            }
        }
    }

    private EcasConfigurationIntf enableReloading(final boolean reloadingEnabled, final ConfigureResult configureResult)
    {
        if (reloadingEnabled)
        {
            // A negative interval disables reloading. Zero is accepted and lets every call after a
            // clock tick check the files.
            long checkIntervalMillis = DesktopUtil.getConfigFileReloadingCheckIntervalMillis();
            boolean reloadingDisabled = checkIntervalMillis < 0;
            if (!reloadingDisabled)
            {
                final List<File> configurationFiles = configureResult.configurationFiles;
                // Without configuration files there is nothing to watch, so the plain
                // configuration is returned.
                if (null != configurationFiles && !configurationFiles.isEmpty())
                {
                    //enable reloading proxy and set it's value
                    return UpdatableReferenceProxyFactory.newProxyInstance(
                            EcasConfigurationIntf.class,
                            configureResult.ecasConfiguration.getClass(),
                            new ConfigurationUpdater(checkIntervalMillis, configurationFiles),
                            configureResult.ecasConfiguration);
                }
            }
        }
        return configureResult.ecasConfiguration;
    }

    /**
     * Unwraps the given configuration until it is no longer an AbstractEcasConfigurationWrapper.
     *
     * @param config
     * @return the innermost wrapped configuration
     */
    protected EcasConfigurationIntf getParentConfig(EcasConfigurationIntf config)
    {
        // A null config ends the loop at once and is returned as null.
        while (config instanceof AbstractEcasConfigurationWrapper)
        {
            config = ((AbstractEcasConfigurationWrapper) config).getEcasConfiguration();
        }
        return config;
    }

    /**
     * Returns the configuration files of the innermost wrapped configuration.
     *
     * @param config
     * @return the configuration files if the innermost configuration is an EcasConfiguration, otherwise null
     */
    protected List<File> getParentConfigurationFiles(EcasConfigurationIntf config)
    {
        config = getParentConfig(config);
        if (config instanceof EcasConfiguration)
        {
            return ((EcasConfiguration) config).getConfigurationFiles();
        }
        return null;
    }

    protected ConfigureResult preConfigure() throws ConfigurationException
    {
        final EcasConfigurationIntf config = applyConfigurator();
        return produceConfigurationViewResult(config);
    }

    /**
     * Apply Configurator. To be seen as Configuration extension point.
     *
     * @return Configuration
     * @throws ConfigurationException if the configuration cannot be loaded
     */
    protected EcasConfigurationIntf applyConfigurator() throws ConfigurationException
    {
        return configurator.configure();
    }

    /**
     * To be seen as Configuration extension point.
     *
     * @param config
     * @return the compiled configuration wrapped in a view
     */
    protected ConfigureResult produceConfigurationViewResult(final EcasConfigurationIntf config)
    {
        //ensure readonly configuration view
        final EcasConfigurationView configurationView;
        // An EcasConfiguration always goes through ensureInvariants. Any other configuration is
        // used as is if validateInvariants accepts it; otherwise it is copied into a new
        // EcasConfiguration and decorated.
        if (config instanceof EcasConfiguration)
        {
            final EcasConfiguration ecasConfiguration = (EcasConfiguration) config;
            // to be seen as extension point for ReadOnlyConfigurationHelper
            configurationView = ensureInvariants(ecasConfiguration);
        } else
        {
            if (validateInvariants(config))
            {
                if (config instanceof EcasConfigurationView)
                {
                    configurationView = (EcasConfigurationView) config;
                } else
                {
                    configurationView = new EcasConfigurationView(config);
                }
            } else
            {
                EcasConfiguration ecasConfiguration = new EcasConfiguration(config);
                // to be seen as extension point for ReadOnlyConfigurationHelper
                configurationView = ensureInvariants(ecasConfiguration);
            }
        }
        // The watched files are taken from the view, not from the input configuration.
        return new ConfigureResult(configurationView, configurationView.getConfigurationFiles());
    }

    /**
     * to be seen as extension point for ReadOnlyConfigurationHelper
     *
     * @param ecasConfiguration configuration to be decorated
     * @return EcasConfigurationView
     */
    protected EcasConfigurationView ensureInvariants(final EcasConfiguration ecasConfiguration)
    {
        return new EcasConfigurationView(ecasConfiguration);
    }

    /**
     * to be seen as extension point for subclasses
     *
     * @param config configuration to be analysed
     * @return true if the configuration already satisfies the invariants and can be used as is
     */
    protected boolean validateInvariants(EcasConfigurationIntf config)
    {
        // default impl
        return true;
    }

    /**
     * Extension point to wrap the configuration in a proxy. Returns the given result unchanged by default.
     *
     * @param configureResult
     * @return the configure result to use
     * @throws ConfigurationException
     */
    protected ConfigureResult proxyConfiguration(ConfigureResult configureResult) throws ConfigurationException
    {
        return configureResult;
    }

    protected void configureComponents(EcasConfigurationIntf config)
    {
        //configure extra components for configuration
        configureProxyChainTrustHandler(config.getProxyChainTrustHandler(), config);
        configureComponent(config.getExtraGroupHandler(), config);

        List<AuthenticationEventListener> authEventListeners = config.getAuthEventListeners();
        if (null != authEventListeners)
        {
            for (int i = 0, n = authEventListeners.size(); i < n; i++)
            {
                AuthenticationEventListener authEventListener = authEventListeners.get(i);
                configureComponent(authEventListener, config);
            }
        }
        configureComponent(config.getLoginDateValidator(), config);
        configureComponent(config.getExtendedUserDetailsTypeMapper(), config);
    }

    /**
     * Shared by the first configure call and every reload. Components are configured against the
     * configuration after proxyConfiguration, so they receive the proxy when there is one.
     */
    protected ConfigureResult innerConfigure() throws ConfigurationException
    {
        ConfigureResult configureResult = preConfigure();
        configureResult = proxyConfiguration(configureResult);

        // configure extra components for configuration
        configureComponents(configureResult.ecasConfiguration);
        return configureResult;
    }

}
