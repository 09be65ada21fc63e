/*
 * Builds the client's EcasConfigurationIntf by running a chain of configuration sources in an
 * order taken from the container configuration. configure() first asks a container configurator,
 * created as a strategy instance, for that order. It then starts from an empty EcasConfiguration
 * and passes it through each step in turn. MBEAN goes through the container configurator, FILE
 * through a DefaultConfigurator, and DESCRIPTOR through this instance's own resource, read via the
 * subclass's getValue and getKeys. Each step returns the configuration the next step works on. The
 * servlet context reference supplies the context path given to the populators and the debug log,
 * and a resource must be set before any chain that contains DESCRIPTOR runs.
 */
package eu.zalsatro.digit.ecas.client.configuration;

import eu.zalsatro.digit.ecas.client.constants.ConfigurationChainConstant;
import eu.zalsatro.digit.ecas.client.constants.SystemProperty;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.WebAppsStrategyName;
import eu.zalsatro.digit.ecas.client.resolver.WebAppsVersionResolver;
import eu.zalsatro.digit.ecas.client.resolver.context.ServletContextReference;
import eu.zalsatro.digit.ecas.client.resolver.context.ServletContextStrategy;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfig;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfigIntf;

import java.util.AbstractList;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletContext;

/**
 * The abstract base class for {@link Configurator} implementations.
 */
public abstract class BaseConfigurator
        implements Configurator, ServletContextReferenceAware {
    /* defines the location of the config file*/
    public static final String CONFIG_FILE_SYSTEM_PROPERTY = SystemProperty.CONFIG_FILE.toString();

    public static final String DEFAULT_PROPERTY_CONFIG_FILE = "ecas-config.properties";

    public static final String DEFAULT_XML_CONFIG_FILE = "ecas-config.xml";

    public static final String PROPERTY_CONFIG_FILE_PATTERN = "ecas-config-{0}.properties";

    public static final String XML_CONFIG_FILE_PATTERN = "ecas-config-{0}.xml";

    /**
     * Same object as DefaultConfigurator.SLASH_REPLACEMENT, so both names always hold one value.
     */
    public static final Character SLASH_REPLACEMENT = DefaultConfigurator.SLASH_REPLACEMENT;

    private static final Logger LOG = ClientFactory.getInstance().getLogger(BaseConfigurator.class);

    /**
     * The value to use to signal to the {@link DefaultConfigurationPopulator} that it should set a String param to null.
     */
    protected static final String REMOVE_STRING = "";

    /**
     * The value to use to signal to the {@link DefaultConfigurationPopulator} that it should set an Integer param to null.
     */
    protected static final Integer REMOVE_INTEGER = new Integer(-1);

    /**
     * The value to use to signal to the {@link DefaultConfigurationPopulator} that it should set a Boolean param to null.
     */
    protected static final Boolean REMOVE_BOOLEAN = new Boolean(false);

    /**
     * The value to use to signal to the {@link DefaultConfigurationPopulator} that it should set a List param to null.
     */
    protected static final List REMOVE_LIST = new AbstractList() {
        // Both get and size throw, so sizing, indexing or iterating REMOVE_LIST always fails with
        // UnsupportedOperationException; code can only recognise this list by comparison, never
        // read it as data.
        public Object get(final int index) {
            throw new UnsupportedOperationException();
        }

        public int size() {
            throw new UnsupportedOperationException();
        }
    };

    /**
     * The specific resource to use for configuration.
     */
    private Object resource;

    /**
     * The reference to the servlet context to use.
     */
    private ServletContextReference servletContextReference;

    /**
     * Default Constructor.
     */
    public BaseConfigurator() {
        super();
    }

    /**
     * Constructor with the resource to use for configuration.
     */
    public BaseConfigurator(final Object resource) {
        this();
        // Calls the no-argument constructor first so its setup also runs; nothing is checked here,
        // so a null resource is only rejected when getResourceConfiguration runs.
        this.resource = resource;
    }

    /**
     * Method to get the resource
     */
    public Object getResource() {
        return resource;
    }

    /**
     * Method to set the resource
     */
    public void setResource(final Object resource) {
        this.resource = resource;
    }

    public ServletContext getServletContext() {
        // Either no reference was ever set or it was removed; getContextPath then yields null as
        // well.
        if (null == servletContextReference) {
            return null;
        }
        return servletContextReference.getServletContext();
    }

    public void setServletContext(final ServletContext servletContext) {
        // Each call wraps the context in a new ServletContextReference, replacing any earlier one
        // without calling removeReference on it.
        servletContextReference = new ServletContextReference(servletContext);
    }

    public ServletContextReference getServletContextReference() {
        return servletContextReference;
    }

    public void removeServletContextReference() {
        if (null != servletContextReference) {
            // The wrapper is told to drop its reference before the field is cleared; a second call
            // does nothing because of the null check.
            servletContextReference.removeReference();
            servletContextReference = null;
        }
    }

    public void setServletContextReference(final ServletContextReference servletContextReference) {
        this.servletContextReference = servletContextReference;
    }

    public EcasConfigurationIntf configure()
            throws ConfigurationException {
        // Always runs the full chain; subclasses shape the result through the abstract hooks or by
        // overriding the chain steps.
        return getChainedConfiguration();
    }

    /**
     * The default implementation
     */
    public EcasValidationConfigIntf getEcasValidationConfig(final EcasConfigurationIntf ecasClientConfig) throws ConfigurationException {
        return new EcasValidationConfig.Builder(ecasClientConfig).build();
    }

    /**
     * Gets the value for the key
     */
    protected abstract String getValue(String key)
            throws ConfigurationException;

    /**
     * Gets the keys in this configuration
     */
    protected abstract Set getKeys()
            throws ConfigurationException;

    /**
     * Get the name we should use to identify the configuration to the user.
     */
    protected abstract String getConfiguratorName();

    /**
     * Get an appropriate ClassLoader.
     * It first tries Thread.currentThread().getContextClassLoader().
     * If that fails then it tries BaseConfigurator.class.getClassLoader().
     * If that fails then it returns ClassLoader.getSystemClassLoader().
     */
    protected static ClassLoader getClassLoader() {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();

        if (null == classLoader) {

            classLoader = BaseConfigurator.class.getClassLoader();
            if (null == classLoader) {
                classLoader = ClassLoader.getSystemClassLoader();
            }
        }

        return classLoader;
    }

    /**
     * This populates the configuration from the resource.
     *
     * @param baseConfiguration - the base configuration to populate
     * @return the new populated EcasConfiguration
     * @throws ConfigurationException - if an error occurred.
     */
    protected EcasConfigurationIntf getResourceConfiguration(final EcasConfigurationIntf baseConfiguration) throws ConfigurationException {

        // This is an unchecked IllegalArgumentException, not a ConfigurationException, so a chain
        // whose order includes DESCRIPTOR fails here if neither setResource nor the one-argument
        // constructor supplied a resource.
        if (resource == null) {
            throw new IllegalArgumentException("resource cannot be null, use setResource(...) before calling configure()");
        }

        // DefaultParameterHandler calls back into this instance's getValue and getKeys, so the
        // subclass decides where descriptor values come from.
        final DefaultPopulatorHandler handler = new DefaultPopulatorHandler(new DefaultParameterHandler());

        final DefaultConfigurationPopulator populator = new DefaultConfigurationPopulator(handler, getConfiguratorName(), getContextPath());

        // The cast needs an EcasConfiguration instance; any other EcasConfigurationIntf
        // implementation raises ClassCastException here.
        return populator.populate((EcasConfiguration) baseConfiguration);
    }

    protected String getContextPath() {
        final ServletContext application = getServletContext();
        String contextPath = null;

        // Without a servlet context the path stays null, and callers such as the populators and
        // the debug log receive that null as is.
        if (null != application) {
            final ServletContextStrategy contextStrategy = ServletContextStrategy.getInstance();
            contextPath = contextStrategy.getContextPath(application);
        }

        return contextPath;
    }

    /**
     * Get the default (non-Webapps) configuration.
     *
     * @param baseConfiguration the base configuration to use for populating the returned configuration.
     * @return An <code>EcasConfigurationIntf</code> populated with as much information as this class could get.
     * @throws ConfigurationException if an error occurs during configuration.
     */
    protected EcasConfigurationIntf getDefaultConfiguration(final EcasConfigurationIntf baseConfiguration) throws ConfigurationException {
        // A new DefaultConfigurator is made on each call, seeded with the configuration built so
        // far and the current context path.
        return new DefaultConfigurator(baseConfiguration, getContextPath()).configure();
    }

    /**
     * Get the container (Webapps-aware) configuration.
     *
     * @param baseConfiguration the base configuration to use for populating the returned configuration.
     * @return An <code>EcasConfigurationIntf</code> populated with as much information as this class could get.
     * @throws ConfigurationException if an error occurs during configuration.
     */
    protected EcasConfigurationIntf getContainerConfiguration(final EcasConfigurationIntf baseConfiguration) throws ConfigurationException {
        final Configurator configurator = getContainerConfigurator();

        // A BaseConfigurator container configurator populates on top of the chain's current
        // configuration. Any other kind runs configure() on its own, so its result replaces
        // whatever earlier chain steps produced.
        if (configurator instanceof BaseConfigurator) {
            return ((BaseConfigurator) configurator).getResourceConfiguration(baseConfiguration);
        } else {
            // Not sure what we could do with a base configuration here...
            return configurator.configure();
        }
    }

    /**
     * Method to retrieve the container configurator
     */
    protected Configurator getContainerConfigurator() {
        final WebAppsVersionResolver strategyResolver = WebAppsVersionResolver.getInstance();
        // A new strategy instance is created on every call and is loaded with the runtime
        // subclass's class loader, not through the getClassLoader() fallback chain.
        return (Configurator) strategyResolver.getNewStrategyInstance(
                WebAppsStrategyName.CONTAINER_CONFIG, getClass().getClassLoader());
    }

    /**
     * Get the container (Webapps-aware) configuration.
     *
     * @return An <code>EcasConfigurationIntf</code> populated with as much information as this class could get.
     * @throws ConfigurationException if an error occurs during configuration.
     */
    protected EcasConfigurationIntf getContainerConfiguration() throws ConfigurationException {
        // In the chain this result is read only for its configuration order; it is not merged into
        // the configuration that configure() returns.
        final EcasConfigurationIntf containerConfiguration = getContainerConfigurator().configure();

        // The guard skips the context path lookup and string building when debug logging is off.
        if (LOG.isDebugEnabled()) {
            final String contextPath = getContextPath();
            String logPrefix = "";
            if (null != contextPath) {
                logPrefix = "context \"" + contextPath + "\": ";
            }
            LOG.debug(logPrefix + "using Container configuration: " + containerConfiguration);
        }
        return containerConfiguration;
    }

    /**
     * Gets the chained configuration based on the configuration order as defined using the configurationOrder setting.
     *
     * @return the configuration built by applying each configuration source in order.
     * @throws ConfigurationException if an error occurs during configuration.
     */
    protected EcasConfigurationIntf getChainedConfiguration() throws ConfigurationException {

        // Every chain starts from an empty EcasConfiguration; with an empty order this empty
        // object is what configure() returns.
        EcasConfigurationIntf baseConfiguration = new EcasConfiguration();

        // now get the configuration using the given order from our configuration
        EcasConfigurationIntf configuration = getContainerConfiguration();
        // The container configurator is asked here only for the order, and again in each MBEAN
        // step, each time through a newly created strategy instance.
        ConfigurationChain configurationOrder = configuration.getConfigurationOrder();

        for (int i = 0, n = configurationOrder.size(); i < n; i++) {

            // Example: the order FILE, DESCRIPTOR calls getDefaultConfiguration on the empty
            // configuration, then getResourceConfiguration on that result. A constant matching
            // none of the three branches is skipped, and a repeated constant runs its step again.
            ConfigurationChainConstant type = configurationOrder.get(i);

            if (ConfigurationChainConstant.MBEAN == type) {
                baseConfiguration = getContainerConfiguration(baseConfiguration);
            } else if (ConfigurationChainConstant.FILE == type) {
                baseConfiguration = getDefaultConfiguration(baseConfiguration);
            } else if (ConfigurationChainConstant.DESCRIPTOR == type) {
                baseConfiguration = getResourceConfiguration(baseConfiguration);
            }
        }

        return baseConfiguration;
    }

    /**
     * Concrete Implementation of a ParameterHandler where we can read parameters from our descriptor
     */
    protected class DefaultParameterHandler implements ParameterHandler {
        /**
         * Both methods reach the enclosing instance, so a handler only ever reads from the
         * BaseConfigurator that created it.
         */
        public String getValue(final String key) throws ConfigurationException {
            return BaseConfigurator.this.getValue(key);
        }

        public Set getKeys() throws ConfigurationException {
            return BaseConfigurator.this.getKeys();
        }
    }
}
