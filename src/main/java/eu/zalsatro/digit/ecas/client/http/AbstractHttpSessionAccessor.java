package eu.zalsatro.digit.ecas.client.http;

import javax.servlet.http.HttpSession;

/**
 * This class provides common accessor methods into an <code>HttpSession</code>.
 */
abstract class AbstractHttpSessionAccessor {
	
	/**
	 * The <code>HttpSession</code> to access.
	 */
	private final HttpSession session;	

	/**
	 * Builds an HttpSession accessor for the specified <code>HttpSession</code>.
	 * @param session The session to access.
	 */
	protected AbstractHttpSessionAccessor(final HttpSession session) {
		// Rejecting null here means getSession never returns null for any subclass.
		if (null == session) {
			throw new IllegalArgumentException("session cannot be null");
		}
		this.session = session;
	}

	/**
	 * Returns the <code>session</code> that this <code>HttpSessionAccessor</code> accesses.
	 * @return The session that this <code>HttpSessionAccessor</code> accesses.
	 */
	protected HttpSession getSession() {
		// Subclasses share this one session for their whole lifetime, because the field is final.
		return this.session;
	}
}
