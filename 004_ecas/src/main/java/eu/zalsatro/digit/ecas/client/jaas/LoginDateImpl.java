/*
 * Stores a login instant as epoch milliseconds plus its ISO 8601 text, both fixed at construction;
 * getDate builds a new Date on each call, so changing a returned Date never alters this object.
 */
package eu.zalsatro.digit.ecas.client.jaas;

import eu.zalsatro.digit.ecas.util.ISO8601DateConverter;

import java.io.Serializable;
import java.util.Date;

/**
 * Standard immutable implementation of LoginDate.
 */
final class LoginDateImpl implements LoginDate, Serializable {
	private static final long serialVersionUID = -1868743626385854341L;
	
	private final long time;
	private final String name;

	LoginDateImpl(Date date) {
		if (null == date) {
			throw new IllegalArgumentException("Login date cannot be null");
		}
		this.time = date.getTime();
		// Formatted once here so toString and getName return the same cached text without
		// reformatting.
		this.name = ISO8601DateConverter.toISO8601String(getDate());
	}

	/**
	 * @see eu.zalsatro.digit.ecas.client.jaas.LoginDate#getDate()
	 */
	public Date getDate() {
		return new Date(time);
	}

	/**
	 * @see Object#toString()
	 */
	public String toString() {
		return name;
	}

	/**
	 * Returns the login date in ISO 8601 format.
	 */
	public String getName() {
		return name;
	}

}
