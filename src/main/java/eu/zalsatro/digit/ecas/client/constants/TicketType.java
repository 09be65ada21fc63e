/*
 * Defines the ticket type constants and parses a type name into one of them, registering only the
 * supported types for lookup. fromString is backed by a static map built from VALUES and filtered
 * by each constant's supported flag. readResolve maps a deserialized copy back to its canonical
 * instance through its declaration-order ordinal.
 */
package eu.zalsatro.digit.ecas.client.constants;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Typesafe enumeration class to represent a ECAS Ticket.  The currently defined ticket types are:<br/>
 * {@link #SERVICE_TICKET} <br/>
 * {@link #PROXY_TICKET} <br/>
 * {@link #DESKTOP_PROXY_TICKET} <br/>
 */
public final class TicketType extends AbstractConstant implements Constant, Serializable {
    private static final long serialVersionUID = 293864304556387709L;
	/**
	 * Ordinals follow declaration order and match VALUES: SERVICE_TICKET 0, PROXY_TICKET 1,
	 * DESKTOP_PROXY_TICKET 2 and UNSUPPORTED_TICKET 3.
	 */
	public static final TicketType SERVICE_TICKET = new TicketType("SERVICE", true);
	public static final TicketType PROXY_TICKET = new TicketType("PROXY", true);
	public static final TicketType DESKTOP_PROXY_TICKET = new TicketType("DESKTOP", true);
	/**
	 * Built with supported false, so it exists as a value but fromString never returns it.
	 */
	public static final TicketType UNSUPPORTED_TICKET = new TicketType(
			"UNSUPPORTED", false);
	
	/**
	 * Transient, but it is only read in the static block on the canonical instances, never on a
	 * deserialized copy.
	 */
	private final transient boolean supported;
	
	/**
	 * Creates a new ticket type.
	 *
	 * @param name != null, not empty.
	 * @param supported true if this ticket type can be looked up by name.
	 */
	private TicketType(final String name, final boolean supported) {
		super(name);
		this.supported = supported;
	}
	
    /* --------------------------------------------------------------------------------------------- *
	 * From here to the end of this file the code is dedicated to making the constant "safe".        *
	 * --------------------------------------------------------------------------------------------- */

	/** The ordinal of this constant. */
	private final int ordinal = nextOrdinal++;

	/** The number of enum constants in this class. */
	private static int nextOrdinal = 0;
	
	/** Construct the array of values. */
	private static final TicketType[] VALUES = { SERVICE_TICKET,
			PROXY_TICKET, DESKTOP_PROXY_TICKET,UNSUPPORTED_TICKET };
	
	/* Construct a mapping of the supported instances keyed by their String values. */
	private static final Map FROM_STRING;
	
	static {
		// set up the hashmap
		final Map values = new HashMap(VALUES.length);

		for (int i = 0; i < VALUES.length; i++) {
			// Skips UNSUPPORTED_TICKET, so the map holds three entries and its name is rejected
			// like any unknown text.
			if (VALUES[i].supported){
				values.put(VALUES[i].toString().toUpperCase(Locale.ENGLISH), VALUES[i]);
			}
		}

		FROM_STRING = Collections.unmodifiableMap(values);
	}

	/**
	 * Ensure that the deserialization preserves the Singleton property of the
	 * ticket types.
	 * 
	 * @return a restored constant.
	 * @throws ObjectStreamException
	 *             in case of a error.
	 */
	Object readResolve() throws ObjectStreamException {
		return VALUES[ordinal];
	}
	
	/**
	 * Returns a Constant object representation of the specifed String.
	 * 
	 * @param typeString
	 *            a String object to convert to a Constant.
	 * @return the Constant this String represents
	 * @throws IllegalArgumentException
	 *             if this is no Constant that matches this string.
	 */
	public static TicketType fromString(final String typeString) {
		// Trims and upper-cases with Locale.ENGLISH, so " proxy " finds the key built from
		// PROXY_TICKET. A null argument fails on trim with NullPointerException.
		final TicketType result = (TicketType) FROM_STRING
				.get(typeString.trim().toUpperCase(Locale.ENGLISH));

		if (null == result) {
			// The legal values listed in the message come from the map's keys, so the unsupported
			// type never appears among them.
			throw new IllegalArgumentException(
					new StringBuffer()
							.append("\"")
							.append(typeString)
							.append(
									"\" is not a legal TicketType value -- legal values are: ")
							.append(FROM_STRING.keySet()).toString());
		}

		return result;
	}
}
