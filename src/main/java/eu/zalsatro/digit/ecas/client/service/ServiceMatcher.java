package eu.zalsatro.digit.ecas.client.service;

/**
 * Abstraction of the logic used to verify equality and/or
 * compatibility of two values of the <code>service</code> request parameter.<br>
 * Implementing classes must not throw exceptions.
 */
public abstract class ServiceMatcher {

	/**
	 * Performs a case-insensitive comparison of two strings.
	 * 
	 * @param service1
	 * @param service2
	 * @return <code>true</code> if <code>service1</code> equals to
	 * <code>service2</code> ignoring the case of corresponding characters
	 */
	protected boolean equalsIgnoreCase(String service1, String service2) {
		// The same reference, including both being null, matches without calling any method.
		if (service1 == service2) {
			return true;
		}
		if (null == service1) {
			// safely testing for null == service2 would be redundant
			return false;
		}
		// String.equalsIgnoreCase returns false for a null argument, so a null service2 gives
		// false here rather than throwing.
		return service1.equalsIgnoreCase(service2);
	}
	
	/**
	 * Boolean predicate used to verify if the received <code>service</code> request parameter is 
	 * compatible with the one stored in the ECAS Assertion.
	 * 
	 * @param storedService the service that was sent to EU Login Server and successfully logged in
	 * @param submittedService the service that was received with the current HTTP Request
	 * @return <code>true</code> if the two services should be assigned a match and consequently
	 * grant access to the requested protected resource
	 */
	public abstract boolean matches(String storedService, String submittedService);
}
