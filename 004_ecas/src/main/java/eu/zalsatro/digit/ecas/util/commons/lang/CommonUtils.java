package eu.zalsatro.digit.ecas.util.commons.lang;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * A utility class containing convenience operations.
 *
 */
public final class CommonUtils {

    /**
     * These asserts always run, even without the -ea flag, and fail with IllegalArgumentException
     * rather than AssertionError.
     */
    public static void assertNotNull(final Object condition, final String message) {
        if (condition == null) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void assertTrue(final boolean condition, final String message) {
        if (condition == false) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void assertFalse(final boolean condition, final String message) {
        if (condition == true) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Checks whether the give String input is empty or only contains whitespace, and throws an exception if so.
     */
    public static void checkNotBlank(final String s, final String argumentName)
            throws IllegalArgumentException {
        if (isBlank(s)) {
            // Only the String checks quote the argument name; the array overloads do not.
            throw new IllegalArgumentException("\"" + argumentName + "\" cannot be null, empty or blank");
        }
    }

    /**
     * Checks whether the give character array is empty or only contains whitespace, and throws an exception if so.
     */
    public static char[] checkNotBlank(final char[] chars, final String argumentName)
            throws IllegalArgumentException {
        // Null and empty arrays are rejected first, each with its own message, before the blank
        // scan.
        checkNotEmpty(chars, argumentName);

        // The scan stops at the first non-whitespace char, so only all-whitespace arrays are read
        // in full.
        for (final char c : chars) {
            if (!Character.isWhitespace(c)) {
                return chars;
            }
        }

        throw new IllegalArgumentException(argumentName + " cannot be blank");
    }

    /**
     * Checks whether the given character array is empty, and throws an exception if so.
     *
     * @return the given {@link char[]}, if it is not {@code null} or empty.
     */
    public static char[] checkNotEmpty(final char[] chars, final String argumentName)
            throws IllegalArgumentException {
        if (null == chars) {
            throw new IllegalArgumentException(argumentName + " cannot be null");
        } else if (chars.length == 0) {
            throw new IllegalArgumentException(argumentName + " cannot be empty");
        }

        return chars;
    }

    /**
     * Checks whether the given byte array is empty, and throws an exception if so.
     *
     * @return the given byte array, if it is not {@code null} or empty.
     */
    public static byte[] checkNotEmpty(final byte[] bytes, final String argumentName)
            throws IllegalArgumentException {
        if (null == bytes) {
            throw new IllegalArgumentException(argumentName + " cannot be null");
        } else if (bytes.length == 0) {
            throw new IllegalArgumentException(argumentName + " cannot be empty");
        }

        return bytes;
    }

    public static int[] checkNotEmpty(final int[] is, final String argumentName)
            throws IllegalArgumentException {
        if (null == is) {
            throw new IllegalArgumentException(argumentName + " cannot be null");
        } else if (is.length == 0) {
            throw new IllegalArgumentException(argumentName + " cannot be empty");
        }

        return is;
    }

    /**
     * Checks whether the given array is empty, and throws an exception if so.
     *
     * @return the given array, if it is not <code>null</code> or empty.
     */
    public static Object[] checkNotEmpty(final Object[] array, final String argumentName)
            throws IllegalArgumentException {
        // The null message comes from checkNotNull and quotes the name; the empty message does
        // not.
        checkNotNull(array, argumentName);
        if (array.length == 0) {
            throw new IllegalArgumentException(argumentName + " cannot be empty");
        }
        return array;
    }

    public static Collection checkNotEmpty(final Collection collection, final String argumentName)
            throws IllegalArgumentException {
        checkNotNull(collection, argumentName);
        if (collection.isEmpty()) {
            throw new IllegalArgumentException(argumentName + " cannot be empty");
        }
        return collection;
    }

    public static Map checkNotEmpty(final Map map, final String argumentName)
            throws IllegalArgumentException {
        checkNotNull(map, argumentName);
        if (map.isEmpty()) {
            throw new IllegalArgumentException(argumentName + " cannot be empty");
        }
        return map;
    }

    public static void checkNotNull(final Object object, final String argumentName)
            throws IllegalArgumentException {
        if (null == object) {
            throw new IllegalArgumentException("\"" + argumentName + "\" cannot be null");
        }
    }

    /**
     * The list must hold exactly one element, and it must be a non-blank String; any other element
     * type throws ClassCastException.
     */
    public static String checkSingleValuedList(final List referenceList, final String argumentName) {
        checkNotNull(referenceList, argumentName);
        if (referenceList.isEmpty()) {
            throw new IllegalArgumentException("\"" + argumentName + "\" cannot be empty");
        }

        if (referenceList.size() > 1) {
            throw new IllegalArgumentException("\"" + argumentName + "\" can only have one value");
        }
        final String reference = (String) referenceList.get(0);
        checkNotBlank(reference, argumentName);
        return reference;
    }

    public static boolean isBlank(final String str) {
        // isEmpty short-circuits, so trim never sees null.
        return isEmpty(str) || str.trim().length() == 0;
    }

    public static boolean isEmpty(final String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isEmpty(final char[] str) {
        return str == null || str.length == 0;
    }

    public static boolean isEmpty(final byte[] str) {
        return str == null || str.length == 0;
    }

    public static boolean isNotBlank(final String str) {
        return !isBlank(str);
    }

    public static boolean isNotEmpty(final String str) {
        return !isEmpty(str);
    }

    public static boolean isNotEmpty(final char[] str) {
        return !isEmpty(str);
    }

    public static boolean isNotEmpty(final byte[] str) {
        return !isEmpty(str);
    }

    private CommonUtils() {
    }
}
