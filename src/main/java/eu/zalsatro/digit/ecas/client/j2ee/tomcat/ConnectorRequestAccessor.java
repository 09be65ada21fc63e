/*
 * Unwraps a servlet request down to Tomcat's connector Request. The public method first unwraps
 * through EcasUtil.getOriginalRequest. A Request is returned as is, and a RequestFacade has its
 * private request field read by the nested holder. Any other wrapper is searched with
 * ReflectionUtil.introspectObject for a nested HttpServletRequest, and the same checks run once
 * more on that. The reflective lookup and every unwrap run inside doPrivileged blocks.
 */
package eu.zalsatro.digit.ecas.client.j2ee.tomcat;

import eu.zalsatro.digit.ecas.client.EcasUtil;
import eu.zalsatro.digit.ecas.client.util.reflect.ReflectionUtil;

import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.servlet.http.HttpServletRequest;

import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.RequestFacade;

/**
 * Method for obtaining the Tomcat connector Request from a RequestFacade.
 *
 */
public enum ConnectorRequestAccessor {
	/**
	 * Sole constant; the accessor keeps no per-instance state, so one shared instance serves every
	 * caller.
	 */
	INSTANCE;

	/**
	 * Holder whose static initializer runs on first access to its INSTANCE, so the field lookup
	 * happens once and only when a RequestFacade actually has to be unwrapped.
	 */
	private static final class RequestFacadeRequestAccessor {
		/**
		 * The {@code private Request request} field of a Tomcat {@link RequestFacade}
		 */
		private static final Field REQUEST_FIELD;
		/**
		 * Lookup failure kept for later; once initialization completes, exactly one of
		 * REQUEST_FIELD and EXCEPTION is non-null.
		 */
		private static final Exception EXCEPTION;
		private static final RequestFacadeRequestAccessor INSTANCE;

		static {
			Field requestField = null;
			Exception exception = null;
			try {
				requestField = AccessController.doPrivileged(
						new PrivilegedExceptionAction<Field>() {
							public Field run() throws NoSuchFieldException {
								Field requestField = RequestFacade.class.getDeclaredField("request");
								// The field is private, so access checks must be turned off before
								// get can read it.
								requestField.setAccessible(true);
								return requestField;
							}
						});
			}
			catch (PrivilegedActionException pae) {
				exception = pae.getException();
			}
			REQUEST_FIELD = requestField;
			EXCEPTION = exception;
			INSTANCE = new RequestFacadeRequestAccessor();
		}

		Request getConnectorRequest(final RequestFacade requestFacade) {
			// When the field lookup failed, every call fails the same way, with the stored
			// exception as cause.
			if (null != EXCEPTION) {
				final AssertionError assertionError = new AssertionError("Tomcat RequestFacade class version unknown: " + EXCEPTION);
				assertionError.initCause(EXCEPTION);
				throw assertionError;
			}
			try {
				return AccessController.doPrivileged(new PrivilegedExceptionAction<Request>() {
					public Request run() throws IllegalAccessException {
						return (Request) REQUEST_FIELD.get(requestFacade);
					}
				});
			}
			catch (PrivilegedActionException pae) {
				throw new IllegalStateException("Tomcat RequestFacade could not be unwrapped: " + pae.getException(), pae);
			}
		}
	}

	/**
	 * Obtain the underlying Tomcat connector request, ie {@link org.apache.catalina.connector.Request}
	 *
	 * @param requestFacade must not be null
	 * @return the underlying Tomcat connector request
	 */
	public Request getConnectorRequest(final HttpServletRequest requestFacade) {
		// there are many wrappers, some irrelevant, some of use
		try {
			return AccessController.doPrivileged(new PrivilegedExceptionAction<Request>() {
				public Request run() {
					HttpServletRequest originalRequestFacade = EcasUtil.getOriginalRequest(requestFacade);
					if (originalRequestFacade instanceof Request) {
						return (Request) originalRequestFacade;
					}
					if (originalRequestFacade instanceof RequestFacade) {
						return RequestFacadeRequestAccessor.INSTANCE.getConnectorRequest((RequestFacade) originalRequestFacade);
					}
					// some other wrapper: look for a nested request inside it
					HttpServletRequest originalRequest = ReflectionUtil.introspectObject(originalRequestFacade, HttpServletRequest.class);
					if (null == originalRequest) {
						throw new IllegalStateException("Null request in class: \"" + originalRequestFacade.getClass().getName() + "\"");
					}
					// Only one level of introspection is tried; if the result is still neither a
					// Request nor a RequestFacade, the final IllegalStateException is thrown.
					originalRequest = EcasUtil.getOriginalRequest(originalRequest);
					if (originalRequest instanceof Request) {
						return (Request) originalRequest;
					}
					if (originalRequest instanceof RequestFacade) {
						return RequestFacadeRequestAccessor.INSTANCE
								.getConnectorRequest((RequestFacade) originalRequest);
					}
					throw new IllegalStateException("Unknown Tomcat request class: \"" + originalRequest.getClass().getName() + "\"");
				}
			});
		}
		catch (PrivilegedActionException pe) {
			throw new IllegalStateException("Tomcat RequestFacade could not be unwrapped: " + pe.getException(), pe);
		}
	}
}
