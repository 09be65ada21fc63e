package eu.zalsatro.digit.ecas.client.resolver;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * The <code>IllegalStrategyException</code> extends IllegalArgumentException to allow us to catch the exception and log
 * nested exceptions. IllegalArgumentException does not support the storage of a root cause exception directly which
 * makes proper exception logging more difficult.
 * 
 */
public class IllegalStrategyException extends IllegalArgumentException {

    private static final long serialVersionUID = 6398695589553678491L;

    /***
     * If no cause specified by the user then we set the cause to be this exception.
     */
    private Throwable rootCause = this;

    // ======================================================
    //
    // CONSTRUCTION.
    //
    // ======================================================

    /**
     * Default constructor.
     */
    public IllegalStrategyException() {
        super();
    }

    /**
     * Simple constructor with exception message.
     * 
     * @param s The exception message.
     */
    public IllegalStrategyException(String s) {
        super(s);
    }

    /**
     * Simple constructor with root exception cause.
     * 
     * @param rootCause The root cause for the exception.
     */
    public IllegalStrategyException(Throwable rootCause) {
        // The message is the cause's toString, or null for a null cause. Either way the cause now
        // counts as set.
        super((rootCause == null) ? null : rootCause.toString());
        this.rootCause = rootCause;
    }

    /**
     * Simple constructor with exception message and root exception cause.
     * 
     * @param s The exception message.
     * @param rootCause The root cause for the exception.
     */
    public IllegalStrategyException(String s, Throwable rootCause) {
        super(s);
        this.rootCause = rootCause;
    }

    // ======================================================
    //
    // ROOT CAUSE EXCEPTION.
    //
    // ======================================================

    /**
     * Initialize the Cause for the exception. Should only be set once.
     * 
     * @param cause The root cause we wish to set.
     */
    public synchronized Throwable initCause(Throwable cause) {
        // Once a constructor or an earlier call has set a cause, even null, every further call
        // throws. For example, new IllegalStrategyException((Throwable) null).initCause(e) throws
        // IllegalStateException.
        if (this.rootCause != this) {
            throw new IllegalStateException("Can't overwrite cause");
        }
        if (cause == this) {
            throw new IllegalArgumentException("Self-causation not permitted");
        }
        this.rootCause = cause;
        return this;
    }

    /**
     * Return the cause of the exception.
     * 
     * @return The root exception cause.
     */
    public Throwable getCause() {
        // Maps the not-set marker back to null.
        return (this.rootCause == this ? null : this.rootCause);
    }

    /**
     * A short-cut that allows the root exception to be accessed directly.
     * 
     * @return The root cause.
     */
    public Throwable getRootCause() {
        return getCause();
    }

    /**
     * Set the root exception for this exception.
     * 
     * @param rootException The root exception cause for this exception.
     */
    public void setRootException(Throwable rootException) {
        // Subject to the same once-only rule as initCause.
        initCause(rootException);
    }

    // ======================================================
    //
    // OUTPUT.
    //
    // ======================================================

    /**
     * Overridden print stack to print the root exception.
     */
    public void printStackTrace() {
        // When isVersion14 is false, the cause is printed here after this trace.
        if (ExceptionVersion.isVersion14()) {
            super.printStackTrace();
        } else {
            printStackTrace(System.err);
        }
    }

    /**
     * Overridden print stack to print the root exception.
     */
    public void printStackTrace(final PrintStream out) {
        if (ExceptionVersion.isVersion14()) {
            super.printStackTrace(out);
        } else {
            // Locking the stream keeps this trace and its cause's trace together when other
            // threads write to the same stream.
            synchronized (out) {
                super.printStackTrace(out);
                Throwable ourCause = getCause();
                if (null != ourCause) {
                    out.print("Caused by: ");
                    ourCause.printStackTrace(out);
                }
            }
        }
    }

    /**
     * Overridden print stack to print the root exception.
     */
    public void printStackTrace(final PrintWriter pw) {
        if (ExceptionVersion.isVersion14()) {
            super.printStackTrace(pw);
        } else {
            synchronized (pw) {
                super.printStackTrace(pw);
                Throwable ourCause = getCause();
                if (null != ourCause) {
                    pw.print("Caused by: ");
                    ourCause.printStackTrace(pw);
                }
            }
        }
    }
}
