package eu.zalsatro.digit.ecas.client.http;

/**
 * Receives the login response id and private service ticket returned by the ECAS Server.
 */
public interface PrivateServiceTicketHandler {

    void handle(String loginResponseId, String privateServiceTicket);
}
