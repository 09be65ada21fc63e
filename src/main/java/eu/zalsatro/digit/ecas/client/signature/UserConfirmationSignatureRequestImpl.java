/*
 * Holds the data for one user-confirmation signature request: the service, the text shown to the
 * user, the reason and the message, plus optional settings such as accepted strengths, SMS text,
 * security level, user address, authorized user ids and extra parameters. Callers fill a Builder
 * through chained setters, may call bindToSession to derive a secret hash and a session-id hash
 * from the HTTP session, and then call build. build validates the builder and copies every builder
 * field into the final fields of a new instance. The instance only exposes getters, so a request
 * never changes after build, and the same builder can be reused to build further requests.
 */
package eu.zalsatro.digit.ecas.client.signature;

import eu.zalsatro.digit.ecas.client.DesktopUtil;
import eu.zalsatro.digit.ecas.client.EcasUtil;
import eu.zalsatro.digit.ecas.client.constants.ApplicationSecurityLevel;
import eu.zalsatro.digit.ecas.client.constants.SessionConstant;
import eu.zalsatro.digit.ecas.client.resolver.ExceptionVersion;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpSession;

/**
 * An immutable bean with all information regarding user to be signed
 * with a signature-capable ECAS.
 *
 */
public final class UserConfirmationSignatureRequestImpl implements UserConfirmationSignatureRequest {

    /**
     * All fields are final and are set once, from the builder, in the private constructor. Only
     * service, displayedDescription, reason and message are guaranteed non-null; any other field
     * is null when its builder setter was never called.
     */
    private final String service;
    private final String displayedDescription;
    private final String reason;
    private final String fingerPrint;
    private final Message message;
    private final UserCommentPresence userCommentPresence;
    private final List acceptStrengths;
    private final String smsMessage;
    private final ApplicationSecurityLevel applicationSecurityLevel;
    private final String userAddress;
    /**
     * Holds either the list given to Builder.authorizedUids or, when that was still null at
     * bindToSession time, a one-element list with the session's user id. It is null when neither
     * applied.
     */
    private final List authorizedUids;
    /**
     * Both hashes are set together by Builder.bindToSession and are null for requests built
     * without a session.
     */
    private final String secretHash;
    private final String sessionIdHash;
    private final ExtraSignatureParameters extraParameters;

    /**
     * A nested static Builder class to make the instances of enclosing class
     * immutable, while making it easy to build them.
     *
     */
    public static final class Builder {

        /**
         * One generator is shared by all builders. It is used only to create a new session secret
         * the first time a session is bound.
         */
        private static final SecureRandom SECURE_RANDOM = new SecureRandom();


        /**
         * The builder fields mirror the request fields one to one. build copies them as they stand
         * at that moment, so later setter calls affect only requests built afterwards.
         */
        private String service;
        private String displayedDescription;
        private String reason;
        private String fingerPrint;
        private Message message;
        private UserCommentPresence userCommentPresence;
        private List acceptStrengths;
        private String smsMessage;
        private ApplicationSecurityLevel applicationSecurityLevel;
        private String userAddress;
        private List authorizedUids;
        private String secretHash;
        private String sessionIdHash;
        private ExtraSignatureParameters extraSignatureParameters;

        /**
         * Default constructor without parameters to start the building process.
         */
        public Builder() {
        }

        /**
         * Constructor with all mandatory parameters.
         *
         * @param service The name of the calling service.
         * @param displayedDescription The service description shown to the user.
         * @param reason The reason why the user is signing. Has to be informative.
         * @param message Message to be signed.
         */
        public Builder(final String service, final String displayedDescription,
                       final String reason, final Message message) {

            // The four values that validate requires are stored without checks here; a null is
            // only rejected when build is called.
            this.service = service;
            this.displayedDescription = displayedDescription;
            this.reason = reason;
            this.message = message;
        }

        /**
         * Every setter overwrites any earlier value, accepts null and returns this, so calls can
         * be chained in any order. Only bindToSession and build do any checking.
         */
        public Builder acceptStrengths(final List acceptStrengths) {

            this.acceptStrengths = acceptStrengths;
            return this;
        }

        public Builder applicationSecurityLevel(final ApplicationSecurityLevel applicationSecurityLevel) {

            this.applicationSecurityLevel = applicationSecurityLevel;
            return this;
        }

        public Builder authorizedUids(final List authorizedUids) {

            this.authorizedUids = authorizedUids;
            return this;
        }

        /**
         * validate throws IllegalArgumentException before anything is constructed, so a partly
         * filled request is never created.
         */
        public UserConfirmationSignatureRequestImpl build() {

            this.validate();
            return new UserConfirmationSignatureRequestImpl(this);
        }

        public Builder displayedDescription(final String displayedDescription) {

            this.displayedDescription = displayedDescription;
            return this;
        }

        public Builder extraParameters(final ExtraSignatureParameters extraSignatureParameters) {

            this.extraSignatureParameters = extraSignatureParameters;
            return this;
        }

        public Builder fingerPrint(final String fingerPrint) {

            this.fingerPrint = fingerPrint;
            return this;
        }

        public Builder message(final Message message) {

            this.message = message;
            return this;
        }

        public Builder reason(final String reason) {

            this.reason = reason;
            return this;
        }

        public Builder service(final String service) {

            this.service = service;
            return this;
        }

        /**
         * Derives secretHash from a random per-session secret and sessionIdHash from the session
         * id. It also fills authorizedUids from the session user when no list was set yet. Call
         * authorizedUids before this method to keep an explicit list; calling it afterwards
         * replaces the list taken from the session.
         */
        public Builder bindToSession(final HttpSession session) {
            if (null == session) {
                throw new IllegalArgumentException("session cannot be null");
            }
            try {
                byte[] secret = null;
                String secretBase64;
                // Locking the session object makes the read, check and write of the secret
                // attribute one step for callers that hold the same session object, so two
                // concurrent binds do not each store a different secret.
                synchronized (session) {
                    secretBase64 = (String) session.getAttribute(SessionConstant.SIGNATURE_SECRET.toString());
                    if (null == secretBase64) {
                        // This branch runs only on the first bind for a session. It draws 47
                        // random bytes and keeps their Base64 form in the session so that later
                        // binds reuse the same secret.
                        secret = new byte[47];
                        SECURE_RANDOM.nextBytes(secret);
                        secretBase64 = EcasUtil.encodeInBase64(secret);
                        session.setAttribute(SessionConstant.SIGNATURE_SECRET.toString(), secretBase64);
                    }
                }

                // secret is still null when the attribute already existed. Decoding the stored
                // Base64 gives back the bytes created on the first bind, so every request bound to
                // one session gets the same secretHash.
                if (null == secret) {
                    secret = EcasUtil.decodeFromBase64(secretBase64);
                }

                this.secretHash = DesktopUtil.sha512Double(secret);
                // getBytes with a named charset can throw UnsupportedEncodingException, which is
                // an IOException, so this line also has to sit inside the try block.
                this.sessionIdHash = DesktopUtil.sha512Double(session.getId().getBytes("US-ASCII"));

            } catch (final IOException ioe) {
                // Any IOException, from Base64 decoding or from the charset lookup, becomes an
                // unchecked IllegalStateException with the original message, and ioe is passed to
                // ExceptionVersion.initCause. If the exception comes after secretHash was
                // assigned, the builder keeps a secretHash without a sessionIdHash, and validate
                // then refuses to build.
                final IllegalStateException ex = new IllegalStateException(ioe.getMessage());
                ExceptionVersion.initCause(ex, ioe);
                throw ex;
            }
            // An explicit list is never overwritten here. When there is no list and the session
            // has no user attribute, authorizedUids stays null.
            if (null == this.authorizedUids) {
                final String uid = (String) session.getAttribute(SessionConstant.USER.getName());
                if (null != uid) {
                    this.authorizedUids = Collections.singletonList(uid);
                }
            }
            return this;
        }

        public Builder smsMessage(final String smsMessage) {

            this.smsMessage = smsMessage;
            return this;
        }

        public Builder userAddress(final String userAddress) {

            this.userAddress = userAddress;
            return this;
        }

        public Builder userCommentPresence(final UserCommentPresence userCommentPresence) {

            this.userCommentPresence = userCommentPresence;
            return this;
        }

        /**
         * There are two rules. First, the four core fields must be non-null. Second, a secretHash
         * needs a sessionIdHash; no setter assigns secretHash on its own, so this second check
         * only fails when bindToSession threw between the two assignments.
         */
        private void validate() throws IllegalArgumentException {

            if (null == service || null == displayedDescription ||
                    null == reason || null == message) {
                throw new IllegalArgumentException("builder arguments cannot be null");
            }
            if (null != secretHash && null == sessionIdHash) {
                throw new IllegalArgumentException("sessionIdHash cannot be null when secretHash is not null");
            }
        }

    }


    /**
     * Static builder factory to be invoked without
     * parameters at all.
     *
     * @return The builder to continue the construction of new object.
     */
    public static Builder builder() {

        return new Builder();
    }

    /**
     * Static builder factory to be invoked with all mandatory parameters.
     *
     * @param service The name of the calling service.
     * @param displayedDescription The service description shown to the user.
     * @param reason The reason why the user is signing. Has to be informative.
     * @param message Message to be signed.
     * @return The builder to continue the construction of new object.
     */
    public static Builder builder(final String service, final String displayedDescription,
                                  final String reason, final Message message) {

        return new Builder(service, displayedDescription, reason, message);
    }

    /**
     * Private constructor used by the inner builder class..
     *
     * @param builder The builder where properties are taken from.
     */
    private UserConfirmationSignatureRequestImpl(final Builder builder) {
        // Reads the builder's private fields directly. The builder is left unchanged and can still
        // be used after the copy.
        super();

        // Assign properties...
        this.service = builder.service;
        this.displayedDescription = builder.displayedDescription;
        this.reason = builder.reason;
        this.fingerPrint = builder.fingerPrint;
        this.message = builder.message;
        this.userCommentPresence = builder.userCommentPresence;
        this.acceptStrengths = builder.acceptStrengths;
        this.smsMessage = builder.smsMessage;
        this.applicationSecurityLevel = builder.applicationSecurityLevel;
        this.userAddress = builder.userAddress;
        this.authorizedUids = builder.authorizedUids;
        this.secretHash = builder.secretHash;
        this.sessionIdHash = builder.sessionIdHash;
        this.extraParameters = builder.extraSignatureParameters;
    }

    /*
     * (non-Javadoc)
     *
     * @see eu.zalsatro.digit.ecas.client.signature.UserConfirmationSignatureRequest#getAcceptStrengths()
     */
    public List getAcceptStrengths() {

        return this.acceptStrengths;
    }

    /*
     * (non-Javadoc)
     *
     * @see eu.zalsatro.digit.ecas.client.signature.UserConfirmationSignatureRequest#getApplicationSecurityLevel()
     */
    public ApplicationSecurityLevel getApplicationSecurityLevel() {

        return this.applicationSecurityLevel;
    }

    /*
     * (non-Javadoc)
     *
     * @see eu.zalsatro.digit.ecas.client.signature.UserConfirmationSignatureRequest#getDisplayedDescription()
     */
    public String getDisplayedDescription() {

        return this.displayedDescription;
    }

    /*
     * (non-Javadoc)
     *
     * @see eu.zalsatro.digit.ecas.client.signature.UserConfirmationSignatureRequest#getFingerPrint()
     */
    public String getFingerPrint() {

        return this.fingerPrint;
    }

    /*
     * (non-Javadoc)
     *
     * @see eu.zalsatro.digit.ecas.client.signature.UserConfirmationSignatureRequest#getMessage()
     */
    public Message getMessage() {

        return this.message;
    }

    /*
     * (non-Javadoc)
     *
     * @see eu.zalsatro.digit.ecas.client.signature.UserConfirmationSignatureRequest#getReason()
     */
    public String getReason() {

        return this.reason;
    }

    /*
     * (non-Javadoc)
     *
     * @see eu.zalsatro.digit.ecas.client.signature.UserConfirmationSignatureRequest#getService()
     */
    public String getService() {

        return this.service;
    }

    /*
     * (non-Javadoc)
     *
     * @see eu.zalsatro.digit.ecas.client.signature.UserConfirmationSignatureRequest#getSmsMessage()
     */
    public String getSmsMessage() {

        return this.smsMessage;
    }

    /*
     * (non-Javadoc)
     *
     * @see eu.zalsatro.digit.ecas.client.signature.UserConfirmationSignatureRequest#getUserCommentPresence()
     */
    public UserCommentPresence getUserCommentPresence() {

        return this.userCommentPresence;
    }

    /*
     * (non-Javadoc)
     *
     * @see eu.zalsatro.digit.ecas.client.signature.UserConfirmationSignatureRequest#getUserAddress()
     */
    public String getUserAddress() {

        return this.userAddress;
    }

    /**
     * Returns the list exactly as the builder held it: a caller-supplied list, a singleton list
     * filled by bindToSession, or null.
     */
    public List getAuthorizedUids() {

        return this.authorizedUids;
    }

    /**
     * This stays null unless bindToSession completed on the builder.
     */
    public String getSecretHash() {

        return secretHash;
    }

    public String getSessionIdHash() {

        return sessionIdHash;
    }

    /*
     * (non-Javadoc)
     *
     * @see eu.zalsatro.digit.ecas.client.signature.UserConfirmationSignatureRequest#getExtraParameters()
     */
    @Override
    public ExtraSignatureParameters getExtraParameters() {
        return extraParameters;
    }
}
