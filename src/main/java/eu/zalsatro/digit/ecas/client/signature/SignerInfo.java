/*
 * Details of the person who signed, as returned by verification. They cover identity and contact
 * data, the strength and time stamp of the signing, token and device data, the signer's comment
 * and address, and extra attributes from the engine. Some values may be null, such as the comment
 * when none is asked for and the mobile device when ECAS Mobile was not used.
 */
package eu.zalsatro.digit.ecas.client.signature;

import eu.zalsatro.digit.ecas.client.jaas.MobileDevice;

public interface SignerInfo extends UserInfo {

    String getDomain();


    String getEmail();


    String getFirstName();


    String getLastName();


    String getMobilePhoneNumber();


    /**
     * Returns user's textual name.
     *
     * @return the user's textual name.
     */
    String getMoniker();


    /**
     * Returns user's sign strength.
     *
     * @return the user's sign strength.
     */
    String getSignStrength();


    /**
     * Returns user's sign time stamp.
     *
     * @return the user's sign time stamp.
     */
    long getSignTimeStamp();


    /**
     * The user's Stork id or null if not set.
     *
     * @return the Stork id
     */
    String getStorkId();


    /**
     * Returns the token cram id.
     *
     * @return the token cram id.
     */
    String getTokenCramId();


    /**
     * Returns user's token id.
     *
     * @return the user's token id.
     */
    String getTokenId();


    /**
     * Returns user's uid.
     *
     * @return the user's uid.
     */
    String getUid();


    /**
     * Returns the optional comment set by the signer.  Returns null if the signature does not ask for a comment.
     *
     * @return the signer's comment
     */
    String getUserSigningComment();


    /**
     * Returns Device name.
     *
     * @return the device name.
     */
    String getDeviceName();


    /**
     * Returns the MobileDevice hosting ECAS Mobile, or <code>null</code> if ECAS was not accessed via the ECAS Mobile (WiYY) App.
     *
     * @return The metadata describing the mobile device, or <code>null</code> if ECAS was not accessed via the ECAS Mobile (WiYY) App.
     */
    MobileDevice getMobileDevice();


    /**
     * Address from which the user signed, unlike the originating host address held in
     * SignatureRequestInfo.
     */
    String getUserSigningIpAddress();


    /**
     * Returns the extra attributes sent by the engine.
     *
     * @return the application dependent extra attributes.
     */
    ExtraSignatureAttributes getExtraAttributes();
}
