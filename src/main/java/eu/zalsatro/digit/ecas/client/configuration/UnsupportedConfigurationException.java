package eu.zalsatro.digit.ecas.client.configuration;

import eu.zalsatro.digit.ecas.client.resolver.ExceptionVersion;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * <code>UnsupportedConfigurationException</code> exception is thrown when a
 * configuration option is not supported.
 *
 */
@SuppressWarnings("serial")
public class UnsupportedConfigurationException extends RuntimeException {
    /** Reference to the Exception cause */
    private Throwable cause = this;

    /**
     * Creates an exception
     */
    public UnsupportedConfigurationException() {
        super();
    }

    /**
     * Creates an exception
     *
     * @param      message   the detail message. The detail message is saved for
     *          later retrieval by the {@link #getMessage()} method.
     */
    public UnsupportedConfigurationException(final String message) {
        super(message);
    }

    /**
     * Creates an exception
     *
     * @param cause the cause, saved for later retrieval by the
     * {@link #getCause()} method.
     */
    public UnsupportedConfigurationException(final Throwable cause) {
        // The message is the cause's toString(); a null cause gives a null message.
        super(cause == null ? null : cause.toString());
        // Stored even when null, so a later initCause call is refused.
        this.cause = cause;
    }

    /**
     * Creates an exception
     *
     * @param      message   the detail message. The detail message is saved for
     *          later retrieval by the {@link #getMessage()} method.
     * @param      cause   the cause. A <code>null</code> value is permitted,
     * and indicates that the cause is nonexistent or unknown.
     */
    public UnsupportedConfigurationException(final String message, final Throwable cause) {
        super(message);
        this.cause = cause;
    }

    /**
     * JDK 1.3 compliant initCause() method to support 1.3 exception chaining
     *
     * @param cause the cause, saved for later retrieval by the
     * {@link #getCause()} method.
     *
     * @throws IllegalStateException thrown if the cause has already been set
     * on this instance
     * @throws IllegalArgumentException thrown if <code>cause</code> is
     * <code>this</code>
     */
    public synchronized Throwable initCause(final Throwable cause) {
        // Only the first initCause on an instance built without a cause can succeed; every
        // constructor taking a cause locks it.
        if (this.cause != this) {
            throw new IllegalStateException("Can't overwrite cause");
        }
        if (cause == this) {
            throw new IllegalArgumentException("Self-causation not permitted");
        }
        this.cause = cause;
        return this;
    }

    /**
     * JDK 1.3 compliant getCause() method to support 1.3 exception chaining
     */
    public Throwable getCause() {
        // Maps the "not yet set" marker back to null for callers.
        return (cause == this ? null : cause);
    }

    /**
     * {@inheritDoc}
     */
    public void printStackTrace() {
        // When the check fails, output is routed to the stream overload so the cause chain below
        // is still printed.
        if (ExceptionVersion.isVersion14()) {
            super.printStackTrace();
        } else {
            printStackTrace(System.err);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void printStackTrace(final PrintStream s) {
        if (ExceptionVersion.isVersion14()) {
            super.printStackTrace(s);
        } else {
            // Locks the stream so the trace and its "Caused by" part are not interleaved with
            // other writers on the same stream.
            synchronized (s) {
                super.printStackTrace(s);
                final Throwable ourCause = getCause();
                if (null != ourCause) {
                    s.print("Caused by: ");
                    ourCause.printStackTrace(s);
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void printStackTrace(final PrintWriter s) {
        if (ExceptionVersion.isVersion14()) {
            super.printStackTrace(s);
        } else {
            synchronized (s) {
                super.printStackTrace(s);
                final Throwable ourCause = getCause();
                if (null != ourCause) {
                    s.print("Caused by: ");
                    ourCause.printStackTrace(s);
                }
            }
        }
    }
}
