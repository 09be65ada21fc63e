/*
 * Provides the session handling shared by the handler implementations, chiefly renewing a session
 * so that a session ID fixed before login is not kept. renewSession leaves a new session alone and
 * otherwise uses HttpServletRequest.changeSessionId when the Servlet API offers it. Failing that,
 * it backs up the attributes that may be copied, invalidates the old session, obtains a new one,
 * checks that it really is new with a different ID, and restores the backed-up attributes. The
 * changeSessionId Method is resolved once in a static block and shared by all instances. Validity
 * checks and invalidation lock on the session object itself, so concurrent invalidations of the
 * same session are serialized.
 */
package eu.zalsatro.digit.ecas.client.resolver.session;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.ExceptionVersion;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;
import eu.zalsatro.digit.ecas.util.ArraysUtil;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionActivationListener;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * A class that contains the most common methods to handle a session.
 */
public abstract class AbstractHttpSessionHandler implements HttpSessionHandler, Serializable {

    private static final long serialVersionUID = -6981881159906393950L;

    /**
     * The class logger.
     */
    private static final Logger LOG = LoggerFactory.getInstance().getLogger(AbstractHttpSessionHandler.class);

    /**
     * The warning when the Servlet Container does not protect against session-fixation attacks.
     */
    protected static final String PHISHING_WARNING = "Therefore all your applications are not adequately protected " +
                                                     "against session-fixation attacks! You should not use this " +
                                                     "Servlet Container for a production-grade application!";

    /**
     * The {@code HttpServletRequest#changeSessionId()} method, which generates a new session ID
     * without starting a new session, or null if the Servlet API does not provide it.
     */
    private static final Method CHANGE_SESSION_ID_METHOD;

    static {
        // loadClass throws NoClassDefFoundError if the servlet interface is absent, which fails
        // class initialization; an interface present without changeSessionId leaves the method
        // null.
        Method changeSessionIdMethod;
        try {
            changeSessionIdMethod = loadClass("javax.servlet.http.HttpServletRequest").getMethod("changeSessionId", ArraysUtil.EMPTY_CLASS_ARRAY);
        } catch (NoSuchMethodException nsme) {
            changeSessionIdMethod = null;
        }
        CHANGE_SESSION_ID_METHOD = changeSessionIdMethod;
    }

    /**
     * Gets the class name followed by the hexadecimal {@link System#identityHashCode(java.lang.Object)} of the instance.
     * The call to {@code Object#toString()} must be avoid because users could have redefined the method.
     *
     * @param instance the instance to invoke.
     * @return the string representing the instance.
     */
    protected static String identityHashCodeString(Object instance) {
        // Example: an instance of class a.B whose identity hash is 255 gives "a.B@ff"; a null
        // instance throws NullPointerException.
        return new StringBuffer()
            .append(instance.getClass().getName())
            .append('@')
            .append(Integer.toHexString(System.identityHashCode(instance)))
            .toString();
    }

    /**
     * Tries to call {@code HttpServletRequest#changeSessionId()} in reflection mode if the request allows it.
     *
     * @param request the {@link javax.servlet.http.HttpServletRequest}.
     *
     * @return true if the session ID has been updated, false if it cannot.
     * @throws IllegalStateException if the call to the changeSessionId() method failed.
     */
    protected boolean changeSessionId(HttpServletRequest request) {
        // Without the method, false tells renewSession to fall back to invalidating and recreating
        // the session.
        if (null == CHANGE_SESSION_ID_METHOD) {
            return false;
        }
        try {
            // The method takes no arguments; on success the session keeps its attributes and only
            // its ID changes.
            CHANGE_SESSION_ID_METHOD.invoke(request, ArraysUtil.EMPTY_OBJECT_ARRAY);
            return true;
        } catch (InvocationTargetException ite) {
            // An exception thrown by the container inside changeSessionId is unwrapped and
            // rethrown as IllegalStateException, with the original passed to
            // ExceptionVersion.initCause.
            final Throwable targetException = ite.getTargetException();
            final IllegalStateException illegalStateException = new IllegalStateException(targetException.toString());
            ExceptionVersion.initCause(illegalStateException, targetException);
            throw illegalStateException;
        } catch (IllegalAccessException iae) {
            final IllegalStateException illegalStateException = new IllegalStateException(iae.toString());
            ExceptionVersion.initCause(illegalStateException, iae);
            throw illegalStateException;
        }
    }

    /**
     * Checks if the class of the given {@code attributeValue} has a public field (including inherited ones),
     * or it or one of its superclasses declares a field, of type {@link javax.servlet.http.HttpSession},
     * which would prevent an {@link javax.servlet.http.HttpSession} to survive an invalidate operation.
     *
     * @param attributeValue the {@link Object} to check.
     *
     * @return true if the {@code attributeValue} references a
     * {@link javax.servlet.http.HttpSession}.
     */
    protected boolean checkHttpSessionLeak(Object attributeValue) {
        if (null == attributeValue) {
            /*
             * A null session attribute cannot reference a session
             */
            return false;
        }

        final Class attributeClass = attributeValue.getClass();
        // The public fields, including inherited ones.
        final Field[] inheritedAccessibleStateFields = attributeClass.getFields();
        // getFields also returns public fields inherited from interfaces, which the declared-field
        // walk below never visits because it follows only superclasses.
        for (int i = 0; i < inheritedAccessibleStateFields.length; i++) {
            final Field stateField = inheritedAccessibleStateFields[i];
            // isAssignableFrom matches fields whose declared type is HttpSession or a subtype; the
            // field's value is never read, so a field holding null still counts.
            if (loadClass("javax.servlet.http.HttpSession").isAssignableFrom(stateField.getType())) {
                return true;
            }
        }
        // Walks from the attribute's class up to Object, checking every declared field, private
        // and static ones included.
        Class parent = attributeClass;
        do {
            final Field[] declaredStateFields = parent.getDeclaredFields();
            for (int i = 0; i < declaredStateFields.length; i++) {
                final Field stateField = declaredStateFields[i];
                if (loadClass("javax.servlet.http.HttpSession").isAssignableFrom(stateField.getType())) {
                    return true;
                }
            }
            parent = parent.getSuperclass();
        } while (parent != null);
        return false;
    }

    /**
     * Removes all the attributes of the session.
     *
     * @param session the {@link javax.servlet.http.HttpSession}.
     * @throws IllegalStateException if the session has been invalidated.
     */
    public void clearSession(HttpSession session) throws IllegalStateException {
        // Each name is removed right after it is read from the same session's enumeration.
        final Enumeration attributeNames = session.getAttributeNames();
        while (attributeNames.hasMoreElements()) {
            final String attributeName = (String) attributeNames.nextElement();
            session.removeAttribute(attributeName);
        }
    }

    /**
     * Copy the attributes of an existing session.
     *
     * @param existingSession the session.
     * @return map of session attribute name to attribute value.
     */
    protected Map copySessionAttributes(HttpSession existingSession) {
        // Only references go into the map; the attribute objects themselves stay shared with the
        // old session.
        final Map sessionAttributesCopy = new HashMap();
        final boolean debugEnabled = LOG.isDebugEnabled();
        for (final Enumeration attributeNames = existingSession.getAttributeNames(); attributeNames.hasMoreElements(); ) {
            final String attributeName = (String) attributeNames.nextElement();
            final Object attributeValue = existingSession.getAttribute(attributeName);
            // Listeners and objects that hold an HttpSession are left out, so they do not reach
            // the new session when the old one is invalidated.
            if (this.mustNotCopyAttribute(attributeName, attributeValue)) {
                continue;
            }
            if (debugEnabled) {
                LOG.debug("Backing up session attribute name: \"" + attributeName + "\", with " +
                          "value \"" + attributeValue + "\"");
            }
            sessionAttributesCopy.put(attributeName, attributeValue);
        }
        return sessionAttributesCopy;
    }

    /**
     * Log the debug information about the sessions when called.
     *
     * @param debugEnabled       should the information be logged.
     * @param request            the {@link javax.servlet.http.HttpServletRequest}.
     * @param existingSession    The old session.
     * @param existingSessionId  The old session identifier.
     * @param sessionToString    The string of the old session.
     * @param newSession         The new session.
     * @param newSessionId       The new session identifier.
     */
    protected void debugNewSession(boolean debugEnabled, HttpServletRequest request, HttpSession existingSession,
                                   String existingSessionId, String sessionToString,
                                   HttpSession newSession, String newSessionId) {
        if (debugEnabled) {
            // Everything sits in one try because toString() or getSession may throw; a failure is
            // only logged and never interrupts the renewal.
            try {
                LOG.debug("Current request class: " + request.getClass().getName());
                LOG.debug("Current request: " + request);
                LOG.debug("Old session class: " + existingSession.getClass().getName());
                LOG.debug("Old session: " + sessionToString);
                LOG.debug("Current session class: " + newSession.getClass().getName());
                LOG.debug("Current session: " + newSession);
                LOG.debug("Current session #isNew(): " + newSession.isNew());
                LOG.debug("Old session ID: \"" + existingSessionId + "\"");
                LOG.debug("New session ID: \"" + newSessionId + "\"");
                LOG.debug("request.getSession(false): \"" + request.getSession(false) + "\"");
                LOG.debug("request.getSession(false).getId(): \"" +
                          (null == request.getSession(false) ? "" : request.getSession(false).getId()) + "\"");
            } catch (Exception ex) {
                LOG.debug("Unable to debug session: " + ex, ex);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public HttpSession getExistingSession(HttpServletRequest request) {
        // Passing false means no session is created; null is returned when the request has none.
        return request.getSession(false);
    }

    /**
     * {@inheritDoc}
     */
    public HttpSession getOrCreateSession(HttpServletRequest request) throws IllegalStateException {
        return request.getSession(true);
    }

    /**
     * Gets the session identifier if it is valid otherwise null.
     *
     * @param session the {@link javax.servlet.http.HttpSession} to test.
     * @return null if {@code isValid(session)} returns false, the session identifier otherwise.
     */
    public String getValidSessionId(HttpSession session) {
        // isValid and getId are separate calls, so another thread may invalidate in between; the
        // resulting IllegalStateException also yields null.
        if (this.isValid(session)) {
            try {
                return session.getId();
            } catch (IllegalStateException invalidSession) {
                // invalidated in the meantime
            }
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public void invalidateSession(HttpServletRequest request) throws IllegalStateException, IllegalArgumentException {
        if (null == request) {
            throw new IllegalArgumentException("request cannot be null");
        }
        final HttpSession session = this.getExistingSession(request);
        // A request without a session is a no-op rather than an error.
        if (null != session) {
            this.invalidateSession(session);
        }
    }

    /**
     * Synchronizes all invalidates of sessions because the session
     * may already have been invalidated elsewhere.
     *
     * @see javax.servlet.http.HttpSession#invalidate()
     */
    public void invalidateSession(HttpSession session) throws IllegalStateException, IllegalArgumentException {
        if (null == session) {
            throw new IllegalArgumentException("session cannot be null");
        }
        // isValid locks the same session monitor; Java monitors are reentrant, so the nested lock
        // does not block.
        synchronized (session) {
            if (this.isValid(session)) {
                try {
                    LOG.debug("Call session.invalidate() on " + session.toString());
                    // The catch covers invalidation by code that does not take this lock between
                    // the validity check and this call.
                    session.invalidate();
                } catch (IllegalStateException ise) {
                    // already invalidated: do nothing - do not rethrow
                }
            }
        }
    }

    /**
     * Returns false if the session has been invalidated.
     * Calls the public {@code isValid()} method of the session implementation if there is one,
     * otherwise checks whether {@link javax.servlet.http.HttpSession#getLastAccessedTime()} fails.
     *
     * @param session the HttpSession to test.
     * @return false if the session has been invalidated, true otherwise.
     */
    public boolean isValid(HttpSession session) {
        if (null == session) {
            return false;
        }
        synchronized (session) {
            try {
                // getMethod finds only public isValid methods, inherited ones included;
                // setAccessible is still needed when the declaring class itself is not public.
                final Method isValidMethod = session.getClass().getMethod("isValid", ArraysUtil.EMPTY_CLASS_ARRAY);
                isValidMethod.setAccessible(true);
                return (Boolean) isValidMethod.invoke(session, ArraysUtil.EMPTY_OBJECT_ARRAY);
            } catch (NoSuchMethodException nsme) {
                /*
                We cannot check the validity of the session directly,
                so just check if we know for sure it is not valid.
                 */
                try {
                    // Any non-negative last-access time counts as valid; only an
                    // IllegalStateException proves the session was invalidated.
                    return session.getLastAccessedTime() >= 0l;
                } catch (IllegalStateException ise) {
                    // the session is not valid
                    return false;
                }
            } catch (InvocationTargetException ite) {
                // A failure inside the container's own isValid is rethrown as
                // IllegalStateException with the cause attached, rather than being treated as an
                // invalid session.
                final Throwable cause = ite.getTargetException();
                final IllegalStateException ise = new IllegalStateException(cause.getMessage());
                ExceptionVersion.initCause(ise, cause);
                throw ise;
            } catch (IllegalAccessException iae) {
                final IllegalStateException ise = new IllegalStateException(iae.getMessage());
                ExceptionVersion.initCause(ise, iae);
                throw ise;
            }
        }
    }

    /**
     * Check if an {@link javax.servlet.http.HttpSession} attribute can be copied to another or not.
     *
     * @param attributeName  the attribute name. Not null.
     * @param attributeValue the attribute value.
     * @return true if the attribute must not be copied, false otherwise.
     */
    protected boolean mustNotCopyAttribute(String attributeName, Object attributeValue) {
        // Binding and activation listeners are checked first and skip the leak check; for all
        // other values, null included, only the leak check decides.
        if (attributeValue instanceof HttpSessionBindingListener) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Not Backing up session attribute name: \"" + attributeName + "\", with " +
                          "value \"" + attributeValue + "\" because it implements javax.servlet.http" +
                          ".HttpSessionBindingListener.");
            }
            return true;
        } else if (attributeValue instanceof HttpSessionActivationListener) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Not Backing up session attribute name: \"" + attributeName + "\", with " +
                          "value \"" + attributeValue + "\" because it implements javax.servlet.http" +
                          ".HttpSessionActivationListener.");
            }
            return true;
        }
        if (this.checkHttpSessionLeak(attributeValue)) {
            if (LOG.isWarnEnabled()) {
                LOG.warn("Not Backing up session attribute name: \"" + attributeName + "\", with " +
                         "value \"" + attributeValue + "\" because it " +
                         "would have leaked the invalidated HttpSession.");
            }
            return true;
        }
        return false;
    }

    /**
     * Renew the {@link javax.servlet.http.HttpSession} to prevent session-fixation attacks.
     *
     * @param request         the {@link javax.servlet.http.HttpServletRequest}.
     * @param existingSession the {@link javax.servlet.http.HttpSession} to renew.
     * @return the current {@link javax.servlet.http.HttpSession}.
     * @throws IllegalStateException if the renew fails.
     */
    public HttpSession renewSession(HttpServletRequest request, HttpSession existingSession) {
        // Per the servlet API, isNew throws IllegalStateException on an invalidated session; a
        // session created during this request is returned unchanged.
        if (existingSession.isNew()) {
            // already a new session: nothing to renew
            return existingSession;
        } else if (this.changeSessionId(request)) {
            // changeSessionId keeps the same session object under a new ID, so no attributes need
            // copying; the request's current session is returned.
            return this.getExistingSession(request);
        } else {
            final boolean debugEnabled = LOG.isDebugEnabled();
            // Null here means the old session is already invalid; then nothing is copied and the
            // restore step runs over an empty map.
            final String existingSessionId = this.getValidSessionId(existingSession);
            Map sessionAttributesCopy = Collections.EMPTY_MAP;
            String existingSessionToString = "";
            if (null != existingSessionId) {
                // back-up attributes only if the existing session is still valid
                sessionAttributesCopy = this.copySessionAttributes(existingSession);
                if (debugEnabled) {
                    try {
                        existingSessionToString = existingSession.toString();
                    } catch (Exception ignore) {
                        // ignore a failing toString() method
                    }
                }
            }
            // Invalidation must come before getOrCreateSession, otherwise getSession(true) would
            // hand back the old session and validateNewSession would reject it.
            this.invalidateSession(existingSession);
            final HttpSession newSession = this.getOrCreateSession(request);
            // Holding the new session's monitor keeps validation and restoring atomic with respect
            // to isValid and invalidateSession on that session.
            synchronized (newSession) {
                final String newSessionId = newSession.getId();
                this.debugNewSession(debugEnabled, request, existingSession, existingSessionId,
                                     existingSessionToString, newSession, newSessionId);
                // Validation runs before restoring, so a SecurityException leaves the backed-up
                // attributes out of a session that failed the check.
                this.validateNewSession(existingSessionId, newSession, newSessionId);
                this.restoreSessionAttributes(sessionAttributesCopy, newSession);
                return newSession;
            }
        }
    }

    /**
     * Restore the session attributes.
     *
     * @param sessionAttributesCopy the map to restore of session attribute name {@link String} to attribute values {@link Object}.
     * @param newSession the new session in which the attributes must be restored.
     */
    protected void restoreSessionAttributes(Map sessionAttributesCopy, HttpSession newSession) {
        final boolean debugEnabled = LOG.isDebugEnabled();
        for (final Iterator i = sessionAttributesCopy.entrySet().iterator(); i.hasNext();  ) {
            final Map.Entry entry = (Map.Entry) i.next();
            final String attributeName = (String) entry.getKey();
            final Object attributeValue = entry.getValue();
            final Object alreadyPresentAttributeValue = newSession.getAttribute(attributeName);
            // Example: if the new session already holds a non-null "user" attribute, the backed-up
            // "user" value is skipped and the new value is kept.
            if (null != alreadyPresentAttributeValue) {
                // if new attributes are "stronger", do not override them!
                if (debugEnabled) {
                    LOG.debug("Not restoring back session attribute name: \"" + attributeName + "\"" +
                              ", because already present in the new session with value \"" + alreadyPresentAttributeValue + "\"");
                }
            } else {
                if (debugEnabled) {
                    LOG.debug("Restoring back session attribute name: \"" + attributeName + "\"" +
                              ", with value \"" + attributeValue + "\"");
                }
                newSession.setAttribute(attributeName, attributeValue);
            }
        }
    }

    /**
     * @param existingSessionId the old session identifier.
     * @param newSession the new session.
     * @param newSessionId the new session identifier.
     * @throws SecurityException
     *          in case the session (which was newly generated)
     *          has an ID equal to the old session, or is not
     *          considered a new session.
     */
    protected void validateNewSession(String existingSessionId, HttpSession newSession,
                                      String newSessionId) throws SecurityException {
        // A session that is not new means getSession(true) reused an existing session instead of
        // creating one.
        if (!newSession.isNew()) {
            // we don't see a new Session, tell it that we have a problem.
            final String message = "This Servlet Container does not renew HttpSessions. " +
                                   PHISHING_WARNING;
            if (LOG.isErrorEnabled()) {
                LOG.error(message);
            }
            throw new SecurityException(message);
        }
        // When the old session was already invalid its ID is null, and only the isNew check
        // applies.
        if (null != existingSessionId && existingSessionId.equals(newSessionId)) {
            // session IDs are identical, so Servlet really didn't change anything.
            final String message = "This Servlet Container does not change the HttpSession ID " +
                                   "when a new HttpSession is created. " + PHISHING_WARNING;
            if (LOG.isErrorEnabled()) {
                LOG.error(message);
            }
            throw new SecurityException(message);
        }
    }

    /**
     * Loads a class from the given class name.
     *
     * @param className canonical name of the class to load
     * @return the class loaded
     * @throws NoClassDefFoundError if the class is not in the class path
     */
    static Class loadClass(final String className) {
        Class clazz = null;
        try {
            // Class.forName uses the defining loader of this class and initializes the loaded
            // class.
            clazz = Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            // ClassNotFoundException is checked; turning it into the unchecked
            // NoClassDefFoundError lets the static initializer and checkHttpSessionLeak call this
            // without a catch.
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
        return clazz;
    }
}
