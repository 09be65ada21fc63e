/*
 * Marker type with no methods, shared by all signed message kinds.
 */
package eu.zalsatro.digit.ecas.client.signature;

public interface SignedMessage {

}
