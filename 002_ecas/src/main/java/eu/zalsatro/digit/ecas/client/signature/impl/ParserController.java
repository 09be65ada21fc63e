package eu.zalsatro.digit.ecas.client.signature.impl;

import eu.zalsatro.digit.ecas.client.signature.AuthenticationInfo;
import eu.zalsatro.digit.ecas.client.signature.ParserFactory;
import eu.zalsatro.digit.ecas.client.signature.SignerInfo;

import java.util.List;

/**
 * Parser controller interface declares methods required for parsing ECAS signatures.
 * This interface is package private.
 *
 */
interface ParserController extends ParserFactory {
	
	/**
     * Creates a new authentication info object.
     *
     * @param username          the username.
     * @param groups            the groups.
     * @param loginStrength     the login strength
     * @param loginDate         the login date
     * @param proxies           the proxies
     * @return the authentication info
     */
    AuthenticationInfo newAuthenticationInfo(String username, List groups, String loginStrength, long loginDate, List proxies);

    /**
     * Creates a new signer info object.
     *
     * @param username              the username.
     * @param uid                   the universal id.
     * @param domain                the domain.
     * @param moniker               the moniker.
     * @param firstName             the first name.
     * @param lastName              the last name.
     * @param email                 the email.
     * @param loginDate             the login date
     * @param loginStrength         the login strength
     * @param signDate              the sign time stamp
     * @param signStrength          the sign strength
     * @param userSigningComment    the user signing comment
     * @param mobilePhoneNumber     the mobile phone number
     * @param storkId               the STORK ID
     * @param tokenId               the token ID
     * @param deviceName            the device name
     * @return the signer info
     */
    SignerInfo newSignerInfo(String username, String uid, String domain, String moniker, String firstName,
            String lastName, String email, long loginDate, String loginStrength, long signDate,
            String signStrength, String userSigningComment, String mobilePhoneNumber, String storkId, String tokenId, String deviceName);
	
}
