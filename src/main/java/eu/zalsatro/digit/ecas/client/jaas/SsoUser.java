package eu.zalsatro.digit.ecas.client.jaas;

import java.util.Date;
import java.util.List;

/**
 * Interface for a ECAS-AuthN based authentication that is Single Sign-On aware.
 */
public interface SsoUser {

	/**
	 * Indicates whether this user is from a Single Sign On.
	 * @return Returns true if the user was logged automatically through SSO
	 */
	boolean isFromSingleSignOn();
	
	/**
	 * Returns the list of the authentication strengths for this 
	 * authentication.
	 * @return Returns the list of authentication strengths.
	 */
	List getAuthenticationStrengths();
	
	/**
	 * Returns the date and time of the original authentication
	 * that is in SSO.
	 * @return Returns the date/time of the authentication.
	 */
	Date getAuthenticationTime();
	
}
