/*
 * Supplies a configuration that was already built and injected by Spring, instead of reading
 * key/value pairs from a resource. The injected EcasConfigurationIntf is held in one field and
 * returned unchanged by both configure and getResourceConfiguration, so both return null until
 * setEcasConfiguration has been called. setResource is ignored, and getValue and getKeys throw
 * UnsupportedOperationException, so any inherited path that reads individual keys fails for this
 * configurator.
 */
package eu.zalsatro.digit.ecas.client.configuration;

import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfig;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfigIntf;

import java.util.Set;

/**
 * A configuration loader that allows definition of configuration from a Spring BeanFactory.
 */
public class SpringConfigurator extends BaseConfigurator {
	/**
	 * The only state of this configurator; the setter stores the reference as given, and configure
	 * and getResourceConfiguration both hand out that same reference.
	 */
	private EcasConfigurationIntf ecasConfiguration;

	/**
	 * Returns the EcasConfiguration bean injected from the Spring bean.
	 * 
	 * @return Returns the EcasConfiguration.
	 */
	public EcasConfigurationIntf getEcasConfiguration() {
		return ecasConfiguration;
	}

	/**
	 * Sets the EcasConfiguration bean injected from the Spring bean.
	 * 
	 * @param ecasConfiguration
	 *            The EcasConfiguration.
	 */
	public void setEcasConfiguration(final EcasConfigurationIntf ecasConfiguration) {
		this.ecasConfiguration = ecasConfiguration;
	}

	/**
	 * Does nothing. The configuration is injected through setEcasConfiguration.
	 * 
	 * @see eu.zalsatro.digit.ecas.client.configuration.BaseConfigurator#setResource(java.lang.Object)
	 */
	public void setResource(Object resource) {
	}

	/**
	 * Return the pre-configured EcasConfiguration bean provided by Spring.
	 * 
	 * @see eu.zalsatro.digit.ecas.client.configuration.BaseConfigurator#configure()
	 */
	@Override
	public EcasConfigurationIntf configure() throws ConfigurationException {
		return this.ecasConfiguration;
	}

	/**
	 * Return the EcasValidationConfig for the given EcasConfiguration.
	 * 
	 * @see eu.zalsatro.digit.ecas.client.configuration.BaseConfigurator#getEcasValidationConfig(eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf)
	 */
	@Override
	public EcasValidationConfigIntf getEcasValidationConfig(final EcasConfigurationIntf ecasClientConfig)
		throws ConfigurationException {
		// A new validation config is built from the passed configuration on every call. Nothing is
		// cached, and the injected field is not consulted here.
		return new EcasValidationConfig.Builder(ecasClientConfig).build();
	}

	/**
	 * Unsupported method. Part of the supporting implementation for a concrete resource configuration, not required here.
	 * 
	 * @see eu.zalsatro.digit.ecas.client.configuration.BaseConfigurator#getValue(java.lang.String)
	 */
	@Override
	protected String getValue(String parameter) throws ConfigurationException {
		// The parameter name is put into the message so the failing lookup can be identified.
		throw new UnsupportedOperationException("getValue(" + parameter + ") is not supported");
	}

	/**
	 * Unsupported method. Part of the supporting implementation for a concrete resource configuration, not required here.
	 * 
	 * @see eu.zalsatro.digit.ecas.client.configuration.BaseConfigurator#getKeys()
	 */
	@Override
	protected Set getKeys() throws ConfigurationException {
		throw new UnsupportedOperationException("getKeys() is not supported");
	}

	/**
	 * Returns the name of this configurator.
	 * 
	 * @see eu.zalsatro.digit.ecas.client.configuration.BaseConfigurator#getConfiguratorName()
	 */
	@Override
	protected String getConfiguratorName() {
		return "Spring";
	}

	/**
	 * Returns the injected EcasConfiguration, ignoring the base configuration.
	 * 
	 * @see eu.zalsatro.digit.ecas.client.configuration.BaseConfigurator#getResourceConfiguration(eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf)
	 */
	protected EcasConfigurationIntf getResourceConfiguration(EcasConfigurationIntf baseConfiguration)
		throws ConfigurationException {
		// The base configuration argument is ignored entirely, so nothing read by other
		// configurators is merged into the result.
		return ecasConfiguration;
	}
}
