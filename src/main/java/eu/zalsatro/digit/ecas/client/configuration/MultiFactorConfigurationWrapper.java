/*
 * Applies the same multi-factor strength filtering as MultiFactorConfigurationAdapter, but as a
 * named subclass. It also overrides getHttpRedirector to return a fresh redirector of the wrapped
 * redirector's class, bound to this wrapper.
 */
package eu.zalsatro.digit.ecas.client.configuration;

import eu.zalsatro.digit.ecas.client.constants.Strength;
import eu.zalsatro.digit.ecas.client.http.HttpRedirector;
import eu.zalsatro.digit.ecas.client.util.reflect.CallableProxyFactory;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * An implementation that extends {@link AbstractEcasConfigurationWrapper} to represent a Multi-Factor ECAS Client
 * Configuration.
 */
public final class MultiFactorConfigurationWrapper extends AbstractEcasConfigurationWrapper {

    public MultiFactorConfigurationWrapper(final EcasConfigurationIntf ecasConfiguration) {
        super(ecasConfiguration);
    }

    @Override
    public List<String> getAcceptStrengths() {
        // Builds a new list that keeps only the multi-factor strengths in their original order; an
        // empty result throws, naming the full accepted list.
        final List<String> acceptedStrengths = super.getAcceptStrengths();
        final List<String> multifactorStrengths = new ArrayList<>();

        for (final String acceptedStrength : acceptedStrengths) {
            if (Strength.valueOf(acceptedStrength).isMultiFactor()) {
                multifactorStrengths.add(acceptedStrength);
            }
        }

        if (multifactorStrengths.isEmpty()) {
            throw new IllegalStateException("The existing ECAS Client Configuration does not accept any multi-factor"
                    + " authentication strength! (" + acceptedStrengths + ")");
        }
        return multifactorStrengths;
    }

    /**
     * Each call creates a new redirector through the no-arg constructor of the resolved class and
     * sets this wrapper as its configuration instead of the wrapped one.
     */
    @Override
    public HttpRedirector getHttpRedirector() {
        try {
            final HttpRedirector wrappedHttpRedirector = super.getHttpRedirector();

            Class<? extends HttpRedirector> httpRedirectorClass = wrappedHttpRedirector.getClass();
            // A JDK proxy class has no no-arg constructor, so the class is taken instead from the
            // redirector of the proxied root, which is cast to EcasConfigurationIntf.
            if (Proxy.isProxyClass(httpRedirectorClass)) {
                final EcasConfigurationIntf proxiedConfiguration =
                        (EcasConfigurationIntf) CallableProxyFactory.getProxiedRoot(wrappedHttpRedirector);
                httpRedirectorClass = (Class<? extends HttpRedirector>) proxiedConfiguration.getHttpRedirector().getClass();
            }

            final HttpRedirector httpRedirector = httpRedirectorClass.newInstance();
            httpRedirector.setConfiguration(this);

            return httpRedirector;

        } catch (final Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * @return <code>false</code> always.
     */
    @Override
    public Boolean getTrustNonEcasJEESubject() {
        return Boolean.FALSE;
    }
}
