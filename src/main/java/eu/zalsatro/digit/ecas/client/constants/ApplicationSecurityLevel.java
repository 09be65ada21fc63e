/*
 * Defines five application security levels as serializable singletons, each with a name and a
 * numeric level from 0 to 40 in steps of 10. Values are looked up by name (case-insensitive, with
 * one legacy alias) or by any integer, which is rounded down to the nearest defined level. The
 * static initializer builds the lookup tables and checks that VALUES is in ascending level order,
 * because the binary search in fromInteger depends on that order.
 */
package eu.zalsatro.digit.ecas.client.constants;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * An application's security level.
 * <br>
 * <br>MT-Safe.
 */
public final class ApplicationSecurityLevel extends AbstractConstant implements Constant, Serializable {
    
    public static final ApplicationSecurityLevel NO_SECURITY = new ApplicationSecurityLevel("NO_SECURITY", 0);
    
    public static final ApplicationSecurityLevel LOW = new ApplicationSecurityLevel("LOW", 10);
    
    public static final ApplicationSecurityLevel MEDIUM = new ApplicationSecurityLevel("MEDIUM", 20);
    
    public static final ApplicationSecurityLevel HIGH = new ApplicationSecurityLevel("HIGH", 30);
    
    public static final ApplicationSecurityLevel TOP = new ApplicationSecurityLevel("TOP", 40);

    private static final String LEGACY_NO_SECURITY_VALUE = "NO_APPLICATION_SECURITY";
    
    /**
     * Ordinals are handed out in declaration order, 0 to 4. The constants must therefore be
     * declared in the same order as VALUES for readResolve to return the right instance.
     */
    private static int nextOrdinal = 0;
    
    private final int ordinal = nextOrdinal++;
    
    private static final ApplicationSecurityLevel[] VALUES = { NO_SECURITY, LOW, MEDIUM, HIGH, TOP };
    
    private static final Map FROM_STRING;
    
    private static final int[] ORDERED_INTEGER_VALUES;
    
    /**
     * Transient, so a deserialized copy holds 0 until readResolve swaps it for the canonical
     * constant found by ordinal.
     */
    private final transient int level;
    
    Object readResolve() throws ObjectStreamException {
        return VALUES[this.ordinal];
    }
    
    public static ApplicationSecurityLevel fromInteger(final int value) {
        int position = Arrays.binarySearch(ORDERED_INTEGER_VALUES, value);
        if (position >= 0) {
            return VALUES[position];
        }
        // On a miss, binarySearch returns -(insertionPoint) - 1. For 25 the insertion point is 3,
        // so MEDIUM (20) is returned. Below 0 the insertion point is 0 and NO_SECURITY is
        // returned; above 40 it is 5 and TOP is returned.
        final int insertionPoint = -(position + 1);
        if (insertionPoint == 0) {
            position = insertionPoint;
        } else {
            position = insertionPoint - 1;
        }
        return VALUES[position];
    }
    
    public static ApplicationSecurityLevel fromIntegerString(final String value) {
        // Surrounding whitespace is allowed. Non-numeric text throws NumberFormatException, and
        // null throws NullPointerException from trim.
        return fromInteger(Integer.parseInt(value.trim()));
    }
    
    public static ApplicationSecurityLevel fromString(final String value) {
        // The input is trimmed and uppercased first, so " no_application_security " resolves to
        // NO_SECURITY through the legacy entry.
        final ApplicationSecurityLevel result = (ApplicationSecurityLevel) FROM_STRING.get(value
                .trim().toUpperCase(Locale.ENGLISH));
        if (null != result) {
            return result;
        }
        throw new IllegalArgumentException("\"" + value
                + "\" is not a legal ApplicationSecurityLevel value -- legal values are: " + FROM_STRING.keySet());
    }
    
    private ApplicationSecurityLevel(final String name, final int level) {
        super(name);
        this.level = level;
    }
    
    public int getLevel() {
        return this.level;
    }
    
    static {
        // Any failure, including the order check, is rethrown unchanged through sneakyThrow, so
        // class initialization fails and the class cannot be used.
        try {
            final Map stringValues = new HashMap(VALUES.length);
            ORDERED_INTEGER_VALUES = new int[VALUES.length];
            for (int i = 0; i < VALUES.length; i++) {
                stringValues.put(VALUES[i].toString().toUpperCase(Locale.ENGLISH), VALUES[i]);
                ORDERED_INTEGER_VALUES[i] = VALUES[i].level;
            }
            //added for backward compatibility
            stringValues.put(LEGACY_NO_SECURITY_VALUE, NO_SECURITY);
            
            FROM_STRING = Collections.unmodifiableMap(stringValues);
            
            // Sanity check on the ordering of the integer values...
            final int[] sanityLevels = ORDERED_INTEGER_VALUES.clone();
            Arrays.sort(sanityLevels);
            if (!Arrays.equals(sanityLevels, ORDERED_INTEGER_VALUES)) {
                throw new IllegalStateException(
                        "Corrupted ApplicationSecurityLevel order");
            }
        } catch (final Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    @SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable t) throws T {
        throw (T)t;
    }
}
