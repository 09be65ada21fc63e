/*
 * Defines ordered registration levels, each pairing a name with an integer, and converts names,
 * integers or integer strings into the shared constants. The static block builds a
 * case-insensitive name map and an int array of levels in declaration order. It refuses to load
 * the class if that array is not ascending, since fromInteger binary-searches the array and uses
 * the found index directly into VALUES.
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
 * Values for registration levels for login and credentials
 */
public final class RegistrationLevel extends AbstractConstant implements Constant, Serializable {

	public static final RegistrationLevel NO_ASSURANCE = new RegistrationLevel("NO_ASSURANCE", 0);
    public static final RegistrationLevel LOW = new RegistrationLevel("LOW", 10);
    public static final RegistrationLevel MEDIUM = new RegistrationLevel("MEDIUM", 20);
    public static final RegistrationLevel HIGH = new RegistrationLevel("HIGH", 30);
    public static final RegistrationLevel TOP = new RegistrationLevel("TOP", 40);

    public int getLevel() {
		return level;
	}

	/**
	 * Declared after the constants, so they are built while this is still at its default 0 and get
	 * ordinals 0 to 4; this initializer then resets it, which is harmless.
	 */
	private static int nextOrdinal = 0;

    private final int ordinal = nextOrdinal++;


    private static final RegistrationLevel[] VALUES = {
    	NO_ASSURANCE, LOW, MEDIUM, HIGH, TOP
    };

    @Override
	Object readResolve() throws ObjectStreamException {
        return VALUES[ordinal]; // Canonicalize
    }

    private static final Map FROM_STRING;
    private static final int[] ORDERED_INTEGER_VALUES;
    static {
        final Map values = new HashMap(VALUES.length);
        ORDERED_INTEGER_VALUES = new int[VALUES.length];
        for (int i = 0; i < VALUES.length; i++) {
            values.put(VALUES[i].toString().toUpperCase(Locale.ENGLISH), VALUES[i]);
            ORDERED_INTEGER_VALUES[i] = VALUES[i].level;
        }
        FROM_STRING = Collections.unmodifiableMap(values);
        // quick safety check that the integers are in order in the definition
        final int[] sanityLevels = ORDERED_INTEGER_VALUES.clone();
        Arrays.sort(sanityLevels);
        // Failing here throws during class initialization, so the class cannot be used at all.
        if(!Arrays.equals(sanityLevels, ORDERED_INTEGER_VALUES)) {
            // not in order -- should never happen
            // if you're seeing this then you've created a new RegistrationLevel that's not in increasing order
            throw new IllegalStateException("Corrupted RegistrationLevel order");
        }
    }

    public static RegistrationLevel fromInteger(final int level) {
    	// Find the closest value at or below the int
        final int pos = Arrays.binarySearch(ORDERED_INTEGER_VALUES, level);
        if(pos >= 0) {
            // exact match
            return VALUES[pos];
        } else {
            // no exact match, return one below (or the lowest one)
            final int insertPoint = -(pos+1);
            // Rounds down to the nearest defined level, clamped to the lowest: 25 gives insertion
            // point 3 and returns MEDIUM, -5 gives 0 and returns NO_ASSURANCE, 100 gives 5 and
            // returns TOP.
            final int below = (insertPoint == 0 ? insertPoint : insertPoint-1);
            return VALUES[below];
        }
    }

    
    public static RegistrationLevel fromIntegerString(final String value) {
        // Null throws NullPointerException and non-numeric text throws NumberFormatException.
        return fromInteger(Integer.parseInt(value.trim()));
    }

    
    public static RegistrationLevel fromString(final String value) {
        final RegistrationLevel result = (RegistrationLevel) FROM_STRING.get(value.trim().toUpperCase(Locale.ENGLISH));
        if (null != result) {
            return result;
        }
        throw new IllegalArgumentException("\"" + value
            + "\" is not a legal RegistrationLevel value -- legal values are: " + FROM_STRING.keySet());
    }


    /**
     * Transient, so deserialized copies read 0 until readResolve replaces them with the shared
     * instance.
     */
    private final transient int level;
    private RegistrationLevel(final String name, final int level) {
        super(name);
        this.level = level;
    }
}
