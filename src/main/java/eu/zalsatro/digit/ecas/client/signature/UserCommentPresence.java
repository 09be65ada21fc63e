/*
 * Closed set of three constants saying whether a signer's comment is mandatory, optional or not
 * allowed. Each instance takes a serial ordinal when built. Deserialization maps that ordinal back
 * through VALUES, so only the three shared instances exist and == comparison holds. valueOf parses
 * text case-insensitively through FROM_STRING.
 */
package eu.zalsatro.digit.ecas.client.signature;

import eu.zalsatro.digit.ecas.client.constants.AbstractConstant;
import eu.zalsatro.digit.ecas.client.constants.Constant;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class UserCommentPresence extends AbstractConstant implements Constant, Serializable {

    private static final long serialVersionUID = -6215835402909177402L;

    /**
     * Presence of user comment is mandatory.
     */
    public static final UserCommentPresence MANDATORY = new UserCommentPresence("MANDATORY");

    /**
     * Presence of user comment is optional.
     */
    public static final UserCommentPresence OPTIONAL = new UserCommentPresence("OPTIONAL");

    /**
     * Presence of user comment is not allowed.
     */
    public static final UserCommentPresence NOT_ALLOWED = new UserCommentPresence("NOT_ALLOWED");


    /**
     * Constructor.
     */
    private UserCommentPresence(final String name) {
        super(name);
    }

    /**
     * The constants above are built before this initializer runs, so they see the default 0 and
     * get ordinals 0, 1 and 2; this assignment then resets the counter.
     */
    private static int nextOrdinal = 0;
    private final int ordinal = nextOrdinal++;
    /**
     * Must keep construction order, since readResolve indexes it by ordinal: OPTIONAL has ordinal
     * 1 and VALUES[1] is OPTIONAL.
     */
    private static final UserCommentPresence[] VALUES = { MANDATORY, OPTIONAL, NOT_ALLOWED };
    private static final Map FROM_STRING;

    static {
        // Locale.ENGLISH keeps the upper-casing independent of the default locale's case rules.
        Map values = new HashMap(VALUES.length);
        values.put(MANDATORY.toString().toUpperCase(Locale.ENGLISH), MANDATORY);
        values.put(OPTIONAL.toString().toUpperCase(Locale.ENGLISH), OPTIONAL);
        values.put(NOT_ALLOWED.toString().toUpperCase(Locale.ENGLISH), NOT_ALLOWED);
        FROM_STRING = Collections.unmodifiableMap(values);
    }


    /**
     * Swaps a deserialized copy for the shared constant with the same ordinal.
     */
    Object readResolve() throws ObjectStreamException {
        return VALUES[ordinal];
    }


    /**
     * Returns the <code>UserCommentPresence</code> instance corresponding to the given <code>String</code> if it
     * matches case insensitively one of the <code>UserCommentPresence</code> instances.
     *
     * @param value  The <code>String</code> value of the <code>UserCommentPresence</code> to be returned.
     * @return the <code>UserCommentPresence</code> instance corresponding to the given <code>String;</code>
     * @throws IllegalArgumentException if the given <code>String</code> does not match one of the
     *                                  <code>UserCommentPresence</code> instances.
     */
    public static UserCommentPresence valueOf(final String value) {
        // Null input yields null rather than an exception.
        if (null == value) {
            return null;
        }
        // Example: " optional " is trimmed and upper-cased to "OPTIONAL", which maps to OPTIONAL.
        final UserCommentPresence result =
                (UserCommentPresence) FROM_STRING.get(value.trim().toUpperCase(Locale.ENGLISH));
        if (null != result) {
            return result;
        }
        throw new IllegalArgumentException("\"" + value +
                "\" is not a legal UserCommentPresence value -- legal values are: " + FROM_STRING.keySet());
    }
}
