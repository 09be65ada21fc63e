package eu.zalsatro.digit.ecas.client.configuration;

import eu.zalsatro.digit.ecas.client.resolver.ExceptionVersion;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Exception meaning that a problem has occured during the configuration.
 */
public class ConfigurationException extends Exception {

    /**
     * Keep this value fixed for serialized compatibility.
     */
    private static final long serialVersionUID = 4326966688864458714L;

    /**
     * The root cause; refers to this exception while no cause has been set.
     */
    private Throwable rootCause = this;

    /**
     * Constructor for simple exception.
     */
    public ConfigurationException() {
    }

    /**
     * Constructor with set message.
     *
     * @param message message of exception
     */
    public ConfigurationException(final String message) {
        super(message);
    }

    /**
     * Constructor with set cause.
     *
     * @param cause parent exception
     */
    public ConfigurationException(final Throwable cause) {
        // The message is the cause's toString, or null without a cause. Even a null cause counts
        // as set, so a later initCause throws.
        super(cause == null ? null : cause.toString());
        rootCause = cause;
    }

    /**
     * Constructor with set message and cause.
     *
     * @param message message of exception
     * @param cause   parent exception
     */
    public ConfigurationException(final String message, final Throwable cause) {
        super(message);
        rootCause = cause;
    }

    /**
     * Sets the root cause.
     *
     * @param cause the cause
     * @return this exception
     */
    public synchronized Throwable initCause(Throwable cause) {
        // The cause can be set only once. The value this marks it as still unset, mirroring
        // Throwable's own rule.
        if (rootCause != this) {
            throw new IllegalStateException("Can't overwrite cause");
        } else if (cause == this) {
            throw new IllegalArgumentException("Self-causation not permitted");
        }
        rootCause = cause;
        return this;
    }

    /**
     * Gets the root cause.
     *
     * @return <code>Throwable</code> the root cause
     */
    public Throwable getCause() {
        // This translates the unset marker to null, so callers never see the exception as its own
        // cause.
        return rootCause == this ? null : rootCause;
    }

    /**
     * Gets the root cause.
     *
     * @return <code>Throwable</code> the root cause
     */
    public Throwable getRootCause() {
        return getCause();
    }

    /**
     * Sets the root cause.
     *
     * @param cause the cause
     */
    public void setRootException(Throwable cause) {
        // The same once-only rule applies: this throws IllegalStateException if any cause was
        // already given.
        initCause(cause);
    }

    public void printStackTrace() {
        // On 1.4 and later, the inherited printing already appends the cause through getCause.
        // Appending it here as well would print it twice.
        if (ExceptionVersion.isVersion14()) {
            // call inherited version
            super.printStackTrace();
        } else {
            printStackTrace(System.err);
        }
    }

    public void printStackTrace(PrintStream s) {
        if (ExceptionVersion.isVersion14()) {
            super.printStackTrace(s);
        } else {
            // Locking the stream keeps the trace and its cause together when other threads write
            // to it.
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

    public void printStackTrace(PrintWriter s) {
        if (ExceptionVersion.isVersion14()) {
            super.printStackTrace(s);
        } else {
            // This locks the writer for the same reason as the PrintStream variant.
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
