/*
 * Defines a fixed set of authentication strength constants, each flagged as multi-factor or not,
 * and converts between them and their case-insensitive string names. A static lookup map is built
 * once from the values array and serves the parsing methods valueOf, valueOfNullable, validate and
 * valuesOf. In that map the three legacy STRONG names resolve to their PASSWORD counterparts. Each
 * constant takes an ordinal from its declaration order, and readResolve uses it to swap a
 * deserialized copy for the canonical instance, so identity comparison still works after
 * serialization. The collection helpers keep input order and drop duplicates.
 */
package eu.zalsatro.digit.ecas.client.constants;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Typesafe enumeration class to represent a ECAS Strength.  The currently defined strength are:<br/>
 * {@link #BASIC} <br/>
 * {@link #STRONG} <br/>
 * {@link #PASSWORD} <br/>
 * {@link #STRONG_SMS} or {@link #PASSWORD_SMS} <br/>
 * {@link #STRONG_TOKEN} or {@link #PASSWORD_TOKEN} <br/>
 * {@link #SOCIAL_NETWORKS} <br/>
 * {@link #CLIENT_CERT} <br/>
 * {@link #STORK} <br/>
 * {@link #WINDOWS} <br/>
 * {@link #NTLM} <br/>
 * {@link #PASSWORD_SOFTWARE_TOKEN} <br/>
 * {@link #PASSWORD_MOBILE_APP} <br/>
 * {@link #MOBILE_APP} <br/>
 * {@link #PASSWORD_TOKEN_CRAM} <br/>
 * {@link #MDM_CERT} <br/>
 * The values of those constants are in sync with their corresponding ECAS values (can be case-insensitive)
 * {@link #VALUES}.
 */
public final class Strength extends AbstractConstant implements Constant, Serializable {

    /**
     * Fixed stream version identifier; changing it makes previously serialized Strength instances
     * unreadable by this class.
     */
    private static final long serialVersionUID = 6395964921630509628L;

    /**
     * Defines the <i>basic</i> level of entropy when building a ECAS Strength.
     */
    public static final Strength BASIC = new Strength("BASIC", false);

    /**
     * Defines a the <i>strong</i> level of entropy when building a ECAS Strength.
     * @see #PASSWORD
     */
    public static final Strength STRONG = new Strength("STRONG", false);

    /**
     * Defines a the <i>strong</i>, multi-factor (requires SMS token) level of entropy when building a ECAS Strength.
     */
    public static final Strength STRONG_SMS = new Strength("STRONG_SMS", true);

    /**
     * Defines a the <i>strong</i>, multi-factor (requires hardware token) level of entropy when building a ECAS Strength.
     */
    public static final Strength STRONG_TOKEN = new Strength("STRONG_TOKEN", true);

    /**
     * Defines a the <i>strong</i> (requires Client SSL Certificate) level of entropy when building an ECAS Strength.
     */
    public static final Strength CLIENT_CERT = new Strength("CLIENT_CERT", false);

    /**
     * Defines a the <i>stork</i> level of entropy when building a ECAS Strength.
     */
    public static final Strength STORK = new Strength("STORK", false);

    /**
     * Defines a the <i>windows</i> level of entropy when building a ECAS Strength.
     */
    public static final Strength WINDOWS = new Strength("WINDOWS", false);

    /**
     * Defines a the <i>ntlm</i> level of entropy when building a ECAS Strength.
     */
    public static final Strength NTLM = new Strength("NTLM", false);

    /**
     * Defines a the <i>password</i> level of entropy when building a ECAS Strength.
     */
    public static final Strength PASSWORD = new Strength("PASSWORD", false);

    /**
     * Defines a the <i>strong</i>, multi-factor (requires SMS token) level of entropy when building a ECAS Strength.
     */
    public static final Strength PASSWORD_SMS = new Strength("PASSWORD_SMS", true);

    /**
     * Defines a the <i>strong</i>, multi-factor (requires hardware token) level of entropy when building a ECAS Strength.
     */
    public static final Strength PASSWORD_TOKEN = new Strength("PASSWORD_TOKEN", true);

    /**
     * Defines a the <i>social networks</i> level of entropy when building a ECAS Strength.
     */
    public static final Strength SOCIAL_NETWORKS = new Strength("SOCIAL_NETWORKS", false);

    /**
     * Defines a the <i>strong</i>, multi-factor (requires software token) level of entropy when building a ECAS Strength.
     */
    public static final Strength PASSWORD_SOFTWARE_TOKEN = new Strength("PASSWORD_SOFTWARE_TOKEN", true);
    
    /**
     * Defines a the <i>strong</i>, multi-factor (requires mobile app) level of entropy when building a ECAS Strength.
     */
    public static final Strength PASSWORD_MOBILE_APP = new Strength("PASSWORD_MOBILE_APP", true);
    
     /**
     * Defines a the one-factor (requires mobile app) level of entropy when building a ECAS Strength.
     */
    public static final Strength MOBILE_APP = new Strength("MOBILE_APP", false);

    /**
     * Defines a the <i>strong</i>, multi-factor (requires token challenge-response) level of entropy when building a ECAS Strength.
     */
    public static final Strength PASSWORD_TOKEN_CRAM = new Strength("PASSWORD_TOKEN_CRAM", true);
    
    /**
     * Defines a the one-factor (requires mobile device certificate) level of entropy when building an ECAS Strength.
     */
    public static final Strength MDM_CERT = new Strength("MDM_CERT", false);

    /**
	 * Default values for MFA
	 */
	public final static List DEFAULT_STRENGTHS = Collections.unmodifiableList(new ArrayList() {
		{
			// Runs in the anonymous ArrayList's instance initializer. The four constants are
			// declared above, so they already exist and no null enters the list. Because of the
			// unmodifiable wrapper, any later add or remove throws UnsupportedOperationException.
			add(Strength.PASSWORD);
			add(Strength.PASSWORD_SMS);
			add(Strength.PASSWORD_TOKEN);
			add(Strength.CLIENT_CERT);
		}
	});

    /**
     * Simple ctor to create a new Strength.
     *
     * @param name        != null, not empty.
     * @param multifactor true if the new strength is a multi-factor one.
     */
    private Strength(final String name, boolean multifactor) {
        // The ordinal field initializer runs right after this super call and before the
        // multifactor assignment, taking the next number from nextOrdinal. On the first call
        // nextOrdinal still holds its default 0, because its own initializer comes later in the
        // class text and runs only after all constants exist. BASIC therefore gets 0 and MDM_CERT
        // gets 16.
        super(name);
        // Only the seven constants passed true report isMultiFactor as true: STRONG_SMS,
        // STRONG_TOKEN, PASSWORD_SMS, PASSWORD_TOKEN, PASSWORD_SOFTWARE_TOKEN, PASSWORD_MOBILE_APP
        // and PASSWORD_TOKEN_CRAM.
        this.multifactor = multifactor;
    }

    /* --------------------------------------------------------------------------------------------- *
     * From here to the end of this file the code is dedicated to making the strength "safe".        *
     * --------------------------------------------------------------------------------------------- */

    /**
     * The ordinal of this strength.
     */
    private final int ordinal = nextOrdinal++;

    /**
     * The number of enum constants in this class.
     */
    private static int nextOrdinal = 0;

    /* Construct the array of values. */
    private static final Strength[] VALUES =
            {
                    BASIC, STRONG, STRONG_SMS, STRONG_TOKEN, CLIENT_CERT, STORK, WINDOWS, NTLM,
                    PASSWORD, PASSWORD_SMS, PASSWORD_TOKEN, SOCIAL_NETWORKS, PASSWORD_SOFTWARE_TOKEN, PASSWORD_MOBILE_APP, MOBILE_APP, PASSWORD_TOKEN_CRAM, MDM_CERT
            };

    /* Construct a mapping of instances keyed by their String values. */
    private static final Map FROM_STRING;

    static {
        // set up the hashmap
        final Map values = new HashMap(VALUES.length);
        // Every constant, legacy names included, is first keyed by its toString value upper-cased
        // with Locale.ENGLISH, so lookups do not depend on the default locale's case rules.
        for (int i = 0; i < VALUES.length; i++) {
            values.put(VALUES[i].toString().toUpperCase(Locale.ENGLISH), VALUES[i]);
        }
        // the 'old' strength names are mapped to their newer equivalents
        values.put(STRONG.toString().toUpperCase(Locale.ENGLISH), PASSWORD);
        // These overwrites must run after the loop, which has just stored STRONG, STRONG_SMS and
        // STRONG_TOKEN under their own keys. Replacing those entries makes parsing a legacy name
        // yield the PASSWORD equivalent; running them before the loop would let the loop put the
        // legacy instances back.
        values.put(STRONG_SMS.toString().toUpperCase(Locale.ENGLISH), PASSWORD_SMS);
        values.put(STRONG_TOKEN.toString().toUpperCase(Locale.ENGLISH), PASSWORD_TOKEN);

        // Wrapped read-only, so the shared map cannot change after class initialization. The three
        // legacy instances stay reachable as fields but are never returned by a string lookup.
        FROM_STRING = Collections.unmodifiableMap(values);
    }

    /**
     * Lists the constants offered to callers and leaves out the three legacy STRONG names. Its
     * order differs from VALUES, and it plays no part in ordinal lookups.
     */
    private static final Strength[] NEW_VALUES = new Strength[] {BASIC, PASSWORD, PASSWORD_SMS, PASSWORD_TOKEN, CLIENT_CERT,
            STORK, WINDOWS, NTLM, SOCIAL_NETWORKS, PASSWORD_SOFTWARE_TOKEN, PASSWORD_MOBILE_APP, MOBILE_APP, PASSWORD_TOKEN_CRAM, MDM_CERT };
    
    /**
     * Returns an array of Strengths representing all the available strengths, without the old names.
     * @return an array of Strengths representing all the available strengths.
     */
	public static Strength[] getAvailableStrengths() {
		// Returns a copy, so a caller writing into the array cannot alter what later callers
		// receive.
		return NEW_VALUES.clone();
	}
    
    /**
     * Transient, so it is not written to the stream. readResolve swaps a deserialized copy for its
     * canonical instance, which carries the correct flag.
     */
    private final transient boolean multifactor;

    /**
     * Ensure that the deserialization preserves the Singleton property of the Strengths.
     *
     * @return a restored constant.
     * @throws ObjectStreamException in case of a error.
     */
    Object readResolve() throws ObjectStreamException {
        // VALUES lists the constants in their declaration order, so a restored ordinal such as 9
        // maps back to PASSWORD_SMS. A new constant must take matching positions in both places,
        // or deserialization returns the wrong instance.
        return VALUES[ordinal];
    }


    /**
     * Returns a Constant object representation of the specifed String.
     *
     * @param strengthString a String object to convert to a Constant.
     * @return the Constant this String represents
     * @throws IllegalArgumentException if this is no Constant that matches this string.
     */
    public static Strength valueOf(final String strengthString) throws IllegalArgumentException {
        // Surrounding whitespace and case are ignored: " strong_sms " is trimmed and upper-cased
        // to the key built from STRONG_SMS, which maps to PASSWORD_SMS. A null argument fails on
        // trim with NullPointerException instead of the IllegalArgumentException below.
        final Strength result = (Strength) FROM_STRING.get(strengthString.trim().toUpperCase(Locale.ENGLISH));
        if (null == result) {
            // The message echoes the raw input and lists every accepted key, legacy STRONG names
            // included.
            throw
                    new IllegalArgumentException(
                            new StringBuffer()
                                    .append("\"")
                                    .append(strengthString)
                                    .append("\" is not a legal Strength value -- legal values are: ")
                                    .append(FROM_STRING.keySet())
                                    .toString());
        }

        return result;
    }

    /**
     * Returns a Constant object representation of the specifed String or null if parameter is null
     * or matches no Constant.
     *
     * @param strengthString a String object to convert to a Constant.
     * @return the Constant this String represents, or null.
     */
    public static Strength valueOfNullable(final String strengthString) {
        // Unlike valueOf, a null input returns null instead of failing on trim.
        if (null == strengthString) {
            return null;            
        }
        // Uses the same normalization and alias map as valueOf, so legacy names resolve to their
        // PASSWORD variants here too.
        final Strength result = (Strength) FROM_STRING.get(strengthString.trim().toUpperCase(Locale.ENGLISH));
        // An unknown name also gives null, so callers cannot tell a missing value from an invalid
        // one.
        if (null == result) {
           return null;
        }

        return result;
    }


    /**
     * Validation method for a collection of Strength <code>String</code>s. Each string is converted to its Strength
     * equivalent, and an <code>IllegalArgumentException</code> is thrown if this cannot be done. The returned
     * <code>List</code> contains the Strength names in the same order as the original <code>Collection</code>.
     * Duplicate values will not be added, although this doesn't trigger any exception or error.
     *
     * @param strengths a Collection of <code>String</code>s to validate.
     * @return a List of Strength names from the Collection.
     * @throws IllegalArgumentException if any of the elements in the Collection is not a valid Strength value.
     */
    public static List validate(final Collection strengths) throws IllegalArgumentException {
        // Null and empty input both return the shared immutable empty list, so callers must not
        // add to the result.
        if (strengths == null || strengths.isEmpty()) {
            return Collections.EMPTY_LIST;
        }

        // The input size is an upper bound, since entries are only ever dropped, never added.
        final List results = new ArrayList(strengths.size());
        // Holds resolved Strength instances rather than input text, so two spellings of one
        // constant count as duplicates.
        final Set duplicateCheck = new HashSet(strengths.size());

        for (final Iterator iterator = strengths.iterator(); iterator.hasNext();) {
            // Each element must be a String; any other type throws ClassCastException here.
            final String text = (String) iterator.next();
            // An unknown name aborts the whole call with IllegalArgumentException, so no partial
            // list is returned.
            final Strength strength = Strength.valueOf(text);
            // Set.add returns false for a repeat, so only the first occurrence keeps its place.
            // For example, ["strong", "basic", "Password"] gives the names of PASSWORD and BASIC,
            // in that order.
            if (duplicateCheck.add(strength)) {
                // Stores the resolved constant's name, so a legacy input is reported under its
                // PASSWORD name.
                results.add(strength.getName());
            }
        }
        return Collections.unmodifiableList(results);
    }

    /**
     * Returns a List of Strength objects the elements in the parameter which
     * must be able to be converted to Strength objects.
     *
     * @param strengths a Collection of <code>String</code>s to validate.
     * @return a List of Strength objects from the Collection.
     * @throws IllegalArgumentException if any of the elements in the Collection is not a valid Strength value.
     */
    public static List valuesOf(final Collection strengths) throws IllegalArgumentException {
        // Follows the same flow as validate but returns the Strength instances themselves instead
        // of their names.
        if (strengths == null || strengths.isEmpty()) {
            return Collections.EMPTY_LIST;
        }

        final List results = new ArrayList(strengths.size());
        final Set duplicateCheck = new HashSet(strengths.size());

        for (final Iterator i = strengths.iterator(); i.hasNext();) {
            final String text = (String) i.next();
            // Legacy names resolve here, so the result never contains STRONG, STRONG_SMS or
            // STRONG_TOKEN.
            final Strength strength = Strength.valueOf(text);
            // A second spelling of a strength already seen is skipped, keeping first-seen order.
            if (duplicateCheck.add(strength)) {
                results.add(strength);
            }

        }

        return Collections.unmodifiableList(results);
    }

    /**
     * Returns a List of Strength name strings for each of the elements in the
     * parameter which are (presumably) Strength objects.
     *
     * @param strengths a Collection of (presumably) Strength objects.
     * @return a List of Strength names from the Collection.
     */
    public static List toStrings(final Collection strengths) {
        // No parsing happens here: the elements are expected to be Strength instances already.
        if (strengths == null || strengths.isEmpty()) {
            return Collections.EMPTY_LIST;
        }

        final List results = new ArrayList(strengths.size());
        final Set duplicateCheck = new HashSet(strengths.size());

        for (final Iterator i = strengths.iterator(); i.hasNext();) {
            // Any non-Strength element, a String included, throws ClassCastException. A null
            // element passes the cast and the set, then fails on getName.
            final Strength strength = (Strength) i.next();
            // Unlike the parsing methods, legacy instances passed in directly are kept as they
            // are, so STRONG and PASSWORD here yield two different names.
            if (duplicateCheck.add(strength)) {
                results.add(strength.getName());
            }
        }

        return Collections.unmodifiableList(results);
    }
    
    /**
     * Returns the flag fixed at construction; PASSWORD_SMS gives true, while PASSWORD and
     * MOBILE_APP give false.
     */
    public boolean isMultiFactor(){
        return this.multifactor;
    }
}
