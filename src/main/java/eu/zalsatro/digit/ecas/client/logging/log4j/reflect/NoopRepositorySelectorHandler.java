/*
 * Picked by the factory unless the repository-selector property is true; both methods ignore their
 * argument.
 */
package eu.zalsatro.digit.ecas.client.logging.log4j.reflect;

import eu.zalsatro.digit.ecas.client.logging.log4j.RepositorySelectorHandler;

public final class NoopRepositorySelectorHandler implements RepositorySelectorHandler {

    public void checkRepositorySelector(ClassLoader log4jClassLoader) { }

    public void remove(ClassLoader log4jClassLoader) { }
}
