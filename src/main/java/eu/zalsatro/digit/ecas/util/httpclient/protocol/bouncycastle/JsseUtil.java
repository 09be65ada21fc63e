package eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle;

import org.bouncycastle.tls.ExtensionType;

import java.io.PrintStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;

/**
 * This class not part of the public API.
 */
@SuppressWarnings("Duplicates")
final class JsseUtil {

    private JsseUtil() {
        // non-instantiable
    }

    /**
     * Debug counts as enabled whenever javax.net.debug is set, whatever its value. The read runs
     * inside doPrivileged so it uses this class's permissions.
     */
    static boolean isJsseDebugEnabled() {
        return AccessController.doPrivileged(
                new PrivilegedAction<Boolean>() {
                    public Boolean run() {
                        final String javaxNetDebug = System.getProperty("javax.net.debug");
                        return null != javaxNetDebug;
                    }
                }
        );
    }

    /**
     * A null table prints nothing. Codes missing from EXTENSION_TYPES print as numbers, and each
     * value prints as a byte list such as "[0, 23]".
     */
    static void printExtensions(final PrintStream out, final String prefix, final Hashtable<Integer, byte[]> hashtable) {

        if (null == hashtable)
            return;

        for (Map.Entry<Integer, byte[]> entry : hashtable.entrySet()) {
            out.print(prefix);
            final Integer key = entry.getKey();
            final String extension = EXTENSION_TYPES.get(key);
            out.print(null != extension ? (Object) extension : (Object) key);
            out.print("=");
            out.println(Arrays.toString(entry.getValue()));
        }
    }

    /**
     * Built once when the class loads, from the int constants of ExtensionType, and keyed by
     * extension code.
     */
    static Map<Integer, String> EXTENSION_TYPES =
            JsseMapper.createMapping(ExtensionType.class, int.class);

    /**
     * Whether a session without extended master secret may be resumed: the JDK's system property
     * "jdk.tls.allowLegacyResumption", true by default as there.
     */
    static final boolean ALLOW_LEGACY_RESUMPTION = getBooleanSystemProperty("jdk.tls.allowLegacyResumption", true);

    /**
     * The system property when it is "true" or "false" (any case, trimmed), else the default.
     */
    static boolean getBooleanSystemProperty(final String name, final boolean defaultValue) {
        final String value = getSystemProperty(name);
        if (null != value && ("true".equalsIgnoreCase(value.trim()) || "false".equalsIgnoreCase(value.trim()))) {
            return Boolean.parseBoolean(value.trim());
        }
        return defaultValue;
    }

    /**
     * The system property when it is an integer from minValue to maxValue, else the default.
     */
    static int getIntegerSystemProperty(final String name, final int defaultValue, final int minValue, final int maxValue) {
        final String value = getSystemProperty(name);
        try {
            final int result = null == value ? defaultValue : Integer.parseInt(value.trim());
            return result >= minValue && result <= maxValue ? result : defaultValue;
        } catch (final NumberFormatException nfe) {
            return defaultValue;
        }
    }

    private static String getSystemProperty(final String name) {
        try {
            return AccessController.doPrivileged(new PrivilegedAction<String>() {
                public String run() {
                    return System.getProperty(name);
                }
            });
        } catch (final SecurityException se) {
            return null;
        }
    }
}
