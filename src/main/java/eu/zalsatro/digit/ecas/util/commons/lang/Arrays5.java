package eu.zalsatro.digit.ecas.util.commons.lang;

/**
 * Array helpers.
 */
public final class Arrays5 {

    private Arrays5() {
    }

    /**
     * @return a new array holding the elements of the given arrays, in order.
     */
    public static char[] concat(final char[]... arrays) {
        int length = 0;
        for (char[] array : arrays) {
            length += array.length;
        }
        final char[] result = new char[length];
        int pos = 0;
        for (char[] array : arrays) {
            System.arraycopy(array, 0, result, pos, array.length);
            pos += array.length;
        }
        return result;
    }
}
