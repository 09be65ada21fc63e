/*
 * Declares an empty package-private class with no members or behavior.
 */
package eu.zalsatro.digit.ecas.client.authentication;

class PrivilegedWeblogic9ServletAuthentication$1 {
}
