/*
 * Reads client configuration from a servlet's init parameters. Values come straight from
 * ServletConfig.getInitParameter, and the key set is copied from getInitParameterNames, while the
 * inherited BaseConfigurator logic decides when these are read. Both lookups cast the stored
 * resource to ServletConfig, so a ServletConfig must be supplied before any lookup runs, either
 * through the one-argument constructor or through setResource.
 */
package eu.zalsatro.digit.ecas.client.configuration;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletConfig;

/**
 * A configuration loader that loads from a servlet configuration.
 */
public final class ServletConfigurator extends BaseConfigurator {
	/**
	 * Default constructor.
	 */
	public ServletConfigurator() {
		// Do nothing
	}

	/**
	 * Constructor.
	 *
	 * @param resource
	 *            The servlet configuration resource.
	 */
	public ServletConfigurator(final ServletConfig resource) {
		setResource(resource);
	}

	/**
	 * Returns the value of a configuration property.
	 *
	 * @param parameter
	 *            The configuration property.
	 * @return The value of the configuration property, or <code>null</code> if
	 *         it is not set.
	 * @throws ConfigurationException
	 *             on any error.
	 * @see eu.zalsatro.digit.ecas.client.configuration.BaseConfigurator#getValue(java.lang.String)
	 */
	protected String getValue(final String parameter) throws ConfigurationException {
		return ((ServletConfig) getResource()).getInitParameter(parameter);
	}

	/**
	 * Helper method to return the enumerated config keys by name only.
	 *
	 * @return A set of configuration keys, represented as Strings.
	 * @throws ConfigurationException
	 *             on any error.
	 * @see eu.zalsatro.digit.ecas.client.configuration.BaseConfigurator#getKeys()
	 */
	@SuppressWarnings("unchecked")
	protected Set getKeys() throws ConfigurationException {
		// The enumeration is copied into a new HashSet on every call. Duplicate names collapse,
		// order is lost, and a servlet with no init parameters gives an empty set rather than
		// null.
		final Enumeration parameterNames = ((ServletConfig) getResource()).getInitParameterNames();
		final HashSet keys = new HashSet();

		while (parameterNames.hasMoreElements()) {
			final String param = (String) parameterNames.nextElement();
			keys.add(param);
		}

		return keys;
	}

	/**
	 * Return the name of this configurator.
	 *
	 * @return A name specifying this configurator.
	 * @see eu.zalsatro.digit.ecas.client.configuration.BaseConfigurator#getConfiguratorName()
	 */
	protected String getConfiguratorName() {
		return "Servlet";
	}
}
