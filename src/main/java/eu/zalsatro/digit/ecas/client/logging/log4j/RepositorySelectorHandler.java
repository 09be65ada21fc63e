/*
 * Declares two operations on repository selectors for each classloader: a check and a removal.
 */
package eu.zalsatro.digit.ecas.client.logging.log4j;

/**
 * RepositorySelectorHandler
 */
public interface RepositorySelectorHandler {

    void checkRepositorySelector(ClassLoader classLoader);

    void remove(ClassLoader classLoader);
}
