/*
 * Chooses which already-authenticated strength a multifactor authorization check should see, and
 * lets subclasses name "targeted" users through isTargetedUser. The strength from the parent
 * filter wins when it exists. A targeted user with no such strength gets null, which keeps them at
 * this service's level. Everyone else is checked against the strength manager from the original,
 * unmodified validation configuration.
 */
package eu.zalsatro.digit.ecas.client.filter;

import eu.zalsatro.digit.ecas.client.validation.StrengthManagerIntf;

import javax.servlet.http.HttpServletRequest;

/**
 * Convenience targeted user multifactor filter. It ensures already authenticated strength is passed to
 * the AuthenticationStrengthFilter unless it's a targeted user, in which case null value will be checked.
 *
 */
public abstract class TargetedUserMultiFactorAuthorizationFilter extends MultiFactorAuthorizationFilter {

    @Override
    protected String getAlreadyAuthenticatedStrength(final HttpServletRequest request) {
        // Any non-null strength from MultiFactorAuthorizationFilter is returned at once, and
        // isTargetedUser is then never consulted.
        final String multiFactorStrength = super.getAlreadyAuthenticatedStrength(request);
        if (null != multiFactorStrength) {
            return multiFactorStrength;
        }

        // log in process on going. Service URL has not been cancelled:
        // we stay at this service level.
        if (isTargetedUser(request.getRemoteUser(), request)) {
            // Null means no strength is yet accepted for this targeted user.
            return null;
        }
        // normal process (comes from other services and try to do multifactor)
        final StrengthManagerIntf originalConfigStrengthManager =
                getOriginalConfiguration().getValidationConfig().getStrengthManager();

        // Uses the two-argument overload with the original configuration's strength manager, not
        // the current one, so strengths gained at other services are judged by the original rules.
        return getAlreadyAuthenticatedStrength(request, originalConfigStrengthManager);
    }

    /**
     * Specifies whether this userId is targeted or not.
     *
     * @param userId  the received user id.
     * @param request the request received
     * @return {@code true} if this user was targeted, {@code false}
     * otherwise.
     */
    public abstract boolean isTargetedUser(final String userId, final HttpServletRequest request);
}
