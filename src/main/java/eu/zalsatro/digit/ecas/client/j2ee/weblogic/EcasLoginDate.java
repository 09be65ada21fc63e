package eu.zalsatro.digit.ecas.client.j2ee.weblogic;

import eu.zalsatro.digit.ecas.client.jaas.LoginDate;
import eu.zalsatro.digit.ecas.util.ISO8601DateConverter;

import java.io.Serializable;
import java.security.Principal;
import java.util.Date;

final public class EcasLoginDate implements LoginDate, Serializable, Principal {
	private static final long serialVersionUID = 5197271535003166910L;
	/**
	 * Only the milliseconds are kept. getDate returns a new Date each call, so callers cannot
	 * change this principal.
	 */
	private final long time;
	private final String name ;
	/**
	 * Create a new LoginDate with the specified date.
	 *
	 * @param date The date object, not null
	 */
	public EcasLoginDate(final Date date) {
		if (null == date) {
			throw new IllegalArgumentException("Login date cannot be null");
		}
		time = date.getTime();
		// The ISO 8601 name is computed once and serves as both toString and getName.
		name = ISO8601DateConverter.toISO8601String(getDate());
	}
	/**
	 * {@inheritDoc}
	 */
	public Date getDate() {
		return new Date(time);
	}
	/**
	 * {@inheritDoc}
	 *
	 * @return The date in ISO8601 format as per {@link ISO8601DateConverter#toISO8601String(Date)}
	 */
	public String toString() {
		return name;
	}
	public String getName() {
		return name;
	}
}
