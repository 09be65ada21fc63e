package eu.zalsatro.digit.ecas.client.configuration;

import javax.servlet.ServletContext;

/**
 * Interface to load module configuration from a servlet context.
 */
public interface ServletContextAware {
	
	/**
	 * Returns the servlet context resource that this module can be configured against.
	 * 
	 * @return the servletContext resource that this module can be configured against.
	 */
	ServletContext getServletContext();

	/**
	 * Sets the servlet context resource that this module can be configured against.
	 * 
	 * @param servletContext
	 *            the servlet context resource that this module can be configured against.
	 */
	void setServletContext(final ServletContext servletContext);
}
