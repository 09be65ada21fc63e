package eu.zalsatro.digit.ecas.client.resolver.servlet;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import weblogic.servlet.internal.ServletResponseImpl;

/**
 * Preserves cookies on error for WebLogic application servers. The implementation is selected by detecting the
 * internal structure of <code>weblogic.servlet.internal.ServletResponseImpl</code>:
 * <ul>
 * <li>if it has an <code>attributeListeners</code> field, <code>WebLogic103CookiePreserverHttpServletResponseWrapperFactory</code> is used,</li>
 * <li>otherwise <code>WebLogic9CookiePreserverHttpServletResponseWrapperFactory</code> is used.</li>
 * </ul>
 * <p>
 * <b>This class thus contains a lot of tweaks around WebLogic's <code>weblogic.servlet.internal.ServletResponseImpl</code>!</b>
 * 
 */
public final class WebLogicCookiePreserverHttpServletResponseWrapperFactory
    implements CookiePreserverHttpServletResponseWrapperFactory {
  
  /**
   * Lazily selects the implementation matching the running WebLogic version.
   */
  private static final class Instance {

    /**
     * Holder class: it is initialized on the first preserveCookiesOnError call, once per class
     * loader, and JVM class initialization makes that choice thread-safe.
     */
    private static final CookiePreserverHttpServletResponseWrapperFactory INSTANCE;
    
    static {
      CookiePreserverHttpServletResponseWrapperFactory instance;
      try {
        // Only the field's presence is tested; its type and value are not.
        ServletResponseImpl.class.getDeclaredField("attributeListeners");
        instance = new WebLogic103CookiePreserverHttpServletResponseWrapperFactory();
      } catch (NoSuchFieldException nsfe) {
        instance = new WebLogic9CookiePreserverHttpServletResponseWrapperFactory();
      }
      INSTANCE = instance;
    }
  }
  
  /**
   * Returns the cookies field in the <code>ServletResponseImpl.class</code> class properly setup so that it can be
   * accessed and modified.
   * 
   * @return the cookies field in the <code>ServletResponseImpl.class</code> class
   * @throws NoSuchFieldException if the internal structure of <code>weblogic.servlet.internal.ServletResponseImpl</code>
   *           has changed so that the <code>cookies</code> cannot be found
   */
  static Field getCookiesField() throws NoSuchFieldException {
    final Field cookiesField = ServletResponseImpl.class.getDeclaredField("cookies");
    cookiesField.setAccessible(true);
    // Lets Field.set succeed even when the field is declared final.
    removeFinalModifier(cookiesField);
    return cookiesField;
  }

  /**
   * Removes the <code>final</code> modifier from the provided accessible object.
   * 
   * @param accessibleObject the accessible object to remove final modifier
   */
  static void removeFinalModifier(final AccessibleObject accessibleObject) {
    try {
      final Field modifiersField = accessibleObject.getClass().getDeclaredField("modifiers");
      modifiersField.setAccessible(true);
      // Clears only the FINAL bit: private final (0x12) becomes private (0x02).
      int finalFieldModifiers = modifiersField.getInt(accessibleObject);
      finalFieldModifiers &= ~Modifier.FINAL;
      modifiersField.setInt(accessibleObject, finalFieldModifiers);
    } catch (final Exception ex) {
      // Any reflection failure here, including a missing "modifiers" field, becomes an
      // AssertionError that the callers shown do not catch.
      final AssertionError assertionError = new AssertionError("Accessing java.lang.reflect.Field#modifiers failed: "
          + ex);
      assertionError.initCause(ex);
      throw assertionError;
    }
  }

  /**
   * {@inheritDoc}
   */
  public HttpServletResponse preserveCookiesOnError(final HttpServletRequest request, final HttpServletResponse response) {
    return Instance.INSTANCE.preserveCookiesOnError(request, response);
  }
}
