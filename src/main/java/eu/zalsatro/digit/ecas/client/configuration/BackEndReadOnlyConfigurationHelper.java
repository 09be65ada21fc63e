/*
 * Builds the ECAS client configuration from a Configurator, wraps it in an EcasConfigurationView,
 * hands that view to the components it holds, and can return a proxy that reloads it when its
 * files change. configure(boolean, boolean) runs innerConfigure, then enableReloading, then
 * optionally stores the result for the thread's context class loader. The reload proxy is driven
 * by ConfigurationUpdater, whose checkForUpdate reruns innerConfigure and records fresh file
 * timestamps. innerConfigure and configureComponent are package-private hooks that a subclass can
 * override, and the updater calls whichever version the helper object has.
 */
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
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * This class provides a helper to read the configuration. <br/>
 * It will not save a reference to the servletContext.
 *
 */
public class BackEndReadOnlyConfigurationHelper {
	
	
	/**
	 * Non-static, so checkForUpdate calls innerConfigure on the enclosing helper, including a
	 * subclass override. Timestamps start at 0 and lastChecked starts at 0, so the first call
	 * checks the files at once, and any existing file (lastModified above 0) triggers a reload.
	 */
	final class ConfigurationUpdater implements UpdateChecker<EcasConfigurationIntf> {
		
	    /**
	     * Maps each watched file to the lastModified value seen at the last reload, or 0 before
	     * any reload.
	     */
	    private final ConcurrentMap<File, Long> configurationFilesAndLastModified;
		private final long checkIntervalMillis;
		/**
		 * Time of the last accepted check; shared by all threads that go through the proxy.
		 */
		private final AtomicLong lastChecked = new AtomicLong();

		ConfigurationUpdater(final long checkIntervalMillis, final List<File> configurationFiles) {
	        // Zero is allowed and makes every call check once the clock has moved by at least one
	        // millisecond, because the test below is strict.
	        if (checkIntervalMillis < 0)
	           throw new IllegalArgumentException("checkIntervalMillis cannot be negative");
	        this.checkIntervalMillis = checkIntervalMillis;
	        this.configurationFilesAndLastModified = new ConcurrentHashMap<File, Long>();
	        for (final File configurationFile : configurationFiles)
	           this.configurationFilesAndLastModified.put(configurationFile, 0L);
	    }

		@Override
	    public UpdateCheckResult<EcasConfigurationIntf> checkForUpdate() throws Exception {
	        final long now = System.currentTimeMillis(),
	                  lastCheckedMillis = lastChecked.get();
	        // The compareAndSet lets only one of several concurrent callers scan the files per
	        // interval; the others fall through as up to date. Example: interval 5000 and last
	        // check at 10000 means a check at 15001 scans, while one at 15000 does not.
	        if (now - lastCheckedMillis > checkIntervalMillis && lastChecked.compareAndSet(lastCheckedMillis, now)) {
	           boolean wasUpdated = false;
	           for (final Map.Entry<File, Long> entry : this.configurationFilesAndLastModified.entrySet()) {
	        	  final File file = entry.getKey();
	              final Long lastModified = entry.getValue();
	              // One newer file is enough to reload everything, so the scan stops at the first
	              // hit.
	              if (file.lastModified() > lastModified) {
	                 wasUpdated = true;
	                 break;
	              }
	           }
	           if (wasUpdated) {
	              // If this throws, lastChecked has already moved on and the map is unchanged, so
	              // the same files trigger another attempt after the next interval.
	              final ConfigureResult configureResult = innerConfigure();
	              // The map is rebuilt from the new result because a reload may add or drop
	              // configuration files.
	              this.configurationFilesAndLastModified.clear();
	              for (final File configurationFile : configureResult.configurationFiles)
	                 this.configurationFilesAndLastModified.put(configurationFile, configurationFile.lastModified());
				  return new UpdateCheckResult<EcasConfigurationIntf>(configureResult.ecasConfiguration);
	           }
	        }
	        return UpdateCheckResult.upToDate();
	    }
	    
	}

	/**
	 * Pairs the built configuration with the files it came from; the file list is null when the
	 * configurator did not return an EcasConfiguration.
	 */
	static final class ConfigureResult {
		final EcasConfigurationIntf ecasConfiguration;
		final List<File> configurationFiles;
		
		ConfigureResult(EcasConfigurationIntf ecasConfiguration, List<File> configurationFiles) {
			this.ecasConfiguration = ecasConfiguration;
			this.configurationFiles = configurationFiles;
		}
	}

    /**
     * Package-private so the subclass's innerConfigure can call it directly.
     */
    final Configurator configurator;

    /**
     * Common constructor.
     *
     * @param c The Configurator.
     */
    public BackEndReadOnlyConfigurationHelper(final Configurator c)
    {
        this.configurator = c;
    }

    /**
     * Creates the configuration and saves it as a ClassLoader-specific static reference.
     *
     * @return The {@link EcasConfigurationIntf} which wraps the ECAS client configuration.
     * @throws ConfigurationException If a problem occurs during configuring.
     */
    public EcasConfigurationIntf configure() throws ConfigurationException
    {
        // Defaults to watching the files and storing the result per class loader.
        return configure(true, true);
    }

	private void saveInClassLoader(final EcasConfigurationIntf ecasConfiguration) throws ConfigurationException {
		final ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		// Does nothing when the configuration or the thread's context class loader is null; the
		// instance is passed as a Callable that returns the already built object.
		if (null != ecasConfiguration && null != classLoader) {
			EcasConfigurationStaticReferenceHelper.setEcasConfigurationIfAbsent(classLoader,
			   new Callable<EcasConfigurationIntf>() {
			      public EcasConfigurationIntf call() {
			         return ecasConfiguration;
				  }
			});
		}
	}

    /**
     * Creates the configuration and optionally saves it as a ClassLoader-specific static reference.
     *
     * @param watchConfigFiles Use a special proxy to check for the config files modifications.
     * @param saveInClassLoader Save the configuration in the current classloader.
     * @return The {@link EcasConfigurationIntf} which wraps the ECAS client configuration.
     * @throws ConfigurationException If a problem occurs during configuring.
     */
    public EcasConfigurationIntf configure(final boolean watchConfigFiles, final boolean saveInClassLoader) throws ConfigurationException {
		// Reloading is applied before saving, so when the proxy is created it is the proxy, not
		// the plain view, that is stored and returned.
		final ConfigureResult configureResult = innerConfigure();
		final EcasConfigurationIntf ecasConfiguration = enableReloading(watchConfigFiles, configureResult);
		if (saveInClassLoader)
			this.saveInClassLoader(ecasConfiguration);
		return ecasConfiguration;
	}

	/**
	 * This version only injects the configuration; a null component fails the instanceof test and
	 * is skipped.
	 */
	void configureComponent(final Object subComponent, final EcasConfigurationIntf ecasConfiguration) {
		if (subComponent instanceof ConfigurationDependent)
			((ConfigurationDependent) subComponent).setConfiguration(ecasConfiguration);
	}
	
	
    /**
     * Fills the trust handler's trusted proxies from the configuration only when the handler has
     * none. A single authorized proxy wins over the list: authorizedProxy "a" with list ["b","c"]
     * gives ["a"].
     */
    void configureProxyChainTrustHandler(final ProxyChainTrustHandlerIntf proxyChainTrustHandler, final EcasConfigurationIntf ecasConfiguration) {
		configureComponent(proxyChainTrustHandler, ecasConfiguration);
		
		final List<String> authorizedProxies = ecasConfiguration.getAuthorizedProxies();
		if (null != proxyChainTrustHandler) {
			final String[] trustedProxies = proxyChainTrustHandler.getTrustedProxies();
			// Trusted proxies already on the handler are never overwritten.
			if ((null == trustedProxies || trustedProxies.length == 0) &&
			    (null != ecasConfiguration.getAuthorizedProxy() || (null != authorizedProxies && authorizedProxies.size() > 0))) {
				final String[] newTrustedProxies;
				if (null != ecasConfiguration.getAuthorizedProxy())
					newTrustedProxies = new String[] { ecasConfiguration.getAuthorizedProxy() };
				else
					newTrustedProxies = authorizedProxies.toArray(new String[authorizedProxies.size()]);
				proxyChainTrustHandler.setTrustedProxies(newTrustedProxies);
			}
		}
	}

	/**
	 * Returns a reloading proxy only when watching is requested, the check interval is zero or
	 * more, and the result lists at least one file; otherwise the plain configuration is returned.
	 * A negative interval disables reloading.
	 */
	private EcasConfigurationIntf enableReloading(final boolean watchConfigFiles, final ConfigureResult configureResult) {
		if (watchConfigFiles) {
			final long checkIntervalMillis = DesktopUtil.getConfigFileReloadingCheckIntervalMillis();
			final boolean reloadingDisabled = checkIntervalMillis < 0;
			if (!reloadingDisabled) {
				final List<File> configurationFiles = configureResult.configurationFiles;
				if (null != configurationFiles && !configurationFiles.isEmpty())
					return UpdatableReferenceProxyFactory.newProxyInstance(
					   EcasConfigurationIntf.class, configureResult.ecasConfiguration.getClass(),
					   new ConfigurationUpdater(checkIntervalMillis, configurationFiles),
					   configureResult.ecasConfiguration);
			}
		}
		return configureResult.ecasConfiguration;
	}

	/**
	 * A configurator result that is already a view is reused as is and gives no file list;
	 * anything else is wrapped in a new view, and files are taken only from an EcasConfiguration.
	 */
	ConfigureResult innerConfigure() throws ConfigurationException {
		final EcasConfigurationIntf ecasConfiguration;
		final List<File> configurationFiles;
		{
			final EcasConfigurationIntf tmpEcasConfiguration = configurator.configure();
			if (tmpEcasConfiguration instanceof EcasConfigurationView) {
				configurationFiles = null;
				ecasConfiguration = tmpEcasConfiguration;
			} else {
				if (tmpEcasConfiguration instanceof EcasConfiguration)
					configurationFiles = ((EcasConfiguration) tmpEcasConfiguration).getConfigurationFiles();
				else
					configurationFiles = null;
				ecasConfiguration = new EcasConfigurationView(tmpEcasConfiguration);
			}
		}

		// Components are configured after wrapping, so each one receives the view rather than the
		// underlying object.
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
		return new ConfigureResult(ecasConfiguration, configurationFiles);
	}

}
