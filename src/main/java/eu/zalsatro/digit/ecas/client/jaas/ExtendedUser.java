package eu.zalsatro.digit.ecas.client.jaas;

/**
 * Defines a user that exposes additional attributes not included in the standard user model.
 * These attributes are catered for in a ExtendedUserDetails object that the ExtendedUser interface
 * returns.
 * 
 */
public interface ExtendedUser {
	/**
	 * The result is Serializable through ExtendedUserDetails.
	 */
	ExtendedUserDetails getExtendedUserDetails();
}
