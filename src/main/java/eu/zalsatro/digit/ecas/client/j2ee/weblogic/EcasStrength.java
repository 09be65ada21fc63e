/*
 * Serializable Principal that wraps a strength name and is compared and hashed by that name.
 */
package eu.zalsatro.digit.ecas.client.j2ee.weblogic;

import eu.zalsatro.digit.ecas.client.jaas.Strength;

import java.io.Serializable;
import java.security.Principal;

/**
 * Strength principal, just a wrapper around the strength name.
 */
public final class EcasStrength implements Strength, Serializable, Principal {
	private static final long serialVersionUID = -6554498279672777371L;
	private final String strength;

	/**
	 * Creates a new strength from its name.
	 *
	 * @param strength The strength, one of {@link eu.zalsatro.digit.ecas.client.constants.Strength}
	 */
	public EcasStrength(final String strength) {
		if(null == strength) {
			throw new IllegalArgumentException("Strength cannot be null");
		}
		// Normalises the argument through the Strength constant lookup and stores the constant's
		// own name, not the raw text.
		this.strength = eu.zalsatro.digit.ecas.client.constants.Strength.valueOf(strength).getName();
	}

	public EcasStrength(final eu.zalsatro.digit.ecas.client.constants.Strength strength) {
		if(null == strength) {
			throw new IllegalArgumentException("Strength cannot be null");
		}
		this.strength = strength.getName();
	}


	/**
	 * equals and hashCode both use only the stored name, so instances built from the same strength
	 * are interchangeable in sets and maps.
	 */
	public boolean equals(final Object another) {
		return another instanceof EcasStrength && strength.equals(EcasStrength.class.cast(another).strength);
	}

	/**
	 * {@inheritDoc}
	 */
	public String toString() {
		return strength;
	}

	public int hashCode() {
		return strength.hashCode();
	}

	public String getName() {
		return toString();
	}

	/**
	 * Looks the constant up again from the stored name on each call instead of keeping a
	 * reference.
	 */
	public  eu.zalsatro.digit.ecas.client.constants.Strength asStrength() {
		return  eu.zalsatro.digit.ecas.client.constants.Strength.valueOf(strength);
	}

}
