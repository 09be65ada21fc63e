package eu.zalsatro.digit.ecas.client.util.reflect;

import eu.zalsatro.digit.ecas.client.resolver.ExceptionVersion;
import eu.zalsatro.digit.ecas.client.resolver.provider.AbstractCoexistingImplementationProvider;
import eu.zalsatro.digit.ecas.util.JavaVersion;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Modifier;

/**
 * Java 9+ compatible reflection access strategy.
 * -----------------------------------------------------------------------------
 *
 */
final class InvokeReflectionCoexistingStrategy
    implements ReflectionCoexistingStrategy
{
    /**
     * "Coexisting" ({@link AbstractCoexistingImplementationProvider}'s)
     * selector for {@link ReflectionCoexistingStrategy} providers.
     */
    @SuppressWarnings("WeakerAccess")
    private static final class CoexistingProvider
        extends AbstractCoexistingImplementationProvider
    {
        /**
         * Constructor.
         */
        @SuppressWarnings("unchecked")
        private CoexistingProvider()
        {
            // Registers this class as a provider of ReflectionCoexistingStrategy with the value 1.
            // The legacy provider registers the same interface with 0.
            super(ReflectionCoexistingStrategy.class, 1);
        }

        @Override
        public boolean isAvailable()
        {
            // Offered only when the running Java is at least 9, because
            // MethodHandles.privateLookupIn and VarHandle, used below, do not exist before it.
            return this.requires(JavaVersion.JAVA_9);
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
        // set below pass the access check instead of throwing IllegalAccessException.
        if (!Modifier.isPublic(field.getModifiers())) field.setAccessible(true);
        return field;
    }

    /**
     * Removes final modifier from specified 'member'. The 'member' cannot be
     * null and must have final modifier, which is checked outside.
     *
     * @param memberFinal
     *         the java final member to remove its final modifier.
     * @throws AssertionError
     *         if the operation fails.
     */
    private static void removeFinalModifier(Member memberFinal)
    {
        try
        {
            // Writes java.lang.reflect.Field#modifiers through a private VarHandle.
            @SuppressWarnings("JavaReflectionMemberAccess") final MethodHandles.Lookup
                lookup = MethodHandles.privateLookupIn(Field.class, MethodHandles.lookup());
            // Field#modifiers is private, so a private lookup in Field is needed to obtain a
            // handle to it.
            final VarHandle VH_modifiers = lookup.findVarHandle(Field.class, "modifiers", int.class);
            int finalFieldModifiers = memberFinal.getModifiers();
            // Clears only the FINAL bit and keeps the others. For example, private static final
            // (0x1A) becomes private static (0x0A).
            finalFieldModifiers &= ~Modifier.FINAL;
            // The write changes this Field object, which is the same one setFieldValue passes to
            // set() next.
            VH_modifiers.set(memberFinal, finalFieldModifiers);
        }
        catch (Exception ex)
        {
            // Any failure, such as the private lookup being refused, becomes an Error with the
            // original cause kept. Callers catching Exception will not catch it.
            AssertionError aerr = new AssertionError("Accessing java.lang.reflect.Field#modifiers failed: " + ex);
            aerr.initCause(ex);
            throw aerr;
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
    @Override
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
            // The field was already made accessible, so this is reported as an unchecked error.
            // NoSuchFieldException stays the only checked exception.
            AssertionError aerr = new AssertionError("setAccessible(boolean) failed (Field#get): " + iae);
            ExceptionVersion.initCause(aerr, iae);
            throw aerr;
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
    @Override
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
            AssertionError aerr = new AssertionError("setAccessible(boolean) failed (Field#set): " + iae);
            ExceptionVersion.initCause(aerr, iae);
            throw aerr;
        }
    }
}
