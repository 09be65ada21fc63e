/*
 * Callback-handler type for tickets, adding no methods.
 */
package eu.zalsatro.digit.ecas.client.jaas;

public interface TicketCallbackHandlerIntf
        extends EcasCallbackHandlerIntf {

}
