/*
 * Defines the fixed set of ticket validation error constants; unlike the other constant classes
 * here, it offers no lookup by string. Each constant takes an ordinal from its declaration order.
 * readResolve returns the matching VALUES entry, so a deserialized copy is replaced by the
 * canonical instance.
 */
package eu.zalsatro.digit.ecas.client.constants;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Typesafe enumeration class to represent a ECAS Validation Error. The
 * currently defined validation errors are: <br/> {@link #INVALID_REQUEST}
 * <br/> {@link #INVALID_TICKET} <br/> {@link #INVALID_SERVICE}
 * <br/> {@link #INTERNAL_ERROR} <br/> {@link #ECAS_PROXY_COMMUNICATION_ERROR}
 * <br/> {@link #INVALID_USER} <br/> {@link #BAD_PGT}
 */
public final class ValidationError extends AbstractConstant implements
		Constant, Serializable {
    private static final long serialVersionUID = -8327636944172700480L;
    public static final ValidationError INVALID_REQUEST = new ValidationError(
			"INVALID_REQUEST");

	public static final ValidationError INVALID_TICKET = new ValidationError(
			"INVALID_TICKET");

	public static final ValidationError INVALID_SERVICE = new ValidationError(
			"INVALID_SERVICE");

	public static final ValidationError INTERNAL_ERROR = new ValidationError(
			"INTERNAL_ERROR");

	/**
	 * The name given here is ECAS_PROXY_ERROR, which differs from the field name, so code
	 * comparing names must use that string.
	 */
	public static final ValidationError ECAS_PROXY_COMMUNICATION_ERROR = new ValidationError(
			"ECAS_PROXY_ERROR");

	public static final ValidationError INVALID_USER = new ValidationError(
			"INVALID_USER");

	public static final ValidationError BAD_PGT = new ValidationError("BAD_PGT");

	/**
	 * Simple ctor to create a new validation error.
	 * 
	 * @param name
	 *            != null, not empty.
	 */
	private ValidationError(final String name) {
		// The ordinal initializer runs before this body and assigns the next number, starting at 0
		// for INVALID_REQUEST.
		super(name);
	}

	/* --------------------------------------------------------------------------------------------- *
	 * From here to the end of this file the code is dedicated to making the constant "safe".        *
	 * --------------------------------------------------------------------------------------------- */

	/** The ordinal of this constant. */
	private final int ordinal = nextOrdinal++;

	/** The number of enum constants in this class. */
	private static int nextOrdinal = 0;

	/** Construct the array of values. */
	private static final ValidationError[] VALUES = { INVALID_REQUEST,
			INVALID_TICKET, INVALID_SERVICE, INTERNAL_ERROR,
			ECAS_PROXY_COMMUNICATION_ERROR, INVALID_USER, BAD_PGT };

	/**
	 * Ensure that the deserialization preserves the Singleton property of the
	 * validation errors.
	 * 
	 * @return a restored constant.
	 * @throws ObjectStreamException
	 *             in case of a error.
	 */
	Object readResolve() throws ObjectStreamException {
		// VALUES must keep declaration order, from INVALID_REQUEST at 0 to BAD_PGT at 6, so that a
		// restored ordinal selects the same constant.
		return VALUES[ordinal];
	}
}
