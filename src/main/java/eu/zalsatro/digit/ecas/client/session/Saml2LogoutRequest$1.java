/*
 * Declares an empty package-private class with no fields or methods.
 */
package eu.zalsatro.digit.ecas.client.session;

class Saml2LogoutRequest$1 {
}
