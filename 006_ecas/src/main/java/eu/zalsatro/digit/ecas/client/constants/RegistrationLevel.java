package eu.zalsatro.digit.ecas.client.constants;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * ACM Registration (assurance) level.
 * The values possible, are ordered ascending, with the lowest value represented first (NO_ASSURANCE).
 * <br>
 * Values are: <code>NO_ASSURANCE</code>, <code>LOW</code>, <code>MEDIUM</code>, <code>HIGH</code>,  <code>TOP</code>.
 */
public final class RegistrationLevel
        extends AbstractConstant
        implements Constant, Serializable
{
    /**
     * Lowest assurance level.
     */
    public static final RegistrationLevel NO_ASSURANCE =
            new RegistrationLevel("NO_ASSURANCE", 0);

    /**
     * Low registration level.
     */
    public static final RegistrationLevel LOW =
            new RegistrationLevel("LOW", 10);

    /**
     * Medium registration level.
     */
    public static final RegistrationLevel MEDIUM =
            new RegistrationLevel("MEDIUM", 20);

    /**
     * High registration level.
     */
    public static final RegistrationLevel HIGH =
            new RegistrationLevel("HIGH", 30);

    /**
     * Maximum assurance level.
     */
    public static final RegistrationLevel TOP =
            new RegistrationLevel("TOP", 40);

    // implement Java enumeration pattern ...

    private static int nextOrdinal = 0;
    /**
     * NO_ASSURANCE gets 0 through TOP 4 in declaration order. This ordinal, not the level, is what
     * readResolve uses.
     */
    private final int ordinal = nextOrdinal++;
    private static final RegistrationLevel[] VALUES =
            {
                    NO_ASSURANCE, LOW, MEDIUM, HIGH, TOP
            };

    private static final Map FROM_STRING;

    /**
     * Parallel to VALUES: index i holds VALUES[i].level, here 0, 10, 20, 30, 40. A binary search
     * position therefore maps straight back to a constant.
     */
    private static final int[] ORDERED_INTEGER_VALUES;
    static
    {
        // do initialisation of string & integer-based look-ups
        final Map stringValues = new HashMap(VALUES.length);
        ORDERED_INTEGER_VALUES = new int[VALUES.length];
        for (int i = 0; i < VALUES.length; i++)
        {
            // create string-based lookup map
            final String key = VALUES[i].toString().toUpperCase();
            stringValues.put(key, VALUES[i]);
            // create int-based lookup array
            ORDERED_INTEGER_VALUES[i] = VALUES[i].level;
        }
        FROM_STRING = Collections.unmodifiableMap(stringValues);
        // if source code reordered, could potentially have mismatched numbers in table -- while improbable, test for this
        final int[] sanityLevels = ORDERED_INTEGER_VALUES.clone();
        // Sorting a copy and comparing it checks that the levels ascend in declaration order.
        // Equal neighbours pass; any descending pair fails.
        Arrays.sort(sanityLevels);
        if (!Arrays.equals(sanityLevels, ORDERED_INTEGER_VALUES))
        {
            // Thrown from a static initializer, this surfaces as ExceptionInInitializerError and
            // leaves the class unusable.
            throw new IllegalStateException("Corrupted RegistrationLevel order");
        }
    }

    /**
     * Override deserialization to ensure serial RegistrationLevel uses same instances
     * as defined as constants.
     */
    Object readResolve() throws ObjectStreamException
    {
        return VALUES[ordinal];
    }

    // standard access API

    /**
     * Returns the <code>RegistrationLevel</code> corresponding to the specified integer value,
     * but is input is performed on the most-restrictive matching level if between levels.
     * <br>If defined by level, returns that level. If in-between, returns the most-restrictive previous level.
     * If below lowest, returns the lowest level, and if above highest, returns the highest level.
     *
     * Look-up still executes if the specified level is not an exact match for a defined registration level.
     *
     * @param level The desired registration level.
     * @return The corresponding RegistrationLevel.
     * @see #getLevel()
     */
    public static RegistrationLevel fromInteger(int level)
    {
        // Arrays.binarySearch returns the array position of the level when found
        int position = Arrays.binarySearch(ORDERED_INTEGER_VALUES, level);
        // An exact match, for example 20, gives MEDIUM.
        if (position >= 0)
        {
            // if exactly at given level, use that
            return VALUES[position];
        }
        // else work out lower-bound-most-restrictive level <= desired level
        // when not found, Arrays.binarySearch returns -(insertion point) - 1
        final int insertionPoint = -(position+1);
        // Below the lowest level, for example -5, the insertion point is 0, which gives
        // NO_ASSURANCE.
        if (insertionPoint == 0)
        {
            // lower than the lowest level, so use lowest level
            position = insertionPoint;
        }
        else
        {
            // inserted pos is not valid array entry, so subtract 1 as the lower-than value
            position = insertionPoint-1;
        }
        // Between levels, 25 makes binarySearch return -4, so the insertion point is 3 and the
        // position 2, which gives MEDIUM. Above the top, 99 gives insertion point 5 and position
        // 4, which gives TOP.
        return VALUES[position];
    }

    /**
     * Returns the <code>RegistrationLevel</code> corresponding to the specified integer-string value,
     * but is input is performed on the most-restrictive matching level if between levels.
     * @see #fromInteger(int)
     *
     * @param levelString The integer-defined registration level as a string.
     * @return The corresponding RegistrationLevel.
     * @throws NumberFormatException if the string is not a valid integer representation.
     * @see #getLevel()
     */
    public static RegistrationLevel fromIntegerString(String levelString)
    {
        // Surrounding spaces are trimmed, so " 35 " gives HIGH. Null throws NullPointerException,
        // and non-numeric text throws NumberFormatException.
        return fromInteger(Integer.parseInt(levelString.trim()));
    }

    /**
     * Returns the <code>RegistrationLevel</code> corresponding to the specified string value,
     * or throws <code>IllegalArgumentException</code> if there is no corresponding supported value.
     * <p>
     * Acceptable string values are upper-lower agnostic for supported values:
     * <ul>
     * <li><code>NO_ASSURANCE</code> => NO_ASSURANCE
     * <li><code>LOW</code> => LOW
     * <li><code>MEDIUM</code> => MEDIUM
     * <li><code>HIGH</code> => HIGH
     * <li><code>TOP</code> => TOP
     * </ul>
     *
     * @param s A case-insensitive string value corresponding to an RegistrationLevel; that is,
     *          NO_ASSURANCE, LOW, MEDIUM, HIGH, TOP.
     * @return The corresponding RegistrationLevel.
     * @throws IllegalArgumentException if the specified string value is not recognized.
     */
    public static RegistrationLevel fromString(String s)
    {
        // Null throws NullPointerException. Surrounding spaces and case are ignored, so " low "
        // finds LOW.
        final RegistrationLevel result =
                (RegistrationLevel) FROM_STRING.get(s.trim().toUpperCase());
        if (null != result)
        {
            return result;
        }
        throw new IllegalArgumentException('"' + s +
                "\" is not a legal RegistrationLevel value -- legal values are: " + FROM_STRING.keySet());
    }

    // -------------------------------------------------------------------------------

    private final transient int level;

    /**
     * The level is transient, so a deserialized copy holds 0 until readResolve swaps in the
     * declared constant.
     */
    private RegistrationLevel(String name, int level)
    {
        super(name);
        this.level = level;
    }

    /**
     * Returns the registration level, as an integer value.
     *
     * @return The registration level.
     */
    public int getLevel()
    {
        return level;
    }
}
