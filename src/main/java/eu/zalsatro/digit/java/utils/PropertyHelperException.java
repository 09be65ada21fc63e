/*
 * Checked exception with an optional message; it adds no state of its own beyond what Exception
 * holds.
 */
package eu.zalsatro.digit.java.utils;

/**
 * PropertyHelperException
 */
public class PropertyHelperException extends Exception {

	// -- Static properties  --------------------------------------------------------

    /** Serial id */
	private static final long serialVersionUID = 4297195103329471563L;
	

	// -- Constructors --------------------------------------------------------------

	public PropertyHelperException() {
		super();
	}
	
	/**
	 * Passes the message straight to Exception, so getMessage() returns it as given.
	 */
	public PropertyHelperException(String message) {
		super(message);
	}

}
