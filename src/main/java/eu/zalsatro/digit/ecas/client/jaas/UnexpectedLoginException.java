/*
 * Unchecked login failure type for this package. Every constructor passes its message and cause
 * through unchanged to the same-named j2ee exception it extends.
 */
package eu.zalsatro.digit.ecas.client.jaas;

/**
 * Caused by a Technical exception during the Login
 */
public class UnexpectedLoginException extends eu.zalsatro.digit.ecas.client.j2ee.jaas.UnexpectedLoginException {

    private static final long serialVersionUID = -1101214984659246887L;

    public UnexpectedLoginException() {
        super();
    }

    public UnexpectedLoginException(String msg) {
        super(msg);
    }

    public UnexpectedLoginException(Throwable rootCause) {
        super(rootCause);
    }

    public UnexpectedLoginException(String msg, Throwable rootCause) {
        super(msg, rootCause);
    }
}
