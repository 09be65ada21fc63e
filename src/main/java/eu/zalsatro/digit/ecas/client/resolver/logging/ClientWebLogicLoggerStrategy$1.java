/*
 * Declares an empty package-private class with no fields or methods.
 */
package eu.zalsatro.digit.ecas.client.resolver.logging;

class ClientWebLogicLoggerStrategy$1 {}
