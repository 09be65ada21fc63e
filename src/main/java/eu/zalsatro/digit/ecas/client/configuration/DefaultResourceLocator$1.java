/*
 * Declares an empty package-private class with no members.
 */
package eu.zalsatro.digit.ecas.client.configuration;

class DefaultResourceLocator$1 {}
