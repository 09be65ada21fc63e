/*
 * Defines twelve shared employee-type instances, each built from a one-letter string plus a
 * readable description, and resolves text to them by lower-cased lookup. Construction order gives
 * each instance its ordinal. VALUES, declared after the constants, feeds both the lookup map and
 * readResolve. valueOf normalises its input and reads the map, throwing IllegalArgumentException
 * when nothing matches.
 */
package eu.zalsatro.digit.ecas.client.constants;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Enumeration of Employee Types, identified by single character codes.
 *
 */
public final class EmployeeType extends AbstractConstant implements Constant, Serializable {

    /**
     * serial Version UID
     */
    private static final long serialVersionUID = -5306286927805523923L;

    /**
     * Employee Type for full employees
     */
    public static final EmployeeType FULL_EMPLOYEE = new EmployeeType("f", "FULL_EMPLOYEE");

    /**
     * Employee Type for external collaborators which are working on premises
     */
    public static final EmployeeType EXTERNAL_INTRAMUROS = new EmployeeType("x", "EXTERNAL_INTRAMUROS");

    /**
     * Employee Type for external colaborators that have generic (shared) EU login
     */
    public static final EmployeeType EXTERNAL_EXTRAMUROS_GENERIC = new EmployeeType("e", "EXTERNAL_EXTRAMUROS_GENERIC");

    /**
     * Employee Type for external colaborators with a named (individual) EU login
     */
    public static final EmployeeType EXTERNAL_EXTRAMUROS_NAMED = new EmployeeType("n", "EXTERNAL_EXTRAMUROS_NAMED");

    /**
     * Employee Type for retired colaborators
     */
    public static final EmployeeType RETIRED = new EmployeeType("r", "RETIRED");

    /**
     * Employee Type for colaborators from other institutions
     */
    public static final EmployeeType OTHER_INSTITUTION = new EmployeeType("i", "OTHER_INSTITUTION");

    /**
     * Employee Type for direct contract colaborators
     */
    public static final EmployeeType DIRECT_CONTRACT = new EmployeeType("c", "DIRECT_CONTRACT");

    /**
     * Employee Type for guests
     */
    public static final EmployeeType GUEST = new EmployeeType("g", "GUEST");

    /**
     * Employee Type for other bodies
     */
    public static final EmployeeType OTHER_BODIES = new EmployeeType("o", "OTHER_BODIES");

    /**
     * Employee Type for token users
     */
    public static final EmployeeType TOKEN = new EmployeeType("t", "TOKEN");

    /**
     * Employee Type for virtual users
     */
    public static final EmployeeType VIRTUAL = new EmployeeType("v", "VIRTUAL");

    /**
     * Employee Type for statutory link contract staff
     */
    public static final EmployeeType XF_STATUTORY_LINK = new EmployeeType("q", "XF_STATUTORY_LINK");

    /**
     * The readable description of this employee type.
     */
    private final transient String description;

    /**
     * Make this contructor private to prevent outside classes instantiating this enum.
     */
    private EmployeeType(final String name, final String desc) {
        // The one-letter string goes to AbstractConstant; the ordinal initializer runs right after
        // this call, before the description is set.
        super(name);
        // description is transient, so a deserialized copy carries null here. readResolve swaps
        // that copy for the shared instance, which is why getDescription still returns text after
        // deserialization.
        description = desc;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The ordinal value for this instance (according to its declaration position)
     */
    private static int nextOrdinal = 0;

    /**
     * Counts from zero in declaration order, FULL_EMPLOYEE 0 through XF_STATUTORY_LINK 11, and
     * must match each constant's position in VALUES.
     */
    private final int ordinal = nextOrdinal++;

    /**
     * The array of all possible values of this enumerated type
     */
    private static final EmployeeType[] VALUES = {
            FULL_EMPLOYEE,
            EXTERNAL_INTRAMUROS,
            EXTERNAL_EXTRAMUROS_GENERIC,
            EXTERNAL_EXTRAMUROS_NAMED,
            RETIRED,
            OTHER_INSTITUTION,
            DIRECT_CONTRACT,
            GUEST,
            OTHER_BODIES,
            TOKEN,
            VIRTUAL,
            XF_STATUTORY_LINK
            };

    /**
     * Map of all instances of known enums keyed by lower-case name.
     */
    private static final Map FROM_STRING;
    static {
        // Populate the immediately initialised map of all enum instances.
        final Map values = new HashMap(VALUES.length);

        // Every entry of VALUES is indexed, keyed by the lower-cased toString() of each constant.
        // Two constants with the same lower-cased text would leave only the later one findable.
        for (int i = 0; i < VALUES.length; i++) {
            values.put(VALUES[i].toString().toLowerCase(Locale.ENGLISH), VALUES[i]);
        }

        // Published only after it is full and as an unmodifiable view, so lookups never see a
        // partly built or changed map.
        FROM_STRING = Collections.unmodifiableMap(values);
    }

    /**
     * Method for deserialization to return the instance of this enum class corresponding to the deserialized object.
     */
    Object readResolve() throws ObjectStreamException {
        // Ordinal 9 resolves to VALUES[9], TOKEN, which carries the description the transient
        // field did not keep.
        return VALUES[ordinal]; // Canonicalize
    }

    /**
     * This method converts an known enum value from a string to an instance, or throws unchecked {@link IllegalArgumentException} if not found.
     * 
     * @param value
     *            the string representation of a known enum instance
     * 
     * @return a EmployeeType that matches the string representation
     */
    public static EmployeeType valueOf(final String value) {
        // " G " is trimmed and lower-cased to "g" before lookup, so case and surrounding spaces
        // are ignored; a null value throws NullPointerException here.
        final EmployeeType result = (EmployeeType) FROM_STRING.get(value.trim().toLowerCase(Locale.ENGLISH));
        if (null != result) {
            return result;
        }

        // The message quotes the rejected input and lists every accepted key.
        throw new IllegalArgumentException("\"" + value + "\" is not a legal EmployeeType value -- legal values are: " + FROM_STRING.keySet());
    }
}
