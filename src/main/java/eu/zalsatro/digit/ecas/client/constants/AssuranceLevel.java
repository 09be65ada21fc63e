/*
 * Defines five assurance levels, from NO_ASSURANCE (0) to TOP (40), as serializable singletons,
 * plus an Alias type whose four names each stand for one of them. Lookups work by name
 * (case-insensitive) or by integer; fromInteger rounds down to the nearest defined level and
 * clamps at both ends. The static initializer fills the name map and the level array, and checks
 * that VALUES is in ascending level order. readResolve keeps each constant unique after
 * deserialization.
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
 * Immutable Assurance Level instances. 
 * <br>
 * <br>MT-Safe.
 */
public final class AssuranceLevel extends AbstractConstant implements Constant, Serializable {
    
    private static final long serialVersionUID = -5700645849553769587L;
    
    public static final AssuranceLevel NO_ASSURANCE = new AssuranceLevel("NO_ASSURANCE", 0);
    
    public static final AssuranceLevel LOW = new AssuranceLevel("LOW", 10);
    
    public static final AssuranceLevel MEDIUM = new AssuranceLevel("MEDIUM", 20);
    
    public static final AssuranceLevel HIGH = new AssuranceLevel("HIGH", 30);
    
    public static final AssuranceLevel TOP = new AssuranceLevel("TOP", 40);
    
    /**
     * Referencing AssuranceLevel.LOW and the others here initializes the outer class first if
     * needed, so an alias never holds a null target.
     */
    public static final class Alias extends AbstractConstant implements Constant, Serializable {
        
        private static final long serialVersionUID = -8955608104942012684L;
        
        public static final Alias SELF_REGISTERED = new Alias("SELF_REGISTERED", AssuranceLevel.LOW);
        
        public static final Alias SPONSORED = new Alias("SPONSORED", AssuranceLevel.MEDIUM);
        
        public static final Alias INTERINSTITUTIONAL = new Alias("INTERINSTITUTIONAL", AssuranceLevel.HIGH);
        
        public static final Alias INTERNAL = new Alias("INTERNAL", AssuranceLevel.TOP);
        
        private final AssuranceLevel assuranceLevel;
        
        private Alias(final String name, final AssuranceLevel assuranceLevel) {
            super(name);
            this.assuranceLevel = assuranceLevel;
        }
        
        public AssuranceLevel getAssuranceLevel() {
            return this.assuranceLevel;
        }
        
        /**
         * Alias ordinals follow declaration order, 0 to 3, and must match the order of VALUES for
         * readResolve.
         */
        private static int nextOrdinal = 0;
        
        private final int ordinal = nextOrdinal++;
        
        private static final Alias[] VALUES = { SELF_REGISTERED, SPONSORED, INTERINSTITUTIONAL, INTERNAL };
        
        private static final Map FROM_STRING;
        
        static {
            final Map values = new HashMap(VALUES.length);
            for (int i = 0; i < VALUES.length; i++) {
                // Keys are alias names, but the mapped values are the target AssuranceLevel
                // instances, not the Alias constants.
                values.put(VALUES[i].toString().toUpperCase(Locale.ENGLISH), VALUES[i].getAssuranceLevel());
            }
            FROM_STRING = Collections.unmodifiableMap(values);
        }
        
        Object readResolve() throws ObjectStreamException {
            return VALUES[this.ordinal];
        }
        
        public static AssuranceLevel fromString(final String value) {
            // Returns null for an unknown name instead of throwing. For " sponsored " the result
            // is MEDIUM.
            return (AssuranceLevel) FROM_STRING.get(value.trim().toUpperCase(Locale.ENGLISH));
        }
    }
    
    private static int nextOrdinal = 0;
    
    /**
     * Ordinals follow declaration order, 0 to 4, matching VALUES, which readResolve indexes.
     */
    private final int ordinal = nextOrdinal++;
    
    private static final AssuranceLevel[] VALUES = { NO_ASSURANCE, LOW, MEDIUM, HIGH, TOP };
    
    private static final Map FROM_STRING;
    
    private static final int[] ORDERED_INTEGER_VALUES;
    
    /**
     * Transient, so a deserialized copy holds 0 until readResolve returns the canonical constant.
     */
    private final transient int level;
    
    Object readResolve() throws ObjectStreamException {
        return VALUES[this.ordinal];
    }
    
    public static AssuranceLevel fromInteger(final int value) {
        int position = Arrays.binarySearch(ORDERED_INTEGER_VALUES, value);
        if (position >= 0) {
            return VALUES[position];
        }
        // On a miss, binarySearch returns -(insertionPoint) - 1. For 35 that is -5, giving
        // insertion point 4, so HIGH (30) is returned. An insertion point of 0 (negative input)
        // maps to NO_ASSURANCE, and one past the end maps to TOP.
        final int insertionPoint = -(position + 1);
        if (insertionPoint == 0) {
            position = insertionPoint;
        } else {
            position = insertionPoint - 1;
        }
        return VALUES[position];
    }
    
    
    public static AssuranceLevel fromIntegerString(final String value) {
        return fromInteger(Integer.parseInt(value.trim()));
    }
    
    public static AssuranceLevel fromString(final String value) {
        final AssuranceLevel result = (AssuranceLevel) FROM_STRING.get(value.trim().toUpperCase(Locale.ENGLISH));
        if (null != result) {
            return result;
        }
        // Unknown names fail here, unlike Alias.fromString which returns null. The message lists
        // the accepted names.
        throw new IllegalArgumentException("\"" + value
                + "\" is not a legal AssuranceLevel value -- legal values are: " + FROM_STRING.keySet());
    }
    
    private AssuranceLevel(final String name, final int level) {
        super(name);
        this.level = level;
    }
    
    public int getLevel() {
        return this.level;
    }
    
    static {
        // A failed order check, or any other error, is rethrown unchanged through sneakyThrow, so
        // the class cannot be used.
        try {
            final Map stringValues = new HashMap(VALUES.length);
            ORDERED_INTEGER_VALUES = new int[VALUES.length];
            for (int i = 0; i < VALUES.length; i++) {
                stringValues.put(VALUES[i].toString().toUpperCase(Locale.ENGLISH), VALUES[i]);
                ORDERED_INTEGER_VALUES[i] = VALUES[i].level;
            }
            FROM_STRING = Collections.unmodifiableMap(stringValues);
            
            // Sanity check on the ordering of the integer values...
            final int[] sanityLevels = ORDERED_INTEGER_VALUES.clone();
            Arrays.sort(sanityLevels);
            if (!Arrays.equals(sanityLevels, ORDERED_INTEGER_VALUES)) {
                throw new IllegalStateException("Corrupted AssuranceLevel order");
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
