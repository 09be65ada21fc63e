package eu.zalsatro.digit.ecas.client.configuration;

import javax.servlet.http.HttpServletRequest;

/**
 * Strategy telling which {@link ConfigurationAdapter} should be applied for a given {@link HttpServletRequest}.
 */
public interface ConfigurationAdapterSelector {
    
    /**
     * Selects the adapter to be used for the given HTTP request.
     * @param request Request in progress
     * @return Adapter to be used for the request, or null if none
     */
    ConfigurationAdapter selectConfigurationAdapter(HttpServletRequest request);
    
}
