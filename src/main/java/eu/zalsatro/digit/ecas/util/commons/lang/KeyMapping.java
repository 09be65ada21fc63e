/*
 * Exposes a key of type K for the implementing object.
 */
package eu.zalsatro.digit.ecas.util.commons.lang;

/**
 * Generic interface
 *
 */
public interface KeyMapping<K> {

    K getKey();
}
