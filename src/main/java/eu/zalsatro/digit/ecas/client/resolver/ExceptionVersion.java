package eu.zalsatro.digit.ecas.client.resolver;

/**
 * Exception chaining helpers that the client calls whatever the running Java version.
 */
public final class ExceptionVersion {

    private ExceptionVersion() {
    }

    /**
     * Sets the cause of the target and returns the target, so that callers can throw the result.
     */
    public static Throwable initCause(final Throwable target, final Throwable cause) {
        target.initCause(cause);
        return target;
    }

    public static void addSuppressed(final Throwable target, final Throwable suppressed) {
        target.addSuppressed(suppressed);
    }

    /**
     * Whether the running Java has exception chaining (1.4 and later).
     */
    public static boolean isVersion14() {
        return true;
    }
}
