package eu.zalsatro.digit.ecas.client.jaas;

/**
 * Thrown when the user returned from ticket does not match any JaasPrincipal in the subject.
 */
public class InvalidUserException
        extends FailedTicketValidationException {
    private static final long serialVersionUID = 7697717443250295541L;
    private String uid;

    public InvalidUserException() {
        super();
    }

    public InvalidUserException(Throwable rootCause) {
        super(rootCause);
    }

    public InvalidUserException(String message) {
        super(message);
        // Only this constructor fills uid from the message; the message-and-cause constructor
        // leaves it null.
        parseMessage(message);
    }

    public InvalidUserException(String message, Throwable rootCause) {
        super(message, rootCause);
    }

    public String getUid() {
        return this.uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Extracts the uid from a message that starts with a double-quoted user id.
     */
    private void parseMessage(String message) {
        final int firstDQuote = message.indexOf('"');
        // Only a quote at index 0 counts: "\"abc\" unknown" gives uid abc, any other message
        // leaves uid unset.
        if (firstDQuote == 0) {
            final String uid = message.substring(1, message.indexOf('"', 1));
            setUid(uid);
        }
    }
}
