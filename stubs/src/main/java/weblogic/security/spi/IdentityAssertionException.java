// Stand-in for the WebLogic API.
package weblogic.security.spi;

public class IdentityAssertionException extends Exception {
	public IdentityAssertionException(String message) {
		super(message);
	}
}
