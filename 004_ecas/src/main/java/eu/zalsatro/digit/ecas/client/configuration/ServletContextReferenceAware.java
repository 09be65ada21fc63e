package eu.zalsatro.digit.ecas.client.configuration;

import eu.zalsatro.digit.ecas.client.resolver.context.ServletContextReference;

/**
 * Object that manage servlet context reference
 *
 */
public interface ServletContextReferenceAware extends ServletContextDependent {

	/**
	 * @return the servlet context reference the current object is associated with
	 */
	ServletContextReference getServletContextReference();

	/**
	 * Remove the servlet context reference from the current object
	 */
	void removeServletContextReference();

	/**
	 * Set the servlet context reference to associate with the current object.
	 * @param servletContextReference the servlet context reference
	 */
	void setServletContextReference(ServletContextReference servletContextReference);
}
