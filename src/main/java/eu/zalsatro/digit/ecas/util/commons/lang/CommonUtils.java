/*
 * Argument checks that throw IllegalArgumentException, plus emptiness and blankness tests for
 * strings and arrays that accept null. The checks test null first, then size, then content, so
 * each failure reports the earliest problem; the array and collection checks return their argument
 * so a caller can validate and assign in one expression. Messages differ by overload:
 * checkNotNull, the String blank check and checkSingleValuedList quote the name, while the
 * primitive array checks do not. The is* predicates never throw and treat null as empty.
 */
package eu.zalsatro.digit.ecas.util.commons.lang;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Misc utils.
 *
 */
public final class CommonUtils {


    /**
     * Unlike checkNotNull, the message is used exactly as given, not built from a name.
     */
    public static void assertNotNull( Object object, String message ) {
        if ( object == null ) {
            throw new IllegalArgumentException( message );
        }
    }

    /**
     * Throws the caller's message when cond is false; assertFalse mirrors it, so assertTrue(x, m)
     * and assertFalse(!x, m) behave the same.
     */
    public static void assertTrue( boolean cond, String message ) {
        if ( !cond ) {
            throw new IllegalArgumentException( message );
        }
    }

    public static void assertFalse( boolean cond, String message ) {
        if ( cond ) {
            throw new IllegalArgumentException( message );
        }
    }

    /**
     * Checks the given string is not <code>null</code>, empty or blank (white-space).
     * @param reference the reference to check
     * @param referenceName the reference name, to be used if the check fails
     * @throws IllegalArgumentException if the reference is <code>null</code>, empty or blank
     */
    public static void checkNotBlank( String reference, String referenceName )
        throws IllegalArgumentException
    {
        if ( isBlank( reference ) ) {
            // Null, empty and blank strings all get this one message, because isBlank does not
            // tell them apart; a referenceName of user gives "user" cannot be null, empty or
            // blank, with the quotes.
            throw new IllegalArgumentException( "\"" + referenceName + "\" cannot be null, empty or blank" );
        }
    }

    /**
     * Checks the given char array is not <code>blank</code>. A blank array could be:
     * <ul>
     *     <li><code>null</code></li>
     *     <li>empty</li>
     *     <li>filled with white-spaces only</li>
     * </ul>
     * Note this algorithm is usually faster for empty than for non-empty arrays.
     * @param reference the char array to check
     * @param referenceName the reference name, to be used if the check fails
     * @return the given reference
     * @throws IllegalArgumentException if the reference is blank
     */
    @SuppressWarnings( { "ManualArrayToCollectionCopy" } )
    public static char[] checkNotBlank( char[] reference, String referenceName )
        throws IllegalArgumentException
    {
        // The null and empty checks run first, so those cases get the unquoted cannot be null or
        // cannot be empty message instead of the blank one, and the loop below always has at least
        // one char.
        checkNotEmpty( reference, referenceName );
        // Returns at the first non-whitespace char, so a non-blank array usually exits early while
        // an all-whitespace one is scanned in full. Character.isWhitespace is not the rule
        // String.trim applies in isBlank: a NUL char is trimmed as blank in a String but counts as
        // non-blank here.
        for ( int i = 0, l = reference.length; i < l; i++ ) {
            if ( !Character.isWhitespace( reference[i] ) ) {
                return reference;
            }
        }
        // Reached only when every char is whitespace, for example an array holding a space and a
        // tab.
        throw new IllegalArgumentException( referenceName + " cannot be blank" );
    }


    /**
     * Checks the given char array is not <code>null</code> or empty and raises an IllegalArgumentException if it is.
     * @param reference the char array to check
     * @param referenceName the reference name, to be used if the check fails
     * @return the given reference
     * @throws IllegalArgumentException if the reference is <code>null</code> or empty
     */
    public static char[] checkNotEmpty( char[] reference, String referenceName )
        throws IllegalArgumentException
    {
        // The char, byte and int overloads repeat the same body because arrays of different
        // primitive types share no common parameter type except Object.
        if ( null == reference ) {
            throw new IllegalArgumentException( referenceName + " cannot be null" );
        }
        if ( reference.length == 0 ) {
           throw new IllegalArgumentException( referenceName + " cannot be empty" );
        }
        return reference;
    }

    /**
     * Checks the given byte array is not <code>null</code> or empty and raises an IllegalArgumentException if it is.
     * @param reference the byte array to check
     * @param referenceName the reference name, to be used if the check fails
     * @return the given reference
     * @throws IllegalArgumentException if the reference is <code>null</code> or empty
     */
    public static byte[] checkNotEmpty( byte[] reference, String referenceName )
        throws IllegalArgumentException
    {
        // Same rules and the same unquoted messages as the char[] overload.
        if ( null == reference ) {
            throw new IllegalArgumentException( referenceName + " cannot be null" );
        }
        if ( reference.length == 0 ) {
           throw new IllegalArgumentException( referenceName + " cannot be empty" );
        }
        return reference;
    }

    /**
     * Checks the given integer array is not <code>null</code> or empty and raises an IllegalArgumentException if it is.
     * @param reference the integer array to check
     * @param referenceName the reference name, to be used if the check fails
     * @return the given reference
     * @throws IllegalArgumentException if the reference is <code>null</code> or empty
     */
    public static int[] checkNotEmpty( int[] reference, String referenceName )
        throws IllegalArgumentException
    {
        if ( null == reference ) {
            throw new IllegalArgumentException( referenceName + " cannot be null" );
        }
        if ( reference.length == 0 ) {
           throw new IllegalArgumentException( referenceName + " cannot be empty" );
        }
        return reference;
    }


    /**
     * Checks the given array is not <code>null</code> or empty and raises an IllegalArgumentException if it is.
     * @param reference the array to check
     * @param referenceName the reference name, to be used if the check fails
     * @return the given reference
     * @throws IllegalArgumentException if the reference is <code>null</code> or empty
     */
    public static Object[] checkNotEmpty( Object[] reference, String referenceName )
        throws IllegalArgumentException
    {
        // Null goes through checkNotNull, so that message quotes the name while the empty message
        // below does not: a name of ids gives "ids" cannot be null but ids cannot be empty.
        checkNotNull( reference, referenceName );
        if ( reference.length == 0 ) {
           throw new IllegalArgumentException( referenceName + " cannot be empty" );
        }
        return reference;
    }

    /**
     * Checks the given collection is not <code>null</code> or empty and raises an IllegalArgumentException if it is.
     * @param reference the collection to check
     * @param referenceName the reference name, to be used if the check fails
     * @return the given reference
     * @throws IllegalArgumentException if the reference is <code>null</code> or empty
     */
    public static Collection checkNotEmpty( Collection reference, String referenceName )
        throws IllegalArgumentException
    {
        // Only the size is checked; the elements themselves may be null.
        checkNotNull( reference, referenceName );
        if ( reference.isEmpty() ) {
           throw new IllegalArgumentException( referenceName + " cannot be empty" );
        }
        return reference;
    }

    /**
     * Checks the given map is not <code>null</code> or empty and raises an IllegalArgumentException if it is.
     * @param reference the map to check
     * @param referenceName the reference name, to be used if the check fails
     * @return the given reference
     * @throws IllegalArgumentException if the reference is <code>null</code> or empty
     */
    public static Map checkNotEmpty( Map reference, String referenceName )
        throws IllegalArgumentException
    {
        // Only the entry count is checked; null keys or values are not rejected.
        checkNotNull( reference, referenceName );
        if ( reference.isEmpty() ) {
           throw new IllegalArgumentException( referenceName + " cannot be empty" );
        }
        return reference;
    }

    /**
     * Checks the given object is not <code>null</code> and raises an IllegalArgumentException if it is.
     * @param reference the object to check
     * @param referenceName the reference name, to be used if the check fails
     * @throws IllegalArgumentException if the reference is <code>null</code>
     */
    public static void checkNotNull( Object reference, String referenceName )
        throws IllegalArgumentException
    {
        // Every overload that delegates here shares this quoted-name message.
        if ( null == reference ) {
           throw new IllegalArgumentException( "\"" + referenceName + "\" cannot be null" );
        }
    }

    /**
     * Checks that the referenced list not null... it is not empty (the list must have one item), and returns this
     * single value after checking that is not blank.
     * @param referenceList the list to verify it has one single value, which is not blank
     * @param referenceName the reference name, to be used if the check fails
     * @throws IllegalArgumentException in case the list is empty, has more than one value or the single value is blank.
     * @return The single value in the referenced list
     */
    public static String checkSingleValuedList( List referenceList, String referenceName ) {
        // The checks run in the order null, empty, size, content, so a two-item list fails on size
        // even when both items are blank.
        checkNotNull( referenceList, referenceName );
        if ( referenceList.isEmpty() ) {
            throw new IllegalArgumentException( "\"" + referenceName + "\" cannot be empty" );
        }
        if ( referenceList.size() > 1 ) {
            throw new IllegalArgumentException( "\"" + referenceName + "\" can only have one value" );
        }
        // The sole element is cast to String, so an item of another type fails with
        // ClassCastException rather than IllegalArgumentException; a null item passes the cast and
        // is then rejected as blank.
        final String reference = (String)referenceList.get( 0 );
        checkNotBlank( reference, referenceName );
        return reference;
    }

    /**
     * Checks if a String is whitespace, empty ("") or null.
     * @param string The String to check. May be null.
     * @return True if the String is null, empty or white-space.
     */
    public static boolean isBlank( String string ) {
        // isEmpty short-circuits first, so trim is never called on null; trim strips every char up
        // to and including the space, so a string of spaces and tabs counts as blank.
        return isEmpty( string ) || string.trim().length() == 0;
    }

    /**
     * Checks if a String is empty ("") or null.
     * @param string The String to check. May be null.
     * @return True if the String is null or empty.
     */
    public static boolean isEmpty( String string ) {
        // length() counts chars, so a single space is not empty even though it is blank.
        return string == null || string.length() == 0;
    }

    /**
     * Checks if an array is empty or null.
     * @param array The array to check. May be null.
     * @return True if the array is null or empty.
     */
    public static boolean isEmpty( char[] array ) {
        // Unlike checkNotEmpty this never throws; null and a zero-length array both give true.
        return array == null || array.length == 0;
    }

    /**
     * Checks if an array is empty or null.
     * @param array The array to check. May be null.
     * @return True if the array is null or empty.
     */
    public static boolean isEmpty( byte[] array ) {
        return array == null || array.length == 0;
    }

    /**
     * Checks if a String is the opposite of {@link #isBlank(String)}.
     * @param string The String to check. May be null.
     * @return True if the String contains non-blank characters.
     */
    public static boolean isNotBlank( String string ) {
        // Negates isBlank, so null gives false, and so does a string of only spaces.
        return !isBlank( string );
    }

    /**
     * Checks if a String is the opposite of {@link #isEmpty(String)}.
     * @param string The String to check. May be null.
     * @return True if the String is neither null nor empty.
     */
    public static boolean isNotEmpty( String string ) {
        // Negates isEmpty, so a single space gives true here while isNotBlank gives false.
        return !isEmpty( string );
    }

    /**
     * Checks if an array is the opposite of {@link #isEmpty(char[])}.
     * @param array The array to check. May be null.
     * @return True if the array is not empty. Always <code>false</code> if given parameter is <code>null</code>.
     */
    public static boolean isNotEmpty( char[] array ) {
        return !isEmpty( array );
    }

    /**
     * Checks if an array is the opposite of {@link #isEmpty(byte[])}.
     * @param array The array to check. May be null.
     * @return True if the array is not empty. Always <code>false</code> if given parameter is <code>null</code>.
     */
    public static boolean isNotEmpty( byte[] array ) {
        return !isEmpty( array );
    }


    // Non-instantiable
    private CommonUtils() {}


}
