/*
 * Declares an empty package-private class that has no fields, constructors or methods.
 */
package eu.zalsatro.digit.ecas.client;

class DesktopUtil$1 {
}
