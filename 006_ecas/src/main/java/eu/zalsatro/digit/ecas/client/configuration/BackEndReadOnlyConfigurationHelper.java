package eu.zalsatro.digit.ecas.client.configuration;

import eu.zalsatro.digit.ecas.client.constants.SystemProperty;
import eu.zalsatro.digit.ecas.client.event.AuthenticationEventListener;
import eu.zalsatro.digit.ecas.client.util.reflect.UpdatableReferenceProxy;
import eu.zalsatro.digit.ecas.client.util.reflect.UpdateCheckResult;
import eu.zalsatro.digit.ecas.client.util.reflect.UpdateChecker;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A helper class to configure the ECAS client configuration and all {@link ConfigurationDependent}s
 * instances included in it.<br/>
 * An instance of this class must be initialized by setting a {@link Configurator} on which the
 * configuration is done.
 * <br/>It has also the capability of updating the {@link EcasConfigurationIntf} when the
 * configuration files are modified.
 * This capability is only available when {@link EcasConfiguration#getConfigurationFiles()}
 * returns a non-empty list: in this case a dynamic proxy is returned on the
 * {@link eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf} interface implemented by
 * {@link EcasConfigurationView} class (which on turn proxies the actual
 * {@link eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf} instance); the check interval
 * is read from the {@link SystemProperty#CONFIG_FILE_RELOADING_CHECK_INTERVAL_MILLIS} System Property,
 * a negative value disables reloading.
 */
public class BackEndReadOnlyConfigurationHelper {

    /**
     * Called on every configure() and again on every reload.
     */
    final Configurator configurator;

    /**
     * An instance of {@link UpdateChecker} for {@link EcasConfigurationIntf} non-proxied
     * implementation that checks if the configuration files were modified and then reloads
     * the configuration.
     */
    final class ConfigurationUpdater implements UpdateChecker<EcasConfigurationIntf> {
        /** Map of configuration file and last modified */
        private final ConcurrentMap<File, Long> configurationFilesAndLastModified;
        /** Interval in milliseconds between 2 checks */
        private final long checkIntervalMillis;
        /** Timestamp in milliseconds of last check done */
        private final AtomicLong lastChecked = new AtomicLong();

        /**
         * Constructor of ConfigurationUpdater
         * @param checkIntervalMillis Interval in milliseconds between 2 checks for configuration file change;
         *   must not be a negative number
         * @param configurationFiles List of configuration files to monitor
         *
         * @throws IllegalArgumentException if {@code checkIntervalMillis < 0}
         */
        ConfigurationUpdater(long checkIntervalMillis, List<File> configurationFiles) {
            if (checkIntervalMillis < 0) {
                throw new IllegalArgumentException("checkIntervalMillis cannot be negative");
            }
            this.checkIntervalMillis = checkIntervalMillis;
            configurationFilesAndLastModified = new ConcurrentHashMap<File, Long>();
            for (Iterator<File> it = configurationFiles.iterator(); it.hasNext();) {
                final File configurationFile = it.next();
                // Zero is below the timestamp of any existing file, so the first check after the
                // interval triggers a reload. File.lastModified() returns 0 for a missing file, so
                // a missing file never triggers one.
                configurationFilesAndLastModified.put(configurationFile,
                        0L/* zero means non-initialized */
                                );
            }
        }

        /** {@inheritDoc} */
        public UpdateCheckResult<EcasConfigurationIntf> checkForUpdate() throws Exception {
            final long now = System.currentTimeMillis();
            final long lastCheckedMillis = lastChecked.get();
            // The compareAndSet lets only one of several concurrent callers run the check for an
            // interval; the others return upToDate at once. The timestamp moves on before the
            // files are read, so if the reload below throws, the next attempt waits a full
            // interval.
            if (now - lastCheckedMillis > checkIntervalMillis &&
                    lastChecked.compareAndSet(lastCheckedMillis, now)) {
                boolean wasUpdated = false;
                for (Iterator<Map.Entry<File, Long>> it = configurationFilesAndLastModified.entrySet().iterator(); it.hasNext();) {
                    Map.Entry<File, Long> entry = it.next();
                    File file = entry.getKey();
                    Long lastModified = entry.getValue();
                    // One changed file is enough to reload. The loop stops there, and every
                    // timestamp is recorded again after the reload.
                    if (file.lastModified() > lastModified.longValue()) {
                        wasUpdated = true;
                        break;
                    }
                }
                if (wasUpdated) {
                    ConfigureResult configureResult = BackEndReadOnlyConfigurationHelper.this
                            .innerConfigure();
                    // The monitored set is rebuilt from the files the new configuration reports,
                    // so files can be added or dropped between reloads. Timestamps are taken after
                    // the reload.
                    configurationFilesAndLastModified.clear();
                    for (Iterator<File> it = configureResult.configurationFiles.iterator(); it
                            .hasNext();) {
                        File f = it.next();
                        configurationFilesAndLastModified.put(f, f.lastModified());
                    }
                    // The proxy swaps to this new instance. upToDate() keeps the current one.
                    return new UpdateCheckResult<EcasConfigurationIntf>(configureResult.ecasConfiguration);
                }
            }
            return UpdateCheckResult.upToDate();
        }
    }

    /**
     * Pairs the built configuration with the files it came from. The file list is null when the
     * configuration did not report one.
     */
    static final class ConfigureResult {
        final EcasConfigurationIntf ecasConfiguration;
        final List<File> configurationFiles;

        ConfigureResult(EcasConfigurationIntf ecasConfiguration, List<File> configurationFiles) {
            super();
            this.ecasConfiguration = ecasConfiguration;
            this.configurationFiles = configurationFiles;
        }
    }

    public BackEndReadOnlyConfigurationHelper(Configurator configurator) {
        super();
        this.configurator = configurator;
    }

    public EcasConfigurationIntf configure() throws ConfigurationException {
        EcasConfigurationIntf configuration = configureWithReload();
        ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
        // The configuration is registered for the context class loader only if that loader has
        // none yet. An earlier registration is kept, and the returned value may differ from it.
        if (null != configuration && null != contextClassLoader) {
            final EcasConfigurationIntf config = configuration;
            EcasConfigurationStaticReferenceHelper.setEcasConfigurationIfAbsent(
                    contextClassLoader,
                    new Callable<EcasConfigurationIntf>() {
                        public EcasConfigurationIntf call() {
                            return config;
                        }
                    });
        }
        return configuration;
    }

    /**
     * Sets configuration to specified configurationComponent.
     *
     * @param object
     *            the object whose configuration must be set
     * @param config
     *            the configuration to apply to the object
     */
    void configureComponent(Object object, EcasConfigurationIntf config) {
        // Other objects, including null, are left untouched.
        if (object instanceof ConfigurationDependent) {
            ((ConfigurationDependent) object).setConfiguration(config);
        }
    }

    /**
     * Configures ECAS Client.<br/>
     * If the configuration reports the files it was read from and reloading is not disabled,
     * returns an instance of proxy of {@link EcasConfigurationIntf} which checks if the files used
     * for configuration were modified, and in this case it reloads the configuration.
     *
     * @return {@link EcasConfigurationIntf} instance
     * @throws ConfigurationException
     *             in case of unrecoverable configuration errors
     */
    private EcasConfigurationIntf configureWithReload() throws ConfigurationException {
        final ConfigureResult configureResult = innerConfigure();
        String checkIntervalMillisProp = System.getProperty(
                SystemProperty.CONFIG_FILE_RELOADING_CHECK_INTERVAL_MILLIS.getName(),
                SystemProperty.CONFIG_FILE_RELOADING_CHECK_INTERVAL_MILLIS.getDefaultValue());
        // A non-numeric property makes parseLong throw NumberFormatException. Only a negative
        // value turns reloading off.
        long checkIntervalMillis = Long.parseLong(checkIntervalMillisProp);

        final boolean reloadingDisabled = checkIntervalMillis < 0;
        if (!reloadingDisabled) {
            final List<File> configurationFiles = configureResult.configurationFiles;
            if (null != configurationFiles && !configurationFiles.isEmpty()) {
                // The proxy is built only when files were reported. A configuration without a file
                // list is returned as is and never reloads.
                return new UpdatableReferenceProxy<EcasConfigurationIntf>(
                        EcasConfigurationIntf.class,
                        configureResult.ecasConfiguration.getClass(),
                        new ConfigurationUpdater(checkIntervalMillis, configurationFiles),
                        configureResult.ecasConfiguration).getProxy();
            }
        }
        return configureResult.ecasConfiguration;
    }

    /**
     * Configures ECAS Client.
     *
     * @return {@link EcasConfigurationIntf} instance and it's configuration files list
     * @throws ConfigurationException
     *             in case of unrecoverable configuration errors
     */
    ConfigureResult innerConfigure() throws ConfigurationException {
        List<File> configurationFiles = null;
        EcasConfigurationIntf config = configurator.configure();

        final EcasConfigurationView configurationView;
        // A configurator that already returns a view is reused as is and reports no files, so it
        // gets no reloading. Only an EcasConfiguration supplies the file list.
        if (config instanceof EcasConfigurationView) {
            configurationView = (EcasConfigurationView) config;
        } else {
            if (config instanceof EcasConfiguration) {
                configurationFiles = ((EcasConfiguration) config).getConfigurationFiles();
            }
            configurationView = new EcasConfigurationView(config);
        }

        // configuring components
        configureComponent(configurationView.getProxyChainTrustHandler(), configurationView);
        configureComponent(configurationView.getExtraGroupHandler(), configurationView);
        List<AuthenticationEventListener> authEventListeners = configurationView.getAuthEventListeners();
        if (null != authEventListeners) {
            int n = authEventListeners.size();
            for (int i = 0; i < n; i++) {
                AuthenticationEventListener authEventListener = authEventListeners.get(i);
                configureComponent(authEventListener, configurationView);
            }
        }
        configureComponent(configurationView.getLoginDateValidator(), configurationView);
        return new ConfigureResult(configurationView, configurationFiles);
    }
}
