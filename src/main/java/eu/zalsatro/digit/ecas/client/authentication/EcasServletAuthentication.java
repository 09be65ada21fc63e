package eu.zalsatro.digit.ecas.client.authentication;

import eu.zalsatro.digit.ecas.client.signature.AuthenticatedMessage;
import eu.zalsatro.digit.ecas.client.signature.UserConfirmationMessage;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfigIntf;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

/**
 * Strategy a servlet filter uses to build a JAAS Subject from a ticket or a signed message, and to
 * remember the URL to return the user to after a login redirect.
 */
public interface EcasServletAuthentication {

    /**
     * Builds the Subject for the ticket named by ecasTicketName. Callers must also allow a null
     * result, because NoAuthentication returns null instead of throwing.
     */
    Subject authenticate(final String ecasTicketName, final String localhostServiceURL,
            final EcasValidationConfigIntf configuration, final HttpServletRequest request)
            throws LoginException;
    
    /**
     * Same contract as authenticate, but the identity comes from a signed user-confirmation
     * message instead of a ticket.
     */
    Subject authenticateSignedUserConfirmationMessage(final UserConfirmationMessage signedUserConfirmationMessage,
            final String localhostServiceURL,final EcasValidationConfigIntf configuration, final HttpServletRequest request) 
            throws LoginException;
    
    /**
     * Same contract again, for a signed authenticated message.
     */
    Subject authenticateSignedAuthenticatedMessage(final AuthenticatedMessage signedAuthenticatedMessage,
    		final String localhostServiceURL, final EcasValidationConfigIntf configuration,
    		final HttpServletRequest request) throws LoginException;
   
    /**
     * Puts the given Subject in place for this request. Implementations may ignore the call.
     */
    void impersonate(final Subject subject, final HttpServletRequest request);
    
    /**
     * Used by filters which trigger a re-direct to ECAS in order to log in.
     * 
     * @param request request (non-<code>null</code>)
     * @return the value of the <code>service</code> parameter in sent to ECAS
     *         (which specifies the re-direct)
     * @throws ServletException if an error occurs
     */
    String getAbsoluteTargetURLForFormAuthentication(HttpServletRequest request)
            throws ServletException;

    /**
     * Sets the absolute URL that was in the browser before a re-direct to ECAS.
     * This allows a user to be re-directed back to their URL after ECAS login
     * has occurred.
     * 
     * @param requestedURLWithoutTicket
     *            the absolute URL to re-direct the user to after ECAS
     *            authentication has occurred, but with any url parameters
     *            re-encoded so as not to include the ECAS parameter
     * @param request
     *            a <code>HttpServletRequest</code>, which implementations may or
     *            may not use.
     * @throws ServletException
     *             if an error occurs
     */
    void setAbsoluteTargetURLForFormAuthentication(
            HttpServletRequest request, String requestedURLWithoutTicket)
            throws ServletException;

    /**
     * Ensures authentication behaviour is compatible with form authentication.
     * Also called on existing authentications to ensure the same behaviour is
     * applied.
     * 
     * @param request
     *            a <code>HttpServletRequest</code>, which implementations may or
     *            may not use.
     */
    void ensureFormAuthBehaviour(final Object request);

    /**
     * Used when an authentication has been processed to allow any cleanup
     * behaviour, and ensures consistent behaviour. Also called on existing
     * authentications to ensure the same behaviour is applied.
     * 
     * @param request
     *            a <code>HttpServletRequest</code>, which implementations may or
     *            may not use.
     */
    void cleanUpAfterAuthentication(final Object request);

}
