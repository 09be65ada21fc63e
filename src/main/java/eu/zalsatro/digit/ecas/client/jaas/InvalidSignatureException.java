package eu.zalsatro.digit.ecas.client.jaas;

/**
 * Thrown when the signature of a response from the ECAS server is not correct.
 */
public class InvalidSignatureException
        extends eu.zalsatro.digit.ecas.client.j2ee.jaas.InvalidSignatureException {
    /**
     * Same simple name as its j2ee parent, so the extends clause must be fully qualified to refer
     * to the parent.
     */
    private static final long serialVersionUID = -6079331956757002697L;

    public InvalidSignatureException() {
        super();
    }

    public InvalidSignatureException(String s) {
        super(s);
    }

    public InvalidSignatureException(Throwable rootCause) {
        super(rootCause);
    }

    public InvalidSignatureException(String s, Throwable rootCause) {
        super(s, rootCause);
    }
}
