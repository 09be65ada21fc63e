/*
 * Wraps another ECAS configuration and overrides some of its answers to enforce multi-factor
 * authentication. Accepted strengths are filtered again on every call, and trust of non-ECAS JEE
 * subjects is always reported as false. The HTTP redirector and the validation config are created
 * fresh and given this wrapper, so they read the overridden values rather than those of the
 * wrapped configuration.
 */
package eu.zalsatro.digit.ecas.client.configuration;

import eu.zalsatro.digit.ecas.client.constants.Strength;
import eu.zalsatro.digit.ecas.client.http.HttpRedirector;
import eu.zalsatro.digit.ecas.client.util.reflect.CallableProxyFactory;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfig;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfigIntf;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * A concrete {@link EcasConfigurationIntf} implementation configuring the MultiFactor flag.
 *
 * <p>This implementation basically:
 *
 * <ul>
 * <li>Filters the acceptStrengths to include only MultiFactor strengths</li>
 * <li>trustNonEcasJEESubject flag is disabled</li>
 * </ul>
 *
 * @see EcasConfigurationIntf
 */
public final class MultiFactorConfigurationWrapper extends AbstractEcasConfigurationWrapper {

    public MultiFactorConfigurationWrapper(final EcasConfigurationIntf ecasConfiguration) {
        super(ecasConfiguration);
    }

    /**
     * @see EcasConfigurationIntf#getAcceptStrengths()
     */
    @Override
    public List<String> getAcceptStrengths() {
        final List<String> acceptedStrengths = super.getAcceptStrengths();

        // A new list is built, so the wrapped configuration's list is left unchanged.
        final List<String> multifactorStrengths = new ArrayList<>();
        for (final String acceptedStrength : acceptedStrengths) {
            if (Strength.valueOf(acceptedStrength).isMultiFactor()) {
                multifactorStrengths.add(acceptedStrength);
            }
        }

        if (multifactorStrengths.isEmpty()) {
            // This check runs on every call, so each call throws while no multi-factor strength is
            // accepted.
            throw new IllegalStateException(
                    "The existing ECAS Client Configuration does not accept any multi-factor authentication strength! (" +
                            acceptedStrengths + ")");
        }

        return multifactorStrengths;
    }

    /**
     * @see EcasConfigurationIntf#getHttpRedirector()
     */
    @Override
    public HttpRedirector getHttpRedirector() {
        try {
            final HttpRedirector wrappedHttpRedirector = super.getHttpRedirector();
            Class<? extends HttpRedirector> httpRedirectorClass = wrappedHttpRedirector.getClass();
            // A dynamic proxy's class is a generated proxy class, so the concrete redirector class
            // is taken from the redirector of the proxied root configuration.
            if (Proxy.isProxyClass(httpRedirectorClass)) {
                final EcasConfigurationIntf proxiedConfiguration = (EcasConfigurationIntf) CallableProxyFactory.getProxiedRoot(wrappedHttpRedirector);
                httpRedirectorClass = proxiedConfiguration.getHttpRedirector().getClass();
            }

            // This needs an accessible no-argument constructor. Any failure here or above is
            // rethrown as IllegalStateException.
            final HttpRedirector httpRedirector = httpRedirectorClass.newInstance();
            // The redirector is bound to this wrapper, so it sees the filtered strengths and the
            // false trust flag.
            httpRedirector.setConfiguration(this);
            return httpRedirector;
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Resets the <code>trustNonEcasJEESubject</code>
     *
     * @see EcasConfigurationIntf#getTrustNonEcasJEESubject()
     */
    @Override
    public Boolean getTrustNonEcasJEESubject() {
        return Boolean.FALSE;
    }

    /**
     * @see EcasConfigurationIntf#getValidationConfig()
     */
    @Override
    public EcasValidationConfigIntf getValidationConfig() {
        // The builder is passed this wrapper, so validation uses the overridden values.
        return new EcasValidationConfig.Builder(this).build();
    }
}
