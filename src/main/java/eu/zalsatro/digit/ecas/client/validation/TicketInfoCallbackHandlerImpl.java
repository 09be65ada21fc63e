package eu.zalsatro.digit.ecas.client.validation;

import eu.zalsatro.digit.ecas.client.jaas.TicketInfoCallback;
import eu.zalsatro.digit.ecas.client.jaas.TicketInfoCallbackHandler;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Callback handler supplying a TicketInfo to TicketInfoCallback callbacks.
 */
public final class TicketInfoCallbackHandlerImpl implements TicketInfoCallbackHandler {

   /**
    * The TicketInfo handed to TicketInfoCallback callbacks.
    */
    private final TicketInfo ticketInfo;

   /**
    * Construct using the given TicketInfo.
    */
   public TicketInfoCallbackHandlerImpl( final TicketInfo ticketInfo ) {

       // Stored as given, even if null, and handed to every matching callback.
       this.ticketInfo = ticketInfo;

  } // end ctor(TicketInfo)

   /**
    * Supports TicketInfoCallback callbacks
    *
    * @param callbacks the required callbacks (array)
    * @throws java.io.IOException      Never thrown in our case because no I/O is required.
    * @throws javax.security.auth.callback.UnsupportedCallbackException
    *                                  In case another Callback from a foreign CallbackHandler has been invoked
    */
   public final void handle( final Callback[] callbacks ) throws IOException, UnsupportedCallbackException {

       // A null array is ignored rather than rejected.
       if (null == callbacks) return ;

       for (int i = 0; i < callbacks.length; i++) {
           if (callbacks[i] instanceof TicketInfoCallback) {
               // Any TicketInfoCallback passed in must be a TicketInfoCallbackImpl for this cast.
               final TicketInfoCallbackImpl ticketInfoCallback = (TicketInfoCallbackImpl)callbacks[ i ];
               ticketInfoCallback.setTicketInfo( ticketInfo );
           } else handleOtherCallback( callbacks[ i ] );
       } // next i

  } // end void handle(Callback[])

  /**
   * This is a hook for subclasses. By default it rejects the callback, which stops the loop, but
   * callbacks earlier in the array have already been filled.
   */
  protected void handleOtherCallback( final Callback callback )
      throws IOException, UnsupportedCallbackException {

      throw new UnsupportedCallbackException( callback );

  } // end void handleOtherCallback(callback)

} // end class
