package eu.zalsatro.digit.ecas.client.configuration;

import eu.zalsatro.digit.ecas.client.constants.ConfigurationChainConstant;

import java.util.Set;

/**
 * The ChainableDependencyInjectionConfigurator is a Configurator that allows configuration via
 * dependency injection, combined with the MBean and file configurations.
 * <p>The configurations are applied in the order given by the configuration order
 * of the container configuration.
 * 
 * @see eu.zalsatro.digit.ecas.client.configuration.ConfigurationChain
 */
public class ChainableDependencyInjectionConfigurator extends BaseConfigurator {

    /** The Configuration object holding the values to be overwritten.
     */
    private ChainableSpringConfiguration chainableSpringConfiguration;

    /**
     * Constructs a new ChainableDependencyInjectionConfigurator.
     * @param  chainableSpringConfiguration Configuration that can be used in a chain
     */
    public ChainableDependencyInjectionConfigurator(ChainableSpringConfiguration chainableSpringConfiguration) {
        this.chainableSpringConfiguration = chainableSpringConfiguration;
        return;
    }

    /**
     * Constructs a new ChainableDependencyInjectionConfigurator without a configuration.
     */
    public ChainableDependencyInjectionConfigurator() {
        super();
        return;
    }

    /**
     * @return the chainableSpringConfiguration
     */
    public ChainableSpringConfiguration getChainableSpringConfiguration() {
        return chainableSpringConfiguration;
    }

    /**
     * @param chainableSpringConfiguration the chainableSpringConfiguration to set
     */
    public void setChainableSpringConfiguration(
            ChainableSpringConfiguration chainableSpringConfiguration) {
        this.chainableSpringConfiguration = chainableSpringConfiguration;
    }

    /**
     * Set the resource object. This configurator does not use a resource.
     * @param resource the object used to populate the configuration.
     */
    public void setResource(final Object resource) {
        //no op
    }

    /**
     * This configurator builds configurations only through the chain. The single-argument resource
     * path is not available.
     */
    protected EcasConfigurationIntf getResourceConfiguration(final EcasConfigurationIntf baseConfiguration) throws ConfigurationException{
        throw new UnsupportedOperationException("getResourceConfiguration(EcasConfigurationIntf) is not supported");
    }
    
    /**
     * With no chainable configuration set, the base is returned unchanged. Otherwise the result of
     * the overwriter is returned.
     */
    protected EcasConfigurationIntf overwriteConfiguration(final EcasConfiguration baseConfiguration) throws ConfigurationException{
        EcasConfigurationIntf ecasConfiguration = null;
        
        final ChainableSpringConfiguration chainableSpringConfiguration = getChainableSpringConfiguration();
        
        if(null != chainableSpringConfiguration) {
            final ConfigurationOverwriter configurationOverwriter = new ConfigurationOverwriter(chainableSpringConfiguration);
            //we modify the base configuration with the values from the chainable configuration to have a single access bean
            ecasConfiguration = configurationOverwriter.populate(baseConfiguration);
        } else {
            ecasConfiguration = baseConfiguration;
        }
        
        return ecasConfiguration;
    }
    
    /**
     * Builds the configuration by applying each source in the configuration order.
     * @throws eu.zalsatro.digit.ecas.client.configuration.ConfigurationException in case of general exception while accessing external data
     * 
     * @return the chained configuration
     */    
    protected EcasConfigurationIntf getChainedConfiguration() throws ConfigurationException{        
        // The chain starts from a default EcasConfiguration. Each step receives the previous
        // step's result, so later entries in the order override earlier ones.
        EcasConfigurationIntf underConfiguration = new EcasConfiguration();
        
        //get the configuration order from the container configuration
        final ConfigurationChain configurationOrder = getContainerConfiguration().getConfigurationOrder();
            
        for(int i = 0, n = configurationOrder.size(); i < n; ++i) {
            ConfigurationChainConstant config = configurationOrder.get(i);
            
            // Entries are compared by identity. A value other than MBEAN, FILE or
            // DEPENDENCY_INJECTION leaves the configuration as it is.
            if(ConfigurationChainConstant.MBEAN == config) {
                underConfiguration = getContainerConfiguration(underConfiguration);
            } else if(ConfigurationChainConstant.FILE == config) {
                underConfiguration = getDefaultConfiguration(underConfiguration);
            } else if(ConfigurationChainConstant.DEPENDENCY_INJECTION == config) {
                // Precondition: the preceding step must have produced an EcasConfiguration, or
                // this cast throws ClassCastException.
                underConfiguration = overwriteConfiguration((EcasConfiguration)underConfiguration);
            }                                
        }        
        
        return underConfiguration;
    }

    /** {@inheritDoc} */
    @Override
    protected String getValue(String parameter) throws ConfigurationException {
        // No key/value source backs this configurator; its values come only from
        // getChainedConfiguration.
        throw new UnsupportedOperationException("getValue(" + parameter + ") is not supported");
    }

    /** {@inheritDoc} */
    @Override
    protected Set getKeys() throws ConfigurationException {
        throw new UnsupportedOperationException("getKeys() is not supported");
    }

    /** {@inheritDoc} */
    @Override
    protected String getConfiguratorName() {
        return "Spring";
    }    
}
