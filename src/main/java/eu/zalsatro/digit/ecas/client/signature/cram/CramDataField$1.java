/*
 * Declares an empty package-private class with no members or behaviour.
 */
package eu.zalsatro.digit.ecas.client.signature.cram;

class CramDataField$1 {
}
