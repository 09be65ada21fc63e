package eu.zalsatro.digit.ecas.client.j2ee.jaas;

import eu.zalsatro.digit.ecas.client.resolver.ExceptionVersion;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * LoginException, base class of all login exceptions.
 * 
 */
public class LoginException extends javax.security.auth.login.LoginException {
    
	private static final long serialVersionUID = 3843932591061043344L;

	/**
	 * Holds this object itself while no cause has been given, and getCause reports that as null.
	 * initCause accepts a cause only while this sentinel is in place, so the cause can be set
	 * once.
	 */
	private Throwable rootCause = this;
    
    /**
     * Constructs a LoginException without detail message.
     * A detail message is a String that describes this particular exception.
     */
    public LoginException()
    {}
    
    /**
     * Constructs a LoginException with the specified detail
     * message.
     * A detail message is a String that describes this particular exception.
     *
     * @param msg the detailed message
     */
    public LoginException(final String msg)
    {
        super(msg);
    }
    
    /**
     * Constructs a LoginException with the specified cause.
     * 
     * @param cause exception being wrapped
     * 
     */
    public LoginException(final Throwable cause)
    {
        // The parent only takes a message, so the cause's toString becomes the message, or null
        // for a null cause. Storing even a null cause ends the sentinel, so a later initCause
        // throws.
        super(cause == null ? null : cause.toString());
        this.rootCause = cause;    
    }
    
    /**
     * Constructs a LoginException with the specified detail
     * message and cause.
     * A detail message is a String that describes this particular exception.
     * 
     * @param msg the detailed message
     * @param cause exception being wrapped
     */
    public LoginException(final String msg, final Throwable cause)
    {
        // The message stays as given; the cause is kept only in rootCause.
        super(msg);  
        this.rootCause = cause;
    }
    
    /**
     * Initializes the cause of this throwable to the specified value.
     * (The cause is the throwable that caused this throwable to get thrown.)
     *
     * <p> If this throwable was created
     * with {@link #LoginException(String)} or
     * {@link #LoginException()}, that is, if the throwable
     * was created without a cause, then this throwable can get a cause
     * at a later time, but only once.
     * Otherwise, an IllegalStateException is thrown.
     *
     * <p> Note that the cause is not the similar to the root exception.</p>
     * @param th the cause (which is saved for later retrieval by the
     * {@link #getCause()} method).  (A null value is permitted,
     * and indicates that the cause is nonexistent or unknown.)
     * @return a reference to this Throwable instance.
     * @throws IllegalArgumentException if t is the receiver
     * @throws IllegalStateException if receiver's cause was initialized */
    public synchronized Throwable initCause(final Throwable th) {
        // This check runs before the self-causation check, so any second call fails with
        // IllegalStateException whatever its argument.
        if(this.rootCause != this) {
            throw new java.lang.IllegalStateException("Can't overwrite cause");
        }
        if(th == this) {
            throw new java.lang.IllegalArgumentException("Self-causation not permitted");
        }
        
        this.rootCause = th;
        return this;
    }
    
    
    /**
     * Returns the cause of this throwable or null if the cause is nonexistent
     * or unknown.  (The cause is the throwable that caused this throwable to
     * get thrown.)
     * @return the cause of this throwable or null if the cause is nonexistent
     * or unknown.
     */
    public Throwable getCause() {
        return (this.rootCause == this ? null : this.rootCause);
    }
    
    /**
     * Returns the cause of this throwable or null if the cause is nonexistent
     * or unknown.
     *
     * <p>This implementation is provided for compatibility with both J2SDK
     * version 1.3 and 1.4.</p>
     * @return the cause of this throwable or null if the cause is nonexistent
     * or unknown.
     */
    public Throwable getRootCause() {
        // Same value as getCause, under the older name.
        return getCause();
        
    }
    
    /**
     * External load of original exception.
     * <p>This default implementation calls
     * <code><i>this</i>.initCause(rootException)</code>.
     *
     * @param rootException <code>Throwable</code> original exception.
     */
    public void setRootException(final Throwable rootException) {
        // Follows the initCause rules: after a cause constructor or an earlier call, this throws
        // IllegalStateException.
        initCause(rootException);
    }
    
    // java.lang.Throwable overridden terminal methods
    /**
     * Prints this <code>LoginException</code> object's
     * ancestor paths, message, and stack trace to the standard error stream.<BR>
     * In specified case rootException stack-trace is printed.</p>
     * <p>This implementation is provided for compatibility with both J2SDK
     * version 1.3 and 1.4.</p>
     * @see #printStackTrace(java.io.PrintWriter)
     */
    public void printStackTrace() {
        if(ExceptionVersion.isVersion14()) {
            super.printStackTrace();
        }
        else {
            // Goes through the PrintStream overload so the cause trace is appended.
            printStackTrace(System.err);
        }
    }
    
    /**
     * Prints this <code>LoginException</code> object's
     * ancestor paths, message, and stack trace to the specified
     * <code>PrintStream</code> object, including the stack-trace of its
     * cause.<BR>
     * In specified case rootException stack-trace is printed.</p>
     * <p>This implementation is provided for compatibility with both J2SDK
     * version 1.3 and 1.4.</p>
     * @param ps - the <code>PrintStream</code> to use.
     * @see #printStackTrace
     */
    public void printStackTrace(final PrintStream ps) {
        if(ExceptionVersion.isVersion14()) {
            super.printStackTrace(ps);
        }
        else {
            // Locking the stream keeps this trace and the Caused by block together when other
            // threads print to it. In this branch the cause is printed by hand.
            synchronized(ps) {
                super.printStackTrace(ps);
                final Throwable ourCause = getCause();
                if(null != ourCause) {
                    ps.print("Caused by: ");
                    ourCause.printStackTrace(ps);
                }
            }
        }
    }
    
    /**
     * Prints this <code>LoginException</code> object's
     * ancestor paths, message, and stack trace to the specified
     * <code>PrintWriter</code> object, including the stack-trace of its
     * cause.<BR>
     * In specified case rootException stack-trace is printed.</p>
     * <p>This implementation is provided for compatibility with both J2SDK
     * version 1.3 and 1.4.</p>
     * @param pw - the <code>PrintWriter</code> to use.
     * @see #printStackTrace
     */
    public void printStackTrace(final PrintWriter pw) {
        if(ExceptionVersion.isVersion14()) {
            super.printStackTrace(pw);
        }
        else {
            // Same as the PrintStream overload: one lock around this trace and the cause.
            synchronized(pw) {
                super.printStackTrace(pw);
                final Throwable ourCause = getCause();
                if(null != ourCause) {
                    pw.print("Caused by: ");
                    ourCause.printStackTrace(pw);
                }
            }
        }
    }
}
