package eu.zalsatro.digit.ecas.client.validation;

import eu.zalsatro.digit.ecas.client.jaas.TicketInfoCallback;

/**
 * Contains the TicketInfo.
 *
 * @see eu.zalsatro.digit.ecas.client.jaas.TicketInfoCallback
 */
final class TicketInfoCallbackImpl implements TicketInfoCallback {

   /**
    * The TicketInfo already instanciated.
    */
    private TicketInfo ticketInfo;

   /**
    * Get the actual callback information.
    */
    public TicketInfo getTicketInfo() {

        // This is null until the handler sets it.
        return ticketInfo;

    } // end TicketInfo.getTicketInfo()

   /**
    * Set the TicketInfo information.
    */
    void setTicketInfo( final TicketInfo ticketInfo ) {
        // Package-private so that only code in this package, such as the handler, fills it.
        this.ticketInfo = ticketInfo;
    } // end void setTicketInfo(TicketInfo)

} // end class TicketInfoCallbackImpl
