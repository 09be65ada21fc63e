/*
 * Declares an empty package-private class with no fields, methods or behavior.
 */
package eu.zalsatro.digit.ecas.client.http;

class TransactionIdNegotiatorHelper$1 {

}
