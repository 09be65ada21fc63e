package eu.zalsatro.digit.ecas.client.configuration;

import eu.zalsatro.digit.ecas.client.resolver.context.ServletContextReference;

/**
 * Identifies an object that depends on a servlet context reference.
 *
 */

public interface ServletContextDependent {

  /** Configure the implementing object with a servlet context reference
   *
   * @param reference Servlet Context reference instance
   */
  void setServletContextReference(ServletContextReference reference);

}
