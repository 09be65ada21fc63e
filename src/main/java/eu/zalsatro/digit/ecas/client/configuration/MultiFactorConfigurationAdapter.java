/*
 * Adapts a configuration for multi-factor use by wrapping it in an anonymous
 * AbstractEcasConfigurationWrapper that overrides only the accepted strengths and the non-ECAS JEE
 * subject trust flag.
 */
package eu.zalsatro.digit.ecas.client.configuration;

import eu.zalsatro.digit.ecas.client.constants.Strength;
import eu.zalsatro.digit.ecas.util.commons.collections.Collections4;

import java.util.Iterator;
import java.util.List;

/**
 * An implementation that represents a Multi-Factor ECAS Client Configuration.
 */
public final class MultiFactorConfigurationAdapter implements ConfigurationAdapter {
    public static final MultiFactorConfigurationAdapter INSTANCE = new MultiFactorConfigurationAdapter();


    @Override
    public EcasConfigurationIntf adapt(final EcasConfigurationIntf original) {
        return new AbstractEcasConfigurationWrapper(original) {
            @Override
            public List getAcceptStrengths() {
                // Filtering runs on the list returned by Collections4.copyAsList and is redone on
                // every call. For example, accepted strengths where only the second is
                // multi-factor leave a one-element list.
                final List acceptStrengths = Collections4.copyAsList(original.getAcceptStrengths());

                final Iterator i = acceptStrengths.iterator();
                while (i.hasNext()) {
                    final String acceptedStrength = (String) i.next();

                    if (!Strength.valueOf(acceptedStrength).isMultiFactor()) {
                        i.remove();
                    }
                }

                // When no multi-factor strength remains, the call fails instead of returning an
                // empty list; the message quotes the original configuration's list.
                if (acceptStrengths.isEmpty()) {
                    throw new IllegalStateException("The existing ECAS Client Configuration does not accept any multi-factor"
                            + " authentication strength! (" + original.getAcceptStrengths() + ")");
                }
                return acceptStrengths;
            }

            // Always false for the wrapped configuration, whatever the original returns.
            @Override
            public Boolean getTrustNonEcasJEESubject() {
                return Boolean.FALSE;
            }
        };
    }
}
