/*
 * Carries the authentication details bound from a verified signed message, handing them to the
 * superclass and adding a verified flag that is fixed when the object is built.
 */
package eu.zalsatro.digit.ecas.client.signature.impl.dependencies;

import eu.zalsatro.digit.ecas.client.signature.AbstractAuthenticationInfo;
import eu.zalsatro.digit.ecas.client.signature.verify.Verifiable;

import java.util.List;

final class VerifiedAuthenticationInfo extends AbstractAuthenticationInfo
        implements Verifiable {

    /**
     * Serial version UID
     */
    private static final long serialVersionUID = 320262924907911110L;

    private final boolean verified;

    VerifiedAuthenticationInfo(final String username, final List groups,
                               final String loginStrength, long loginTimeStamp, final List proxies,
                               boolean verified) {
        super(username, groups, loginStrength, loginTimeStamp, proxies);
        this.verified = verified;
    }

    public boolean isVerified() {
        return verified;
    }

    /**
     * Returns the stored flag without re-checking anything, so it always equals isVerified().
     */
    public boolean verify() {
        return verified;
    }
}
