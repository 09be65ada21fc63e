/*
 * Holds only an empty package-private class, with no state or behaviour.
 */
package eu.zalsatro.digit.ecas.client.resolver;

class WebAppsVersionResolver$1 {}
