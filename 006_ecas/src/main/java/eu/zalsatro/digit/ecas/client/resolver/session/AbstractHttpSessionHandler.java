/*
 * Shared session-handling logic that subclasses complete by supplying how a request's existing
 * session is looked up and how one is obtained or created. Renewal runs copy, invalidate, create,
 * verify, restore. Attributes are copied into a map, leaving out listeners and objects with an
 * HttpSession field, and the old session is invalidated. A new session then comes from
 * getOrCreateSession, and the copy is written back only if the container issued a new session with
 * a different ID. Invalidation probes a container-specific isValid method by reflection while
 * synchronizing on the session object, as renewal does on the new session.
 */
package eu.zalsatro.digit.ecas.client.resolver.session;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.ExceptionVersion;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionActivationListener;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * Abstract base class for {@link HttpSessionHandler} implementations.
 * <p>
 * Contains implementations of helper methods shared across multiple subclasses.
 * 
 */
public abstract class AbstractHttpSessionHandler implements HttpSessionHandler, Serializable {
  private static final long serialVersionUID = -6981881159906393950L;

  private static final Logger LOG = LoggerFactory.getInstance().getLogger(AbstractHttpSessionHandler.class);

  /**
   * Appended to both SecurityException messages that renewSession raises when the container does
   * not hand out a fresh session.
   */
  protected static final String PHISHING_WARNING = "Therefore all your applications are not adequately protected against session-fixation attacks! "
          + "You should not use this Servlet Container for a production-grade application!";

  /**
   * Builds the class name, '@' and the hex identity hash, so the result ignores any overridden
   * toString or hashCode; an identity hash of 255 on a java.util.HashMap gives
   * "java.util.HashMap@ff". A null argument throws NullPointerException.
   */
  protected static String identityHashCodeString(final Object o) {
    return new StringBuffer().append(o.getClass().getName()).append("@")
            .append(Integer.toHexString(System.identityHashCode(o))).toString();
  }

  /**
   * Returns true if the attribute's class or any superclass declares a field whose type is
   * HttpSession or a subtype, so copying it would carry a session reference into the new session;
   * null gives false. Only declared field types are inspected, not current field values.
   */
  protected boolean checkHttpSessionLeak(final Object attributeValue) {
    if (null == attributeValue) {
      return false;
    }
    final Class attributeClass = attributeValue.getClass();

    // getFields covers public fields, inherited and interface ones included; the loop below covers
    // non-public fields of each class up to Object.
    final Field[] inheritedAccessibleStateFields = attributeClass.getFields();
    for (int i = 0; i < inheritedAccessibleStateFields.length; i++) {
      final Field stateField = inheritedAccessibleStateFields[i];
      if (HttpSession.class.isAssignableFrom(stateField.getType())) {
        return true;
      }
    }

    // Walks the class chain until getSuperclass returns null after Object, which ends the
    // do-while; a private HttpSession field declared in a superclass is found on the second pass.
    Class parent = attributeClass;
    do {
      final Field[] declaredStateFields = parent.getDeclaredFields();
      for (int i = 0; i < declaredStateFields.length; i++) {
        final Field stateField = declaredStateFields[i];
        if (HttpSession.class.isAssignableFrom(stateField.getType())) {
          return true;
        }
      }
    } while (null != (parent = parent.getSuperclass()));

    return false;
  }

  /**
   * {@inheritDoc}
   */
  public void clearSession(final HttpSession session) throws IllegalStateException {
    // removeAttribute lets the container notify binding listeners for each attribute; on an
    // already invalidated session getAttributeNames throws IllegalStateException, as the interface
    // declares.
    final Enumeration attributeNames = session.getAttributeNames();
    while (attributeNames.hasMoreElements()) {
      final String attributeName = (String) attributeNames.nextElement();
      session.removeAttribute(attributeName);
    }
  }

  /**
   * Returns a new HashMap holding the same value references of every attribute that
   * mustNotCopyAttribute lets through; renewSession calls it before invalidation, after which the
   * old attributes can no longer be read.
   */
  protected Map copySessionAttributes(final HttpSession existingSession) {
    final Map sessionAttributesCopy = new HashMap();
    final Enumeration attributeNames = existingSession.getAttributeNames();
    while (attributeNames.hasMoreElements()) {
      final String attributeName = (String) attributeNames.nextElement();
      final Object attributeValue = existingSession.getAttribute(attributeName);
      // Skipped attributes are logged inside mustNotCopyAttribute, so the debug line here covers
      // only copied ones.
      if (mustNotCopyAttribute(attributeName, attributeValue)) {
        continue;
      } else if (LOG.isDebugEnabled()) {
        LOG.debug(new StringBuffer().append("Backing up session attribute name: \"")
                .append(attributeName).append("\", with value \"").append(attributeValue)
                .append("\"").toString());
      }
      sessionAttributesCopy.put(attributeName, attributeValue);
    }
    return sessionAttributesCopy;
  }

  /**
   * {@inheritDoc}
   */
  public void invalidateSession(final HttpServletRequest request) throws IllegalStateException,
      IllegalArgumentException {
    if (null == request) {
      throw new IllegalArgumentException("request cannot be null");
    } else {
      // Looked up without creating a session, so a request with no session invalidates nothing and
      // returns normally.
      final HttpSession session = this.getExistingSession(request);
      if (null != session) {
        this.invalidateSession(session);
      }
    }
    return;
  }

  /**
   * {@inheritDoc}
   */
  public void invalidateSession(final HttpSession session) throws IllegalStateException,
      IllegalArgumentException {
    if (null == session) {
      throw new IllegalArgumentException("session cannot be null");
    } else {
      // Locking on the session object makes concurrent invalidations of the same instance run one
      // at a time, so only the first sees isValid as true and calls invalidate.
      synchronized (session) {
        {
          try {
            // HttpSession declares no isValid, so it is looked up on the runtime class, and
            // setAccessible is needed when that class is not public; containers without the method
            // go to the NoSuchMethodException branch.
            final Method isValidMethod = session.getClass().getMethod("isValid");
            isValidMethod.setAccessible(true);
            final Boolean valid = (Boolean) isValidMethod.invoke(session);
            // Only a valid session is invalidated; an already invalid one is left alone, avoiding
            // the IllegalStateException invalidate would throw.
            if (valid.booleanValue()) {
              session.invalidate();
            }
            return;
          } catch (final NoSuchMethodException nsme) {
            try {
              session.invalidate();
            } catch (final IllegalStateException ise) {
              /*
               * Without #isValid() there is no way to tell whether the session was already
               * invalidated, so the IllegalStateException is ignored.
               */
            }
            return;
          } catch (final InvocationTargetException ite) {
            /* #isValid() threw: rethrow its cause as an IllegalStateException. */
            Throwable cause = ite.getTargetException();
            final IllegalStateException ise = new IllegalStateException(cause.getMessage());
            ExceptionVersion.initCause(ise, cause);
            throw ise;
          } catch (final IllegalAccessException iae) {
            /* #isValid() could not be invoked: signal it as an IllegalStateException. */
            final IllegalStateException ise = new IllegalStateException(iae.getMessage());
            ExceptionVersion.initCause(ise, iae);
            throw ise;
          }
        }
      }
    }
  }

  /**
   * Returns true for attributes that renewal must leave behind. The checks run in order, so an
   * object that is both a listener and holds a session field is reported as a listener.
   */
  protected boolean mustNotCopyAttribute(final String attributeName, final Object attributeValue) {
    if (attributeValue instanceof HttpSessionBindingListener) {
      /* Binding listeners are notified on bind/unbind, so they are not copied. */
      if (LOG.isDebugEnabled()) {
        LOG.debug(new StringBuffer().append("Not Backing up session attribute name: \"")
                .append(attributeName).append("\", with value \"").append(attributeValue)
                .append("\" because it implements ")
                .append("javax.servlet.http.HttpSessionBindingListener.").toString());
      }
      return true;
    } else if (attributeValue instanceof HttpSessionActivationListener) {
      /* Activation listeners are notified on session migration, so they are not copied. */
      if (LOG.isDebugEnabled()) {
        LOG.debug(new StringBuffer().append("Not Backing up session attribute name: \"")
                .append(attributeName).append("\", with value \"").append(attributeValue)
                .append("\" because it implements ")
                .append("javax.servlet.http.HttpSessionActivationListener.").toString());
      }
      return true;
    } else if (this.checkHttpSessionLeak(attributeValue)) {
      if (LOG.isWarnEnabled()) {
        LOG.warn(new StringBuffer().append("Not Backing up session attribute name: \"")
                .append(attributeName).append("\", with value \"").append(attributeValue)
                .append("\" because it would have leaked the invalidated HttpSession.").toString());
      }
      return true;
    } else {
      return false;
    }
  }

  /**
   * {@inheritDoc}
   */
  public HttpSession renewSession(final HttpServletRequest request,
      final HttpSession existingSession) {
    if (!existingSession.isNew()) { /*
                                     * the getSession(...) methods may return a session that was
                                     * created on the current request. In that case, simply return.
                                     */
      final String existingSessionId = existingSession.getId();
      final boolean debugEnabled = LOG.isDebugEnabled();
      final Map sessionAttributesCopy = this.copySessionAttributes(existingSession);
      String existingSessionToString = null;
      if (debugEnabled) {
        existingSessionToString = existingSession.toString();
      }
      // Invalidating first is what lets getOrCreateSession below create a fresh session instead of
      // returning the old one.
      this.invalidateSession(existingSession);
      final HttpSession newSession = this.getOrCreateSession(request);
      // Serializes this block with other code synchronizing on the same session object, such as
      // invalidateSession.
      synchronized (newSession) {
        {
          final String newSessionId = newSession.getId();
          if (debugEnabled) {
            LOG.debug(new StringBuffer().append("Current request class: ")
                    .append(request.getClass().getName()).toString());
            LOG.debug(new StringBuffer().append("Current request: ").append(request).toString());
            LOG.debug(new StringBuffer().append("Old session class: ")
                    .append(existingSession.getClass().getName()).toString());
            LOG.debug(new StringBuffer().append("Old session: ").append(existingSessionToString)
                    .toString());
            LOG.debug(new StringBuffer().append("Current session class: ")
                    .append(newSession.getClass().getName()).toString());
            LOG.debug(new StringBuffer().append("Current session: ").append(newSession).toString());
            LOG.debug(new StringBuffer().append("Current session #isNew(): ")
                    .append(newSession.isNew()).toString());
            LOG.debug(new StringBuffer().append("Old session ID: \"").append(existingSessionId)
                    .append("\"").toString());
            LOG.debug(new StringBuffer().append("New session ID: \"").append(newSessionId)
                    .append("\"").toString());
            LOG.debug(new StringBuffer().append("request.getSession(false): \"")
                    .append(request.getSession(false)).append("\"").toString());
            LOG.debug(new StringBuffer()
                    .append("request.getSession(false).getId(): \"")
                    .append(
                            null == request.getSession(false) ? "" : request.getSession(false)
                                    .getId()).append("\"").toString());
          }
          // A renewed session must report isNew true and carry a different ID. Either failure
          // throws SecurityException after the old session is already invalidated, so the copied
          // attributes are restored nowhere.
          if (!newSession.isNew()) { /* session fixation possible */
            final String message = new StringBuffer().append(
                    "This Servlet Container does not renew HttpSessions. ").append(PHISHING_WARNING)
                    .toString();
            if (LOG.isErrorEnabled()) {
              LOG.error(message);
            }
            throw new SecurityException(message);
          } else if (existingSessionId.equals(newSessionId)) { /* session fixation possible */
            final String message = new StringBuffer()
                    .append("This Servlet Container does not change the HttpSession ID when a new HttpSession is created. ")
                    .append(PHISHING_WARNING).toString();
            if (LOG.isErrorEnabled()) {
              LOG.error(message);
            }
            throw new SecurityException(message);
          } else { /* session fixation not possible */
            this.restoreSessionAttributes(sessionAttributesCopy, newSession);
            return newSession;
          }
        }
      }
    }

    return existingSession;
  }

  /**
   * Copies each saved entry into the new session unless that name already has a non-null value
   * there. With saved {a=1, b=2} and a new session holding a=9, a stays 9 and b is set to 2.
   * Iteration follows HashMap order.
   */
  protected void restoreSessionAttributes(final Map sessionAttributesCopy,
      final HttpSession newSession) {
    {
      final Iterator i = sessionAttributesCopy.entrySet().iterator();
      while (i.hasNext()) {
        final Map.Entry entry = (Map.Entry) i.next();
        final String attributeName = (String) entry.getKey();
        final Object attributeValue = entry.getValue();
        {
          final Object alreadyPresentAttributeValue = newSession.getAttribute(attributeName);
          if (null != alreadyPresentAttributeValue) { /* not overwrite */
            if (LOG.isDebugEnabled()) {
              LOG.debug(new StringBuffer().append("Not restoring back session attribute name: \"")
                      .append(attributeName)
                      .append("\", because already present in the new session with value \"")
                      .append(alreadyPresentAttributeValue).append("\"").toString());
            }
          } else {
            /* Debug logging */
            if (LOG.isDebugEnabled()) {
              LOG.debug(new StringBuffer().append("Restoring back session attribute name: \"")
                      .append(attributeName).append("\", with value \"").append(attributeValue)
                      .append("\"").toString());
            }
            newSession.setAttribute(attributeName, attributeValue);
          }
        }
      }
    }
  }

  /**
   * Called by renewSession after invalidating the old session; its result is checked with isNew
   * and compared by ID.
   */
  abstract public HttpSession getOrCreateSession(final HttpServletRequest request)
          throws IllegalStateException, SessionCreationRuntimeException;

  /**
   * Called by invalidateSession(request); a null result means there is nothing to invalidate.
   */
  abstract public HttpSession getExistingSession(final HttpServletRequest request);
}
