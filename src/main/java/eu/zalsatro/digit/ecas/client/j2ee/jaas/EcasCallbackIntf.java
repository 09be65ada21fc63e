package eu.zalsatro.digit.ecas.client.j2ee.jaas;

import eu.zalsatro.digit.ecas.client.jaas.TicketCallbackIntf;

/**
 * Standard ECAS callback for use with ECAS login modules in order to 
 * provide a standard interface for user's to authenticate with and 
 * CallbackHandler implementors to collect credentials from users.
 *
 * The implementation of the EcasCallbackIntf interface is used
 * to provide LoginModule implementations with the information 
 * that it requires necessary to authenticate under ecas.
 * 
 */
public interface EcasCallbackIntf extends TicketCallbackIntf
{
}
