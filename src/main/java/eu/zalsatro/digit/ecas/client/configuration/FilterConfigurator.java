package eu.zalsatro.digit.ecas.client.configuration;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.FilterConfig;

/**
 * Configurator implementation which gets values from a <code>javax.servlet.FilterConfig</code>.
 *
 * @see javax.servlet.FilterConfig
 */
public final class FilterConfigurator extends BaseConfigurator {

    /** Default Constructor. */
    public FilterConfigurator() {
        // default constructor
    }

    /**
     * Constructor that initializes the filterconfig resource.
     *
     * @param resource A reference to the <code>FilterConfig</code> that keeps the reference to resource values.
     */
    public FilterConfigurator(final FilterConfig resource) {
        super();
        // The resource must be a FilterConfig, because both lookups cast it. With the default
        // constructor, setResource must be called before any lookup.
        this.setResource(resource);
    }

    /**
     * @see BaseConfigurator#getValue(java.lang.String)
     */
    @Override
    protected String getValue(final String parameter) throws ConfigurationException {
        return ((FilterConfig) this.getResource()).getInitParameter(parameter);
    }

    /**
     * @see BaseConfigurator#getKeys()
     */
    @Override
    protected Set getKeys() throws ConfigurationException {
        // The names are gathered into a new HashSet. The returned set is independent of the filter
        // config, and a repeated name appears only once.
        final Enumeration parameterNames = ((FilterConfig) this.getResource()).getInitParameterNames();
        final Set keys = new HashSet();
        while (parameterNames.hasMoreElements()) {
            final String param = (String) parameterNames.nextElement();
            keys.add(param);
        }
        return keys;
    }

    /**
     * @see BaseConfigurator#getConfiguratorName()
     */
    @Override
    protected String getConfiguratorName() {
        return "ServletFilter";
    }
}
