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
 * Implementation of the <code>CookiePreserverHttpServletResponseWrapperFactory</code> for WebLogic 9.x.
 * The implementation uses ugly hacks on the internal behavior of <code>weblogic.servlet.internal.ServletResponseImpl</code>:
 * <ul>
 * <li>it replaces the internal cookies collection with a copy that is not cleared by <code>reset()</code>;</li>
 * <li>it resets cookies to an empty collection when the <code>init()</code> method clears them.</li>
 * </ul>
 * A similar hack is applied in <code>WebLogic103CookiePreserverHttpServletResponseWrapperFactory</code>.
 * 
 */
public final class WebLogic9CookiePreserverHttpServletResponseWrapperFactory implements CookiePreserverHttpServletResponseWrapperFactory {

  /**
   * The privileged action preventing resetting of the cookies collection by wrapping it in
   * <code>ProtectedCookieArrayListForWL9</code>.
   * 
   */
  private static class PreventClearingCookiesWithBackupActionForWL9 implements PrivilegedExceptionAction<Void> {
    /**
     * The original response (wrapped by <code>HttpServletResponse</code>).
     */
    private final ServletResponseImpl originalResponse;

    /**
     * Creates new instance of this class.
     * 
     * @param originalResponse the original response (wrapped by <code>HttpServletResponse</code>)
     */
    PreventClearingCookiesWithBackupActionForWL9(final ServletResponseImpl originalResponse) {
      this.originalResponse = originalResponse;
    }

    /**
     * {@inheritDoc}
     * 
     * @throws NoSuchFieldException if the <code>cookies</code> field of <code>ServletResponseImpl</code> cannot be
     *           found
     * @throws IllegalAccessException if the <code>cookies</code> field of <code>ServletResponseImpl</code> cannot be
     *           accessed
     */
    @SuppressWarnings("unchecked")
    @Override
    public Void run() throws NoSuchFieldException, IllegalAccessException {
      // Prevent cookies from being cleared by replacing the container's list.
      final Field cookiesField = WebLogicCookiePreserverHttpServletResponseWrapperFactory.getCookiesField();
      // The existing cookies seed the replacement list, so they survive a reset().
      final Collection cookies = (Collection) cookiesField.get(originalResponse);
      // The rollback action keeps the original response so that a later init() can put a new list
      // in the field.
      final ProtectedCookieArrayListForWL9 protectedList = new ProtectedCookieArrayListForWL9(cookies,
          new RollbackActionForWL9(originalResponse));
      cookiesField.set(originalResponse, protectedList);
      return null;
    }
  }

  /**
   * Protected implementation of <code>ArrayList</code> to protect cookies set in the
   * <code>ServletResponseImpl.cookies</code> field.
   * 
   * @param <E> the element type
   */
  static final class ProtectedCookieArrayListForWL9<E> extends ArrayList<E> implements Serializable {
    /** Serial version UID for serialization. */
    private static final long serialVersionUID = -3268570202696550219L;

    /**
     * The rollback action to run to perform rollback.
     */
    private final RollbackActionForWL9 rollbackAction;

    /**
     * Creates new instance of the list with clearing blocking capabilities.
     * 
     * @param copy the collection of cookies to copy
     * @param rollbackAction the action to perform rollback when <code>init()</code> clears the list
     */
    ProtectedCookieArrayListForWL9(final Collection<? extends E> copy, final RollbackActionForWL9 rollbackAction) {
      // Presized to the source; a null source throws NullPointerException.
      super(copy.size());
      addAll(copy);
      this.rollbackAction = rollbackAction;
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation does one of two things:
     * <ul>
     * <li>Does nothing when <code>weblogic.servlet.internal.ServletResponseImpl#reset()</code> has called the
     * method.</li>
     * <li>Calls the {@link #rollback() rollback} logic when <code>weblogic.servlet.internal.ServletResponseImpl#init()</code>
     * has called the method.</li>
     * </ul>
     * Any other caller causes an <code>AssertionError</code>.
     */
    @Override
    public void clear() {
      // Determine the caller of this method.
      final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
      // Element 0 is normally Thread.getStackTrace and element 1 is this clear(), so index 2 is
      // clear()'s direct caller. Only that frame's method name is compared below,
      // not its class.
      final StackTraceElement caller = stackTrace[2];

      // Calls from reset(): keep the preserved cookies.
      if ("reset".equals(caller.getMethodName())) {
        // The preserved cookies stay in this list, which is still the field's value.
        return;
      }
      // Calls from init(): roll back to a new empty list.
      else if ("init".equals(caller.getMethodName())) {
        // The field receives a new empty list. This list keeps its elements but is no longer the
        // response's cookie list.
        rollback();
      }
      // Any other caller is unexpected.
      else {
        // Any other method name, from any class, fails loudly instead of silently keeping or
        // dropping cookies.
        throw new AssertionError("Unknown weblogic.servlet.internal.ServletResponseImpl version: method clear() is called from method \""
            + caller.getMethodName() + "\" in class " + caller.getClassName());
      }
    }

    /**
     * Executes {@link #rollbackAction}.
     * 
     * @throws AssertionError if the internal structure of <code>weblogic.servlet.internal.ServletResponseImpl</code>
     *           has changed so that the {@code cookies} private field cannot be cleared
     */
    private void rollback() {
      try {
        AccessController.doPrivileged(rollbackAction);
      } catch (final PrivilegedActionException pae) {
        final Exception cause = pae.getException();
        final AssertionError assertionError = new AssertionError(
            "Unknown weblogic.servlet.internal.ServletResponseImpl version: " + cause);
        assertionError.initCause(cause);
        throw assertionError;
      }
    }
  }

  /**
   * The rollback action resetting the internals of <code>weblogic.servlet.internal.ServletResponseImpl</code> by
   * resetting the <code>ServletResponseImpl.cookies</code> field to a new empty list.
   * 
   */
  private static class RollbackActionForWL9 implements PrivilegedExceptionAction<Void>, Serializable {
    /**
     * Unique serial version uid for backwards compatibility.
     */
    private static final long serialVersionUID = 6812997587870758724L;

    /**
     * The original response (wrapped by <code>HttpServletResponse</code>).
     */
    private final ServletResponseImpl originalResponse;

    /**
     * Creates new instance of the rollback action.
     * 
     * @param originalResponse the original response (wrapped by <code>HttpServletResponse</code>)
     */
    RollbackActionForWL9(final ServletResponseImpl originalResponse) {
      this.originalResponse = originalResponse;
    }

    /**
     * {@inheritDoc}
     * 
     * @throws NoSuchFieldException if the <code>cookies</code> field of <code>ServletResponseImpl</code> cannot be
     *           found
     * @throws IllegalAccessException if the <code>cookies</code> field of <code>ServletResponseImpl</code> cannot be
     *           accessed
     */
    public Void run() throws NoSuchFieldException, IllegalAccessException {
      // Reset the cookies field to a new empty list.
      final Field cookiesField = WebLogicCookiePreserverHttpServletResponseWrapperFactory.getCookiesField();
      // A plain list, so later clear() calls on it behave normally.
      cookiesField.set(originalResponse, new ArrayList());
      return null;
    }
  }

  /**
   * {@inheritDoc}
   */
  public HttpServletResponse preserveCookiesOnError(final HttpServletRequest request, final HttpServletResponse response) {
    final ServletResponseImpl originalResponse = ServletResponseImpl.getOriginalResponse(response);
    preventResettingCookies(originalResponse);
    return response;
  }

  /**
   * Prevents resetting the cookies on the original response to preserve the cookies already set on it.
   * 
   * @param originalResponse the original response (wrapped by <code>HttpServletResponse</code>)
   * @throws AssertionError if the internal structure of <code>weblogic.servlet.internal.ServletResponseImpl</code> has
   *           changed so that the <code>cookies</code> field or a new <code>ArrayList</code> cannot be used instead of
   *           it
   */
  private void preventResettingCookies(final ServletResponseImpl originalResponse) {
    try {
      // Checked reflection failures become an AssertionError with the cause kept. An error from
      // removeFinalModifier passes through as is.
      AccessController.doPrivileged(new PreventClearingCookiesWithBackupActionForWL9(originalResponse));
    } catch (final PrivilegedActionException pae) {
      final Exception cause = pae.getException();
      final AssertionError assertionError = new AssertionError(
          "Inconsistent weblogic.servlet.internal.ServletResponseImpl version: " + cause);
      assertionError.initCause(cause);
      throw assertionError;
    }
  }
}
