package eu.zalsatro.digit.ecas.client.configuration;

import java.io.Serializable;
import java.util.Set;

/**
 * Concrete, empty, <code>Configurator</code> implementation.<br/>
 * It does not return any value.
 */
public class EmptyConfigurator extends BaseConfigurator {

    /**
     * Pseudo-Resource class.<br/>
     * It does not keep any reference to resource source.
     */
    private static class EmptyResource implements Serializable {

        /**
         * @see java.io.Serializable
         */
        private static final long serialVersionUID = 1786946586374609500L;
    }

    /**
     * Default (unique) Constructor.
     */
    public EmptyConfigurator() {
        // EmptyResource holds no data. The lookups below never read the resource, so any instance
        // serves.
        super(new EmptyResource());
    }


    /**
     * @see BaseConfigurator#getValue(java.lang.String)
     */
    @Override
    protected String getValue(final String parameter) throws ConfigurationException {
        // This always returns null, so every parameter reads as absent.
        return null;
    }

    /**
     * @see BaseConfigurator#getKeys()
     */
    @Override
    protected Set getKeys() throws ConfigurationException {
        // This returns null rather than an empty set, so callers iterating keys must handle null.
        return null;
    }

    /**
     * @see BaseConfigurator#getConfiguratorName()
     */
    @Override
    protected String getConfiguratorName() {
        return "default";
    }
}
