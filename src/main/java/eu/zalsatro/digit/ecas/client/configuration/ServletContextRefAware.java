package eu.zalsatro.digit.ecas.client.configuration;

import eu.zalsatro.digit.ecas.client.resolver.context.ServletContextReference;

/**
 * This interface marks the oject as aware to use {@link ServletContextReference}.
 */
public interface ServletContextRefAware {
    /**
     * Sets {@link ServletContextReference}
     *
     * @param servletContextReference {@link ServletContextReference}
     */
    void setServletContextReference(ServletContextReference servletContextReference);

}
