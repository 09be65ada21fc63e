/*
 * Static helpers for String arrays: a case-insensitive membership test and three ways to render an
 * array as text. The render methods return null for a null or empty array.
 */
package eu.zalsatro.digit.ecas.util;

public final class StringArrays {
    /**
     * Stops at the first match. An empty array gives false, and null elements never match.
     */
    public static boolean containsIgnoreCase(String[] array, String value) {
        boolean contains = false;
        int j = 0;
        while (!contains && j < array.length) {
            contains = value.equalsIgnoreCase(array[j]);
            j++;
        }
        return contains;
    }

    public static String renderStringArray(String[] array, String elementLabel) {
        String result = null;
        if (array == null || array.length <= 0) {
            return result;
        }
        StringBuffer sbu = new StringBuffer();
        for (int k = 0; k < array.length; k++) {
            // Numbers count down: for {"a","b"} the lines are Label n°2: "a" and then Label n°1:
            // "b".
            sbu.append(elementLabel + " n°").append(array.length - k).append(": \"").append(array[k]).append("\"");
            sbu.append(Line.EOL);
        }
        if (sbu.length() > 0) {
            result = sbu.toString();
        }
        return result;
    }

    public static String renderStringArrayIncreasing(String[] array, String elementLabel) {
        if (array == null || array.length <= 0) {
            return null;
        }
        StringBuffer sbu = new StringBuffer();
        for (int k = 0; k < array.length; k++) {
            // Numbers count up: for {"a","b"} the output is Label n°1: "a", then Label n°2: "b".
            sbu.append(elementLabel + " n°").append(k + 1).append(": \"").append(array[k]).append("\"");
            sbu.append(Line.EOL);
        }
        return sbu.toString();
    }

    public static String simpleFormatArray(String[] array) {
        String result = null;
        if (array == null || array.length <= 0) {
            return result;
        }
        StringBuffer sbu = new StringBuffer();
        // array.toString() is the array's identity form, for example
        // "[Ljava.lang.String;@1b6d3586".
        sbu.append(array.toString()).append(" {");
        for (int k = 0; k < array.length; k++) {
            sbu.append(array[k]).append(",");
        }
        // Swaps the trailing comma for "}", so {"a","b"} ends as " {a,b}".
        sbu.replace(sbu.length() - 1, sbu.length(), "}");
        if (sbu.length() > 0) {
            result = sbu.toString();
        }
        return result;
    }

    private StringArrays() {
    }
}
