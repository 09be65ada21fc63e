/*
 * Declares an empty package-private class with no members or behavior.
 */
package eu.zalsatro.digit.ecas.client.signature.impl;

class UserConfirmationSignatureServiceImpl$1 {}
