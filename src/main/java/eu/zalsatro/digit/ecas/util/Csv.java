/*
 * Converts between delimiter-separated strings and lists or arrays of strings, using static
 * methods only. Every csvToList overload and csvToArray end in the StringFormat[] csvToList. Every
 * arrayToCsv and listToCsv overload ends in the StringFormat[] listToCsv. Those two methods pass
 * each element through the formats in array order and drop elements that end up null or blank. The
 * convenience overloads build that array with SimpleFormats.TRIM first, then add
 * SimpleFormats.TO_UPPER_FORMAT or a caller format after it. No state is kept, and both directions
 * return null rather than an empty list or string when nothing survives.
 */
package eu.zalsatro.digit.ecas.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Conversions between separator separated strings and lists or arrays of strings.
 */
public final class Csv {

    /**
     * Used by the one-argument csvToList and listToCsv. When splitting, StringTokenizer treats
     * each character of a delimiter as a separator, so a longer delimiter acts as a set of
     * characters, not a sequence.
     */
    public static final String DEFAULT_DELIM = ",";

    /**
     * Converts a comma (<code>,</code>) separated list of string elements to a list instance.
     *
     * @param csvString a comma separated list of values
     * @return a list containing all elements from the comma separated list otherwise null if either
     *         <code>csvString</code> is null or no elements are found in <code>csvString</code>.
     * @see #csvToList(String, String)
     */
    public static List csvToList(final String csvString) {
        // Whitespace around each element is trimmed; a null, blank or separator-only input gives
        // null, not an empty list.
        return csvToList(csvString, DEFAULT_DELIM, new StringFormat[]{SimpleFormats.TRIM});
    }

    /**
     * Converts a separator separated list of string elements to a list instance.  For example: list1,list2,list3 with
     * comma (<code>,</code>) as separator.
     *
     * @param csvString a separator separated list of elements
     * @param delim     the separator character.  For example a comma (<code>,</code>) to represent a comma separated list of
     *                  values.
     * @return a list containing all elements from the separator character separated list otherwise null if either
     *         <code>csvString</code> is null or no elements are found in <code>csvString</code>.
     * @throws IllegalArgumentException if the delimiter is null or empty.
     */
    public static List csvToList(final String csvString,
                                 final String delim) {
        return csvToList(csvString, delim, new StringFormat[]{SimpleFormats.TRIM});
    }

    /**
     * Converts a separator separated list of string elements to a list instance.  For example: list1,list2,list3 with
     * comma (<code>,</code>) as separator.
     *
     * @param csvString a separator separated list of elements
     * @param delim     the separator character.  For example a comma (<code>,</code>) to represent a comma separated list of
     *                  values.
     * @param format    the format of each element in the separator separated string.
     * @return a list containing all elements from the separator character separated list otherwise null if either
     *         <code>csvString</code> is null or no elements are found in <code>csvString</code>.
     * @throws IllegalArgumentException if the delimiter is null or empty.
     */
    public static List csvToList(final String csvString,
                                 final String delim,
                                 final StringFormat format) {

        // TRIM is always applied first and the caller format second, so the format receives
        // trimmed text. Passing TRIM itself or null skips the second entry, so trimming runs only
        // once.
        if (null != format && SimpleFormats.TRIM != format) {
            return csvToList(csvString, delim, new StringFormat[]{SimpleFormats.TRIM, format});
        }

        return csvToList(csvString, delim, new StringFormat[]{SimpleFormats.TRIM});
    }

    /**
     * Converts a separator separated list of string elements to a list instance.  For example: list1,list2,list3 with
     * comma (<code>,</code>) as separator.
     *
     * @param csvString a separator separated list of elements
     * @param delim     the separator character.  For example a comma (<code>,</code>) to represent a comma separated list of
     *                  values.
     * @param formats   the format of each element in the separator separated string.
     * @return a list containing all elements from the separator character separated list otherwise null if either
     *         <code>csvString</code> is null or no elements are found in <code>csvString</code>.
     * @throws IllegalArgumentException if the delimiter is null or empty.
     */
    public static List csvToList(final String csvString,
                                 final String delim,
                                 final StringFormat[] formats) {

        List list = null;

        // A null or whitespace-only input returns null before the delimiter is checked, so a null
        // or empty delimiter only throws when there is text to split.
        if ((null != csvString) && (csvString.trim().length() > 0)) {

            if (null == delim) {
                throw new IllegalArgumentException("The delimiter cannot be null");
            }

            if (delim.length() == 0) {
                throw new IllegalArgumentException("The delimiter cannot be empty");
            }

            // StringTokenizer never yields empty tokens between adjacent separators, so "a,,b"
            // gives just two tokens. With delim ";," both ';' and ',' split.
            StringTokenizer tokenizer = new StringTokenizer(csvString, delim);
            list = new ArrayList();

            while (tokenizer.hasMoreTokens()) {
                String formattedString = tokenizer.nextToken();

                // Formats run in array order, each on the previous one's result, so an earlier
                // format decides what a later one sees.
                if (null != formats && formats.length > 0) {
                    for (int i = 0; i < formats.length; i++) {
                        StringFormat format = formats[i];
                        formattedString = format.format(formattedString);
                    }
                }

                // Dropping blank results here is how " a , ,b " with "," yields [a, b]: the middle
                // token " " becomes empty after trimming and is skipped.
                if (!isBlank(formattedString)) {
                    list.add(formattedString);
                }
            }

            // Input made only of separators or blanks, such as ",, ,", ends here as null, so
            // callers never receive an empty list.
            if (list.isEmpty()) {
                list = null;
            }
        }

        return list;
    }

    /**
     * Converts a separator separated list of string elements to a list instance.  For example: list1,list2,list3 with
     * comma (<code>,</code>) as separator.
     *
     * @param csvString a separator separated list of elements
     * @param delim     the separator character.  For example a comma (<code>,</code>) to represent a comma separated list of
     *                  values.
     * @param upperCase if true then all elements will be converted to upper case otherwise no case conversion will occur.
     * @return a list containing all elements from the separator character separated list otherwise null if either
     *         <code>csvString</code> is null or no elements are found in <code>csvString</code>.
     * @throws IllegalArgumentException if the delimiter is null or empty.
     */
    public static List csvToList(final String csvString,
                                 final String delim,
                                 final boolean upperCase) {

        // The upper-case step is placed after TRIM, so case conversion works on already trimmed
        // elements.
        if (upperCase) {
            return csvToList(csvString, delim, new StringFormat[]{SimpleFormats.TRIM, SimpleFormats.TO_UPPER_FORMAT});
        }

        return csvToList(csvString, delim, new StringFormat[]{SimpleFormats.TRIM});
    }

    /**
     * Converts a separator separated list of string elements to an array of strings.  For example: array1,array2,array3
     * with comma (<code>,</code>) as separator.
     *
     * @param csvString a separator separated list of elements
     * @param delim     the separator character.  For example a comma (<code>,</code>) to represent a comma separated list of
     *                  values.
     * @param upperCase if true then all elements will be converted to upper case otherwise no case conversion will occur.
     * @return an array of strings for all elements from the separator character separated list otherwise null if either
     *         <code>csvString</code> is null or no elements are found in <code>csvString</code>.
     * @throws IllegalArgumentException if the delimiter is null or empty.
     */
    public static String[] csvToArray(final String csvString,
                                      final String delim,
                                      final boolean upperCase) {

        String[] result = null;
        List list = csvToList(csvString, delim, upperCase);

        // csvToList never returns an empty list, so any non-null list becomes an array of the same
        // length and order.
        if ((null != list) && (!list.isEmpty())) {
            result = (String[]) list.toArray(new String[list.size()]);
        }

        return result;
    }

    /**
     * Converts an array of string elements to a separator character (<code>delim</code>) separated string.
     *
     * @param array the list of elements
     * @param delim the separator character.  For example a comma (<code>,</code>) to represent a comma separated list of
     *              values.
     * @return a separator separated string representing the list of elements. Null if <code>array</code> is null or no
     *         elements were found in <code>array</code>.
     */
    public static String arrayToCsv(final String[] array,
                                    final String delim) {
        // Elements are trimmed, and null or blank elements are left out of the result.
        return arrayToCsv(array, delim, new StringFormat[]{SimpleFormats.TRIM});
    }

    /**
     * Converts an array of string elements to a separator character (<code>delim</code>) separated string.
     *
     * @param array  the list of elements
     * @param delim  the separator character.  For example a comma (<code>,</code>) to represent a comma separated list of
     *               values.
     * @param format the format of each element in the separator separated string.
     * @return a separator separated string representing the list of elements. Null if <code>array</code> is null or no
     *         elements were found in <code>array</code>.
     */
    public static String arrayToCsv(final String[] array,
                                    final String delim,
                                    final StringFormat format) {

        // Uses the same TRIM-first rule as the list overload. With a null format or TRIM it falls
        // back to the two-argument form, which only trims.
        if (null != format && SimpleFormats.TRIM != format) {
            return arrayToCsv(array, delim, new StringFormat[]{SimpleFormats.TRIM, format});
        }

        return arrayToCsv(array, delim);
    }

    /**
     * Converts an array of string elements to a separator character (<code>delim</code>) separated string.
     *
     * @param array   the list of elements
     * @param delim   the separator character.  For example a comma (<code>,</code>) to represent a comma separated list of
     *                values.
     * @param formats the format of each element in the separator separated string.
     * @return a separator separated string representing the list of elements. Null if <code>array</code> is null or no
     *         elements were found in <code>array</code>.
     */
    public static String arrayToCsv(final String[] array,
                                    final String delim,
                                    final StringFormat[] formats) {

        String result = null;

        // Arrays.asList wraps the array as a fixed-size list view for listToCsv. A null array
        // returns null without the delimiter being checked.
        if (null != array) {
            result = listToCsv(Arrays.asList(array), delim, formats);
        }

        return result;
    }

    /**
     * Converts an array of string elements to a separator character (<code>delim</code>) separated string.
     *
     * @param array     the list of elements
     * @param delim     the separator character.  For example a comma (<code>,</code>) to represent a comma separated list of
     *                  values.
     * @param upperCase if true then all elements will be converted to upper case otherwise no case conversion will occur.
     * @return a separator separated string representing the list of elements. Null if <code>array</code> is null or no
     *         elements were found in <code>array</code>.
     */
    public static String arrayToCsv(final String[] array,
                                    final String delim,
                                    final boolean upperCase) {

        String result = null;

        if (null != array) {
            // Delegates to the boolean listToCsv, which picks TRIM alone or TRIM followed by the
            // upper-case format.
            result = listToCsv(Arrays.asList(array), delim, upperCase);
        }

        return result;
    }

    /**
     * Converts a list of string elements to a comma (<code>,</code>) separated string.
     *
     * @param list the list of elements
     * @return a comma separated string representing the list of elements. Null if <code>list</code> is null or no elements
     *         were found in <code>list</code>.
     */
    public static String listToCsv(final List list) {
        // Joins with a comma and trims each element.
        return listToCsv(list, DEFAULT_DELIM, new StringFormat[]{SimpleFormats.TRIM});
    }

    /**
     * Converts a list of string elements to a separator character (<code>delim</code>) separated string.
     *
     * @param list  the list of elements
     * @param delim the separator character.  For example a comma (<code>,</code>) to represent a comma separated list of
     *              values.
     * @return a separator separated string representing the list of elements. Null if <code>list</code> is null or no
     *         elements were found in <code>list</code>.
     */
    public static String listToCsv(final List list,
                                   final String delim) {
        return listToCsv(list, delim, new StringFormat[]{SimpleFormats.TRIM});
    }

    /**
     * Converts a list of string elements to a separator character (<code>delim</code>) separated string.
     *
     * @param list   the list of elements
     * @param delim  the separator character.  For example a comma (<code>,</code>) to represent a comma separated list of
     *               values.
     * @param format the format of each element in the separator separated string.
     * @return a separator separated string representing the list of elements. Null if <code>list</code> is null or no
     *         elements were found in <code>list</code>.
     */
    public static String listToCsv(final List list,
                                   final String delim,
                                   final StringFormat format) {

        if (null != format && SimpleFormats.TRIM != format) {
            return listToCsv(list, delim, new StringFormat[]{SimpleFormats.TRIM, format});
        }

        // With a null format or TRIM, only trimming is applied through the two-argument overload.
        return listToCsv(list, delim);
    }

    /**
     * Converts a list of string elements to a separator character (<code>delim</code>) separated string.
     *
     * @param list    the list of elements
     * @param delim   the separator character.  For example a comma (<code>,</code>) to represent a comma separated list of
     *                values.
     * @param formats the format of each element in the separator separated string.
     * @return a separator separated string representing the list of elements. Null if <code>list</code> is null or no
     *         elements were found in <code>list</code>.
     */
    public static String listToCsv(final List list,
                                   final String delim,
                                   final StringFormat[] formats) {

        String result = null;

        // Unlike csvToList, the delimiter is checked whenever the list is non-null, so even an
        // empty list with a null delimiter throws.
        if (null != list) {
            if (null == delim) {
                throw new IllegalArgumentException("The delimiter cannot be null");
            }

            if (delim.length() == 0) {
                throw new IllegalArgumentException("The delimiter cannot be empty");
            }

            StringBuffer csv = new StringBuffer();

            boolean first = true;

            for (Iterator iterator = list.iterator(); iterator.hasNext();) {
                String element;
                Object obj = iterator.next();

                // Elements that are not strings are written through toString, and null elements
                // are skipped before formatting, so the formats never receive a null element from
                // the list.
                if (obj instanceof String) {
                    element = (String) obj;
                } else if (null != obj) {
                    element = obj.toString();
                } else {
                    continue;
                }

                String formattedElement = element;

                if (null != formats && formats.length > 0) {
                    for (int i = 0; i < formats.length; i++) {
                        StringFormat format = formats[i];
                        formattedElement = format.format(formattedElement);
                    }
                }

                if (!isBlank(formattedElement)) {
                    // The first flag places the delimiter only between kept elements. For example,
                    // [" x ", null, "", "y"] with "," gives "x,y", with no leading, trailing or
                    // doubled separator where items were skipped.
                    if (first) {
                        first = false;
                    } else {
                        csv.append(delim);
                    }
                    csv.append(formattedElement);
                }
            }

            // If every element was null or blank, the buffer stays empty and null is returned,
            // matching the null that csvToList gives when nothing is found.
            if (csv.length() > 0) {
                result = csv.toString();
            }
        }

        return result;
    }

    /**
     * Converts a list of string elements to a separator character (<code>delim</code>) separated string.
     *
     * @param list      the list of elements
     * @param delim     the separator character.  For example a comma (<code>,</code>) to represent a comma separated list of
     *                  values.
     * @param upperCase if true then all elements will be converted to upper case otherwise no case conversion will occur.
     * @return a separator separated string representing the list of elements. Null if <code>list</code> is null or no
     *         elements were found in <code>list</code>.
     */
    public static String listToCsv(final List list,
                                   final String delim,
                                   final boolean upperCase) {

        // Upper-casing follows trimming, as in csvToList, so a list split and joined with the same
        // flag keeps the same element text.
        if (upperCase) {
            return listToCsv(list, delim, new StringFormat[]{SimpleFormats.TRIM, SimpleFormats.TO_UPPER_FORMAT});
        }

        return listToCsv(list, delim, new StringFormat[]{SimpleFormats.TRIM});
    }

    /**
     * Hidden constructor
     */
    private Csv() {
    }

    /**
     * Returns true if the String is null or contains only whitespace
     */
    private static boolean isBlank(final String value) {
        // Treats null as blank, so a format that returns null drops the element instead of failing
        // later.
        return (null == value || value.trim().length() == 0);
    }
}
