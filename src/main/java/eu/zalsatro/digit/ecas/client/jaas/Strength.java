/*
 * Credential type offering a name and conversion to the constants-package Strength.
 */
package eu.zalsatro.digit.ecas.client.jaas;

public interface Strength
        extends Credential {

    public String getName();

    public eu.zalsatro.digit.ecas.client.constants.Strength asStrength();
}
