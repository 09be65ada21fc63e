/*
 * Decorates another Configurator so that the configuration it produces is limited to multi-factor
 * authentication. configure lets the wrapped configurator build the configuration first. It reuses
 * that object if it is an EcasConfiguration and otherwise copies it into a new one. It then keeps
 * only the multi-factor accepted strengths, rejects a result with none left, and disables trust of
 * non-ECAS JEE subjects.
 */
package eu.zalsatro.digit.ecas.client.configuration;

import eu.zalsatro.digit.ecas.client.constants.Strength;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfig;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfigIntf;
import eu.zalsatro.digit.ecas.util.commons.collections.Collections4;

import java.util.Iterator;
import java.util.List;

/**
 * A specialization of {@link Configurator} capable of enabling MultiFactor in another existing {@link Configurator} instance.
 *
 * <p>It basically:
 *
 * <ul>
 * <li>Filters the acceptStrengths to include only MultiFactor strengths</li>
 * <li>trustNonEcasJEESubject flag is disabled</li>
 * </ul>
 *
 * @see Configurator
 */
public final class MultiFactorConfigurator implements Configurator {

    private final Configurator configurator;

    public MultiFactorConfigurator(final Configurator configurator) {
        this.configurator = configurator;
    }

    /**
     * @see Configurator#setResource(Object)
     */
    @Override
    public void setResource(final Object resource) {
        // The resource is forwarded, because the wrapped configurator is the one that reads it in
        // configure.
        configurator.setResource(resource);
    }

    /**
     * @see Configurator#configure()
     */
    @Override
    public EcasConfigurationIntf configure() throws ConfigurationException {
        final EcasConfigurationIntf config;

        final EcasConfigurationIntf configuration = configurator.configure();
        if (configuration instanceof EcasConfiguration) {
            config = configuration;
        } else {
            // Wrapping other implementations lets the cast below and the setters always work.
            config = new EcasConfiguration(configuration);
        }

        final EcasConfiguration ecasConfiguration = (EcasConfiguration) config;

        final List<String> acceptStrengths = Collections4.copyAsList(ecasConfiguration.getAcceptStrengths());

        for (Iterator<String> i = acceptStrengths.iterator(); i.hasNext(); ) {
            final String acceptedStrength = i.next();
            // For example, accepted strengths [X, Y] where only Y is multi-factor leave [Y].
            if (!Strength.valueOf(acceptedStrength).isMultiFactor()) {
                i.remove();
            }
        }

        if (acceptStrengths.isEmpty()) {
            // The message shows the original strengths, because they have not been replaced yet.
            throw new IllegalStateException(
                    "The existing ECAS Client Configuration does not accept any multi-factor authentication strength! (" +
                            ecasConfiguration.getAcceptStrengths() + ")");
        }

        ecasConfiguration.setAcceptStrengths(acceptStrengths);
        // Both setters write into the returned object, which can be the very instance the wrapped
        // configurator returned.
        ecasConfiguration.setTrustNonEcasJEESubject(Boolean.FALSE);

        return ecasConfiguration;
    }

    /**
     * @see Configurator#getEcasValidationConfig(EcasConfigurationIntf)
     */
    @Override
    public EcasValidationConfigIntf getEcasValidationConfig(final EcasConfigurationIntf ecasClientConfig) throws ConfigurationException {
        return new EcasValidationConfig.Builder(ecasClientConfig).build();
    }
}
