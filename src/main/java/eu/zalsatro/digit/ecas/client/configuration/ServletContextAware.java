/*
 * Lets ReadOnlyConfigurationHelper.configureComponent inject the proxied servlet context into a
 * component.
 */
package eu.zalsatro.digit.ecas.client.configuration;

import javax.servlet.ServletContext;

public interface ServletContextAware {

    ServletContext getServletContext();

    void setServletContext(ServletContext servletContext);
}
