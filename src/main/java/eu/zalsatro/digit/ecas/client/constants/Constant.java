package eu.zalsatro.digit.ecas.client.constants;

/**
 *
 * This interface defines the contract for an ECAS enumeration.
 * 
 */
public interface Constant {

    /**
     * Returns the name of this enum constant, as contained in the declaration.
     * 
     * @return the name of this enum constant
     */
    String getName();
}
