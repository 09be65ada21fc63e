/*
 * Holds the fields of a SAML 2.0 logout request as an immutable value created through its Builder.
 * Setters collect the fields, issueInstant parses ISO 8601 text into epoch milliseconds, and build
 * checks that id and sessionIndex are not blank before copying everything into a new instance.
 * Destination, issuer and nameId may stay null, and an unset issue instant stays 0.
 */
package eu.zalsatro.digit.ecas.client.session;

import eu.zalsatro.digit.ecas.util.ISO8601DateConverter;

import java.text.ParseException;
import java.util.Date;

/**
 * Very lightweight representation of a SAML2.0 Logout request.
 *
 */
public final class Saml2LogoutRequest {

    /**
     * Mutable and reusable; each build copies the current values, so later setter calls do not
     * change instances already built.
     */
    public static final class Builder {

        private String destination;
        private String id;
        private long issueInstant;
        private String issuer;
        private String nameId;
        private String sessionIndex;

        /**
         * Must be called as the final step to construct a new instance of {@link Saml2LogoutRequest}.
         *
         * @return a new {@link Saml2LogoutRequest} instance.
         */
        public Saml2LogoutRequest build() throws IllegalArgumentException {
            // validate runs first, so a failed check builds no instance and leaves the builder as
            // it was.
            validate();
            return new Saml2LogoutRequest(this);
        }

        public Builder destination(final String destination) {
            this.destination = destination;
            return this;
        }

        public Builder id(final String id) {
            this.id = id;
            return this;
        }

        public Builder issueInstant(final String issueInstant) {
            try {
                // The text is stored as milliseconds; a parse failure becomes an
                // IllegalArgumentException quoting the input, without the ParseException as cause.
                final Date issueInstantDate = ISO8601DateConverter.iso8601StringToDate(issueInstant);
                this.issueInstant = issueInstantDate.getTime();
            } catch (final ParseException pe) {
                throw new IllegalArgumentException(
                        "Invalid XML date format \"" + issueInstant + "\"");
            }

            return this;
        }

        public Builder issuer(final String issuer) {
            this.issuer = issuer;
            return this;
        }

        public Builder nameId(final String nameId) {
            this.nameId = nameId;
            return this;
        }

        public Builder sessionIndex(final String sessionIndex) {
            this.sessionIndex = sessionIndex;
            return this;
        }

        private void validate() throws IllegalArgumentException {
            // Blank means null or only whitespace, so an id of "  " is rejected.
            if (null == id || id.trim().length() == 0) {
                throw new IllegalArgumentException("id cannot be empty");
            }
            if ((null == sessionIndex || sessionIndex.trim().length() == 0)) {
                throw new IllegalArgumentException("sessionIndex cannot be empty");
            }
        }
    }

    /**
     * Utility factory method to create a new builder for this class.
     *
     * @return a new builder for this class.
     */
    public static Builder builder() {
        return new Builder();
    }

    private final String destination;
    private final String id;
    private final long issueInstant;
    private final String issuer;
    private final String nameId;
    private final String sessionIndex;

    /**
     * Only reachable through build, so every instance has passed validate.
     */
    private Saml2LogoutRequest(final Builder builder) {
        this.destination = builder.destination;
        this.id = builder.id;
        this.issueInstant = builder.issueInstant;
        this.issuer = builder.issuer;
        this.nameId = builder.nameId;
        this.sessionIndex = builder.sessionIndex;
    }

    public String getDestination() {
        return this.destination;
    }

    public String getId() {
        return this.id;
    }

    /**
     * A new Date per call, so callers cannot change the stored instant; an unset instant gives the
     * epoch start.
     */
    public Date getIssueInstant() {
        return new Date(this.issueInstant);
    }

    public String getIssuer() {
        return this.issuer;
    }

    public String getNameId() {
        return this.nameId;
    }

    public String getSessionIndex() {
        return this.sessionIndex;
    }
}
