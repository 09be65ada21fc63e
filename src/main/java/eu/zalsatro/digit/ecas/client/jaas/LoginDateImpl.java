/*
 * A LoginDate credential whose state is fixed at construction. The constructor rejects null,
 * stores the epoch milliseconds and formats them once as an ISO 8601 string. That string serves as
 * both the name and the toString text.
 */
package eu.zalsatro.digit.ecas.client.jaas;

import eu.zalsatro.digit.ecas.util.ISO8601DateConverter;

import java.io.Serializable;
import java.util.Date;

/**
 * Implementation of {@link LoginDate}.
 */
final class LoginDateImpl
        implements LoginDate, Serializable {
    private static final long serialVersionUID = -1868743626385854341L;
    /**
     * Milliseconds rather than a Date, so changes to the caller's Date after construction cannot
     * reach this object.
     */
    private final long time;
    private final String name;


    LoginDateImpl(final Date date) {
        // A null date is rejected here, before getTime could fail with NullPointerException.
        if (null == date) {
            throw new IllegalArgumentException("Login date cannot be null");
        }

        this.time = date.getTime();
        // Computed once through getDate, which rebuilds a Date from the stored time. The name
        // therefore always matches the time.
        this.name = ISO8601DateConverter.toISO8601String(getDate());
    }

    public Date getDate() {
        return new Date(this.time);
    }

    public String toString() {
        return this.name;
    }

    public String getName() {
        return this.name;
    }
}
