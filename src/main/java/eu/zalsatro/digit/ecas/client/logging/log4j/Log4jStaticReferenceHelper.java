/*
 * Keeps the class-file bytes of the two holder classes, HierarchyStaticReference and
 * RepositorySelectorStaticReference, and hands them to StaticReferenceHelper along with a target
 * classloader, a class name and a field name. The bytes sit in soft references, so the garbage
 * collector may clear them when memory is tight, and each getter reloads them from the resource
 * path if that has happened. The define and get methods for each holder must use the same class
 * and field names.
 */
package eu.zalsatro.digit.ecas.client.logging.log4j;

import eu.zalsatro.digit.ecas.util.StaticReferenceHelper;

import java.lang.ref.SoftReference;

/**
 * Log4jStaticReferenceHelper
 */
public final class Log4jStaticReferenceHelper {
    /**
     * The name, resource path and field name must match HierarchyStaticReference: the path is the
     * class name with dots turned into slashes plus ".class", and the field is that class's public
     * static hierarchy.
     */
    private static final String HIERARCHY_STATIC_REFERENCE_CLASS_NAME
            = "eu.zalsatro.digit.ecas.client.logging.log4j.HierarchyStaticReference";

    private static final String HIERARCHY_STATIC_REFERENCE_RESOURCE_PATH
            = "/eu/zalsatro/digit/ecas/client/logging/log4j/HierarchyStaticReference.class";

    private static final String HIERARCHY_STATIC_REFERENCE_FIELD_NAME
            = "hierarchy";

    /**
     * Loaded as soon as the class initializes. The field is volatile because the getter may
     * replace the reference, and other threads must see the new one.
     */
    private static volatile SoftReference HIERARCHY_STATIC_REFERENCE_CLASS_BYTES_SOFT_REFERENCE =
        new SoftReference(StaticReferenceHelper
            .loadStaticReferenceClassBytes(HIERARCHY_STATIC_REFERENCE_RESOURCE_PATH));

    /**
     * Names the RepositorySelectorStaticReference class, and its resource path and
     * repositorySelector field follow the same rule as the hierarchy constants.
     */
    private static final String REPOSITORY_SELECTOR_STATIC_REFERENCE_CLASS_NAME
            = "eu.zalsatro.digit.ecas.client.logging.log4j.RepositorySelectorStaticReference";

    private static final String REPOSITORY_SELECTOR_STATIC_REFERENCE_RESOURCE_PATH
            = "/eu/zalsatro/digit/ecas/client/logging/log4j/RepositorySelectorStaticReference.class";

    private static final String REPOSITORY_SELECTOR_STATIC_REFERENCE_FIELD_NAME
            = "repositorySelector";


    private static volatile SoftReference REPOSITORY_STATIC_REFERENCE_CLASS_BYTES_SOFT_REFERENCE =
        new SoftReference(StaticReferenceHelper
            .loadStaticReferenceClassBytes(REPOSITORY_SELECTOR_STATIC_REFERENCE_RESOURCE_PATH));

    private Log4jStaticReferenceHelper() {
    }

    /**
     * Returns the cached bytes, or reloads them if the soft reference was cleared and caches the
     * new array in a fresh soft reference. There is no lock, so threads that race here may each
     * reload, and the last assignment is the one that stays.
     */
    private static byte[] getHierarchyStaticReferenceClassBytes() {
        byte[] staticReferenceClassBytes = (byte[]) HIERARCHY_STATIC_REFERENCE_CLASS_BYTES_SOFT_REFERENCE.get();
        if (null == staticReferenceClassBytes) {

            staticReferenceClassBytes
                    = StaticReferenceHelper
                    .loadStaticReferenceClassBytes(HIERARCHY_STATIC_REFERENCE_RESOURCE_PATH);

            HIERARCHY_STATIC_REFERENCE_CLASS_BYTES_SOFT_REFERENCE =
                    new SoftReference(staticReferenceClassBytes);

        }
        return staticReferenceClassBytes;
    }


    private static byte[] getRepositorySelectorStaticReferenceClassBytes() {
        byte[] staticReferenceClassBytes = (byte[]) REPOSITORY_STATIC_REFERENCE_CLASS_BYTES_SOFT_REFERENCE.get();
        if (null == staticReferenceClassBytes) {

            staticReferenceClassBytes
                    = StaticReferenceHelper
                    .loadStaticReferenceClassBytes(REPOSITORY_SELECTOR_STATIC_REFERENCE_RESOURCE_PATH);

            REPOSITORY_STATIC_REFERENCE_CLASS_BYTES_SOFT_REFERENCE =
                    new SoftReference(staticReferenceClassBytes);

        }
        return staticReferenceClassBytes;
    }

    /**
     * Passes the classloader, the value and the hierarchy holder's bytes, class name and field
     * name to StaticReferenceHelper.defineStaticReference.
     */
    public static void defineHierarchy(
            ClassLoader classLoader
            , Object hierarchyLoadedByThisClassLoader) {
        StaticReferenceHelper.defineStaticReference(
                classLoader
                , hierarchyLoadedByThisClassLoader
                , getHierarchyStaticReferenceClassBytes()
                , HIERARCHY_STATIC_REFERENCE_CLASS_NAME
                , HIERARCHY_STATIC_REFERENCE_FIELD_NAME
        );
    }

    /**
     * Same as defineHierarchy, but with the repository selector holder's bytes and its
     * repositorySelector field.
     */
    public static void defineRepositorySelector(
            ClassLoader classLoader
            , Object repositorySelectorLoadedByThisClassLoader) {

        StaticReferenceHelper.defineStaticReference(
                classLoader
                , repositorySelectorLoadedByThisClassLoader
                , getRepositorySelectorStaticReferenceClassBytes()
                , REPOSITORY_SELECTOR_STATIC_REFERENCE_CLASS_NAME
                , REPOSITORY_SELECTOR_STATIC_REFERENCE_FIELD_NAME
        );
    }


    /**
     * Reads with the same class and field names that defineHierarchy uses, so any rename has to
     * change both places.
     */
    public static Object getHierarchy(ClassLoader classLoader) {
        return StaticReferenceHelper.getStaticReference(classLoader
                , HIERARCHY_STATIC_REFERENCE_CLASS_NAME
                , HIERARCHY_STATIC_REFERENCE_FIELD_NAME
        );
    }


    /**
     * Reads the repositorySelector field that defineRepositorySelector sets, under the same class
     * name.
     */
    public static Object getRepositorySelector(ClassLoader classLoader) {
        return StaticReferenceHelper.getStaticReference(classLoader
                , REPOSITORY_SELECTOR_STATIC_REFERENCE_CLASS_NAME
                , REPOSITORY_SELECTOR_STATIC_REFERENCE_FIELD_NAME
        );
    }
}
