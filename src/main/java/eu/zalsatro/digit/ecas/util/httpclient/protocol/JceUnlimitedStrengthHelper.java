/*
 * Lifts the JCE key-length limits for the running JVM so that ciphers such as AES can use keys
 * longer than a limited policy allows. A single static entry point runs a privileged action that
 * picks a route by Java version. On Java 9 and later it sets the crypto.policy security property
 * to unlimited. On Java 7 and 8 it rewrites internal JCE policy state through reflection. On older
 * runtimes it flips an internal flag and falls back to the Java 7 route if that class is absent.
 * Reflection helpers inside the action find private fields through Cipher's class loader, strip
 * the final modifier where needed, and read or write values, and failures reach the caller as
 * IllegalStateException.
 */
package eu.zalsatro.digit.ecas.util.httpclient.protocol;

import eu.zalsatro.digit.ecas.util.JavaVersion;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.AccessController;
import java.security.NoSuchAlgorithmException;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.security.Security;
import java.util.Map;

import javax.crypto.Cipher;

import org.jetbrains.annotations.NotNull;

/**
 * Helper methods for enabling JCE unlimited strength if the JCE supports it.
 */
public final class JceUnlimitedStrengthHelper {

    //~ Methods ========================================================================================================

    /**
     * Enables the JCE unlimited cryptography policy.
     * Try to set JCE unlimited cryptography policy programmatically.
     *
     * <p>
     * Note: cryptography is considered restricted when the maximum allowed AES key length
     * is not unlimited.
     */
    public static void enableJceUnlimitedStrength()
        throws IllegalStateException {

        try {
            // The reflective access and the Security.setProperty call run inside doPrivileged, so
            // they are checked against this class's permissions instead of those of every caller
            // on the stack.
            AccessController.doPrivileged(new PrivilegedExceptionAction<Void>() {

                    /**
                     * Tests whether the JCE cryptography policy is restricted.
                     *
                     * @return  TRUE if JCE cryptography policy is restricted, FALSE otherwise
                     *
                     */
                    private boolean isRestrictedCryptography() {

                        try {
                            // The policy counts as restricted when the AES maximum key length is
                            // anything but Integer.MAX_VALUE; a limited policy reporting 128 makes
                            // this return true. AES is an algorithm every Java platform must
                            // provide, so a NoSuchAlgorithmException is turned into an
                            // AssertionError.
                            return Cipher.getMaxAllowedKeyLength("AES") != Integer.MAX_VALUE;
                        } catch (final NoSuchAlgorithmException nsae) {
                            throw new AssertionError(nsae);
                        }
                    }

                    // Returns null on every path, because its only effect is the policy change. It
                    // throws IllegalStateException when the runtime's internals do not match the
                    // route picked for its version.
                    public Void run()
                        throws IllegalStateException {

                        // Before Java 9, nothing is changed when the policy is already unlimited.
                        // On Java 9 and later the check is skipped, since it would load the policy
                        // before the crypto.policy property is set.
                        if (! JavaVersion.isJava9OrBetter() && ! isRestrictedCryptography()) {
                            return null;
                        }

                        // The version checks run newest first, so a Java 9 runtime never reaches
                        // the reflective routes. The property only takes effect if it is set
                        // before the JCE reads its policy, so this must run before the first
                        // cipher is used in the process.
                        if (JavaVersion.isJava9OrBetter()) {
                            Security.setProperty("crypto.policy", "unlimited");
                        } else if (JavaVersion.isJava7OrBetter()) {

                            try {
                                // A missing class or field here means the runtime's JCE internals
                                // do not match Java 7 or 8. It is reported as an
                                // IllegalStateException with the original exception attached as
                                // the cause.
                                enableJceUnlimitedStrengthForJava7();
                            } catch (final ClassNotFoundException notJava7) {
                                throw new IllegalStateException("Incorrect Java version (not 7 or 8): " + notJava7,
                                                                notJava7);
                            } catch (final NoSuchFieldException notJava7) {
                                throw new IllegalStateException("Incorrect Java version (not 7 or 8): " + notJava7,
                                                                notJava7);
                            }
                        } else {

                            try {
                                // Before Java 7, writes Boolean.FALSE into the static final field
                                // g of javax.crypto.SunJCE_b. If that class is missing, the
                                // ClassNotFoundException sends control to the Java 7 route below.
                                setStaticFinalField("javax.crypto.SunJCE_b", "g", Boolean.FALSE);

                            } catch (final ClassNotFoundException notJava5) {

                                try {
                                    // fall back to the Java 7 JCE internals
                                    enableJceUnlimitedStrengthForJava7();
                                } catch (final ClassNotFoundException notJava6u121) {

                                    // initCause can only be called on an exception that has no
                                    // cause yet, hence the guard. Chaining notJava5 keeps the
                                    // first failure visible beside the second in the stack trace.
                                    if (null == notJava6u121.getCause()) {
                                        notJava6u121.initCause(notJava5);
                                        }

                                    throw new IllegalStateException("Incorrect Java version (not 5 or 6): "
                                                                    + notJava6u121,
                                                                    notJava6u121);
                                } catch (final NoSuchFieldException notJava6u121) {

                                    if (null == notJava6u121.getCause()) {
                                        notJava6u121.initCause(notJava5);
                                        }

                                    throw new IllegalStateException("Incorrect Java version (not 5 or 6): "
                                                                    + notJava6u121,
                                                                    notJava6u121);
                                }
                            }
                        }

                        return null;
                    }

                    public void enableJceUnlimitedStrengthForJava7()
                        throws ClassNotFoundException, NoSuchFieldException {
                        // Three steps run in order: clear the static isRestricted flag, empty the
                        // perms map of the default CryptoPermissions, then add the
                        // CryptoAllPermission singleton to that default policy.
                        setStaticFinalField("javax.crypto.JceSecurity", "isRestricted", Boolean.FALSE);

                        final PermissionCollection defaultPolicy =
                            (PermissionCollection)
                            getStaticPrivateFieldValue("javax.crypto.JceSecurity", "defaultPolicy");
                        final Map<String, PermissionCollection> perms =
                            (Map<String, PermissionCollection>)
                            getPrivateFieldValue("javax.crypto.CryptoPermissions", defaultPolicy, "perms");
                        final Permission cryptoAllPermissionInstance =
                            (Permission) getStaticPrivateFieldValue("javax.crypto.CryptoAllPermission", "INSTANCE");
                        // Clearing before the add removes the existing per-algorithm entries, so
                        // the single all-permission is what remains in the default policy.
                        perms.clear();
                        defaultPolicy.add(cryptoAllPermissionInstance);
                    }

                    private <T> void setFinalField(
                        final String className, final Object instance, final String fieldName, final T value)
                        throws ClassNotFoundException {

                        try {
                            // A missing field or a refused write becomes an IllegalStateException.
                            // ClassNotFoundException is passed through unchanged, so the caller
                            // can treat it as a sign of a different runtime and try another route.
                            final Field restrictedField = getPrivateField(className, fieldName);
                            removeFinalModifier(restrictedField);
                            restrictedField.set(instance, value);
                        } catch (final NoSuchFieldException nsfe) {
                            throw new IllegalStateException(nsfe.getMessage(), nsfe);
                        } catch (final IllegalAccessException iae) {
                            throw new IllegalStateException(iae.getMessage(), iae);
                        }
                    }

                    private <T> void setStaticFinalField(final String className, final String fieldName, final T value)
                        throws ClassNotFoundException {
                        // A null instance makes Field.set write the static field; this holds only
                        // for fields that really are static.
                        setFinalField(className, null, fieldName, value);
                    }

                    private Field getPrivateField(final String className, final String fieldName)
                        throws ClassNotFoundException, NoSuchFieldException {
                        // Loading through the loader that defined Cipher lets the javax.crypto
                        // internals resolve. Because initialize is true, their static initializers
                        // run before any field is read or written.
                        final Class<?> theClass = Class.forName(className, true, Cipher.class.getClassLoader());
                        final Field restrictedField = theClass.getDeclaredField(fieldName);
                        restrictedField.setAccessible(true);

                        return restrictedField;
                    }

                    private <T> T getPrivateFieldValue(
                        final String className, final Object instance, final String fieldName)
                        throws ClassNotFoundException, NoSuchFieldException {

                        try {
                            final Class<?> theClass = Class.forName(className, true, Cipher.class.getClassLoader());
                            final Field restrictedField = theClass.getDeclaredField(fieldName);
                            restrictedField.setAccessible(true);

                            // The cast is unchecked, so T comes from the caller's assignment. A
                            // field of another type fails with ClassCastException at that
                            // assignment, not here.
                            return (T) restrictedField.get(instance);
                        } catch (final IllegalAccessException iae) {
                            throw new IllegalStateException(iae);
                        }
                    }

                    private <T> T getStaticPrivateFieldValue(final String className, final String fieldName)
                        throws ClassNotFoundException, NoSuchFieldException {
                        return getPrivateFieldValue(className, null, fieldName);
                    }

                    private void removeFinalModifier(@NotNull final AccessibleObject accessibleObject) {

                        try {
                            // Clears FINAL in the Field object's own modifiers so that Field.set
                            // accepts a write to a static final field. This works only where Field
                            // declares a modifiers field. Any reflective failure becomes an
                            // AssertionError carrying the cause.
                            final Field modifiersField =
                                accessibleObject.getClass().getDeclaredField("modifiers");
                            modifiersField.setAccessible(true);

                            int finalFieldModifiers = modifiersField.getInt(accessibleObject);
                            // Example: private static final is 0x2 | 0x8 | 0x10 = 0x1A. Masking
                            // with ~0x10 leaves 0x0A, which is private static.
                            finalFieldModifiers &= ~Modifier.FINAL;

                            modifiersField.setInt(accessibleObject, finalFieldModifiers);
                        } catch (final Exception ex) {
                            final AssertionError assertionError =
                                new AssertionError(
                                    "Accessing java.lang.reflect.Field#modifiers failed: "
                                    + ex);
                            assertionError.initCause(ex);
                            throw assertionError;
                        }
                    }
                });

        } catch (final PrivilegedActionException pae) {
            final Exception exception = pae.getException();

            // An IllegalStateException is rethrown as is, and any other exception is wrapped, so
            // callers only ever see IllegalStateException.
            if (exception instanceof IllegalStateException) {
                throw (IllegalStateException) exception;
            } else {
                throw new IllegalStateException(exception.getMessage(), exception);
            }
        }
    } // end method enableJceUnlimitedStrength

    /**
     * The private constructor keeps this class from being instantiated; it is used only through
     * its static method.
     */
    private JceUnlimitedStrengthHelper() {
        super();
    }

} // end class JceUnlimitedStrengthHelper
