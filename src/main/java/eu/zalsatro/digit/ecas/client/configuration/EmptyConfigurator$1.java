/*
 * An empty package-private class with no members or behaviour.
 */
package eu.zalsatro.digit.ecas.client.configuration;

class EmptyConfigurator$1 {
}
