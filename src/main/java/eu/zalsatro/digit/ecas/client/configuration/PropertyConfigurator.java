package eu.zalsatro.digit.ecas.client.configuration;

import java.util.Properties;
import java.util.Set;

/**
 * Configurator implementation which gets values from a <code>java.util.Properties</code>.
 */
public final class PropertyConfigurator extends BaseConfigurator {

    /**
     * Default constructor.
     */
    public PropertyConfigurator() {
        // default constructor
    }
    
    /**
     * Constructor that initializes this configurator with <code>Properties</code> reference.
     *
     * @param resource A reference to the <code>Properties</code> that keeps the reference to resource values.
     */
    public PropertyConfigurator(final Properties resource) {
        super();
        this.setResource(resource);
    }

    /**
     * @see BaseConfigurator#getValue(java.lang.String)
     */
    @Override
    protected String getValue(final String parameter) throws ConfigurationException {
        // getProperty also searches the default properties. It returns null for a missing key or a
        // non-String value.
        return ((Properties) this.getResource()).getProperty(parameter);
    }

    /**
     * @see BaseConfigurator#getKeys()
     */
    @Override
    protected Set getKeys() throws ConfigurationException {
        // This is the live key-set view, and it leaves out keys found only in the defaults.
        // getKeys can therefore miss names that getValue resolves.
        return ((Properties) this.getResource()).keySet();
    }

    /**
     * @see BaseConfigurator#getConfiguratorName()
     */
    @Override
    protected String getConfiguratorName() {
        return "Property";
    }
}
