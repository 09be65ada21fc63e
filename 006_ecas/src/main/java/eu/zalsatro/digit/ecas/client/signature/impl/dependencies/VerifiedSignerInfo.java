package eu.zalsatro.digit.ecas.client.signature.impl.dependencies;

import eu.zalsatro.digit.ecas.client.signature.AbstractSignerInfo;
import eu.zalsatro.digit.ecas.client.signature.verify.Verifiable;

/**
 * Internal class used by the implementations.
 * You shall never use this class directly but only through the link classes.
 * Defines the elements and getters used to avoid misuse, the package views
 * and modifications are packaged and all this elements are final.
 * This class is {@link java.io.Serializable}.
 *
 */
final class VerifiedSignerInfo extends AbstractSignerInfo implements Verifiable {

    /**
     * unique serial number for serialization
     */
    private static final long serialVersionUID = 1890377878053966752L;
    /**
     * <code>true</code> if signerInfo is verified, <code>false</code> if the message is not verified.
     */
    private final boolean verified;
    
    /**
     * Only constructor.
     * @param username the username
     * @param uid the uid
     * @param domain the domain
     * @param moniker the moniker
     * @param firstName the firstName
     * @param lastName the lastName
     * @param email the email
     * @param loginDate the loginDate
     * @param loginStrength the loginStrength
     * @param signDate the signDate
     * @param signStrength the signStrength
     * @param userSigningComment the userSigningComment
     * @param mobilePhone the mobilePhone
     * @param verified <code>true</code> if ths signature info is verified, <code>false</code> if the
     *            message is not verified.
     * @param storkId the STORK identifier attribute
     * @param tokenID the Smart Card Token identifier
     */
    VerifiedSignerInfo(final String username,
                       final String uid,
                       final String domain,
                       final String moniker,
                       final String firstName,
                       final String lastName,
                       final String email,
                       final long loginDate,
                       final String loginStrength,
                       final long signDate,
                       final String signStrength,
                       final String userSigningComment,
                       final String mobilePhone,
                       final String storkId,
                       final String tokenID,
                       final boolean verified) {
        
        // Order must match AbstractSignerInfo exactly; thirteen String parameters sit side by
        // side, so swapping two still compiles and silently misplaces data. loginDate and signDate
        // are the only long values. The verified flag is taken last here and stays in this class.
        super(username,
              uid,
              domain,
              moniker,
              firstName,
              lastName,
              email,
              loginDate,
              loginStrength,
              signDate,
              signStrength,
              userSigningComment,
              mobilePhone,
              storkId,
              tokenID);
        this.verified = verified;
    }

    /**
     * {@inheritDoc}
     *
     * @see eu.zalsatro.digit.ecas.client.signature.verify.Verifiable#isVerified()
     */
    @Override
    public boolean isVerified() {
        // Always equal to verify(), both read one final field.
        return this.verified;
    }

    /**
     * {@inheritDoc}
     *
     * @see eu.zalsatro.digit.ecas.client.signature.verify.Verifiable#verify()
     */
    @Override
    public boolean verify() {
        // Returns the stored flag without running any check, so the answer is fixed for the
        // object's lifetime.
        return this.verified;
    }

}
