/*
 * Declares an empty package-private class with no fields or methods.
 */
package eu.zalsatro.digit.ecas.util.httpclient;

class LaxBouncyCastleHttpClient$1 {}
