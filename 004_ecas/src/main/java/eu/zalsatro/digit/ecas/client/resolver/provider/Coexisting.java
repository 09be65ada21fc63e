package eu.zalsatro.digit.ecas.client.resolver.provider;

/**
 * The <code>Coexisting</code> interface is aimed at marking sources that can only be loaded upon provision that
 * another class is loaded.
 */
public interface Coexisting {
    // This interface works as a tag only
}
