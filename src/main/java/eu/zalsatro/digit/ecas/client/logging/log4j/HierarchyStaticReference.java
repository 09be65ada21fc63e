/*
 * Holds a single object in the public static field hierarchy, null until set.
 */
package eu.zalsatro.digit.ecas.client.logging.log4j;

/**
 * HierarchyStaticReference
 */
public final class HierarchyStaticReference {

    private HierarchyStaticReference() {
    }

    public static Object hierarchy = null;

}
