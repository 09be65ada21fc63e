package eu.zalsatro.digit.ecas.client.constants;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * ECAS Employee Type.
 * <br>
 * Values are: <code>FULL_EMPLOYEE</code>, <code>EXTERNAL_INTRAMUROS</code>, <code>EXTERNAL_EXTRAMUROS_GENERIC</code>,
 * <code>EXTERNAL_EXTRAMUROS_NAMED</code>, <code>RETIRED</code>, <code>OTHER_INSTITUTION</code>, <code>DIRECT_CONTRACT</code>,
 * <code>GUEST</code>, <code>OTHER_BODIES</code>, <code>TOKEN</code>, <code>VIRTUAL</code>.
 */
public final class EmployeeType
        extends AbstractConstant
        implements Constant, Serializable
{
    /**
     * Changing this value makes instances serialized under the old value fail to deserialize with
     * an InvalidClassException.
     */
    private static final long serialVersionUID = -5306286927805523923L;

    /**
     * Full employee.
     */
    public static final EmployeeType FULL_EMPLOYEE =
            new EmployeeType("f", "FULL_EMPLOYEE");

    /**
     * External intramuros.
     */
    public static final EmployeeType EXTERNAL_INTRAMUROS =
            new EmployeeType("x", "EXTERNAL_INTRAMUROS");

    /**
     * External extramuros generic role.
     */
    public static final EmployeeType EXTERNAL_EXTRAMUROS_GENERIC =
            new EmployeeType("e", "EXTERNAL_EXTRAMUROS_GENERIC");

    /**
     * External extramuros named role (not generic).
     */
    public static final EmployeeType EXTERNAL_EXTRAMUROS_NAMED =
            new EmployeeType("n", "EXTERNAL_EXTRAMUROS_NAMED");

    /**
     * Retired.
     */
    public static final EmployeeType RETIRED =
            new EmployeeType("r", "RETIRED");

    /**
     * Other institution.
     */
    public static final EmployeeType OTHER_INSTITUTION =
            new EmployeeType("i", "OTHER_INSTITUTION");

    /**
     * Direct contract.
     */
    public static final EmployeeType DIRECT_CONTRACT =
            new EmployeeType("c", "DIRECT_CONTRACT");

    /**
     * Guest.
     */
    public static final EmployeeType GUEST =
            new EmployeeType("g", "GUEST");

    /**
     * Other bodies.
     */
    public static final EmployeeType OTHER_BODIES =
            new EmployeeType("o", "OTHER_BODIES");

    /**
     * Technical token.
     */
    public static final EmployeeType TOKEN =
            new EmployeeType("t", "TOKEN");

    /**
     * Virtual.
     */
    public static final EmployeeType VIRTUAL =
            new EmployeeType("v", "VIRTUAL");

    /**
     * Returns the descriptive name of this EmployeeType.
     *
     * @return The descriptive name of this EmployeeType.
     */
    public String getDescription()
    {
        return description;
    }

    // --------------------------------------------------------------------------

    private final transient String description;

    /**
     * The short code goes to the superclass as the name. The descriptive text is kept only here
     * and is transient, so it is not written when serializing.
     */
    private EmployeeType(String name, String description)
    {
        super(name);
        this.description = description;
    }

    // implement Java enumeration pattern ...

    private static int nextOrdinal = 0;
    /**
     * The constants above are built before the static counter is assigned, so they count up from
     * its default 0 in declaration order: FULL_EMPLOYEE gets 0 and VIRTUAL gets 10. Setting the
     * counter to 0 afterwards changes none of them.
     */
    private final int ordinal = nextOrdinal++;
    /**
     * Must list every constant in declaration order, because readResolve indexes this array by
     * ordinal. It must also stay after the constant declarations, or it would capture nulls.
     */
    private static final EmployeeType[] VALUES =
            {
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
            };

    private static final Map FROM_STRING;
    static
    {
        final Map values = new HashMap(VALUES.length);
        for (int i = 0; i < VALUES.length; i++)
        {
            // Keys are lower-cased here and input is lower-cased in valueOf, so both sides must
            // fold case the same way. Two names equal ignoring case would collide, and the later
            // constant would replace the earlier one.
            final String key = VALUES[i].toString().toLowerCase();
            values.put(key, VALUES[i]);
        }
        FROM_STRING = Collections.unmodifiableMap(values);
    }

    /**
     * Override deserialization to ensure serial EmployeeType uses same instances
     * as defined as constants.
     */
    Object readResolve() throws ObjectStreamException
    {
        // Returns the declared constant, so identity comparisons work and the transient
        // description, null on the stream copy, is available again. An ordinal outside 0..10 in
        // the stream throws ArrayIndexOutOfBoundsException.
        return VALUES[ordinal];
    }

    // standard access API

    /**
     * Returns the <code>EmployeeType</code> corresponding to the specified string value,
     * or throws <code>IllegalArgumentException</code> if there is no corresponding value.
     * <p>
     * Acceptable string values are:
     * <br><code>"f"</code> => FULL_EMPLOYEE
     * <br><code>"x"</code> => EXTERNAL_INTRAMUROS
     * <br><code>"e"</code> => EXTERNAL_EXTRAMUROS_GENERIC
     * <br><code>"n"</code> => EXTERNAL_EXTRAMUROS_NAMED
     * <br><code>"r"</code> => RETIRED
     * <br><code>"i"</code> => OTHER_INSTITUTION
     * <br><code>"c"</code> => DIRECT_CONTRACT
     * <br><code>"g"</code> => GUEST
     * <br><code>"o"</code> => OTHER_BODIES
     * <br><code>"t"</code> => TOKEN
     * <br><code>"v"</code> => VIRTUAL
     *
     * @param s A case-insensitive string value corresponding to an EmployeeType; that is,
     *          "f" for FULL_EMPLOYEE, "x" for EXTERNAL_INTRAMUROS, "e" for EXTERNAL_EXTRAMUROS_GENERIC,
     *          "n" for EXTERNAL_EXTRAMUROS_NAMED, "r" for RETIRED, "i" for OTHER_INSTITUTION,
     *          "c" for DIRECT_CONTRACT, "g" for GUEST, "o" for OTHER_BODIES, "t" for TOKEN,
     *          "v" for VIRTUAL.
     *
     * @return The corresponding EmployeeType.
     * @throws IllegalArgumentException if the specified string value is not recognized.
     */
    public static EmployeeType valueOf(String s)
    {
        // A null argument throws NullPointerException here. Surrounding spaces and case are
        // ignored, so " F " finds FULL_EMPLOYEE.
        final EmployeeType result =
                (EmployeeType) FROM_STRING.get(s.trim().toLowerCase());
        if (null != result)
        {
            return result;
        }
        throw new IllegalArgumentException('"' + s +
                "\" is not a legal EmployeeType value -- legal values are: " + FROM_STRING.keySet());
    }
}
