package eu.zalsatro.digit.ecas.client.resolver.provider;

/**
 * An interface for coexisting classes.
 *
 */
public interface Coexisting {
}
