package eu.zalsatro.digit.ecas.client.resolver.service;

import eu.zalsatro.digit.ecas.client.configuration.ConfigurationDependent;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;

import java.io.Serializable;
import java.util.Map;

/**
 * Reverse-proxy-aware  version of {@link HttpHeaderServiceResolver}.
 * <p>
 * If the following init-param have been provided: <code>originServiceHeader</code> ,
 * than configure this resolver to use the HTTP header with the provdided value as the login
 * service instead of the header with the default value.<br/>
 * Otherwise the {@value DEFAULT_HEADER} will be used.
 *
 */
public final class ReverseProxyHttpHeaderServiceResolver extends HttpHeaderServiceResolver
        implements ServiceResolver, StatefulServiceResolver, ConfigurationDependent, Serializable {

    private static final long serialVersionUID = 4176575197343169864L;

    public static final String DEFAULT_HEADER = "X-ori-url";

    @Override
    protected void configureHeaderName(final EcasConfigurationIntf configuration) {
        // A null params map and a missing "originServiceHeader" entry both fall back to
        // DEFAULT_HEADER. A non-String value makes the cast throw ClassCastException.
        final Map params = configuration.getParams();
        if (null != params) {
            final String configuredHeaderName =
                    (String) params.get("originServiceHeader");
            if (null != configuredHeaderName) {
                headerName = configuredHeaderName;
                return;
            }
        }
        // Reached only when no configured header name was found.
        headerName = DEFAULT_HEADER;
    }

}
