/*
 * Wraps a PrivilegedExceptionAction so it runs with DependencyClassLoader as the thread's context
 * class loader, and restores the caller's loader afterwards.
 */
package eu.zalsatro.digit.ecas.util.dependencies;

import java.security.PrivilegedExceptionAction;

/**
 * {@link PrivilegedExceptionAction} used to store/restore the context ClassLoader when
 * executing privileged code.
 */
public final class DependencyExceptionAction implements PrivilegedExceptionAction {
    private final PrivilegedExceptionAction action;

    /**
     * Creates a new Instance.
     *
     * @param action the {@link PrivilegedExceptionAction} to perform.
     */
    public DependencyExceptionAction(final PrivilegedExceptionAction action) {
        this.action = action;
    }

    public Object run() throws Exception {
        final Thread currentThread = Thread.currentThread();
        final ClassLoader contextClassLoader = currentThread.getContextClassLoader();
        // Saved before the swap so the wrapped action can still reach the caller's loader through
        // ContextClassLoader.getContextClassLoader().
        ContextClassLoader.setContextClassLoader(contextClassLoader);
        currentThread.setContextClassLoader(DependencyClassLoader.getInstance());
        try {
            return action.run();
        } finally {
            // Runs even when the action throws, so the thread never keeps DependencyClassLoader as
            // its context loader or a stale saved value.
            currentThread.setContextClassLoader(contextClassLoader);
            ContextClassLoader.setContextClassLoader(null);
        }
    }
}
