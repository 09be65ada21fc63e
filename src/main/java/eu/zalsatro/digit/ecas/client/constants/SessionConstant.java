/*
 * Names the attributes this client stores on or reads from a session as shared constants. Each
 * constructor call takes the next ordinal, and VALUES repeats the constants in that order, so
 * readResolve replaces a deserialized copy with the shared instance. There is no lookup by name.
 */
package eu.zalsatro.digit.ecas.client.constants;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Attributes which can be fetched/set on a session.
 */
public final class SessionConstant extends AbstractConstant implements Constant, Serializable {

	private static final long serialVersionUID = 6624284939336823630L;

    /**
     * The only key built from CASConfigurationConstant.CAS_PREFIX; all others use
     * EcasConfigurationConstant.ECAS_PREFIX, so changing either prefix moves a different set of
     * keys.
     */
    public static final SessionConstant USER = new SessionConstant(CASConfigurationConstant.CAS_PREFIX + ".user");
    public static final SessionConstant PGT_IOU = new SessionConstant(EcasConfigurationConstant.ECAS_PREFIX + ".pgtIou");
    public static final SessionConstant STRENGTHS = new SessionConstant(EcasConfigurationConstant.ECAS_PREFIX + ".strengths");
    public static final SessionConstant INVALID_USER_EXCEPTION = new SessionConstant(EcasConfigurationConstant.ECAS_PREFIX + ".invalidUserException");
    public static final SessionConstant POSTED_FORM_PARAMETERS = new SessionConstant(EcasConfigurationConstant.ECAS_PREFIX + ".postedFormParameters");
    public static final SessionConstant GATEWAY_PEEK_ATTRIBUTE = new SessionConstant(EcasConfigurationConstant.ECAS_PREFIX + ".gatewayPeek");
    /**
     * Differs from the request parameter RequestConstant.LOCALE, whose key is the bare "locale".
     */
    public static final SessionConstant LOCALE = new SessionConstant(EcasConfigurationConstant.ECAS_PREFIX + ".locale");
    public static final SessionConstant TIME_ZONE = new SessionConstant(EcasConfigurationConstant.ECAS_PREFIX + ".timeZone");
    public static final SessionConstant DOMAIN = new SessionConstant(EcasConfigurationConstant.ECAS_PREFIX + ".domain");
    public static final SessionConstant DISPLAYED_DESCRIPTION = new SessionConstant(EcasConfigurationConstant.ECAS_PREFIX + ".displayedDescription");
    public static final SessionConstant CLIENT_FINGERPRINT = new SessionConstant(EcasConfigurationConstant.ECAS_PREFIX + ".clientFingerprint");
    public static final SessionConstant USER_SUBJECT = new SessionConstant(EcasConfigurationConstant.ECAS_PREFIX + ".userSubject");
    public static final SessionConstant PGT_ID = new SessionConstant(EcasConfigurationConstant.ECAS_PREFIX + ".pgtId");
    public static final SessionConstant LOGIN_REQUEST_TRANSACTION = new SessionConstant(EcasConfigurationConstant.ECAS_PREFIX + ".loginRequestTx");
    public static final SessionConstant SESSION_REPLICATION_NOTIFICATION = new SessionConstant(EcasConfigurationConstant.ECAS_PREFIX + ".sessionReplicationNotification");
    /**
     * Last constant; a new one added after it needs the same position at the end of VALUES.
     */
    public static final SessionConstant SIGNATURE_SECRET = new SessionConstant(EcasConfigurationConstant.ECAS_PREFIX + ".signatureSecret");
    
    private SessionConstant(final String name) {
        super(name);
    }


    /**
     * Declared after the constants, so they are numbered 0 to 15 from the default 0 before this
     * resets it, with no effect on them.
     */
    private static int nextOrdinal = 0;

    private final int ordinal = nextOrdinal++;


    /**
     * Sixteen entries, one per constant. Leaving one out makes every later ordinal select the
     * constant after its own, and makes the last constant's readResolve throw
     * ArrayIndexOutOfBoundsException.
     */
    private static final SessionConstant[] VALUES = {
        USER, PGT_IOU, STRENGTHS, INVALID_USER_EXCEPTION, POSTED_FORM_PARAMETERS, GATEWAY_PEEK_ATTRIBUTE,
        LOCALE, TIME_ZONE, DOMAIN, DISPLAYED_DESCRIPTION, CLIENT_FINGERPRINT, USER_SUBJECT, PGT_ID, LOGIN_REQUEST_TRANSACTION,
        SESSION_REPLICATION_NOTIFICATION, SIGNATURE_SECRET
    };

    
    @Override
	Object readResolve() throws ObjectStreamException {
        return VALUES[ordinal]; // Canonicalize
    }
}
