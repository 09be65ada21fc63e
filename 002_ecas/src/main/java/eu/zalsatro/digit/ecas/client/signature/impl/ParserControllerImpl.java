/*
 * Builds one user-confirmation signature parser and one message authentication parser per
 * instance, giving each a reference to this controller. It returns those parsers through its
 * getters and creates the authentication and signer value objects. The parsers are fixed at
 * construction, so each call to a getter on the same controller returns the same parser object.
 */
package eu.zalsatro.digit.ecas.client.signature.impl;

import eu.zalsatro.digit.ecas.client.signature.AuthenticationInfo;
import eu.zalsatro.digit.ecas.client.signature.MessageAuthenticationParser;
import eu.zalsatro.digit.ecas.client.signature.SignerInfo;
import eu.zalsatro.digit.ecas.client.signature.UserConfirmationSignatureParser;

import java.util.List;

/**
 * Controller for ECAS signatures parsers. Encapsulates all internal usages of concrete implementations.
 */
final class ParserControllerImpl implements ParserController {

    private final UserConfirmationSignatureParser userConfirmationSignatureParser;
    private final MessageAuthenticationParser messageAuthenticationParser;

    /**
     * Constructor.
     */
    public ParserControllerImpl() {
        // Each parser receives this object before both fields are assigned. The factory methods
        // below read no fields, so calling them during construction works, but either getter would
        // still return null at that point.
        userConfirmationSignatureParser = new UserConfirmationSignatureParserImpl(this);
        messageAuthenticationParser = new MessageAuthenticationParserImpl(this);
    }

    /** {@inheritDoc} */
    public MessageAuthenticationParser getMessageAuthenticationParser() {
        return messageAuthenticationParser;
    }

    /** {@inheritDoc} */
    public UserConfirmationSignatureParser getUserConfirmationSignatureParser() {
        return userConfirmationSignatureParser;
    }

    /** {@inheritDoc} */
    public AuthenticationInfo newAuthenticationInfo(String username, List groups, String loginStrength,
        long loginDate, List proxies) {
        // Arguments are passed through unchanged, and a new object is created on every call, with
        // no caching or validation here.
        return new AuthenticationInfoImpl(username, groups, loginStrength, loginDate, proxies);
    }

    /** {@inheritDoc} */
    public SignerInfo newSignerInfo(String username, String uid, String domain, String moniker, String firstName,
        String lastName, String email, long loginDate, String loginStrength, long signDate,
        String signStrength, String userSigningComment, String mobilePhoneNumber, String storkId, String tokenId, String deviceName) {

        return new SignerInfoImpl(username, uid, domain, moniker, firstName, lastName, email, loginDate, loginStrength,
            signDate, signStrength, userSigningComment, mobilePhoneNumber, storkId, tokenId, deviceName);
    }
}
