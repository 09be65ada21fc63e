/*
 * Describes the signature request that a verified signature answers, as met during verification.
 * It covers the requesting service, the text shown and sent by SMS, the fingerprint, accepted
 * strengths and security level. It also holds authorized uids, hashes of the session id and
 * secret, the client TLS certificate, the originating host address, extra parameters and the
 * reason.
 */
package eu.zalsatro.digit.ecas.client.signature;

import eu.zalsatro.digit.ecas.client.constants.ApplicationSecurityLevel;

import java.security.cert.X509Certificate;
import java.util.List;

/**
 * Close to UserConfirmationSignatureRequest, with an id, the TLS client certificate and the
 * originating address added; the secret hash getter is named getSignatureSecretHash here.
 */
public interface SignatureRequestInfo {

    /**
     * Identifier of the request itself; SignatureInfo carries the signature id separately.
     */
    String getSignatureRequestId();


    /**
     * Returns the service requesting the signature.
     *
     * @return the requesting service.
     */
    String getService();


    /**
     * The message to be displayed by the engine to the user when requesting him to sign.  This message may have the
     * SMS Challenge replaced by passing {@link UserConfirmationSignatureRequest#SMS_CHALLENGE_PLACE_HOLDER} where
     * required.
     *
     * @return the display message
     * @see UserConfirmationSignatureRequest#SMS_CHALLENGE_PLACE_HOLDER
     */

    String getDisplayedDescription();


    /**
     * Returns the request message sent as SMS to the user's mobile phone, optionally having a challenge key at the end
     * of it.  Replacement of any challenge is done by the consumer.
     *
     * @return the SMS message
     */
    String getSmsMessage();


    /**
     * Returns the fingerprint sent to the engine.
     *
     * @return the fingerprint sent to the engine.
     */
    String getFingerPrint();


    /**
     * Returns the login strengths accepted by the request creator, e.g. something like [NORMAL, https://idp.example].
     *
     * @return the accept login strengths.
     */
    List getAcceptedStrengths();


    /**
     * Returns the application security level of the host that requested the signature.
     *
     * @return the application security level of the host that requested the signature.
     */
    ApplicationSecurityLevel getApplicationSecurityLevel();


    /**
     * Returns the list of uids that the engine must accept as signer to validate the signature.
     *
     * @return the authorised uids.
     */
    List getAuthorizedUids();


    /**
     * A hash of the session id of the client application server.
     *
     * @return the hash of the session id of the client side requesting the signature.
     */
    String getSessionIdHash();


    /**
     * The hash of the secret associated with the request.
     *
     * @return the secret hash.
     */
    String getSignatureSecretHash();


    /**
     * Returns the X509 ECAS certificate that served to authenticate the client presenting the signature request to the
     * engine.
     *
     * @return the client certificate.
     */
    X509Certificate getTlsClientCertificate();


    /**
     * ipAddress corresponding to the originating host for the signature.  This does not necessarily correspond to the
     * ipAddress of the remote user's browser.
     *
     * @return the ipAddress of the originating host for the signature.
     */
    String getRemoteUserIpAddress();


    /**
     * Returns the extra parameters sent by the consumer to the engine.
     *
     * @return the application dependent extra parameters.
     */
    ExtraSignatureParameters getExtraParameters();


    /**
     * Return the reason or justification for the signature request.
     *
     * @return the reason for the signature request
     */
    String getReason();
}
