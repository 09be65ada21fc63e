package eu.zalsatro.digit.ecas.client.logging;

/**
 * Anonymizes tickets before they are logged.
 *
 */
public final class TicketAnonymizer {
    /**
     * Private default constructor.
     */
    private TicketAnonymizer() {
    }

    /**
     * @param ticket to be anonymized.
     * @return a String cutting off the last hyphen and everything after it.
     */
    public static String anonymize(String ticket) {
        // A null ticket is returned as null, and a ticket without a hyphen is returned unchanged.
        String formattedTicket = ticket;
        if (null != ticket) {
            int lastHyphen = ticket.lastIndexOf('-');
            if (lastHyphen != -1) {
                // Only the last hyphen counts, e.g. "a-b-c" becomes "a-b".
                formattedTicket = ticket.substring(0, lastHyphen);
            }
        }
        return formattedTicket;
    }
}
