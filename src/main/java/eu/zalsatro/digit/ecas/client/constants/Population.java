package eu.zalsatro.digit.ecas.client.constants;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Enumeration of registration populations (who managed this account).
 */
public final class Population
        extends AbstractConstant
        implements Constant, Serializable
{
    /**
     * Organisation employees, managed by organisation's HRM department.
     */
    public static final Population INTERNAL =
            new Population("INTERNAL");

    /**
     * Organisation partners, managed by another organisation's HRM department.
     */
    public static final Population INTERINSTITUTIONAL =
            new Population("INTERINSTITUTIONAL");

    /**
     * Organisation partners, managed by organisation itself.
     */
    public static final Population SPONSORED =
            new Population("SPONSORED");

    /**
     * Self registered users.
     */
    public static final Population SELF_REGISTERED =
            new Population("SELF_REGISTERED");

    private Population(String name)
    {
        super(name);
    }

    // implement Java enumeration pattern ...

    private static int nextOrdinal = 0;
    /**
     * Assigned 0 to 3 in declaration order, INTERNAL through SELF_REGISTERED, while the constants
     * are built.
     */
    private final int ordinal = nextOrdinal++;
    /**
     * Must match declaration order, because readResolve looks up the stream ordinal here.
     */
    private static final Population[] VALUES =
            {
                    INTERNAL, INTERINSTITUTIONAL, SPONSORED, SELF_REGISTERED
            };

    /**
     * Override deserialization to ensure serial Population uses same instances
     * as defined as constants.
     */
    Object readResolve() throws ObjectStreamException
    {
        // Swaps the deserialized copy for the shared constant so identity checks hold.
        return VALUES[ordinal];
    }
}
