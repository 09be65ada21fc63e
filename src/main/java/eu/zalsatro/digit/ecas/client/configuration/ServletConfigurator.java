/*
 * Supplies BaseConfigurator with configuration entries read from a servlet's init parameters,
 * using a ServletConfig as the resource.
 */
package eu.zalsatro.digit.ecas.client.configuration;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletConfig;

/**
 * ServletConfigurator for Configuration using init parameters.
 *
 * @see ServletConfig#getInitParameter(String)
 */
public final class ServletConfigurator extends BaseConfigurator {

    /** no-args constructor. */
    public ServletConfigurator() {}

    /** @param resource the resource to use */
    public ServletConfigurator(final ServletConfig resource) {
        setResource(resource);
    }

    @Override
    protected String getValue(final String parameter) throws ConfigurationException {
        // Gives null for a parameter the servlet config does not define; the resource must be a
        // ServletConfig or the cast fails.
        return ((ServletConfig)this.getResource()).getInitParameter(parameter);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Set getKeys() throws ConfigurationException {
        // Copies the parameter names into a new set on each call, so callers get a set they can
        // change without touching the container's enumeration.
        final Enumeration parameterNames = ((ServletConfig)this.getResource()).getInitParameterNames();
        final Set keys = new HashSet();
        while (parameterNames.hasMoreElements()) {
            final String param = (String)parameterNames.nextElement();
            keys.add(param);
        }
        return keys;
    }

    @Override
    protected String getConfiguratorName() {
        return "Servlet";
    }
}
