/*
 * Holds a single object in the public static field repositorySelector, null until set, and cannot
 * be instantiated.
 */
package eu.zalsatro.digit.ecas.client.logging.log4j;

/**
 * RepositorySelectorStaticReference
 */
public final class RepositorySelectorStaticReference {

    private RepositorySelectorStaticReference() {
    }

    public static Object repositorySelector = null;

}
