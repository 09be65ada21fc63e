/*
 * Clears, checks, invalidates and renews HTTP sessions on WebLogic, handling both ordinary
 * attributes and the internal attributes of WebLogic's SessionInternal. Sessions that are not
 * SessionInternal fall back to the behaviour inherited from AbstractHttpSessionHandler. In
 * renewSession the handler first tries changeSessionId. If that returns false, it copies the old
 * session's attributes, invalidates the old session with retries, creates a new one and restores
 * the copies. Validity checks, invalidation and restoration each lock on the session object.
 */
package eu.zalsatro.digit.ecas.client.resolver.session;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.ExceptionVersion;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;
import eu.zalsatro.digit.ecas.util.ArraysUtil;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import weblogic.servlet.SessionCreationException;
import weblogic.servlet.internal.session.SessionConfigManager;
import weblogic.servlet.internal.session.SessionInternal;
import weblogic.servlet.security.ServletAuthentication;
import weblogic.servlet.security.internal.SecurityModule;

/**
 * HttpSessionHandler for the WebLogic application server
 * 
 */
public final class WebLogicHttpSessionHandler extends AbstractHttpSessionHandler
		implements HttpSessionHandler, Serializable {
	private static final long serialVersionUID = 4189090244877059463L;

	/**
	 * Logger.
	 */
	private static final Logger LOG = LoggerFactory.getInstance().getLogger(
			WebLogicHttpSessionHandler.class);

	/**
	 * Together these bound the retries in invalidateSessionInternal: the wait after attempt n is
	 * 200*n ms. The method throws when the counter reaches 15, so it sleeps for attempts 1 to 14,
	 * 21,000 ms in total.
	 */
	private static final int MAX_ATTEMPTS = 15;
	private static final long ATTEMPT_MILLIS = 200;

	/**
	 * {@inheritDoc}
	 */
	public void clearSession(final HttpSession session)
			throws IllegalStateException {
		// Every ordinary attribute is removed by name before any WebLogic-specific cleanup.
		for (final Enumeration e = session.getAttributeNames(); e
				.hasMoreElements();) {
			final String attributeName = (String) e.nextElement();
			session.removeAttribute(attributeName);
		}
		// The auth entries are removed by name and then every remaining internal attribute is
		// removed. If the cookie name cannot be resolved, the IllegalStateException escapes after
		// the ordinary attributes are already gone.
		if (session instanceof SessionInternal) {
			final SessionInternal sessionInternal = (SessionInternal) session;
			sessionInternal
					.removeInternalAttribute("weblogic.authuser");
			sessionInternal
					.removeInternalAttribute("weblogic.authuser.associated.data");
			final String wlsAuthCookieName = getWlsAuthCookieName(sessionInternal);
			sessionInternal.removeInternalAttribute(wlsAuthCookieName);

			final Enumeration aen = sessionInternal
					.getInternalAttributeNames();
			while (aen.hasMoreElements()) {
				final String attributeName = (String) aen.nextElement();
				sessionInternal.removeInternalAttribute(attributeName);
			}
		}
	}

	/**
	 * Obtains the WLS auth cookie name, first through the
	 * SessionConfigManager, then through the SecurityModule.
	 * 
	 * @param sessionInternal
	 * @return the WLS auth cookie name
	 */
	private String getWlsAuthCookieName(final SessionInternal sessionInternal) {
		// The config manager is fetched outside the try blocks, so a failure here is not turned
		// into the combined IllegalStateException below.
		final SessionConfigManager sessionConfigManager = sessionInternal
				.getContext().getConfigMgr();

		//
		// first try with SessionConfigManager
		//
		Throwable firstFailure;
		// First route: a no-argument getWLSAuthCookieName on the session's SessionConfigManager.
		// Any reflective failure is recorded and the second route is tried.
		// InvocationTargetException is unwrapped so the real cause is kept.
		try {
			final Method getWLSAuthCookieNameMethod = SessionConfigManager.class
					.getMethod("getWLSAuthCookieName",
							ArraysUtil.EMPTY_CLASS_ARRAY);
			return (String) getWLSAuthCookieNameMethod
					.invoke(sessionConfigManager, ArraysUtil.EMPTY_OBJECT_ARRAY);
		} catch (final NoSuchMethodException nsme) {
			firstFailure = nsme;
		} catch (final IllegalAccessException iae) {
			firstFailure = iae;
		} catch (final InvocationTargetException ite) {
			firstFailure = ite.getTargetException();
		}
		//
		// then try with SecurityModule
		//
		Throwable secondFailure;
		// Second route: getWLSAuthCookieName on SecurityModule, taking the session as its only
		// argument. The first route that succeeds supplies the name.
		try {
			final Method getWLSAuthCookieNameMethod = SecurityModule.class
					.getMethod("getWLSAuthCookieName", SessionInternal.class);
			return (String) getWLSAuthCookieNameMethod
					.invoke(SecurityModule.class,
							new Object[] { sessionInternal });
		} catch (final NoSuchMethodException nsme) {
			secondFailure = nsme;
		} catch (final IllegalAccessException iae) {
			secondFailure = iae;
		} catch (final InvocationTargetException ite) {
			secondFailure = ite.getTargetException();
		}
		//
		// fail
		//
		final IllegalStateException illegalStateException = new IllegalStateException(
				firstFailure);
		ExceptionVersion.addSuppressed(illegalStateException, secondFailure);
		throw illegalStateException;
	}

	/**
	 * Copies the internal attributes of the given session that may be copied.
	 */
	protected Map copySessionInternalAttributes(final HttpSession existingSession) {
		// Returns an empty map for sessions that are not SessionInternal. Otherwise it holds each
		// internal attribute that mustNotCopyAttribute does not exclude.
		final Map sessionInternalAttributesCopy = new HashMap();
		final boolean debugEnabled = LOG.isDebugEnabled();
		if (existingSession instanceof SessionInternal) {
			final SessionInternal sessionInternal = (SessionInternal) existingSession;
			for (final Enumeration e = sessionInternal
					.getInternalAttributeNames(); e.hasMoreElements();) {
				final String internalAttributeName = (String) e.nextElement();
				final Object internalAttributeValue = sessionInternal
						.getInternalAttribute(internalAttributeName);
				if (!mustNotCopyAttribute(internalAttributeName,
						internalAttributeValue)) {
					if (debugEnabled) {
						LOG.debug("Backing up internal session attribute name: \""
								+ internalAttributeName
								+ "\", with value \""
								+ internalAttributeValue + "\"");
					}
					sessionInternalAttributesCopy.put(internalAttributeName,
							sessionInternal
									.getInternalAttribute(internalAttributeName));
				}
			}
		}
		return sessionInternalAttributesCopy;
	}

	/**
	 * {@inheritDoc}
	 */
	public HttpSession getOrCreateSession(final HttpServletRequest request)
			throws IllegalStateException, SessionCreationRuntimeException {
		// WebLogic's checked SessionCreationException is wrapped in the unchecked
		// SessionCreationRuntimeException, so callers need no WebLogic type.
		try {
			return request.getSession(true); // this may raise a
			// SessionCreationException
		} catch (final SessionCreationException sce) {
			throw new SessionCreationRuntimeException(sce);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void invalidateSession(final HttpServletRequest request)
			throws IllegalStateException, IllegalArgumentException {
		// WebLogic's ServletAuthentication.invalidateAll runs for the request before the inherited
		// invalidation.
		ServletAuthentication.invalidateAll(request);
		super.invalidateSession(request);
	}

	/**
	 * {@inheritDoc}
	 */
	public void invalidateSession(final HttpSession session) {
		// A null session is rejected here instead of failing later inside the cast or the lock.
		if (null == session) {
			throw new IllegalArgumentException("session cannot be null");
		}

		if (session instanceof SessionInternal) {
			final SessionInternal sessionInternal = (SessionInternal) session;
			invalidateSessionInternal(sessionInternal, 0);
		} else {
			super.invalidateSession(session);
		}
	}

	/**
	 * Recursive retry, with attempts counting the failed tries so far. Each call invalidates under
	 * the session's lock and returns at once if the session is already invalid. If the session is
	 * still valid afterwards, the count goes up and the thread parks. Example: first call with 0,
	 * still valid, attempts becomes 1, park 200 ms, recheck, then recurse with 1. The next wait is
	 * 400 ms, and so on, until the count hits 15 and the method throws.
	 */
	void invalidateSessionInternal(final SessionInternal sessionInternal,
			int attempts) {
		// 'synchronized' is required in order to avoid IllegalStateException:
		// The session object attributeTable is null.
		synchronized (sessionInternal) {
			if (!sessionInternal.isValid()) {
				return;
			}

			sessionInternal.invalidate();
		}

		// The check runs outside the lock: a session still valid here was not invalidated by the
		// call above.
		if (sessionInternal.isValid()) {
			if (++attempts >= MAX_ATTEMPTS) {
				throw new IllegalStateException(
						"Unable to invalidate session - max " + attempts
						+ " attempts reached (activeRequestCount: "
						+ sessionInternal.getConcurrentRequestCount()
						+ ", id: " + sessionInternal.getIdWithServerInfo()
						+ " - " + sessionInternal + ")");
			} else {
				LockSupport
				.parkNanos(TimeUnit.MILLISECONDS.toNanos(ATTEMPT_MILLIS
						* attempts));
			}

			// Rechecking after the park avoids another invalidate call if the session became
			// invalid while the thread waited.
			if (!sessionInternal.isValid()) {
				return;
			}

			// try to invalidate it again
			invalidateSessionInternal(sessionInternal, attempts);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isValid(final HttpSession session) {
		// A null session counts as invalid and no lock is taken.
		if (null == session) {
			return false;
		}

		/*
		 * 'synchronized' is required in order to avoid
		 * IllegalStateException: The session object attributeTable is null.
		 */
		synchronized (session) {
			// Both branches run inside the lock, including the inherited check for sessions that
			// are not SessionInternal.
			if (session instanceof SessionInternal) {
				final SessionInternal sessionInternal = (SessionInternal) session;
				return sessionInternal.isValid();
			}
			return super.isValid(session);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public HttpSession renewSession(final HttpServletRequest request,
			final HttpSession existingSession) {
		// A new session is returned unchanged, so no copy or invalidation happens for it.
		if (existingSession.isNew()) {
			// no caution needs to be taken with brand new sessions
			return existingSession;
		}
		// When the session id can be changed in place, the session is fetched again from the
		// request and nothing is copied.
		if (changeSessionId(request)) {
			return getExistingSession(request);
		}

		final boolean debugEnabled = LOG.isDebugEnabled();
		// Copies are taken only when getValidSessionId returns non-null. Otherwise the empty maps
		// leave the new session without the old attributes. The debug text is built only when
		// debug is on, and a failing toString leaves it empty.
		final String existingSessionId = getValidSessionId(existingSession);
		Map sessionAttributesCopy = Collections.EMPTY_MAP;
		Map sessionInternalAttributesCopy = Collections.EMPTY_MAP;
		String existingSessionToString = "";
		if (null != existingSessionId) {
			// session exists, caution must be taken
			sessionAttributesCopy = copySessionAttributes(existingSession);
			sessionInternalAttributesCopy = copySessionInternalAttributes(existingSession);
			if (debugEnabled) {
				try {
					existingSessionToString = existingSession.toString();
				} catch (final Exception ignore) {
					// no-op
				}
			}
		}
		// Invalidation must come first: request.getSession(true) returns the existing session
		// while it is still valid, so skipping this step would hand back the old session.
		invalidateSession(existingSession);

		final HttpSession newSession = getOrCreateSession(request);
		/*
		 * Access to the new session is synchronized to protect the restoration
		 * of session attributes: an unsynchronized read or write to the
		 * HttpSession's attribute table may throw an IllegalStateException:
		 * The session object attributeTable is null.
		 */
		synchronized (newSession) {
			final String newSessionId = newSession.getId();
			debugNewSession(debugEnabled, request, existingSession,
					existingSessionId, existingSessionToString, newSession,
					newSessionId);

			// The new session is validated against the old id before any copied attribute is
			// written into it.
			validateNewSession(existingSessionId, newSession, newSessionId);

			// Ordinary attributes are restored before internal ones, both while holding the new
			// session's lock.
			restoreSessionAttributes(sessionAttributesCopy, newSession);
			restoreSessionInternalAttributes(sessionInternalAttributesCopy,
					newSession);
		}
		return newSession;
	}

	/**
	 * Restores the copied internal attributes into the new session.
	 * 
	 * @param sessionInternalAttributesCopy
	 * @param newSession
	 */
	protected void restoreSessionInternalAttributes(
			final Map sessionInternalAttributesCopy, final HttpSession newSession) {
		// Does nothing when the copy is empty or the new session is not SessionInternal. An
		// attribute that already has a non-null value in the new session keeps that value, and
		// only missing entries are filled from the copy.
		final boolean debugEnabled = LOG.isDebugEnabled();
		if (!sessionInternalAttributesCopy.isEmpty()
				&& newSession instanceof SessionInternal) {
			final SessionInternal newSessionInternal = (SessionInternal) newSession;
			for (final Iterator i = sessionInternalAttributesCopy.entrySet()
					.iterator(); i.hasNext();) {
				final Map.Entry entry = (Map.Entry) i.next();
				final String internalAttributeName = (String) entry.getKey();
				final Object internalAttributeValue = entry.getValue();
				final Object alreadyPresentInternalAttributeValue = newSessionInternal
						.getInternalAttribute(internalAttributeName);
				if (null != alreadyPresentInternalAttributeValue) {
					if (debugEnabled) {
						LOG.debug("Not restoring back internal session attribute name: \""
								+ internalAttributeName
								+ "\", because already present in the new session with value \""
								+ alreadyPresentInternalAttributeValue + "\"");
					}
				} else {
					if (debugEnabled) {
						LOG.debug("Restoring back internal session attribute name: \""
								+ internalAttributeName
								+ "\", with value \""
								+ internalAttributeValue + "\"");
					}
					newSessionInternal.setInternalAttribute(internalAttributeName,
							internalAttributeValue);
				}
			}
		}
	}
}
