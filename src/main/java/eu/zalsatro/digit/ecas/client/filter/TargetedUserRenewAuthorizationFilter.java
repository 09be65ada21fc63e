/*
 * Makes targeted users re-authenticate (renew) before their existing authentication strength is
 * accepted, and uses RenewConfigurationAdapter for configuration. getAlreadyAuthenticatedStrength
 * returns null, forcing a new trip to the server, only when there is a remote user who both needs
 * a renew and is targeted. Otherwise it defers to AuxiliaryEcasFilter. isRenewNeeded is checked
 * before isTargetedUser, so the abstract isTargetedUser is only called for requests that need a
 * renew.
 */
package eu.zalsatro.digit.ecas.client.filter;

import eu.zalsatro.digit.ecas.client.configuration.ConfigurationAdapter;
import eu.zalsatro.digit.ecas.client.configuration.RenewConfigurationAdapter;
import eu.zalsatro.digit.ecas.client.jaas.SsoUser;

import java.security.Principal;

import javax.servlet.FilterConfig;
import javax.servlet.http.HttpServletRequest;

/**
 * Convenience targeted user renew filter. It ensures already authenticated strength is passed to
 * the AuthenticationStrengthFilter unless it's a targeted user needing a renew, in which case null value
 * will be checked.
 *
 */
public abstract class TargetedUserRenewAuthorizationFilter extends AuxiliaryEcasFilter {

    /**
     * {@inheritDoc}
     * Note: When the remote user is targeted and a renew is needed, {@code null} is returned, which
     * forces a redirection to the ECAS server side.
     *
     * @param request the current request being received.
     * @return the authentication strength which was included in the UserPrincipal of the current  SSO user,
     * otherwise {@code null}
     */
    @Override
    protected String getAlreadyAuthenticatedStrength(final HttpServletRequest request) {
        // An anonymous request, where getRemoteUser is null, always yields null. Neither
        // isRenewNeeded nor isTargetedUser is called in that case.
        final String remoteUser = request.getRemoteUser();
        if (null == remoteUser) {
            return null;
        }
        // Because of the short-circuit &&, a user who logged in without single sign-on never
        // reaches isTargetedUser.
        if (isRenewNeeded(remoteUser, request) && isTargetedUser(remoteUser, request)) {
            return null;
        }
        return super.getAlreadyAuthenticatedStrength(request);
    }

    @Override
    protected ConfigurationAdapter initConfigurationAdapter(final FilterConfig config) {
        // A new adapter instance is returned for each call, whatever the FilterConfig contains.
        return new RenewConfigurationAdapter();
    }

    /**
     * Specifies whether the current request must be rejected or not (because of a renew missing).
     * @param userId the remote user transmitted on this request, if any.
     * @param request the request being processed
     * @return {@code false} if the user principal is an SsoUser not coming from single sign-on,
     *  otherwise {@code true}.
     */
    protected boolean isRenewNeeded(final String userId, final HttpServletRequest request) {
        // Only an SsoUser principal can waive the renew. Any other principal type, or a null
        // principal, falls through to true.
        final Principal userPrincipal = request.getUserPrincipal();
        if (userPrincipal instanceof SsoUser) {
            final SsoUser ssoUser = (SsoUser) userPrincipal;
            // Example: an SsoUser with isFromSingleSignOn() == false returns false, so its
            // existing strength is kept.
            if (!ssoUser.isFromSingleSignOn()) {
                // not authenticated through single sign-on: no renew needed
                return false;
            }
        }
        // Reached for every principal that is not an SsoUser, and for SsoUsers that came from
        // single sign-on.
        return true;
    }


    /**
     * Specifies whether this userId is targeted (for renew) or not.
     *
     * @param userId  the received user id.
     * @param request the request received
     * @return {@code true} if this user was targeted, {@code false}
     * otherwise.
     */
    public abstract boolean isTargetedUser(final String userId, final HttpServletRequest request);
}
