package eu.zalsatro.digit.ecas.client.configuration;

import java.util.Map;
import java.util.Set;

/**
 * Configurator implementation which get values from a <code>java.util.Map</code>.
 */
public final class MapConfigurator extends BaseConfigurator {

    /**
     * Default constructor.
     */
    public MapConfigurator() {
        // default constructor
    }
    /**
     * Constructor that initializes the map resource.
     *
     * @param resource A reference to the <code>Map</code> that keeps the reference to resource values.
     */
    public MapConfigurator(final Map resource) {
        super();
        this.setResource(resource);
    }

    /**
     * @see BaseConfigurator#getValue(java.lang.String)
     */
    @Override
    protected String getValue(final String parameter) throws ConfigurationException {
        // The value is cast to String, so a non-String value throws ClassCastException. A missing
        // key yields null.
        return (String) ((Map) this.getResource()).get(parameter);
    }

    /**
     * @see BaseConfigurator#getKeys()
     */
    @Override
    protected Set getKeys() throws ConfigurationException {
        // This returns the map's own key-set view, not a copy. Later changes to the map show
        // through, and removals from the set remove map entries.
        return ((Map) this.getResource()).keySet();
    }

    /**
     * @see BaseConfigurator#getConfiguratorName()
     */
    @Override
    protected String getConfiguratorName() {
        return "Map";
    }

}
