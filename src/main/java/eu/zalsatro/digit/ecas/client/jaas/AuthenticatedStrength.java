/*
 * Holds one authentication strength as an immutable, serializable value: only the name of a
 * constants Strength is stored. Both constructors reject null and store the name reported by the
 * resolved constant. asStrength looks that name up again through the same valueOf, and equality,
 * hashing and text form all rest on this one string.
 */
package eu.zalsatro.digit.ecas.client.jaas;

import java.io.Serializable;

/**
 * <p>
 * Immutable strength impl used after successful authentication.
 * </p>
 */
final class AuthenticatedStrength implements Strength, Serializable {

    private static final long serialVersionUID = 4418999808766857287L;

    /**
     * Never null once constructed, since both constructors throw on null and then store a
     * constant's getName result.
     */
    private final String strength;


    /**
     * <p>Constructor for AuthenticatedStrength.</p>
     *
     * @param strength a {@link java.lang.String} object.
     */
    AuthenticatedStrength(final String strength) {
        if (null == strength) {
            throw new IllegalArgumentException("Strength cannot be null");
        }
        // The text is resolved through valueOf and then read back through getName, so the stored
        // value is the constant's own name rather than the caller's raw input.
        this.strength = eu.zalsatro.digit.ecas.client.constants.Strength.valueOf(strength).getName();
    }


    /**
     * <p>Constructor for AuthenticatedStrength.</p>
     *
     * @param strength a {@link eu.zalsatro.digit.ecas.client.constants.Strength} object.
     */
    AuthenticatedStrength(final eu.zalsatro.digit.ecas.client.constants.Strength strength) {
        if (null == strength) {
            throw new IllegalArgumentException("Strength cannot be null");
        }
        this.strength = strength.getName();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object another) {
        // Compares stored names only, so an instance of any other Strength implementation never
        // equals this one, even when it carries the same name.
        return another instanceof AuthenticatedStrength && this.strength.equals(((AuthenticatedStrength) another).strength);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return this.strength;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        return this.strength.hashCode();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        // getName and toString return the same stored string.
        return toString();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public eu.zalsatro.digit.ecas.client.constants.Strength asStrength() {
        return eu.zalsatro.digit.ecas.client.constants.Strength.valueOf(this.strength);
    }
}
