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
 * Enumeration of ECAS levels of strength of credential.
 */
public final class Strength extends AbstractConstant
		implements Constant, Serializable {

	/**
	 * Serial identifier.
	 */
	private static final long serialVersionUID = 6395964921630509628L;

	/**
	 * Strength indicating basic credentials are acceptable to sign-in.
	 */
	public static final Strength BASIC = new Strength("BASIC", false);

	/**
	 * Legacy name, parsed as {@link #PASSWORD}.
	 */
	public static final Strength STRONG = new Strength("STRONG", false);

	/**
	 * Legacy name, parsed as {@link #PASSWORD_SMS}.
	 */
	public static final Strength STRONG_SMS = new Strength("STRONG_SMS", true);

	/**
	 * Legacy name, parsed as {@link #PASSWORD_TOKEN}.
	 */
	public static final Strength STRONG_TOKEN = new Strength("STRONG_TOKEN", true);

	/**
	 * The client certificate.
	 */
	public static final Strength CLIENT_CERT = new Strength("CLIENT_CERT", false);

	/**
	 * Legacy name, parsed as {@link #EIDAS}.
	 */
	public static final Strength STORK = new Strength("STORK", false);

	/**
	 * Windows challenge/ response negotiation.
	 */
	public static final Strength WINDOWS = new Strength("WINDOWS", false);

	public static final Strength NTLM = new Strength("NTLM", false);

	/**
	 * Password (shortly called password).
	 */
	public static final Strength PASSWORD = new Strength("PASSWORD", false);

	/**
	 * Password + SMS (shortly called SMS).
	 */
	public static final Strength PASSWORD_SMS = new Strength("PASSWORD_SMS", true);

	/**
	 * Password + token (shortly called token).
	 */
	public static final Strength PASSWORD_TOKEN = new Strength("PASSWORD_TOKEN", true);
	
	public static final Strength SOCIAL_NETWORKS = new Strength("SOCIAL_NETWORKS", false);

	public static final Strength PASSWORD_SOFTWARE_TOKEN =
		new Strength("PASSWORD_SOFTWARE_TOKEN", true);
	
	public static final Strength PASSWORD_MOBILE_APP = new Strength("PASSWORD_MOBILE_APP", true);
	
	public static final Strength MOBILE_APP = new Strength("MOBILE_APP", false);
		
	/**
	 * User name + password + OTP generated from HMAC.
	 */
	public static final Strength PASSWORD_TOKEN_CRAM =
		new Strength("PASSWORD_TOKEN_CRAM", true);
	
	/**
	 * username+password+WebAuthn.
	 */
	public static final Strength PASSWORD_WEBAUTHN= new Strength("PASSWORD_WEBAUTHN", true);

	/**
	 * The federation strength.
	 */
	public static final Strength FEDERATION = new Strength("FEDERATION", false);

	/**
	 * The eIDAS strength; the legacy {@link #STORK} name is parsed as this value.
	 */
	public static final Strength EIDAS = new Strength("EIDAS", false);

	/**
	 * New constants belong after this one and at the end of VALUES, since inserting earlier shifts
	 * every later ordinal and makes previously serialized instances resolve to the wrong strength.
	 */
	public static final Strength MDM_CERT = new Strength("MDM_CERT", false);

	/**
	 * Declared after all constants, so every added element is already built; placed above them it
	 * would collect nulls. The list is read-only, and BASIC and the legacy names are not in it.
	 */
	public static final List DEFAULT_STRENGTHS = Collections.unmodifiableList(new ArrayList() {
		{
			add(Strength.PASSWORD);
			add(Strength.PASSWORD_SMS);
			add(Strength.PASSWORD_TOKEN);
			add(Strength.PASSWORD_SOFTWARE_TOKEN);
			add(Strength.PASSWORD_MOBILE_APP);
			add(Strength.MOBILE_APP);
			add(Strength.PASSWORD_TOKEN_CRAM);
			add(Strength.PASSWORD_WEBAUTHN);
			add(Strength.CLIENT_CERT);
		}
	});

	/**
	 * Whether the strength is multi factor.
	 */
	private final transient boolean multifactor;

	/**
	 * Constructor.
	 *
	 * @param name the strength name.
	 * @param multifactor whether the strength is multi factor.
	 */
	private Strength(final String name, final boolean multifactor) {
		super(name);
		this.multifactor = multifactor;
	}

	/**
	 * The next ordinal value.
	 */
	private static int nextOrdinal = 0;

	/**
	 * The assigned ordinal number.
	 */
	private final int ordinal = nextOrdinal++;

	/**
	 * All strengths, indexed by ordinal.
	 */
	private static final Strength[] VALUES = {
		Strength.BASIC,
		Strength.STRONG,
		Strength.STRONG_SMS,
		Strength.STRONG_TOKEN,
		Strength.CLIENT_CERT,
		Strength.STORK,
		Strength.WINDOWS,
		Strength.NTLM,
		Strength.PASSWORD,
		Strength.PASSWORD_SMS,
		Strength.PASSWORD_TOKEN,
		Strength.SOCIAL_NETWORKS,
		Strength.PASSWORD_SOFTWARE_TOKEN,
		Strength.PASSWORD_MOBILE_APP,
		Strength.MOBILE_APP,
		Strength.PASSWORD_TOKEN_CRAM,
		Strength.PASSWORD_WEBAUTHN,
		Strength.FEDERATION,
		Strength.EIDAS,
		Strength.MDM_CERT  
	};

	/**
	 * The map of strings to strengths.
	 */
	private static final Map FROM_STRING;

	/**
	 * The list of available strengths, without the legacy names.
	 */
	private static final Strength[] NEW_VALUES;

	/* Legacy names are mapped onto their replacement strengths.
	 */
	static {
		// Keys are uppercased with Locale.ENGLISH, the same way valueOf normalises its input, so
		// lookups do not depend on the default locale.
		Map values = new HashMap(VALUES.length);
		for (int i=0; i<VALUES.length; i++) {
			values.put(VALUES[i].toString().toUpperCase(Locale.ENGLISH), VALUES[i]);
		}

		// These puts must follow the loop so they overwrite the self-mappings of the legacy names;
		// valueOf("strong") then yields PASSWORD, never STRONG.
		values.put(STRONG.toString().toUpperCase(Locale.ENGLISH), PASSWORD);
		values.put(STRONG_SMS.toString().toUpperCase(Locale.ENGLISH), PASSWORD_SMS);
		values.put(STRONG_TOKEN.toString().toUpperCase(Locale.ENGLISH), PASSWORD_TOKEN);
		values.put(STORK.toString().toUpperCase(Locale.ENGLISH), EIDAS);
		FROM_STRING = Collections.unmodifiableMap(values);

		// Leaves out STRONG, STRONG_SMS, STRONG_TOKEN and STORK, which parsing never returns.
		NEW_VALUES = new Strength[] {
				BASIC,
				PASSWORD,
				PASSWORD_SMS,
				PASSWORD_TOKEN,
				CLIENT_CERT,
				WINDOWS,
				NTLM,
				SOCIAL_NETWORKS,
				PASSWORD_SOFTWARE_TOKEN,
				PASSWORD_MOBILE_APP,
				MOBILE_APP,
				PASSWORD_TOKEN_CRAM,
				PASSWORD_WEBAUTHN,
				FEDERATION,
				EIDAS,
				MDM_CERT
		};
	}

	/**
	 * Each instance's ordinal comes from nextOrdinal++ as the constants are built in declaration
	 * order, BASIC being 0 and MDM_CERT 19, so VALUES must list them in exactly that order. The "=
	 * 0" initializer of nextOrdinal runs only after all constants exist, so it does not disturb
	 * their ordinals.
	 */
	Object readResolve() throws ObjectStreamException {
        // Returning the shared instance keeps == comparisons working after deserialization and
        // restores multifactor, which is transient and would otherwise read false.
        return VALUES[ordinal];    // Canonicalize
    }

    /**
	 * Returns the <code>Strength</code> object from its <code>String</code>
	 * representation. The standard Java enum semantics require <code>valueOf</code>
	 * to use the object's "name", which in this case would be the uppercase,
	 * underscored <code>String</code>.  For example:
	 * <p>
	 * <code>Strength.valueOf("BASIC")</code>
	 * </p><p>
	 * However, for convenience, <code>valueOf</code> can also parse the
	 * values obtained through <code>toString</code>, such as: "NTLM"
	 * and "STRONG_SMS".  See the available constants for more information on these.
	 * </p><p>
	 * Note that these values are considered case-insensitive.
	 *
	 * @param strength the <code>String</code> representing an <code>Strength</code>
	 * value.
	 * @return the <code>Strength</code> instance represented by <code>strength</code>.
	 * @throws IllegalArgumentException if the <code>String</code> does not represent
	 * a valid <code>Strength</code> value.
	 */
	public static Strength valueOf(final String strength) throws IllegalArgumentException {
		// Surrounding blanks and case are ignored, so " password_sms " finds PASSWORD_SMS; a null
		// argument throws NullPointerException here, not IllegalArgumentException.
		final Strength result = (Strength) FROM_STRING.get(strength.trim().toUpperCase(Locale.ENGLISH));
		if (null != result) {
			return result;
		}

		// The listed keys include the legacy names and come in no fixed order.
		throw new IllegalArgumentException(new StringBuffer()
			.append("\"")
			.append(strength)
			.append("\" is not a legal Strength value -- legal values are: ")
			.append(FROM_STRING.keySet())
			.toString());
	}

	/**
	 * Returns the <code>Strength</code> object from its <code>String</code>
	 * representations. This method will never throw an exception and returns <code>null</code> if
	 * the {@link String} is <code>null</code> or is not a valid strength.
	 *
	 * @param strength the <code>String</code> representing an <code>Strength</code>
	 * value; can be <code>null</code> or blank
	 * @return the <code>Strength</code> instance represented by <code>strength</code>;
	 * may be null
	 */
	public static Strength valueOfNullable(final String strength) {
		// Unlike valueOf, null and unknown names give null instead of an exception.
		if (null == strength) {
			return null;
		}

		final Strength result = (Strength) FROM_STRING.get(strength.trim().toUpperCase(Locale.ENGLISH));
		if (null != result) {
			return result;
		}

		return null;
	}

	/**
	 * Validates and returns the {@link Collection} of Strength String representations.
	 * Invalid entries in strengths will cause an error.
	 *
	 * @param strengths the {@link Collection} of <code>Strength</code> string values.
	 * @return the Strength string values for the given collection.  An empty collection
	 * will be returned rather than null.
	 * @throws IllegalArgumentException if any value in the collection does not represent
	 * a valid <code>Strength</code> value.
	 */
	public static List validate(final Collection strengths) throws IllegalArgumentException {
		// Null and empty input both give the shared immutable empty list.
		if (null == strengths || strengths.isEmpty()) {
			return Collections.EMPTY_LIST;
		}

		final List results = new ArrayList(strengths.size());
		final Set duplicateCheck = new HashSet(strengths.size());
		final Iterator i = strengths.iterator();
		while (i.hasNext()) {
			// Will throw IllegalArgumentException if invalid
			String next = (String) i.next();
			Strength strength = Strength.valueOf(next);

			// Duplicates are judged after parsing, so legacy and current spellings collapse:
			// ["strong", "PASSWORD", "basic"] gives two names, PASSWORD's then BASIC's, in
			// first-seen order.
			if (duplicateCheck.add(strength)) {
				results.add(strength.getName());
			}
		}

		return Collections.unmodifiableList(results);
	}

	/**
	 * Returns the {@link Strength}s for the given {@link Collection} of
	 * Strength String representations.
	 * Invalid entries in strengths will cause an error.
	 *
	 * @param strengthsStrings the {@link Collection} of <code>Strength</code> string values.
	 * @return the Strength values for the given collection.  An empty collection
	 * will be returned rather than null.
	 * @throws IllegalArgumentException if any value in the collection does not represent
	 * a valid <code>Strength</code> value.
	 */
	public static List valuesOf(
			final Collection strengthsStrings)
		throws IllegalArgumentException {
		if (null == strengthsStrings || strengthsStrings.isEmpty()) {
			return Collections.EMPTY_LIST;
		}

		final List results = new ArrayList(strengthsStrings.size());
		final Set duplicateCheck = new HashSet(strengthsStrings.size());
		final Iterator i = strengthsStrings.iterator();
		while (i.hasNext()) {
			// Will throw IllegalArgumentException if invalid
			String next = (String) i.next();
			// Same parsing and duplicate rules as validate, but the Strength objects themselves
			// are kept.
			Strength strength = Strength.valueOf(next);

			if (duplicateCheck.add(strength)) {
				results.add(strength);
			}
		}

		return Collections.unmodifiableList(results);
	}

	/**
	 * Converts the {@link Collection} of {@link Strength}s to a {@link List} of strings.
	 *
	 * @param strengths the {@link Collection} of {@link Strength}s.
	 * @return the Strength strings for the given collection.  An empty collection
	 * will be returned rather than null.
	 */
	public static List toStrings(final Collection strengths) {
		if (null == strengths || strengths.isEmpty()) {
			return Collections.EMPTY_LIST;
		}

		final List results = new ArrayList(strengths.size());
		final Set duplicateCheck = new HashSet(strengths.size());
		final Iterator i = strengths.iterator();
		while (i.hasNext()) {
			// Elements must be Strength instances; a null element is accepted by the set and then
			// fails on getName with NullPointerException.
			final Strength next = (Strength) i.next();

			if (duplicateCheck.add(next)) {
				results.add((next).getName());
			}
		}

		return Collections.unmodifiableList(results);
	}

	/**
	 * Returns the available strengths, without the legacy names.
	 *
	 * @return the supported strengths, without the legacy names.
	 */
	public static Strength[] getAvailableStrengths() {
		// A copy, so callers cannot alter the array seen by later calls.
		return NEW_VALUES.clone();
	}

	/**
	 * @return true for multi-factor strength
	 */
	public boolean isMultiFactor() {
	    return multifactor;
	}
}
