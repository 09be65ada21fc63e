/*
 * Declares a package-private class with no fields, methods or behaviour.
 */
package eu.zalsatro.digit.ecas.client.authentication;

class WeblogicServletAuthentication$1 {
}
