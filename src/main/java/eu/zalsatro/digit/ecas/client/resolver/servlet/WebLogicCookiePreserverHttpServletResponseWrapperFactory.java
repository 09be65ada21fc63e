/*
 * Chooses, once and lazily, which WebLogic cookie-preserving factory to use and forwards every
 * preserveCookiesOnError call to it. The nested Instance class is initialized by the JVM on first
 * access to INSTANCE, so the version probe runs only when the first call arrives and only once. It
 * also supplies the reflective helpers getCookiesField and removeFinalModifier used by the
 * WebLogic 9 factory's privileged actions.
 */
package eu.zalsatro.digit.ecas.client.resolver.servlet;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import weblogic.servlet.internal.ServletResponseImpl;

/**
 * Implementation of {@link eu.zalsatro.digit.ecas.client.resolver.servlet.CookiePreserverHttpServletResponseWrapperFactory}
 * for WebLogic, delegating to the implementation matching the WebLogic version.
 */
public final class WebLogicCookiePreserverHttpServletResponseWrapperFactory implements CookiePreserverHttpServletResponseWrapperFactory {

    /**
     * Singleton instance that initializes only when required AND if needed.
     */
    private static final class Instance {

        /**
         * The singleton of this factory.
         */
        private static final CookiePreserverHttpServletResponseWrapperFactory INSTANCE;

        static {
            // A declared field named attributeListeners on ServletResponseImpl selects the
            // WebLogic103 factory; its absence, signalled by NoSuchFieldException, selects the
            // WebLogic 9 one.
            CookiePreserverHttpServletResponseWrapperFactory instance;
            try {
                // the "attributeListeners" field identifies the WebLogic 10.3 response implementation
                ServletResponseImpl.class.getDeclaredField("attributeListeners");
                instance = new WebLogic103CookiePreserverHttpServletResponseWrapperFactory();
            } catch (NoSuchFieldException nsfe) {
                instance = new WebLogic9CookiePreserverHttpServletResponseWrapperFactory();
            }
            INSTANCE = instance;
        }
    }

    /**
     * Gets the {@code ServletResponseImpl.cookies} field, set it to accessible AND remove its final modifier.
     *
     * @return the {@code ServletResponseImpl.cookies} field.
     * @throws NoSuchFieldException if the field does not exist.
     */
    static Field getCookiesField() throws NoSuchFieldException {
        // getDeclaredField looks only at ServletResponseImpl itself, not its superclasses; a
        // missing field propagates as NoSuchFieldException to the calling privileged action.
        final Field cookiesField = ServletResponseImpl.class.getDeclaredField("cookies");
        cookiesField.setAccessible(true);
        removeFinalModifier(cookiesField);
        return cookiesField;
    }

    /**
     * Removes the final modifier of an accessible object.
     *
     * @param accessibleObject the object to fix.
     */
    static void removeFinalModifier(AccessibleObject accessibleObject) {
        try {
            // Reads the private modifiers int kept by the reflection object's own class and writes
            // it back with the FINAL bit cleared, so a later Field.set on a final field is
            // allowed.
            final Field modifiersField = accessibleObject.getClass().getDeclaredField("modifiers");
            modifiersField.setAccessible(true);
            int finalFieldModifiers = modifiersField.getInt(accessibleObject);
            // Example: a private final field has modifiers 0x12 (PRIVATE 0x2 plus FINAL 0x10);
            // ANDing with ~FINAL leaves 0x2, and every other bit is kept.
            finalFieldModifiers &= ~Modifier.FINAL;
            modifiersField.setInt(accessibleObject, finalFieldModifiers);
        } catch (Exception ex) {
            // impossible
            final AssertionError assertionError = new AssertionError("Accessing java.lang.reflect.Field#modifiers failed: " + ex);
            // Any reflection failure becomes an AssertionError with the original exception as
            // cause, so callers never deal with a checked exception here.
            assertionError.initCause(ex);
            throw assertionError;
        }
    }

    /**
     * {@inheritDoc}
     */
    public HttpServletResponse preserveCookiesOnError(final HttpServletRequest request,
                                                      final HttpServletResponse response) {
        // The first call triggers Instance's static initializer and with it the version probe.
        return Instance.INSTANCE.preserveCookiesOnError(request, response);
    }
}
