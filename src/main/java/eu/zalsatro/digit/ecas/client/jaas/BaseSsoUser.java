/*
 * Holds an immutable record of how a single sign-on user authenticated: the strengths, the
 * authentication time and whether the login came from single sign-on. Values are gathered in the
 * nested Builder, set one by one or copied from a DetailedUser, and build() passes the builder to
 * a private constructor that takes its fields as they are. Dates are copied on the way in and on
 * the way out, so no caller can change the held time.
 */
package eu.zalsatro.digit.ecas.client.jaas;

import eu.zalsatro.digit.ecas.util.Line;
import eu.zalsatro.digit.ecas.util.commons.collections.Collections4;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * A default implementation of the SsoUser interface.
 */
public final class BaseSsoUser implements SsoUser, Serializable {

    private static final long serialVersionUID = 1L;

    private final List authenticationStrengths;
    private final Date authenticationTime;
    private final boolean fromSingleSignOn;

    /**
     * Build BaseSsoUser instances.
     */
    public static final class Builder {
        /**
         * Defaults to an empty list, and the setter below skips null, so a builder that never
         * receives strengths builds a user with no strengths rather than null.
         */
        private List authenticationStrengths = Collections.EMPTY_LIST;
        private Date authenticationTime;
        private boolean fromSingleSignOn;

        public Builder() {}

        /**
         * Reads the DetailedUser's three values through the same setters, so its strengths are
         * copied and its date is cloned; a null detailedUser throws NullPointerException.
         */
        public Builder(final DetailedUser detailedUser) {
            authenticationStrengths(detailedUser.getAuthenticationStrengths());
            authenticationTime(detailedUser.getAuthenticationTime());
            fromSingleSignOn(detailedUser.isFromSingleSignOn());
        }

        public final BaseSsoUser build() {
            return new BaseSsoUser(this);
        }

        /** Null is ignored; otherwise an unmodifiable copy is stored. */
        public final Builder authenticationStrengths(final Collection strengths) {
            if (null != strengths) {
                this.authenticationStrengths = Collections4.unmodifiableCopyAsList(strengths);
            }
            return this;
        }

        public final Builder authenticationTime(final Date authenticationTime) {
            this.authenticationTime = null == authenticationTime ? null : new Date(authenticationTime.getTime());
            return this;
        }

        /**
         * Takes milliseconds since the epoch; for example 0 gives the epoch instant itself, and
         * this overload never leaves the time null.
         */
        public final Builder authenticationTime(final long authenticationTimeMillis) {
            this.authenticationTime = new Date(authenticationTimeMillis);
            return this;
        }

        public final Builder fromSingleSignOn(final boolean fromSingleSignOn) {
            this.fromSingleSignOn = fromSingleSignOn;
            return this;
        }
    }

    /**
     * Takes the builder's fields directly, since the setters have already made the defensive
     * copies.
     */
    private BaseSsoUser(final Builder builder) {
        this.authenticationStrengths = builder.authenticationStrengths;
        this.authenticationTime = builder.authenticationTime;
        this.fromSingleSignOn = builder.fromSingleSignOn;
    }

    public List getAuthenticationStrengths() {
        return authenticationStrengths;
    }

    /** Returns a copy, the held date stays unchanged. */
    public Date getAuthenticationTime() {
        return null == authenticationTime ? null : new Date(authenticationTime.getTime());
    }

    public boolean isFromSingleSignOn() {
        return fromSingleSignOn;
    }

    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final BaseSsoUser that = (BaseSsoUser) o;
        // Dates compare by their millisecond value through Date.equals; a null time matches only
        // another null time.
        return fromSingleSignOn == that.fromSingleSignOn
                && authenticationStrengths.equals(that.authenticationStrengths)
                && (authenticationTime != null ? authenticationTime.equals(that.authenticationTime) : that.authenticationTime == null);
    }

    public int hashCode() {
        // Combines the three fields with the multiplier 31 over the same fields as equals, so
        // equal users always give equal hashes.
        int result = authenticationStrengths.hashCode();
        result = 31 * result + (authenticationTime != null ? authenticationTime.hashCode() : 0);
        return 31 * result + (fromSingleSignOn ? 1 : 0);
    }

    public StringBuffer toStringBuffer(final StringBuffer sbuff) {
        sbuff.append("\t-authenticationStrengths: \"").append(authenticationStrengths).append("\"").append(Line.EOL);
        // A null time is left out of the text, while strengths and the flag always appear, each on
        // its own tab-indented line.
        if (null != authenticationTime) {
            sbuff.append("\t-authenticationTime: \"").append(authenticationTime).append("\"").append(Line.EOL);
        }
        sbuff.append("\t-fromSingleSignOn: \"").append(fromSingleSignOn).append("\"").append(Line.EOL);
        return sbuff;
    }
}
