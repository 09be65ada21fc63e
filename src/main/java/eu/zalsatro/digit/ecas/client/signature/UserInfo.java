package eu.zalsatro.digit.ecas.client.signature;

/**
 * A bean for all info regarding logged-in user.
 *
 */
public interface UserInfo {

    /**
     * Get the user name.
     */
    String getUsername();

    /**
     * Get the login timestamp.
     */
    long getLoginTimeStamp();

    /**
     * Get the main strength which was used to authenticate the user.
     */
    String getLoginStrength();
}
