package eu.zalsatro.digit.ecas.client.util.reflect;

import eu.zalsatro.digit.ecas.client.resolver.provider.Coexisting;

/**
 * The reflection access coexistent strategy. It contains methods to read
 * or set values of fields, whatever the running Java version.
 * -----------------------------------------------------------------------------
 *
 */
public interface ReflectionCoexistingStrategy
    extends Coexisting
{
    /**
     * Gets the declared field from specified declaring class (type) and instance (object)
     * of that class, by field name.
     *
     * @param declaringClass the declaring class.
     * @param instance       the declaring class instance.
     * @param fieldName      field name to read from instance.
     * @return object read from field.
     * @throws NoSuchFieldException if such field does not exist.
     */
    Object getFieldValue(final Class declaringClass,
                         final Object instance,
                         final String fieldName) throws NoSuchFieldException;

    /**
     * Sets the field on declaring class (type) and instance (object) of that
     * class to specified value, by field name. Field maybe final.
     *
     * @param declaringClass the declaring class.
     * @param instance       the declaring class instance.
     * @param fieldName      field name to write to instance.
     * @param value          value to set onto field.
     * @throws NoSuchFieldException if such field does not exist.
     */
    void setFieldValue(final Class declaringClass,
                       final Object instance,
                       final String fieldName,
                       final Object value) throws NoSuchFieldException;
}
