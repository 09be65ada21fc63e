/*
 * Describes what an application asks a user to sign. It covers the service, the text shown and
 * sent by SMS, the reason, a fingerprint identifying the request, and the message. It also says
 * whether a comment is mandatory, optional or not allowed, and carries the accepted strengths,
 * security level, user address, authorized uids, secret and session id hashes, and extra
 * parameters.
 */
package eu.zalsatro.digit.ecas.client.signature;

import eu.zalsatro.digit.ecas.client.constants.ApplicationSecurityLevel;

import java.util.List;

public interface UserConfirmationSignatureRequest {

    /**
     * Token that may be put in the displayed description where the SMS challenge is to be placed.
     */
    public static final String SMS_CHALLENGE_PLACE_HOLDER = "${SMS_CHALLENGE}";


    String getService();


    String getDisplayedDescription();


    /**
     * Returns the reason or justification for the signature request.
     *
     * @return the reason for the signature request.
     */
    String getReason();


    /**
     * Returns the fingerprint to uniquely identify the signature request.
     *
     * @return the fingerprint to uniquely identify the signature request.
     */
    String getFingerPrint();


    /**
     * Returns the message bean.
     *
     * @return the message bean.
     */
    Message getMessage();


    /**
     * Returns wether or not the signer is allowed to add a comment.
     *
     * @return wether or not the signer is allowed to add a comment.
     */
    UserCommentPresence getUserCommentPresence();


    List getAcceptStrengths();


    /**
     * Returns the request message sent as SMS to the user's mobile phone, optionally having a challenge key at the end
     * of it.  Replacement of any challenge is done by the consumer.
     *
     * @return the SMS message
     */
    String getSmsMessage();


    ApplicationSecurityLevel getApplicationSecurityLevel();


    String getUserAddress();


    /**
     * Raw list of uids; SignatureRequestInfo.getAuthorizedUids describes them as those the engine
     * must accept as signer.
     */
    List getAuthorizedUids();


    /**
     * The hash of the secret associated with the request.
     *
     * @return the secret hash.
     */
    String getSecretHash();


    /**
     * A hash of the session id of the client application server.
     *
     * @return the hash of the session id of the client side requesting the signature.
     */
    String getSessionIdHash();


    /**
     * Returns extra parameters without attributes.
     *
     * @return extra parameters without attributes.
     */
    ExtraSignatureParameters getExtraParameters();
}
