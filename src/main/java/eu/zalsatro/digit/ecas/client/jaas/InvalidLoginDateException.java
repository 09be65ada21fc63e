/*
 * A LoginException that can also carry the date of the rejected login. The date is kept as epoch
 * milliseconds and rebuilt as a new Date on each read. The constructors taking a Date call getTime
 * on it, so a null date fails there with NullPointerException.
 */
package eu.zalsatro.digit.ecas.client.jaas;

import java.util.Date;

public class InvalidLoginDateException
        extends LoginException {
    private static final long serialVersionUID = -5812466959562767055L;
    /**
     * Epoch milliseconds of the login. This stays 0 when no date is given, so getLoginDate then
     * returns new Date(0), the epoch, not null.
     */
    private long loginDate;

    public InvalidLoginDateException() {
        super();
    }

    public InvalidLoginDateException(Date loginDate) {
        super();
        this.loginDate = loginDate.getTime();
    }

    public InvalidLoginDateException(String message) {
        super(message);
    }

    public InvalidLoginDateException(String message, Date loginDate) {
        super(message);
        this.loginDate = loginDate.getTime();
    }

    public InvalidLoginDateException(Throwable rootCause) {
        super(rootCause);
    }

    public InvalidLoginDateException(String message, Throwable rootCause) {
        super(message, rootCause);
    }

    public Date getLoginDate() {
        // A fresh Date on each call, so a caller that changes the returned object cannot alter the
        // stored value.
        return new Date(this.loginDate);
    }

    public void setLoginDate(Date loginDate) {
        this.loginDate = loginDate.getTime();
    }
}
