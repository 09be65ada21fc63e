package eu.zalsatro.digit.ecas.client.util.reflect;

import eu.zalsatro.digit.ecas.client.resolver.ExceptionVersion;
import eu.zalsatro.digit.ecas.client.resolver.provider.AvailableCoexistingImplementationProvider;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Fallback reflection access strategy, based on plain reflection.
 * -----------------------------------------------------------------------------
 *
 */
final class LegacyReflectionCoexistingStrategy
    implements ReflectionCoexistingStrategy
{
    /**
     * "Coexisting" ({@link AvailableCoexistingImplementationProvider}'s)
     * selector for {@link ReflectionCoexistingStrategy} providers.
     */
    @SuppressWarnings("WeakerAccess")
    private static final class CoexistingProvider
        extends AvailableCoexistingImplementationProvider
    {
        /**
         * Constructor.
         */
        private CoexistingProvider()
        {
            // Registers this class as a provider of ReflectionCoexistingStrategy with the value 0.
            // This class adds no availability check of its own.
            super(ReflectionCoexistingStrategy.class, 0);
        }
    }

    /**
     * Finds a {@link Field} declared on declaring class by its name.
     * If found and not public, field will have its accessible flag set.
     *
     * @param declaringClass  the look - up class.
     * @param fieldName       field name to look up for.
     * @return the found field.
     * @throws NoSuchFieldException if field not exist.
     */
    private static Field getDeclaredField(Class declaringClass, String fieldName) throws NoSuchFieldException
    {
        Field field = declaringClass.getDeclaredField(fieldName);
        // Public fields are left untouched. Non-public ones are made accessible so that get and
        // set below pass the access check.
        if (!Modifier.isPublic(field.getModifiers())) field.setAccessible(true);
        return field;
    }

    /**
     * Removes final modifier from specified 'accessibleObject'. The 'accessibleObject'
     * cannot be null and must have final modifier, which is checked outside.
     *
     * @param accessibleObject
     *         the java final member to remove its final modifier.
     * @throws IllegalStateException
     *         if the operation fails.
     */
    private static void removeFinalModifier(AccessibleObject accessibleObject)
    {
        try
        {
            // For a Field argument this is Field.class, whose own modifiers slot is read and
            // rewritten directly here.
            Class memberClass = accessibleObject.getClass();
            Field modifiersField = memberClass.getDeclaredField("modifiers");
            // modifiers is private in Field, so it must be made accessible before getInt and
            // setInt.
            modifiersField.setAccessible(true);
            int finalFieldModifiers = modifiersField.getInt(accessibleObject);
            // Clears only the FINAL bit. For example, private static final (0x1A) becomes private
            // static (0x0A).
            finalFieldModifiers &= ~Modifier.FINAL;
            modifiersField.setInt(accessibleObject, finalFieldModifiers);
        }
        catch (Exception ex)
        {
            // Every failure becomes an unchecked IllegalStateException with the original cause
            // attached.
            IllegalStateException ille = new IllegalStateException("Accessing java.lang.reflect.Field#modifiers failed: " + ex);
            ExceptionVersion.initCause(ille, ex);
            throw ille;
        }
    }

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
    public Object getFieldValue(final Class declaringClass,
                                final Object instance,
                                final String fieldName) throws NoSuchFieldException
    {
        Field field = getDeclaredField(declaringClass, fieldName);
        try
        {
            // For a static field the instance is ignored and may be null. Primitive values come
            // back boxed.
            return field.get(instance);
        }
        catch (IllegalAccessException iae)
        {
            // The field is accessible by now, so this is reported unchecked and leaves
            // NoSuchFieldException as the only checked exception.
            IllegalStateException ille = new IllegalStateException("setAccessible(boolean) failed (Field#get): " + iae);
            ExceptionVersion.initCause(ille, iae);
            throw ille;
        }
    }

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
    public void setFieldValue(final Class declaringClass,
                              final Object instance,
                              final String fieldName,
                              final Object value) throws NoSuchFieldException
    {
        final Field field = getDeclaredField(declaringClass, fieldName);
        // The final bit must be cleared before set(), which otherwise rejects final fields with
        // IllegalAccessException.
        if (Modifier.isFinal(field.getModifiers())) removeFinalModifier(field);
        // At this point "field" is no longer final and, if not public, accessible.
        try
        {
            field.set(instance, value);
        }
        catch (IllegalAccessException iae)
        {
            IllegalStateException ille = new IllegalStateException("setAccessible(boolean) failed (Field#set): " + iae);
            ExceptionVersion.initCause(ille, iae);
            throw ille;
        }
    }
}
