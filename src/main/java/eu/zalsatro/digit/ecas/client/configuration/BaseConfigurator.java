package eu.zalsatro.digit.ecas.client.configuration;

import eu.zalsatro.digit.ecas.client.constants.ConfigurationChainConstant;
import eu.zalsatro.digit.ecas.client.constants.SystemProperty;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.WebAppsStrategyName;
import eu.zalsatro.digit.ecas.client.resolver.WebAppsVersionResolver;
import eu.zalsatro.digit.ecas.client.resolver.context.ServletContextStrategy;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfig;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfigIntf;

import java.util.AbstractList;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletContext;

/**
 * Base implementation of {@link Configurator} meant to be extended
 *
 */
public abstract class BaseConfigurator implements Configurator, ServletContextAware {

    public static final String CONFIG_FILE_SYSTEM_PROPERTY =
            SystemProperty.CONFIG_FILE.toString();

    public static final String DEFAULT_PROPERTY_CONFIG_FILE = "ecas-config.properties";

    public static final String DEFAULT_XML_CONFIG_FILE = "ecas-config.xml";

    public static final String PROPERTY_CONFIG_FILE_PATTERN =
            "ecas-config-{0}.properties";

    public static final String XML_CONFIG_FILE_PATTERN = "ecas-config-{0}.xml";

    public static final Character SLASH_REPLACEMENT = DefaultConfigurator.SLASH_REPLACEMENT;

    private static final Logger LOG = ClientFactory.getInstance().getLogger(BaseConfigurator.class);

    /** Character string value that signals logical removal in configuration chain. */
    protected static final String REMOVE_STRING = "";

    /** Integer value that signals logical removal in configuration chain. */
    protected static final Integer REMOVE_INTEGER = new Integer(-1);

    /** Boolean value that signals logical removal in configuration chain. */
    protected static final Boolean REMOVE_BOOLEAN = new Boolean(false);

    /** List value that signals logical removal in configuration chain. */
    protected static final List REMOVE_LIST = new AbstractList() {
        // Any read of the sentinel fails, so it is meant to be recognised, never iterated or
        // sized.
        public Object get(int index) {
            throw new UnsupportedOperationException();
        }

        public int size() {
            throw new UnsupportedOperationException();
        }
    };

    private Object resource;

    private ServletContext servletContext;

    /** Constructs an instance. */
    public BaseConfigurator() {
        super();
    }

    /**
     * Constructs an instance with the provided resource.
     * 
     * @param resource the underlying resource holding data to be parsed
     */
    public BaseConfigurator(Object resource) {
        this();

        this.resource = resource;
    }

    /**
     * Gets the underlying resource backing this view.
     * 
     * @return the underlying resource implementation.
     * 
     * @see #setResource(Object)
     */
    public Object getResource() {
        return this.resource;
    }

    /**
     * Sets the underlying configuration resource.
     * 
     * @param resource implementation specific resource
     * containing underlying configuration information.
     */
    public void setResource(final Object resource) {
        this.resource = resource;
    }

    /**
     * Gets the servlet context.
     * 
     * @return the servletContext.
     * @see #setServletContext(ServletContext)
     */
    public ServletContext getServletContext() {
        return this.servletContext;
    }

    /**
     * Sets the servlet context associated with this configuration; meant to be
     * called by container before invoking {@link #configure()}.
     * 
     * @param servletContext the servletContext to set.
     */
    public void setServletContext(ServletContext servletContext) {
        // Must be set before configure(), or the context path is null for every step.
        this.servletContext = servletContext;
    }

    /**
     * Return the configuration obtained, reading in order the available sources reflected in resource
     * specialized implementations, and merging in cascade phase results, taking into consideration
     * possible logical removals specified in a later phase.
     * 
     * @see Configurator#configure()
     */
    public EcasConfigurationIntf configure() throws ConfigurationException {
        // Each call rebuilds the whole chain, so later changes to the sources are seen.
        return getChainedConfiguration();
    }

    /**
     * Gets a the default {@link EcasValidationConfigIntf} configuration obtained by configuration of
     * this configurator, using as backing view the supplied {@link EcasConfigurationIntf} instance.
     * 
     * @param ecasClientConfig the ECAS Client configuration
     * @return a new instance, never null
     * @throws ConfigurationException if problem with configuration occur
     */
    public EcasValidationConfigIntf getEcasValidationConfig(
            final EcasConfigurationIntf ecasClientConfig) throws ConfigurationException {
        // Builds a new validation config each call, backed by the given client configuration.
        return new EcasValidationConfig.Builder(ecasClientConfig).build();
    }

    /**
     * Obtains the specified parameter value from the configuration system to be configured.
     * If parameter not found, returns null.
     * 
     * @param parameter the parameter name to check for configuration.
     * 
     * @return the retrieved value if present, otherwise null.
     * 
     * @throws ConfigurationException in case of unrecoverable errors.
     */
    protected abstract String getValue(final String parameter) throws ConfigurationException;

    /**
     * Get a set of all keys configured in the system.
     * 
     * @return a set of defined keys.
     * 
     * @throws ConfigurationException in case of unrecoverable errors.
     */
    protected abstract Set getKeys() throws ConfigurationException;

    /**
     * @return the descriptive name of this configurator.
     */
    protected abstract String getConfiguratorName();

    /**
     * Obtains the best-effort ClassLoader instance; the result of
     * <code>{@link java.lang.Thread#currentThread()}.{@link java.lang.Thread#getContextClassLoader()}</code>
     * ; if ctx classloader is null, then will use {@link BaseConfigurator}'s
     * classloader, if this too is unavailable, it will use system class loader
     * 
     * @return a ClassLoader instance.
     */
    protected static ClassLoader getClassLoader() {
        // Falls back from the context loader to this class's loader, then to the system loader. A
        // null result from getClassLoader() means the bootstrap loader.
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        if (null == classLoader) {
            classLoader = BaseConfigurator.class.getClassLoader();
            if (null == classLoader) {
                // ECAS client API loaded by bootstrap classloader: we use
                // system classloader.
                classLoader = ClassLoader.getSystemClassLoader();
            }
        }

        return classLoader;
    }

    /**
     * Constructs the specific configuration of the implementation, obtained from the
     * underlying resource.
     * 
     * @param baseConfiguration the base configuration to be used as backing view in case substitution
     * of missing (new) parameter is needed.
     * 
     * @return the configuration obtained.
     * @throws ConfigurationException in case of errors loading the configuration and throwing
     * unrecoverable exceptions.
     */
    protected EcasConfigurationIntf getResourceConfiguration(
            final EcasConfigurationIntf baseConfiguration) throws ConfigurationException {
        // The resource is needed only by the DESCRIPTOR step, so a chain without it runs with no
        // resource set. This throws IllegalArgumentException, not ConfigurationException.
        if (null == resource) {
            throw new IllegalArgumentException(
                    "resource cannot be null, use setResource(...) before calling configure()");
        }

        // baseConfiguration must be an EcasConfiguration, or the cast throws ClassCastException.
        // The first step gets a new EcasConfiguration, and each later step gets what the previous
        // one returned.
        return new DefaultConfigurationPopulator(new DefaultPopulatorHandler(
                new DefaultParameterHandler()), getConfiguratorName(), getContextPath())
                .populate((EcasConfiguration) baseConfiguration);
    }

    /**
     * @return the context path obtained from the {@link ServletContext} specified, or null if
     * {@link ServletContext} not already set.
     */
    protected String getContextPath() {
        ServletContext application = getServletContext();
        String contextPath = null;
        if (null != application) {
            // Stays null until setServletContext is called. Callers then get no context path, and
            // log lines have no prefix.
            contextPath = ServletContextStrategy.getInstance().getContextPath(application);
        }
        return contextPath;
    }

    /**
     * Constructs the default configuration.
     * 
     * @param baseConfiguration the base configuration to be used as backing view in case substitution
     * of missing (new) parameter is needed.
     * 
     * @return the configuration obtained from default file.
     * @throws ConfigurationException if unable to load default configuration.
     */
    protected EcasConfigurationIntf getDefaultConfiguration(
            final EcasConfigurationIntf baseConfiguration) throws ConfigurationException {
        return new DefaultConfigurator(baseConfiguration, getContextPath()).configure();
    }

    /**
     * Constructs the container specific Configuration.
     * 
     * @param baseConfiguration the base configuration to be used as backing view in case substitution
     * of missing (new) parameter is needed.
     * 
     * @return the container specific configuration.
     * 
     * @throws ConfigurationException in case of configuration errors that
     * cannot be safely ignored.
     */
    protected EcasConfigurationIntf getContainerConfiguration(
            final EcasConfigurationIntf baseConfiguration) throws ConfigurationException {
        final Configurator configurator = getContainerConfigurator();
        // A configurator that extends BaseConfigurator layers its resource on top of the base. Any
        // other configurator's configure() result replaces the base, so earlier steps in the chain
        // are dropped.
        if (configurator instanceof BaseConfigurator) {
            return ((BaseConfigurator) configurator).getResourceConfiguration(baseConfiguration);
        } else {
            return configurator.configure();
        }
    }

    /**
     * Creates an instance of this class's implementation to retrieve the ECAS specific container
     * configuration.<br>
     * This implementation returns a container specific {@link Configurator} instance obtained
     * through the {@link WebAppsVersionResolver}, strategy
     * {@link WebAppsStrategyName#CONTAINER_CONFIG}.
     * 
     * @return a configurator instance.
     */
    protected Configurator getContainerConfigurator() {
        // A new strategy instance is created on every call, loaded through the class loader of the
        // runtime subclass. An MBEAN step therefore uses a different instance from the one that
        // supplied the chain order.
        return (Configurator) WebAppsVersionResolver.getInstance().getNewStrategyInstance(
                WebAppsStrategyName.CONTAINER_CONFIG, getClass().getClassLoader());
    }

    /**
     * Calls {@link #getContainerConfigurator()} and from the configurator obtains the relative
     * configuration.
     * 
     * @return a container specific configuration.
     * 
     * @throws ConfigurationException in case of configuration errors that
     * cannot be safely ignored.
     */
    protected EcasConfigurationIntf getContainerConfiguration() throws ConfigurationException {

        final EcasConfigurationIntf containerConfig = getContainerConfigurator().configure();
        if (LOG.isDebugEnabled()) {
            final String contextPath = getContextPath();
            String logPrefix = "";
            if (null != contextPath) {
                // The prefix is added only when a context path is known. An empty string keeps the
                // message unchanged.
                logPrefix = "context \"" + contextPath + "\": ";
            }
            LOG.debug(logPrefix + "using Container configuration: " + containerConfig);
        }
        return containerConfig;
    }

    /**
     * Gets the chained configuration.
     * 
     * @return the chained configuration
     * @throws ConfigurationException if configuration getting fails
     */
    protected EcasConfigurationIntf getChainedConfiguration() throws ConfigurationException {
        // Each step receives the previous result as its base, so later steps override earlier
        // ones. For example, with the order FILE then DESCRIPTOR, the file values sit on an empty
        // EcasConfiguration and the descriptor values override them. Order entries that are not
        // recognised are ignored.
        EcasConfigurationIntf configuration = new EcasConfiguration();
        // The chain order itself is read from the container configuration, which is built
        // separately from the chain.
        final EcasConfigurationIntf partialConfiguration = getContainerConfiguration();
        final ConfigurationChain configurationOrder =
                partialConfiguration.getConfigurationOrder();
        int n = configurationOrder.size();
        for (int i = 0; i < n; i++) {
            final ConfigurationChainConstant config = configurationOrder.get(i);
            if (ConfigurationChainConstant.MBEAN == config) {
                configuration = getContainerConfiguration(configuration);
            } else if (ConfigurationChainConstant.FILE == config) {
                configuration = getDefaultConfiguration(configuration);
            } else if (ConfigurationChainConstant.DESCRIPTOR == config) {
                configuration = getResourceConfiguration(configuration);
            }
        }
        return configuration;
    }

    /**
     * Uses this class's implementation for {@link ParameterHandler}.
     */
    protected class DefaultParameterHandler implements ParameterHandler {
        /**
         * Delegates to the enclosing configurator, so the populator reads the same keys and values
         * as getValue and getKeys.
         */
        public String getValue(final String parameter) throws ConfigurationException {
            return BaseConfigurator.this.getValue(parameter);
        }

        public Set getKeys() throws ConfigurationException {
            return BaseConfigurator.this.getKeys();
        }
    }
}
