/*
 * Wraps a ServletContext in a WeakReference so holders can reach the context without preventing
 * its collection. getServletContext returns null once the context is collected, or after
 * removeReference has dropped the reference explicitly. ServletContextProxy relies on that null to
 * detect a dead context.
 */
package eu.zalsatro.digit.ecas.client.resolver.context;

import eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils;

import java.lang.ref.WeakReference;

import javax.servlet.ServletContext;

/**
 * This is a simple instantiation of a {@link java.lang.ref.WeakReference} to a {@link javax.servlet.ServletContext}.
 * The difference here is that this exposes a method to remove the reference to the servlet context. Observers of
 * this weak reference will know when the ServletContext has actually been reclaimed by virtue of a
 * <code> null </code> returned object from calling the {@link #getServletContext()} method.
 *
 * @see eu.zalsatro.digit.ecas.client.resolver.context.ServletContextProxy
 */
public final class ServletContextReference {
	/** The WeakReference to the ServletContext */
	private WeakReference servletContextRef;

	/**
	 * This static method will make a "copy" of the passed in ServletContextReference param. The method will
	 * obtain the inner ServletContext reference from the passed in servletContextReference param and will create
	 * a <bold>new</bold> ServletContextReference out of that inner ServletContext object.
	 *
	 * @param servletContextReference the ServletContextReference to copy
	 * @return a new ServletContextReference based on the passed in servletContextReference
	 */
	public static ServletContextReference copyOf(final ServletContextReference servletContextReference) {
		CommonUtils.checkNotNull(servletContextReference, "servletContextReference");

		// If the source has been cleared or its context collected, this is null, and the null is
		// passed on to the constructor's checkNotNull.
		final ServletContext servletContext = servletContextReference.getServletContext();
		return new ServletContextReference(servletContext);
	} //end copyOf()
	
	/**
	 * This is the only available constructor; a valid ServletContext must be supplied to this constructor
	 *
	 * @param servletContext to bind this ServletContextReference to
	 */
	public ServletContextReference(final ServletContext servletContext) {
		CommonUtils.checkNotNull(servletContext, "servletContext");
		// Only a weak reference is kept, so this object alone never keeps the context alive.
		servletContextRef = new WeakReference(servletContext);
	} //end ServletContextReference()

	/**
	 * A successful invocation of this method will return the reference to the ServletContext; otherwise,
	 * it will return <code> null </code> meaning the ServletContext has perhaps already been Garbage
	 * Collected.
	 *
	 * @return the reference to the ServletContext referenced by this weak reference
	 * @see java.lang.ref.WeakReference#get()
	 */
	public ServletContext getServletContext() {
		// The null test covers the state after removeReference, when the field itself is null.
		// Otherwise get returns null once the collector has cleared the referent.
		return null == servletContextRef ? null : (ServletContext) servletContextRef.get();
	} //end getServletContext()

	/**
	 * This method will remove any existing servlet context reference once a successful invocation of
	 * {@link WeakReference#clear()} has been conducted.
	 *
	 * @see java.lang.ref.WeakReference#clear()
	 */
	public void removeReference() {
		// Clearing drops the referent from the WeakReference. Nulling the field then lets
		// getServletContext answer null through its own check.
		servletContextRef.clear();
		servletContextRef = null;
	} //end removeReference()
} //end class ServletContextReference
