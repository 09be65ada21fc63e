/*
 * Keeps cookies already added to a WebLogic 9 response from being lost when the container resets
 * that response. preserveCookiesOnError finds the underlying ServletResponseImpl and, inside a
 * privileged block, swaps its cookies field for a ProtectedCookieArrayListForWL9 holding the same
 * cookies. That list ignores clear() when the call comes from a reset. When the call comes from an
 * init, it runs RollbackActionForWL9 instead, which puts a fresh empty ArrayList into the field.
 * Both actions get the Field from
 * WebLogicCookiePreserverHttpServletResponseWrapperFactory.getCookiesField, which makes it
 * writable even though it is final, and the response returned is the one passed in, not a wrapper.
 */
package eu.zalsatro.digit.ecas.client.resolver.servlet;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import weblogic.servlet.internal.ServletResponseImpl;

/**
 * Implementation of {@link eu.zalsatro.digit.ecas.client.resolver.servlet.CookiePreserverHttpServletResponseWrapperFactory}
 * for WebLogic 9.
 */
public final class WebLogic9CookiePreserverHttpServletResponseWrapperFactory implements CookiePreserverHttpServletResponseWrapperFactory {

    /**
     * Action to replace the {@code cookies} field with a copy that is protected against clearing.
     */
    private static class PreventClearingCookiesWithBackupActionForWL9 implements PrivilegedExceptionAction<Void> {

        /**
         * The original response.
         */
        private final ServletResponseImpl originalResponse;

        /**
         * Constructor.
         *
         * @param originalResponse the original {@link weblogic.servlet.internal.ServletResponseImpl}.
         */
        PreventClearingCookiesWithBackupActionForWL9(ServletResponseImpl originalResponse) {
            // Held so run() can reach the container's own response object, whose cookies field is
            // the one replaced.
            this.originalResponse = originalResponse;
        }

        /**
         * Performs the action.
         *
         * @see java.security.PrivilegedExceptionAction#run()
         */
        public Void run() throws NoSuchFieldException, IllegalAccessException {
            // Each call looks the field up afresh and makes it accessible and non-final, so the
            // set() at the end can replace its value.
            final Field cookiesField = WebLogicCookiePreserverHttpServletResponseWrapperFactory.getCookiesField();
            // The current cookies are read before the swap and copied into the protected list, so
            // cookies added before this point survive later resets.
            final Collection cookies = (Collection) cookiesField.get(this.originalResponse);
            // The rollback action gets the same response, so an init-triggered clear() on this
            // list replaces the field on that response rather than emptying this list.
            final ProtectedCookieArrayListForWL9 protectedList =
                    new ProtectedCookieArrayListForWL9(cookies, new RollbackActionForWL9(this.originalResponse));
            // From here on, any code in the response that clears its cookies reaches the
            // overridden clear() below.
            cookiesField.set(this.originalResponse, protectedList);
            return null;
        }
    }

    /**
     * A version of an {@link java.util.ArrayList} ignoring the clearing of cookies.
     *
     * @param <E> the element type.
     */
    static final class ProtectedCookieArrayListForWL9<E> extends ArrayList<E> implements Serializable {

        private static final long serialVersionUID = -3268570202696550219L;
        /**
         * The action to perform if the clear was triggered by the
         * {@code weblogic.servlet.internal.ServletResponseImpl#init(weblogic.servlet.internal.ServletRequestImpl)}.
         */
        private final RollbackActionForWL9 rollbackAction;

        /**
         * Constructor.
         *
         * @param copy the collection to copy from.
         * @param rollbackAction the action to perform if the clear was triggered by the
         * {@code weblogic.servlet.internal.ServletResponseImpl#init(weblogic.servlet.internal.ServletRequestImpl)}.
         */
        ProtectedCookieArrayListForWL9(final Collection<? extends E> copy, RollbackActionForWL9 rollbackAction) {
            // Preallocates exactly the copy's size, then copies every element; a null copy throws
            // NullPointerException at size().
            super(copy.size());
            this.addAll(copy);
            this.rollbackAction = rollbackAction;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void clear() {
            // Index 0 is Thread.getStackTrace and index 1 this clear(), so index 2 is the method
            // that triggered the clear; only its method name is compared, never its class.
            final StackTraceElement caller = Thread.currentThread().getStackTrace()[2];
            // A clear from reset is swallowed, so the cookies stay in this list and stay visible
            // to the response.
            if ("reset".equals(caller.getMethodName())) {
                return;
            } else if ("init".equals(caller.getMethodName())) {
                // A clear from init swaps the response's field for a new empty ArrayList; this
                // list keeps its elements but is no longer referenced by the response.
                this.rollback();
            } else {
                // impossible
                throw new AssertionError("Unknown weblogic.servlet.internal.ServletResponseImpl version: method clear() is called from method \""
                                         + caller.getMethodName() + "\" in class " + caller.getClassName());
            }
        }

        /**
         * Rolls-back the cookies field.
         */
        private void rollback() {
            try {
                AccessController.doPrivileged(this.rollbackAction);
            } catch (PrivilegedActionException pae) {
                // The wrapped action can only fail with NoSuchFieldException or
                // IllegalAccessException from run(); that checked exception becomes the cause of
                // an unchecked AssertionError.
                final Exception cause = pae.getException();
                final AssertionError assertionError = new AssertionError("Unknown weblogic.servlet.internal.ServletResponseImpl version: " + cause);
                assertionError.initCause(cause);
                throw assertionError;
            }
        }
    }

    /**
     * Action to replace the {@code cookies} field with a new empty list.
     */
    private static class RollbackActionForWL9 implements PrivilegedExceptionAction<Void>, Serializable {

        private static final long serialVersionUID = 6812997587870758724L;

        /**
         * The original response.
         */
        private final ServletResponseImpl originalResponse;

        /**
         * Constructor.
         *
         * @param originalResponse the original {@link weblogic.servlet.internal.ServletResponseImpl}.
         */
        RollbackActionForWL9(ServletResponseImpl originalResponse) {
            this.originalResponse = originalResponse;
        }

        /**
         * Performs the action.
         *
         * @see java.security.PrivilegedExceptionAction#run()
         */
        public Void run() throws NoSuchFieldException, IllegalAccessException {
            final Field cookiesField = WebLogicCookiePreserverHttpServletResponseWrapperFactory.getCookiesField();
            // A plain ArrayList, so after an init-triggered clear the protection ends and later
            // clears empty the list normally until preserveCookiesOnError runs again.
            cookiesField.set(this.originalResponse, new ArrayList());
            return null;
        }
    }

    /**
     * {@inheritDoc}
     */
    public HttpServletResponse preserveCookiesOnError(final HttpServletRequest request,
                                                      final HttpServletResponse response) {
        // getOriginalResponse unwraps to the container's implementation, because the cookies field
        // lives there and not on any wrapper.
        final ServletResponseImpl originalResponse = ServletResponseImpl.getOriginalResponse(response);
        this.preventResettingCookies(originalResponse);
        // The same response object is returned; the whole effect lies in the swapped field.
        return response;
    }

    /**
     * Cookies are cleared whenever the response is reset. Prevents this from
     * happening, while a clear from the response initialization still starts with an empty list.
     *
     * @param originalResponse the original {@link weblogic.servlet.internal.ServletResponseImpl}.
     */
    private void preventResettingCookies(ServletResponseImpl originalResponse) {
        try {
            AccessController.doPrivileged(new PreventClearingCookiesWithBackupActionForWL9(originalResponse));
        } catch (PrivilegedActionException pae) {
            final Exception cause = pae.getException();
            // Failure here means the cookies field could not be found or written; it surfaces as
            // an AssertionError carrying the original exception.
            final AssertionError assertionError = new AssertionError("Inconsistent weblogic.servlet.internal.ServletResponseImpl version: " + cause);
            assertionError.initCause(cause);
            throw assertionError;
        }
    }
}
