package eu.zalsatro.digit.ecas.client.jaas;

/**
 * Represents any of a set of "extra" Groups that can be assigned to a user -
 * typically as groups returned from ECAS.
 */
final class ExtraGroupImpl extends AbstractGroup implements ExtraGroupIntf
{
    private static final long serialVersionUID = -803225711122169219L;

    //-------------------------------------------------------------------------
    // Constructors
    //-------------------------------------------------------------------------

    /**
     * POJO constructor.
     */
    ExtraGroupImpl
    (
        final String name)
    {
        // Name handling lives in AbstractGroup; the package-private constructor means only this
        // package creates extra groups.
        super(name);
    }
}
