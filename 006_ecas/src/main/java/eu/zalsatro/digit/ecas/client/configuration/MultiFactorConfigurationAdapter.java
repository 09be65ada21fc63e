/*
 * Restricts an existing ECAS client configuration to multi-factor authentication. adapt works on
 * an EcasConfiguration: it reuses the argument if it already is one, so the caller's object is
 * changed in place, and otherwise builds a new one from it. It then keeps only the accepted
 * strengths whose Strength reports multi-factor, fails if none are left, and turns off trust of
 * non-ECAS JEE subjects.
 */
package eu.zalsatro.digit.ecas.client.configuration;

import eu.zalsatro.digit.ecas.client.constants.Strength;
import eu.zalsatro.digit.ecas.util.commons.collections.Collections4;

import java.util.Iterator;
import java.util.List;

/**
 * An {@link ConfigurationAdapter} implementation capable of enabling MultiFactor in another existing {@link EcasConfigurationIntf} instance.
 *
 * <p>It basically:
 *
 * <ul>
 * <li>Filters the acceptStrengths to include only MultiFactor strengths</li>
 * <li>trustNonEcasJEESubject flag is disabled</li>
 * </ul>
 *
 * @see ConfigurationAdapter
 */
public final class MultiFactorConfigurationAdapter implements ConfigurationAdapter {

    /**
     * @see ConfigurationAdapter#adapt(EcasConfigurationIntf)
     */
    @Override
    public EcasConfigurationIntf adapt(final EcasConfigurationIntf original) {

        final EcasConfigurationIntf config;
        if (original instanceof EcasConfiguration) {
            config = original;
        } else {
            // Any other implementation is wrapped in a new EcasConfiguration, so the later cast
            // and setters always apply.
            config = new EcasConfiguration(original);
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
            // The message still shows the unfiltered strengths, because setAcceptStrengths has not
            // been called yet.
            throw new IllegalStateException(
                    "The existing ECAS Client Configuration does not accept any multi-factor authentication strength! (" +
                            ecasConfiguration.getAcceptStrengths() + ")");
        }

        ecasConfiguration.setAcceptStrengths(acceptStrengths);
        ecasConfiguration.setTrustNonEcasJEESubject(Boolean.FALSE);

        return ecasConfiguration;
    }
}
