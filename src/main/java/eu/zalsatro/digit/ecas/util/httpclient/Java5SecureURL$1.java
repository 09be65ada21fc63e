/*
 * Declares an empty package-private class with no fields, methods or behaviour.
 */
package eu.zalsatro.digit.ecas.util.httpclient;

class Java5SecureURL$1 {
}
