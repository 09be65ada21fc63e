/*
 * Hands back a configuration object supplied through setEcasConfiguration from both configure and
 * getResourceConfiguration, instead of reading named parameters as ServletConfigurator does. The
 * resource is ignored, and the per-parameter lookups getValue and getKeys throw
 * UnsupportedOperationException, so only this whole-object path works.
 */
package eu.zalsatro.digit.ecas.client.configuration;

import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfig;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfigIntf;

import java.util.Set;

/**
 * Configurator implementation that allows client code to directly provide an ECAS configuration, suited to
 * Spring-based configuration.
 */
public class SpringConfigurator extends BaseConfigurator {

    private EcasConfigurationIntf ecasConfiguration;

    public EcasConfigurationIntf getEcasConfiguration() {
        return this.ecasConfiguration;
    }

    public void setEcasConfiguration(final EcasConfigurationIntf ecasConfiguration) {
        this.ecasConfiguration = ecasConfiguration;
    }

    /** The resource is ignored: the configuration is set directly. */
    @Override
    public void setResource(final Object resource) {}

    /**
     * setEcasConfiguration must be called first: with the field unset this returns null, and
     * ReadOnlyConfigurationHelper.innerConfigure calls methods on the result.
     */
    @Override
    public EcasConfigurationIntf configure() throws ConfigurationException {
        return this.ecasConfiguration;
    }

    @Override
    public EcasValidationConfigIntf getEcasValidationConfig(final EcasConfigurationIntf ecasClientConfig)
            throws ConfigurationException {
        // Builds the validation config from the given client config with no further builder
        // settings.
        return new EcasValidationConfig.Builder(ecasClientConfig).build();
    }

    @Override
    protected String getValue(final String parameter) throws ConfigurationException {
        throw new UnsupportedOperationException("getValue(" + parameter + ") is not supported");
    }

    @Override
    protected Set getKeys() throws ConfigurationException {
        throw new UnsupportedOperationException("getKeys() is not supported");
    }

    @Override
    protected String getConfiguratorName() {
        return "Spring";
    }

    /**
     * Ignores the base configuration argument and returns the stored object as is.
     */
    @Override
    protected EcasConfigurationIntf getResourceConfiguration(final EcasConfigurationIntf baseConfiguration)
            throws ConfigurationException {
        return this.ecasConfiguration;
    }
}
