package eu.zalsatro.digit.ecas.client.logging.log4j.reflect;

import eu.zalsatro.digit.ecas.client.resolver.ExceptionVersion;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Indicates an illegal state exception while performing logging and can wrap the causing exception
 */
public class IllegalLoggingStateException extends IllegalStateException {

    private static final long serialVersionUID = -702078019629516428L;

    /**
     * Optional root cause exception
     */
    private Throwable rootCause = this;

    /**
     * Create a new {@code IllegalLoggingStateException} with no detail mesage.
     */
    public IllegalLoggingStateException() {
        super();
    }

    /**
     * Create a new {@code IllegalLoggingStateException} with a detail message.
     * 
     * @param message -
     *            The detail message for this exception.
     */
    public IllegalLoggingStateException(String message) {
        super(message);
    }

    /**
     * Create a new {@code IllegalLoggingStateException} wrapping an existing exception.
     * 
     * @param rootException -
     *            The cause.
     */
    public IllegalLoggingStateException(Throwable rootException) {
        // The detail message is the cause's toString(). A null cause leaves the message null and
        // still counts as a set cause, so a later initCause throws.
        super(rootException == null ? null : rootException.toString());

        this.rootCause = rootException;
    }

    /**
     * Create a new {@code IllegalLoggingStateException} from an existing exception.
     * 
     * @param message -
     *            The detail message.
     * @param rootException -
     *            The cause.
     */
    public IllegalLoggingStateException(String message, Throwable rootException) {
        super(message);

        this.rootCause = rootException;
    }

    /**
     * rootCause equal to this means no cause has been set yet. Any constructor given a cause, even
     * null, fixes the cause for good; for example, new IllegalLoggingStateException((Throwable)
     * null).initCause(e) throws.
     */
    public synchronized Throwable initCause(Throwable cause) {
        if (rootCause != this)
            throw new IllegalStateException("Can't overwrite cause");
        if (cause == this)
            throw new IllegalArgumentException("Self-causation not permitted");
        this.rootCause = cause;
        return this;
    }

    public Throwable getCause() {
        // Maps the unset marker to null, so callers never see this exception reported as its own
        // cause.
        return (rootCause == this ? null : rootCause);
    }

    /**
     * Return the embedded exception, if any.
     * 
     * @return The embedded exception, or null if there is none.
     */
    public Throwable getRootCause() {
        return getCause();
    }

    /**
     * Set a root exception for this exception.
     * 
     * <p>
     * The root exception is usually accessed using the {@link #getRootCause} method.
     * </p>
     * 
     * @param rootException -
     *            The exception to embed.
     * @see #initCause
     */
    public void setRootException(Throwable rootException) {
        initCause(rootException);
    }

    public void printStackTrace() {
        // When isVersion14() is true, the superclass prints the cause chain itself through
        // getCause; otherwise the cause is appended here.
        if (ExceptionVersion.isVersion14()) {
            super.printStackTrace();
        } else {
            printStackTrace(System.err);
        }
    }

    public void printStackTrace(PrintStream s) {

        if (ExceptionVersion.isVersion14()) {
            super.printStackTrace(s);
        } else {
            // Holding the stream's lock keeps both traces together when other threads lock the
            // same stream.
            synchronized (s) {
                super.printStackTrace(s);
                Throwable ourCause = getCause();

                if (null != ourCause) {
                    s.print("Caused by: ");
                    ourCause.printStackTrace(s);
                }
            }
        }
    }

    public void printStackTrace(PrintWriter s) {
        if (ExceptionVersion.isVersion14()) {
            super.printStackTrace(s);
        } else {
            synchronized (s) {
                super.printStackTrace(s);
                Throwable ourCause = getCause();
                if (null != ourCause) {
                    s.print("Caused by: ");
                    ourCause.printStackTrace(s);
                }
            }
        }
    }
}
