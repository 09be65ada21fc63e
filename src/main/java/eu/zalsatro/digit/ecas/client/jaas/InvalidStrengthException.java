/*
 * Extends the j2ee.jaas class of the same simple name, hence the fully qualified superclass. It
 * adds one optional string, the strength. Only the two constructors with a strength argument and
 * setStrength fill it; the other constructors leave it null.
 */
package eu.zalsatro.digit.ecas.client.jaas;

public class InvalidStrengthException
        extends eu.zalsatro.digit.ecas.client.j2ee.jaas.InvalidStrengthException {
    private static final long serialVersionUID = -7246040017478477124L;
    /**
     * Null unless given to a constructor or set with setStrength. The string is stored as passed,
     * with no check.
     */
    private String strength;

    public InvalidStrengthException() {
        super();
    }

    public InvalidStrengthException(Throwable cause) {
        super(cause);
    }

    public InvalidStrengthException(String message) {
        super(message);
    }

    public InvalidStrengthException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidStrengthException(String message, String strength) {
        super(message);
        this.strength = strength;
    }

    public InvalidStrengthException(String message, Throwable cause, String strength) {
        super(message, cause);
        this.strength = strength;
    }

    public String getStrength() {
        return strength;
    }

    public void setStrength(String strength) {
        this.strength = strength;
    }
}
