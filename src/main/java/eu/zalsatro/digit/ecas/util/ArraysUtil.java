package eu.zalsatro.digit.ecas.util;

/**
 * Shared empty arrays and array helpers.
 */
public final class ArraysUtil {

    public static final Class[] EMPTY_CLASS_ARRAY = new Class[0];

    public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];

    public static final String[] EMPTY_STRING_ARRAY = new String[0];

    private ArraysUtil() {
    }

    /**
     * Hash code of the array content, 0 for a null array.
     */
    public static int hashCode(final Object[] array) {
        return java.util.Arrays.hashCode(array);
    }
}
