package eu.zalsatro.digit.ecas.client.configuration;

import eu.zalsatro.digit.ecas.client.resolver.context.ServletContextReference;

/**
 * Interface for objects that need an access to the servlet context, but don't need access to all methods
 */
public interface ServletContextReferenceAware {

    ServletContextReference getServletContextReference();

    void removeServletContextReference();

    /**
     * Used in preference to setServletContext when an object implements both interfaces.
     */
    void setServletContextReference(ServletContextReference servletContextReference);
}
