package eu.zalsatro.digit.ecas.client.resolver.servlet;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import weblogic.servlet.internal.ServletResponseImpl;

/**
 * Implementation of the <code>CookiePreserverHttpServletResponseWrapperFactory</code> for WebLogic 10.3.x.
 * The implementation uses ugly hacks on the internal behavior of <code>weblogic.servlet.internal.ServletResponseImpl</code>:
 * <ul>
 * <li>it replaces the internal cookies collection with a copy that cannot be cleared;</li>
 * <li>it watches if the <code>attributeListeners</code> collection is cleared in order to reset cookies to empty
 * collection immediately.</li>
 * </ul>
 * A similar hack is applied in <code>WebLogic9CookiePreserverHttpServletResponseWrapperFactory</code>.
 * 
 */
public final class WebLogic103CookiePreserverHttpServletResponseWrapperFactory implements CookiePreserverHttpServletResponseWrapperFactory {

  /**
   * The privileged action preventing resetting of the cookies collection by wrapping it in
   * <code>ProtectedCookieArrayList</code> and watching the listeners set clearing in
   * <code>RollbackDetectorAttributeListenerSet</code>.
   * 
   */
  private static class PreventClearingCookiesWithBackupAction implements PrivilegedExceptionAction<Void> {
    /**
     * The original response (wrapped by <code>HttpServletResponse</code>).
     */
    private final ServletResponseImpl originalResponse;

    /**
     * Creates new instance of this class.
     * 
     * @param originalResponse the original response (wrapped by <code>HttpServletResponse</code>)
     */
    PreventClearingCookiesWithBackupAction(final ServletResponseImpl originalResponse) {
      this.originalResponse = originalResponse;
    }

    /**
     * {@inheritDoc}
     * 
     * @throws NoSuchFieldException if an expected field of <code>ServletResponseImpl</code> cannot be found
     * @throws IllegalAccessException if a field of <code>ServletResponseImpl</code> cannot be accessed
     */
    @SuppressWarnings("unchecked")
    @Override
    public Void run() throws NoSuchFieldException, IllegalAccessException {
      // Prevent cookies from being cleared by replacing the container's list.
      final Field cookiesField = WebLogicCookiePreserverHttpServletResponseWrapperFactory.getCookiesField();
      // Read before the field is replaced: the protected list is seeded with the cookies already
      // added, which are the ones that must survive.
      final Collection cookies = (Collection) cookiesField.get(originalResponse);
      final ProtectedCookieArrayList protectedList = new ProtectedCookieArrayList(
          cookies);
      // From here on, the container's clear() calls on its cookie list do nothing. This happens
      // before the listener lookup below, so if that lookup throws, cookies stay protected with no
      // rollback watcher.
      cookiesField.set(originalResponse, protectedList);

      // Detect clearing of the attribute listeners to roll back.
      final Field attributeListenersField = ServletResponseImpl.class.getDeclaredField("attributeListeners");
      // Made accessible and then non-final before the set call below; reading the value only needs
      // accessibility.
      attributeListenersField.setAccessible(true);
      final Collection attributeListeners = (Collection) attributeListenersField
          .get(originalResponse);
      WebLogicCookiePreserverHttpServletResponseWrapperFactory.removeFinalModifier(attributeListenersField);
      // The detector starts as a copy of the current listeners, so listener behaviour is unchanged
      // until clear() is called on it.
      final RollbackDetectorAttributeListenerSet rollbackDetectorAttributeListenerSet = 
        new RollbackDetectorAttributeListenerSet(attributeListeners,
          new RollbackAction(originalResponse));
      attributeListenersField.set(originalResponse, rollbackDetectorAttributeListenerSet);
      return null;
    }
  }

  /**
   * Protected implementation of <code>ArrayList</code> to protect cookies set in the
   * <code>ServletResponseImpl.cookies</code> field.
   * 
   * @param <E> the element type
   */
  static final class ProtectedCookieArrayList<E> extends ArrayList<E> implements Serializable {
    /** Serial version UID for serialization. */
    private static final long serialVersionUID = -8874722193168177328L;

    /**
     * Creates new instance of the protected list with clearing blocking capabilities.
     * 
     * @param copy the collection of cookies to copy
     */
    ProtectedCookieArrayList(final Collection<? extends E> copy) {
      // Presized to the source; a null source throws NullPointerException. Only clear() is
      // blocked: remove, removeAll and iterator removal still take effect.
      super(copy.size());
      addAll(copy);
    }

    /**
     * {@inheritDoc} This implementation does nothing.
     */
    @Override
    public void clear() {
      // Do nothing.
    }
  }

  /**
   * The rollback action resetting the internals of <code>weblogic.servlet.internal.ServletResponseImpl</code> by:
   * <ul>
   * <li>resetting the <code>ServletResponseImpl.cookies</code> field to a new empty list,</li>
   * <li>resetting the <code>ServletResponseImpl.attributeListeners</code> field to a new empty set.</li>
   * </ul>
   * 
   */
  private static class RollbackAction implements PrivilegedExceptionAction<Void>, Serializable {
    /**
     * Unique serial version uid for backwards compatibility.
     */
    private static final long serialVersionUID = 3894927000855787939L;

    /**
     * The original response (wrapped by <code>HttpServletResponse</code>).
     */
    private final ServletResponseImpl originalResponse;

    /**
     * Creates new instance of the rollback action.
     * 
     * @param originalResponse the original response (wrapped by <code>HttpServletResponse</code>)
     */
    RollbackAction(final ServletResponseImpl originalResponse) {
      this.originalResponse = originalResponse;
    }

    /**
     * {@inheritDoc}
     * 
     * @throws NoSuchFieldException if an expected field of <code>ServletResponseImpl</code> cannot be found
     * @throws IllegalAccessException if a field of <code>ServletResponseImpl</code> cannot be accessed
     */
    public Void run() throws NoSuchFieldException, IllegalAccessException {
      // Reset the cookies field to a new empty list.
      final Field cookiesField = WebLogicCookiePreserverHttpServletResponseWrapperFactory.getCookiesField();
      // A plain list, so clearing cookies works normally again after the rollback.
      cookiesField.set(originalResponse, new ArrayList());

      // Reset the attribute listeners field replacing it with a plain set.
      final Field attributeListenersField = ServletResponseImpl.class.getDeclaredField("attributeListeners");
      attributeListenersField.setAccessible(true);
      WebLogicCookiePreserverHttpServletResponseWrapperFactory.removeFinalModifier(attributeListenersField);
      // Replacing the detector with a plain set removes the watcher, so the rollback runs at most
      // once per preserveCookiesOnError call. 4 is only the initial capacity.
      attributeListenersField.set(originalResponse, new HashSet(4));
      return null;
    }
  }

  /**
   * An implementation of <code>HashSet</code> that performs a rollback when <code>clear()</code> is called.
   * 
   * @param <E> the element type
   */
  private static final class RollbackDetectorAttributeListenerSet<E> extends HashSet<E> implements Serializable {
    /**
     * Unique serial version uid for backwards compatibility.
     */
    private static final long serialVersionUID = -5696117462698895896L;

    /**
     * The rollback action to run to perform rollback.
     */
    private final RollbackAction rollbackAction;

    /**
     * Creates new instance of the set with rollback logic invoked when the <code>clear()</code> method is
     * called.
     * 
     * @param copy the collection to copy
     * @param rollbackAction the action to perform rollback on {@link #clear()} method call
     */
    RollbackDetectorAttributeListenerSet(final Collection<? extends E> copy, final RollbackAction rollbackAction) {
      super(copy);
      this.rollbackAction = rollbackAction;
    }

    /**
     * {@inheritDoc} This implementation invokes {@link #rollback()} method.
     */
    @Override
    public void clear() {
      // Emptied first, then dropped when the rollback replaces the field.
      super.clear();
      rollback();
    }

    /**
     * Executes {@link #rollbackAction}.
     * 
     * @throws AssertionError if the internal structure of <code>weblogic.servlet.internal.ServletResponseImpl</code>
     *           has changed so that the rollback cannot be performed
     */
    private void rollback() {
      try {
        // A failure surfaces as an AssertionError thrown out of clear(), into whatever code
        // cleared the listeners.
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
   * {@inheritDoc}
   */
  public HttpServletResponse preserveCookiesOnError(final HttpServletRequest request, final HttpServletResponse response) {
    // The original response is changed in place, and the same response object is returned.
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
      // Checked reflection failures arrive wrapped and become an AssertionError with the cause
      // kept. An AssertionError from removeFinalModifier passes through unwrapped.
      AccessController.doPrivileged(new PreventClearingCookiesWithBackupAction(originalResponse));
    } catch (final PrivilegedActionException pae) {
      final Exception cause = pae.getException();
      final AssertionError assertionError = new AssertionError(
          "Inconsistent weblogic.servlet.internal.ServletResponseImpl version: " + cause);
      assertionError.initCause(cause);
      throw assertionError;
    }
  }

}
