/*
 * Declares an empty package-private class with no members.
 */
package eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle;

@SuppressWarnings("Duplicates")
class JsseProtocolVersion$1 {}
